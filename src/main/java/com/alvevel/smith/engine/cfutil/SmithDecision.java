package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.servlets.ApplicationServices;

/**
 * Helper methods for expression testing
 */
public class SmithDecision
{
	public static boolean isEmpty(String s)
	{
		// A whitespace-only string counts as empty.
		if (s == null || "".equals(s.trim()))
		{
			return true;
		}
		return false;
	}

	public static boolean isBoolean(String value)
	{
		try
		{
			// Any numeric string counts as boolean, for example "0" or "2.5". Only yes, no, true
			// and false are accepted otherwise, in any case.
			Double.valueOf(value);
			return true;
		}
		catch (NumberFormatException e)
		{
			if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
				return true;
		}
		return false;
	}

	public static boolean IsCustomFunction(String name, SmithContext smithContext)
	{
		return smithContext.hasUDF(name);
	}

	/**
	 * Returns whether debugging is enabled in the instance configuration.
	 */
	public static boolean IsDebugMode()
	{
		return ApplicationServices.getInstanceConfig().getDebugSettings().isDebug();
	}

	public static boolean IsDefined(String variableName, SmithContext smithContext)
	{
		return smithContext.isVariableDefined(variableName);
	}

	/**
	 * Returns true if the value is not a string, number, boolean, struct, array
	 * or date-time. The type argument is ignored.
	 */
	public static boolean IsObject(Object value, String type)
	{
		// A null value is an instance of none of these types, so it yields true.
		if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof SmithStruct
				|| value instanceof SmithArray || value instanceof SmithDateTime)
			return false;
		return true;
	}

	public static final boolean IsBinary(Object o)
	{
		return (o instanceof byte[]);
	}

	public static final boolean IsSimpleValue(Object obj)
	{
		if (((obj instanceof Number) || (obj instanceof String) || (obj instanceof Boolean) || (obj instanceof SmithDateTime)))
		{
			return true;
		}
		return false;
	}

	/** Helper to tell if string is a valid integer representation or not. */
	public static final boolean isValidInteger(String x)
	{
		try
		{
			// Surrounding whitespace is not trimmed, so " 5" is false. Values beyond the int range
			// are false, and null is false because parseInt throws NumberFormatException for it.
			Integer.parseInt(x);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public static final boolean IsNumeric(Object o)
	{
		if (o instanceof Number)
		{
			return true;
		}
		if (o instanceof String)
		{
			try
			{
				double d;
				String s = (String) o; // cast always valid
				if (s.length() == 0)
				{ // avoid if empty string
					return false;
				}
				// A whitespace-only string passes the length check, becomes "" here and then fails
				// parsing, so it yields false.
				d = Double.parseDouble(s.trim());
				// A string that parses to an infinite value, such as "Infinity" or "1e999", is
				// rejected.
				return (!Double.isInfinite(d));
			}
			catch (RuntimeException pe)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * does a given char belong to an char[]
	 */
	public static boolean doesCharBelongToArray(char ch, char[] arr)
	{
		if (arr != null)
		{
			int len = arr.length;
			for (int i = 0; i < len; i++)
			{
				if (ch == arr[i])
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns true for a date-time instance or for a numeric value.
	 */
	public static final boolean IsNumericDate(Object o)
	{
		if (o instanceof SmithDateTime)
		{
			return true;
		}
		// Numeric strings such as "42" also qualify, not only Number instances.
		if (SmithDecision.IsNumeric(o))
		{
			return true;
		}
		return false;
	}

}
