package org.garlaren.bipaas.engine;

/**
 * A parameter declared by a parameter-node: its name and type.
 */
public class Parameter
{
	private String name;
	private String type;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
