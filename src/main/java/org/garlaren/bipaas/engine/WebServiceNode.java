/*
 * A process node that calls a web service when the token leaves it. read turns the node's XML into
 * a Call holding the address, operation and input/output templates. leave substitutes process
 * variables into the inputs and has SoapManager build the request. It then posts the request over
 * HTTP, extracts results from the response and writes them back into process variables before
 * taking the transition.
 */
package org.garlaren.bipaas.engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.jpdl.xml.JpdlXmlReader;

public class WebServiceNode extends Node
{
	private static Log logger = LogFactory.getLog(WebServiceNode.class);
	private static String MAPPING_TAG = "@";
	private Call call;

	/**
	 * Requires address, operation, parameter/input and parameter/output children; each direct
	 * child of input and of output is kept as its own XML string template.
	 */
	public void read(Element element, JpdlXmlReader jpdlReader)
	{
		call = new Call();

		Element addressElement = element.element("address");
		call.setAddress(addressElement.getTextTrim());

		Element operationElement = element.element("operation");
		call.setOperation(operationElement.getTextTrim());

		Element inputElement = element.element("parameter").element("input");
		List<Element> paraElements = inputElement.elements();
		List<String> input = new ArrayList<String>();
		for (Element paraElement : paraElements)
		{
			input.add(paraElement.asXML());
		}
		call.setInput(input);

		Element outputElement = element.element("parameter").element("output");
		paraElements = outputElement.elements();

		List<String> ouput = new ArrayList<String>();
		for (Element paraElement : paraElements)
		{
			ouput.add(paraElement.asXML());
		}
		call.setOuput(ouput);
	}

	/**
	 * Left empty so the default jBPM node behaviour of leaving at once is replaced; the service
	 * call happens only in leave.
	 */
	public void execute(ExecutionContext executionContext)
	{

	}

	@Override
	public void leave(ExecutionContext executionContext, Transition transition)
	{
		ContextInstance contextInstance = executionContext.getContextInstance();
		ParameterManager pm = new ParameterManager();
		pm.setContextInstance(contextInstance);
		pm.setProcessDefinition(getProcessDefinition());
		SoapManager sm = new SoapManager();
		try
		{
			String request = generateRequest(pm, sm);
			logger.info(request);

			String response = sendRequest(call.getAddress(), request);
			pocessResponse(response, sm, pm);

		}
		catch (Exception e)
		{
			// Any failure in building, sending or processing goes to raiseException; super.leave
			// below is reached only if that returns.
			raiseException(e, executionContext);
		}

		super.leave(executionContext, transition);
	}

	public String generateRequest(ParameterManager pm, SoapManager sm) throws Exception
	{
		// Attached here because ParameterManager reads the call's inputs when fetchVaraible fills
		// its current input.
		pm.setCall(call);

		pm.fetchVaraible();
		sm.setCall(pm.getCall());

		logger.info(pm.getCall().getInput());
		return sm.generateRequest();
	}

	public String sendRequest(String address, String request) throws Exception
	{
		URL url = new URL(address);

		URLConnection connection = url.openConnection();

		// setDoOutput makes an HTTP connection send a POST, with the body written as UTF-8 XML.
		connection.setDoOutput(true);

		connection.setRequestProperty("Content-Type", "text/xml");

		connection.getOutputStream().write(request.getBytes("UTF-8"));

		connection.getOutputStream().close();

		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

		String line = null;

		StringBuilder response = new StringBuilder();

		try
		{
			// Lines are joined without separators, so line breaks in the response are dropped.
			while ((line = reader.readLine()) != null)
			{
				response.append(line);
			}
		}
		finally
		{
			reader.close();
		}

		return response.toString();
	}

	public void pocessResponse(String response, SoapManager sm, ParameterManager pm) throws Exception
	{
		List<String> results = sm.extractResults(response);
		logger.info(results);
		pm.writeBackResult(results);
	}

	public Call getCall()
	{
		return call;
	}

	public void setCall(Call call)
	{
		this.call = call;
	}
}
