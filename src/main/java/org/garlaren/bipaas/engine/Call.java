package org.garlaren.bipaas.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * One web service call: where it goes, the operation, its input and output templates, and the
 * input as last filled from the process variables.
 */
public class Call
{
	private String address;
	private String operation;
	private List<String> input;
	private List<String> ouput;
	private List<String> currentInput = new ArrayList<String>();

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getOperation()
	{
		return operation;
	}

	public void setOperation(String operation)
	{
		this.operation = operation;
	}

	public List<String> getInput()
	{
		return input;
	}

	public void setInput(List<String> input)
	{
		this.input = input;
	}

	public List<String> getOuput()
	{
		return ouput;
	}

	public void setOuput(List<String> ouput)
	{
		this.ouput = ouput;
	}

	public List<String> getCurrentInput()
	{
		return currentInput;
	}
}
