/*
 * Reads a node's declared inputs and outputs from its process-definition XML into two lists of
 * name/type parameters.
 */
package org.garlaren.bipaas.engine;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.jbpm.graph.def.Node;
import org.jbpm.jpdl.xml.JpdlXmlReader;

public class ParameterNode extends Node
{
	/**
	 * Start empty so the getters return a list even when read finds no matching section.
	 */
	private List<Parameter> inputs = new ArrayList<Parameter>();
	private List<Parameter> outputs = new ArrayList<Parameter>();

	/**
	 * Expects <inputs><input name="" type=""/></inputs> and the same shape under <outputs>; a
	 * missing section leaves its list empty, and a missing attribute is stored as null.
	 */
	public void read(Element element, JpdlXmlReader jpdlReader)
	{
		Element inputsElement = element.element("inputs");
		if (inputsElement != null)
		{
			List<Element> inputElements = inputsElement.elements("input");
			for (Element inputElement : inputElements)
			{
				Parameter parameter = new Parameter();
				parameter.setName(inputElement.attributeValue("name"));
				parameter.setType(inputElement.attributeValue("type"));
				inputs.add(parameter);
			}
		}

		Element outputsElement = element.element("outputs");
		if (outputsElement != null)
		{
			List<Element> ouputElements = outputsElement.elements("output");
			for (Element ouputElement : ouputElements)
			{
				Parameter parameter = new Parameter();
				parameter.setName(ouputElement.attributeValue("name"));
				parameter.setType(ouputElement.attributeValue("type"));
				outputs.add(parameter);
			}
		}
	}

	
	
	public List<Parameter> getInputs()
	{
		return inputs;
	}



	public void setInputs(List<Parameter> inputs)
	{
		this.inputs = inputs;
	}



	public List<Parameter> getOutputs()
	{
		return outputs;
	}



	public void setOutputs(List<Parameter> outputs)
	{
		this.outputs = outputs;
	}

}
