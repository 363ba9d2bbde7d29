package com.ibm.tsm.log;

import java.util.List;

/**
 * The Logger class provides helpers for converting parameters and objects into
 * strings that can be inserted into log messages.
 */
public class Logger extends LogEventProducerImpl
{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with this
	 * class.
	 */
	static final long serialVersionUID = 1169398435279162318L;

	/**
	 * Takes an Object and produces an Object[]
	 * where input is converted to a String if not null. 
	 * if null, "<null>" is substituted in the array.  doesn't 
	 * check for conflicts with resource bundle strings {0}, {1}, etc.
	 * @param obj the object to be converted
	 * @return an object array holding the string form of the object
	 */
	protected final static Object[] objToStrArray(Object obj)
	{
		// The array is really a String[], so storing a non-String element into the returned
		// Object[] throws ArrayStoreException.
		String[] result = { (obj == null ? "<null>" : obj.toString()) };
		return result;
	}

	/**
	 * Takes two Objects and produces an Object[] 
	 * where the inputs are converted to a String if not null. 
	 * if null, "<null>" is substituted in the array.  doesn't 
	 * check for conflicts with resource bundle strings {0}, {1}, etc.
	 * @param obj1 the first object to be converted
	 * @param obj2 the second object to be converted
	 * @return an object array holding the string forms of the objects
	 */
	protected final static Object[] objsToStrArray(Object obj1, Object obj2)
	{
		String[] result = { (obj1 == null ? "<null>" : obj1.toString()), (obj2 == null ? "<null>" : obj2.toString()) };
		return result;
	}

	/**
	 * Takes an Object array and produces an Object[] 
	 * where each element of input is converted to a String if not null. 
	 * if null, "<null>" is substituted in the array.  doesn't 
	 * check for conflicts with resource bundle strings {0}, {1}, etc.
	 * @param objects the objects to be converted
	 * @return an object array holding the string forms of the objects, empty if objects is null
	 */
	protected final static Object[] objsToStrArray(Object[] objects)
	{
		// A null input yields an empty array rather than null, unlike the StringBuilder overloads
		// below.
		String[] result = null;
		if (objects != null)
		{
			result = new String[objects.length];
			for (int i = 0; i < objects.length; i++)
			{
				result[i] = (objects[i] == null ? "<null>" : objects[i].toString());
			}
			return result;
		}
		result = new String[0];
		return result;
	}

	/**
	 * Takes a list of parms (as an array) and returns something appropriate to pass to a formatting
	 * call.  If one of the parm objects is null, '<null>' is added. The format specifier is also appended
	 * to the string buffer so that the parms can be in a printf friendly format.
	 * 
	 * @param sb a buffer to gather all of the parms for input into the format string
	 * @param parms parms that are to be formatted
	 * @return the string array of format objects
	 */
	protected final static String[] objsToStrArray(StringBuilder sb, Object[] parms)
	{
		String[] strs = null;

		// With null parms, sb is left unchanged and null is returned.
		if (parms != null)
		{
			strs = new String[parms.length];

			for (int j = 0; j < parms.length; j++)
			{
				// build the string here for use by Formatter
				sb.append(", parm" + (j + 1) + " = %s");

				strs[j] = (parms[j] == null ? "<null>" : parms[j].toString());
			}
			return strs;
		}

		return strs;
	}

	/**
	 * Takes a list of parms (as an array) and returns something appropriate to pass to a formatting
	 * call.  If one of the parm objects is null, '<null>' is added. The format specifier is also appended
	 * to the string buffer so that the parms can be in a printf friendly format.
	 * Values of parameters named "password" are masked.
	 * 
	 * @param sb a buffer to gather all of the parms for input into the format string
	 * @param names names for the parameters just passed in
	 * @param parms parms that are to be formatted
	 * @return the string array of format objects
	 */
	protected final static String[] objsToStrArray(StringBuilder sb, String[] names, Object[] parms)
	{
		String[] strs = null;

		if (parms != null)
		{
			strs = new String[parms.length];

			for (int j = 0; j < parms.length; j++)
			{
				// names must hold a non-null entry for every index of parms, or this throws; extra
				// names are ignored.
				String name = names[j];
				// build the string here for use by Formatter
				sb.append(", " + name + " = %s");
				// The match ignores case, so "Password" and "PASSWORD" are masked too, and the
				// value is masked even when it is null.
				if (name.equalsIgnoreCase("password")) strs[j] = "***********";
				else strs[j] = (parms[j] == null ? "<null>" : parms[j].toString());
			}
			return strs;
		}

		return strs;
	}

	/**
	 * Converts the specified Object into a String so that it can be inserted into a message.
	 * The conversion is based on the run time type of the Object.
	 * <p>
	 * Strings longer than 100 characters are truncated and marked with "...[more]".
	 * Lists are shown only by their number of items.
	 * @param object - The Object to be converted, null returns "<null>"
	 * @return string representation of the Object. 
	 */
	protected String toString(Object object)
	{
		if (object == null) return "<null>";

		if (object instanceof String)
		{
			// A 150-character string comes back as its first 100 characters plus "...[more]", 109
			// characters in all.
			if (((String) object).length() > 100) return ((String) object).substring(0, 100) + "...[more]";
			else return (String) object;
		}
		if (object instanceof Long) return ((Long) object).toString();
		if (object instanceof Boolean) return ((Boolean) object).toString();
		if (object instanceof Double) return ((Double) object).toString();
		if (object instanceof Integer) return ((Integer) object).toString();
		// Only the size is written, so list elements are never converted or logged.
		if (object instanceof List) return "items{" + ((List) object).size() + "}";
		return object.toString();
	}

}
