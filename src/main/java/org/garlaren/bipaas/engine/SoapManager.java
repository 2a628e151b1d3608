package org.garlaren.bipaas.engine;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Wraps a call's current input in a SOAP 1.1 request and takes the results out of the response.
 */
public class SoapManager
{
	private static String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private Call call;

	public void setCall(Call call)
	{
		this.call = call;
	}

	/**
	 * The Body holds one element named after the operation, with the current input inside it.
	 */
	public String generateRequest() throws Exception
	{
		Document doc = DocumentHelper.createDocument();
		Element operation = doc.addElement("soapenv:Envelope", SOAP_NS).addElement("soapenv:Body", SOAP_NS).addElement(call.getOperation());
		for (String input : call.getCurrentInput())
		{
			operation.add(DocumentHelper.parseText(input).getRootElement().detach());
		}
		return doc.asXML();
	}

	/**
	 * Gives the XML of each child of the Body's first element, in document order.
	 */
	public List<String> extractResults(String response) throws Exception
	{
		Element body = DocumentHelper.parseText(response).getRootElement().element("Body");
		List<String> results = new ArrayList<String>();
		for (Element result : body.elements().get(0).elements())
		{
			results.add(result.asXML());
		}
		return results;
	}
}
