/*
 * Converts between strings and typed values by picking the DatatypeConverter parse or print method
 * whose name suffix matches a type name, ignoring case.
 */
package org.garlaren.bipaas.engine;

import java.lang.reflect.Method;

import javax.xml.bind.DatatypeConverter;

/*
 * Static call type-specified converter
 */
public class TypeConverter
{
	public static Method[] methods = DatatypeConverter.class.getMethods();	
	public static int PARSE_PREFIX_LENGTH = "parse".length();
	public static int PRINT_PREFIX_LENGTH = "print".length();

	public static Object lookup(String typeName, String value) throws Exception
	{		
		for (Method method : methods)
		{
			// "int" matches parseInt and "Base64Binary" matches printBase64Binary below; the first
			// match in getMethods order is invoked statically, and an unknown name throws.
			if (method.getName().startsWith("parse") && method.getName().substring(PARSE_PREFIX_LENGTH).equalsIgnoreCase(typeName))
			{
				return method.invoke(DatatypeConverter.class, value);
			}
		}
		throw new Exception("None of type '" + typeName + "' is found");
	}
	
	public static String getString(String typeName, Object value) throws Exception
	{		
		for (Method method : methods)
		{
			if (method.getName().startsWith("print") && method.getName().substring(PRINT_PREFIX_LENGTH).equalsIgnoreCase(typeName))
			{
				return (String)method.invoke(DatatypeConverter.class, value);
			}
		}
		throw new Exception("None of type '" + typeName + "' is found");
	}
}
