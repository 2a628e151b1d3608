/*
 * Fills "@name" placeholders in a call's XML input templates from process variables, and after the
 * call copies values from result documents back into variables. Element text and attribute text
 * are both handled, walking depth-first. The call, context instance and process definition must
 * all be set before either pass runs, since both read these fields.
 */
package org.garlaren.bipaas.engine;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.file.def.FileDefinition;
import org.jbpm.graph.def.ProcessDefinition;

public class ParameterManager
{
	private static String INDICATOR = "@";
	private static String ESCAPTE = "\\@";
	private static String TYPE_SEP = ":";
	private static String RESOURCE_SCHEMA = "resource://";

	private Call call;
	private ContextInstance contextInstance;
	private ProcessDefinition processDefinition;

	public Call getCall()
	{
		return call;
	}

	public void setCall(Call call)
	{
		this.call = call;
	}

	public ContextInstance getContextInstance()
	{
		return contextInstance;
	}

	public void setContextInstance(ContextInstance contextInstance)
	{
		this.contextInstance = contextInstance;
	}

	public ProcessDefinition getProcessDefinition()
	{
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition processDefinition)
	{
		this.processDefinition = processDefinition;
	}

	public void fetchVaraible() throws Exception
	{
		// Cleared first so a repeated call replaces the previous substituted input instead of
		// appending to it.
		call.getCurrentInput().clear();
		for (int i = 0; i < call.getInput().size(); i++)
		{
			Document doc = DocumentHelper.parseText(call.getInput().get(i));
			fetchTraversal(doc.getRootElement());
			call.getCurrentInput().add(doc.getRootElement().asXML());
		}

	}

	public void fetchTraversal(Element element) throws Exception
	{
		fetch(element);
		List<Attribute> attributes = element.attributes();
		if (attributes != null && attributes.size() != 0) {
			for (Attribute attribute : attributes)
			{
				fetch(attribute);
			}
		}
		
		
		
		List<Element> children = element.elements();
		if (children == null || children.size() == 0) {// step out
			return;
		}
		for (Element child : children)
		{
			fetchTraversal(child);
		}
	}

	private void fetch(Node node) throws Exception
	{

		// "\@x" becomes "@x" and stays unresolved, because the placeholder branch is an else.
		if (node.getText().startsWith(ESCAPTE))
		{// escape
			node.setText(node.getText().substring(1));
		}
		else if (node.getText().startsWith(INDICATOR))
		{// variable
			// For "@amount:int" this trims, keeps "@amount" and drops the "@", giving "amount";
			// the type part is ignored here.
			String name = node.getText().trim().split(TYPE_SEP)[0].substring(1);
			Object o = contextInstance.getVariable(name);
			if (o == null)
				throw new Exception("can't get variable for '" + name + "'");
			node.setText(o.toString());
		}
		
		if (node.getText().startsWith(RESOURCE_SCHEMA))
		{
			FileDefinition fd = processDefinition.getFileDefinition();
			byte[] bytes = fd.getBytes(node.getText().substring(RESOURCE_SCHEMA.length()));
			node.setText(TypeConverter.getString("Base64Binary", bytes));
		}
	}

	public void writeBackResult(List<String> results) throws Exception
	{
		// Result i is paired with output template i; the parsed template is only walked, not kept.
		for (int i = 0; i < call.getOuput().size(); i++)
		{
			String output = call.getOuput().get(i);
			String result = results.get(i);
			Document outputDoc = DocumentHelper.parseText(output);
			Document resultDoc = DocumentHelper.parseText(result);
			writeBackTraversal(outputDoc.getRootElement(), resultDoc);
		}

	}

	public void writeBackTraversal(Element element, Document result) throws Exception
	{
		writeBack(element, result);
		
		List<Attribute> attributes = element.attributes();
		for (Attribute attribute : attributes)
		{
			writeBack(attribute, result);
		}
		
		List<Element> children = element.elements();
		if (children == null || children.size() == 0) {// step out
			return;
		}
		for (Element child : children)
		{
			writeBackTraversal(child, result);
		}
	}

	private void writeBack(Node node, Document result) throws Exception
	{
		if (node.getText().startsWith(INDICATOR))
		{
			String name = node.getText().trim().split(TYPE_SEP)[0].substring(1);
			// The type after ":" picks the parse method, e.g. "@total:double" stores parseDouble
			// of the text; a placeholder without ":type" fails here with an index error.
			String type = node.getText().trim().split(TYPE_SEP)[1];
			// The value is read at the same XPath the placeholder has in the output template, so
			// both documents must share that structure.
			String value = result.selectSingleNode(node.getPath()).getText().trim();
			contextInstance.setVariable(name, TypeConverter.lookup(type, value));
		}
	}
}
