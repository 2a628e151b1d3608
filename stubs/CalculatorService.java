/*
 * Stand-in for the SOAP web service that a process calls: a small SOAP 1.1 server on 127.0.0.1.
 * Start it with: java stubs/CalculatorService.java PORT
 * add (integers a, b) answers <addResponse><sum>a+b</sum></addResponse>; length (base64 data)
 * answers <lengthResponse><bytes>N</bytes></lengthResponse>; concat (texts a, b) answers
 * <concatResponse><text>ab</text></concatResponse>; any other operation gets a Fault.
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CalculatorService implements HttpHandler
{
	private static String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", new CalculatorService());
		server.start();
		System.out.println("listening on 127.0.0.1:" + args[0]);
	}

	public void handle(HttpExchange exchange)
	{
		int status = 200;
		String body;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element operation = firstChild((Element) envelope.getElementsByTagNameNS(SOAP_NS, "Body").item(0), null);
			String name = operation.getLocalName();
			if (name.equals("add"))
			{
				long sum = Long.parseLong(text(operation, "a")) + Long.parseLong(text(operation, "b"));
				body = "<addResponse><sum>" + sum + "</sum></addResponse>";
			}
			else if (name.equals("length"))
			{
				body = "<lengthResponse><bytes>" + Base64.getMimeDecoder().decode(text(operation, "data")).length + "</bytes></lengthResponse>";
			}
			else if (name.equals("concat"))
			{
				body = "<concatResponse><text>" + text(operation, "a") + text(operation, "b") + "</text></concatResponse>";
			}
			else
			{
				throw new IllegalArgumentException("unknown operation '" + name + "'");
			}
		}
		catch (Exception e)
		{
			status = 500;
			body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + e + "</faultstring></soapenv:Fault>";
		}
		try
		{
			byte[] bytes = ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
		catch (Exception e)
		{
			exchange.close();
		}
	}

	private static Element firstChild(Element parent, String name)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && (name == null || name.equals(node.getLocalName())))
			{
				return (Element) node;
			}
		}
		throw new IllegalArgumentException("no element '" + name + "'");
	}

	private static String text(Element parent, String name)
	{
		return firstChild(parent, name).getTextContent().trim();
	}
}
