/*
 * Static helpers that create an object from a class name and read or write a bean property by
 * building its getter or setter name and invoking that public method reflectively. Any lookup or
 * invocation failure propagates to the caller as a checked exception.
 */
package org.evrinor.dalsavik.ganimed.utils;

import java.lang.reflect.Method;

public class ReflectionUtil
{

	public static Object newInstance(String className) throws Exception
	{
		return Class.forName(className).newInstance();
	}

	public static Object getProperty(Object obj, String property) throws Exception
	{
		String methodName = createGetterMethod(property);
		Method method = obj.getClass().getMethod(methodName, new Class[0]);

		return method.invoke(obj);
	}

	public static Object setProperty(Object obj, String property, Object value, Class<?> valueType) throws Exception
	{
		String methodName = createSetterMethod(property);
		// getMethod matches the parameter type exactly, so valueType must be the setter's declared
		// type, for example int.class rather than Integer.class.
		Method method = obj.getClass().getMethod(methodName, new Class[]
		{ valueType });
		return method.invoke(obj, value);
	}

	public static String createGetterMethod(String var)
	{
		// Only the first character is upper-cased, so "name" becomes "getName". An empty string
		// makes substring(0, 1) throw StringIndexOutOfBoundsException.
		String head = var.substring(0, 1);
		head = head.toUpperCase();
		String tail = var.substring(1, var.length());
		return "get" + head + tail;
	}

	public static String createSetterMethod(String var)
	{
		String head = var.substring(0, 1);
		head = head.toUpperCase();
		String tail = var.substring(1, var.length());
		return "set" + head + tail;
	}
}
