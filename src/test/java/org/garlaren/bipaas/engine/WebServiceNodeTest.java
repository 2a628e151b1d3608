/*
 * Runs web-service-node and parameter-node processes through jBPM end to end. Before the tests, a
 * separate JVM runs the stub service on a free local port. deploy builds an in-memory archive from
 * start state through the given nodes to an end state, call writes one web-service-node for that
 * port, and start sets x to the String "2" and signals into the first node. The tests then signal
 * onward and check the written variables, the token's node and the error messages.
 */
package org.garlaren.bipaas.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs, run through jBPM from deployed process archives against the stand-in in stubs/.
 */
public class WebServiceNodeTest
{
	static String DATA = "seven b";
	static Process service;
	static int port;

	@BeforeClass
	public static void startService() throws Exception
	{
		// Binding port 0 lets the system choose a free port; it is closed at once so the stub can
		// bind it.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		// Merging stderr into stdout makes a compile error or stack trace the line read below, so
		// it shows in the failed assertion.
		service = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "stubs/CalculatorService.java", "" + port).redirectErrorStream(true).start();
		// Blocks until the stub's first line, which it prints only after its server has started,
		// so no test calls it too early.
		String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
		assertTrue(line, line.startsWith("listening"));
	}

	@AfterClass
	public static void stopService()
	{
		service.destroy();
	}

	static ProcessDefinition deploy(String nodes) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("processdefinition.xml"));
		// The text between the first two single quotes, the first node's name, becomes the start
		// state's target: "<state name='s'/>" gives s. Nodes must quote with ' and put name first.
		zip.write(("<process-definition name='p'><start-state name='start'><transition to='"
			+ nodes.split("'")[1] + "'/></start-state>" + nodes + "<end-state name='end'/></process-definition>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("data.txt"));
		zip.write(DATA.getBytes("UTF-8"));
		zip.close();
		return ProcessDefinition.parseParZipInputStream(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	static String call(String name, String operation, String input, String output, String to)
	{
		return "<web-service-node name='" + name + "'><address>http://localhost:" + port + "/calculator</address><operation>" + operation
			+ "</operation><parameter><input>" + input + "</input><output>" + output + "</output></parameter><transition to='" + to + "'/></web-service-node>";
	}

	static ProcessInstance start(ProcessDefinition definition)
	{
		ProcessInstance instance = new ProcessInstance(definition);
		instance.getContextInstance().setVariable("x", "2");
		// The tests expect the token to wait in the first node and a web-service-node to call only
		// on the next signal.
		instance.signal();
		return instance;
	}

	@Test
	public void callsTheServiceWhenLeavingAndWritesTypedResultsBack() throws Exception
	{
		// x "2" plus y 40 gives sum 42 as an Integer; then the 7 bytes of DATA go out
		// Base64-encoded and the stub counts 7.
		ProcessInstance instance = start(deploy(call("add", "add", "<a>@x</a><b>@y:int</b>", "<sum>@sum:int</sum>", "length")
			+ call("length", "length", "<data>resource://data.txt</data>", "<bytes>@bytes:int</bytes>", "end")));
		instance.getContextInstance().setVariable("y", 40);
		assertEquals("add", instance.getRootToken().getNode().getName());
		instance.signal();
		assertEquals(42, instance.getContextInstance().getVariable("sum"));
		assertEquals("length", instance.getRootToken().getNode().getName());
		instance.signal();
		assertEquals(DATA.length(), instance.getContextInstance().getVariable("bytes"));
		assertTrue(instance.hasEnded());
	}

	@Test
	public void readsTheResponseAsUtf8() throws Exception
	{
		// 2été comes back only if the UTF-8 response is decoded as UTF-8.
		ProcessInstance instance = start(deploy(call("ws", "concat", "<a>@x</a><b>@y</b>", "<text>@text:string</text>", "end")));
		instance.getContextInstance().setVariable("y", "\u00e9t\u00e9");
		instance.signal();
		assertEquals("2\u00e9t\u00e9", instance.getContextInstance().getVariable("text"));
	}

	@Test
	public void parameterNodeDeclaresItsParametersAndIsPassedThrough() throws Exception
	{
		ProcessDefinition definition = deploy("<parameter-node name='params'><inputs><input name='x' type='int'/><input name='s'/></inputs>"
			+ "<transition to='end'/></parameter-node>");
		ParameterNode node = (ParameterNode) definition.getNode("params");
		assertEquals(2, node.getInputs().size());
		assertEquals("x", node.getInputs().get(0).getName());
		assertEquals("int", node.getInputs().get(0).getType());
		assertEquals(null, node.getInputs().get(1).getType());
		// A missing outputs element gives an empty list; reaching the end shows the node does not
		// hold the token.
		assertEquals(0, node.getOutputs().size());
		assertTrue(start(definition).hasEnded());
	}

	@Test
	public void errorsEndTheSignalAndTheProcessStays() throws Exception
	{
		// y is never set; money is no known output type; the stub knows no multiply and answers
		// 500.
		String[][] cases = {
			{ "add", "<a>@x</a><b>@y</b>", "<sum>@sum:int</sum>", "can't get variable for 'y'" },
			{ "add", "<a>@x</a><b>@x</b>", "<sum>@sum:money</sum>", "None of type 'money' is found" },
			{ "multiply", "<a>@x</a><b>@x</b>", "<sum>@sum:int</sum>", "500" } };
		for (String[] c : cases)
		{
			ProcessInstance instance = start(deploy(call("ws", c[0], c[1], c[2], "end")));
			try
			{
				instance.signal();
				fail(c[3]);
			}
			catch (Exception e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains(c[3]));
			}
			// After each failure the token still stands on ws and no sum was written.
			assertEquals("ws", instance.getRootToken().getNode().getName());
			assertEquals(null, instance.getContextInstance().getVariable("sum"));
		}
	}
}
