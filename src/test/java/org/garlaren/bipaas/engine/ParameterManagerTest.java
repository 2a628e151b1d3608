/*
 * Checks ParameterManager's placeholder rules without a web service: setUp wires it to a one-state
 * process whose variable x is the Integer 7 and to a bare Call, and each test sets the Call's
 * templates before filling or reading them.
 */
package org.garlaren.bipaas.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Base64;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Before;
import org.junit.Test;

/**
 * The placeholder and type rules that the web-service-node's call rests on.
 */
public class ParameterManagerTest
{
	ParameterManager pm = new ParameterManager();
	Call call = new Call();

	@Before
	public void setUp() throws Exception
	{
		ProcessDefinition definition = WebServiceNodeTest.deploy("<state name='s'/>");
		ProcessInstance instance = new ProcessInstance(definition);
		instance.getContextInstance().setVariable("x", 7);
		pm.setProcessDefinition(definition);
		pm.setContextInstance(instance.getContextInstance());
		pm.setCall(call);
	}

	@Test
	public void inputFillsAttributesKeepsEscapesAndEncodesResources() throws Exception
	{
		call.setInput(Arrays.asList("<a n=\"@x:int\">\\@x</a>", "<d><e>resource://data.txt</e></d>"));
		pm.fetchVaraible();
		pm.fetchVaraible();
		assertEquals(Arrays.asList("<a n=\"7\">@x</a>", "<d><e>" + Base64.getEncoder().encodeToString(WebServiceNodeTest.DATA.getBytes("UTF-8")) + "</e></d>"),
			call.getCurrentInput());
	}

	@Test
	public void outputTakesTypedValuesFromAttributesAndNeedsAType() throws Exception
	{
		call.setOuput(Arrays.asList("<r total=\"@total:int\"/>"));
		pm.writeBackResult(Arrays.asList("<r total=\"5\"/>"));
		assertEquals(5, pm.getContextInstance().getVariable("total"));
		call.setOuput(Arrays.asList("<s>@s</s>"));
		try
		{
			// An output placeholder without a type, such as @s, must fail with this exception and
			// leave s unset.
			pm.writeBackResult(Arrays.asList("<s>5</s>"));
			fail();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
		}
		assertEquals(null, pm.getContextInstance().getVariable("s"));
	}

	@Test(expected = Exception.class)
	public void unknownTypeIsRefusedOnPrinting() throws Exception
	{
		// money is no known type, so this must throw; the empty byte array plays no part.
		TypeConverter.getString("money", new byte[0]);
	}
}
