package com.ibm.tsm.log.util;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The LogUtil class contains miscellaneous utility methods for use in
 * client logging or tracing scenarios.
 * <p>
 * By default, Logging Toolkit utility messages are written to <code>System.err</code>.
 * The {@link #errorMsg} and {@link #errorStack} methods write to this output stream.
 * The {@link #setErrWriter} method sets the <code>PrintWriter</code> used by the <code>errorMsg</code> and
 * <code>errorStack</code> to the user-specified writer. 
 * The {@link #setErrLocale} method changes the locale of the Logging Toolkit message catalog.
 * </p>
 */
public class LogUtil
{
	// The Log Utility message catalog.
	/**
	 * Name of the Logging Toolkit message catalog.
	 * This field is for INTERNAL USE ONLY.
	 */
	public static final String LOG_MSG_CAT = "com.ibm.tsm.log.util.Msgs";

	// This error message will be displayed if the util messages cannot be found
	private static final String MISSING_MSG_CAT = "The Logging Toolkit message file, com.ibm.tsm.log.util.Msgs, was not found.  No toolkit messages can be displayed.";

	// The Logging Toolkit Error message catalog.
	private static MessageCatalog msgs = null;

	/**
	 * Static initializers run in source order. This block runs before the tables and writers below
	 * are set up, so an errorMsg call here finds currentErrWriter still null and prints straight
	 * to System.err.
	 */
	static
	{
		try
		{

			// Try to load the message bundle.
			ResourceBundle test = ResourceBundle.getBundle(LOG_MSG_CAT);
			// Don't care about the value -- need to check if ResourceBundle can throw.
			test.getLocale();
			// msgs stays null when the bundle is missing, and every getLogMsg then returns an
			// empty string.
			msgs = new MessageCatalog(LOG_MSG_CAT);
		}
		catch (MissingResourceException mre)
		{
			// Something was wrong trying to get the messages -- at least print something.
			String lineSep = System.getProperty("line.separator");
			errorMsg(lineSep + MISSING_MSG_CAT + lineSep);
		}
	}

	private static Hashtable<String, String> winOEMCodePage = new Hashtable<String, String>();
	private static Hashtable<String, String> winANSICodePage = new Hashtable<String, String>();
	/**
	 * These null initializers run after the block above, so a writer assigned there would be reset
	 * here; writer setup has to stay in the block below.
	 */
	private static PrintWriter defaultErrWriter = null;
	private static PrintWriter currentErrWriter = null;

	/**
	 * The tables must be filled before getConsoleCodePage is called at the end of this block, or
	 * no code page would be found. Keys are bare language codes only, so the language_country
	 * lookups fall back to them.
	 */
	static
	{

		// Initialize static data for console code pages
		winOEMCodePage.put("cs", "Cp852");
		winOEMCodePage.put("hu", "Cp852");
		winOEMCodePage.put("pl", "Cp852");
		winOEMCodePage.put("sl", "Cp852");

		winANSICodePage.put("cs", "Cp1250");
		winANSICodePage.put("hu", "Cp1250");
		winANSICodePage.put("pl", "Cp1250");
		winANSICodePage.put("sl", "Cp1250");

		winOEMCodePage.put("ru", "Cp866");
		winANSICodePage.put("ru", "Cp1251");

		winOEMCodePage.put("tr", "Cp857");
		winANSICodePage.put("tr", "Cp1254");

		winOEMCodePage.put("da", "Cp850");
		winOEMCodePage.put("en", "Cp850");
		winOEMCodePage.put("de", "Cp850");
		winOEMCodePage.put("es", "Cp850");
		winOEMCodePage.put("fi", "Cp850");
		winOEMCodePage.put("fr", "Cp850");
		winOEMCodePage.put("it", "Cp850");
		winOEMCodePage.put("nl", "Cp850");
		winOEMCodePage.put("no", "Cp850");
		winOEMCodePage.put("pt", "Cp850");
		winOEMCodePage.put("sv", "Cp850");

		winANSICodePage.put("da", "Cp1252");
		winANSICodePage.put("en", "Cp1252");
		winANSICodePage.put("de", "Cp1252");
		winANSICodePage.put("es", "Cp1252");
		winANSICodePage.put("fi", "Cp1252");
		winANSICodePage.put("fr", "Cp1252");
		winANSICodePage.put("it", "Cp1252");
		winANSICodePage.put("nl", "Cp1252");
		winANSICodePage.put("no", "Cp1252");
		winANSICodePage.put("pt", "Cp1252");
		winANSICodePage.put("sv", "Cp1252");

		// Set up the default PrintWriter for the stderr stream, using the
		// console code page if one is known.
		try
		{

			// If anything here throws, both writers stay null and errorMsg and errorStack fall
			// back to System.err.
			String codePage = getConsoleCodePage();
			OutputStreamWriter osw;

			if (codePage != null)
			{
				osw = new OutputStreamWriter(System.err, codePage);
			}
			else
			{
				osw = new OutputStreamWriter(System.err);
			}

			// Auto-flush makes each println reach stderr at once.
			defaultErrWriter = new PrintWriter(osw, true);
			currentErrWriter = defaultErrWriter;

		}
		catch (Exception e)
		{
			// If there was an exception, then either the default encoding cannot be
			// determined or the writer for System.err cannot be created.  Users will
			// have to provide a PrintWriter if they want utility errors to go someplace
			// other than System.err.
		}
	}

	// Guards creation, reads and updates of resourceLoaders.
	private static Object resourceLoaderMapLock = new Object();
	// Default class loader will be null unless the application explicitly sets it.
	private static ClassLoader defaultResourceLoader = null;
	// Created on the first call to setClassLoaderForResource.
	private static HashMap<String, ClassLoader> resourceLoaders = null;

	/**
	 * Checks the array inserts for null objects.  If objects are found that are null,
	 * a new array of inserts is constructed with null objects replaced by a sub string that
	 * says null.  If none of the objects are null or inserts is null, then the original object
	 * array is returned. The purpose of this method is to prevent NullPointerExceptions from being
	 * thrown when the client code is invalid.
	 * <br>
	 * This method is for INTERNAL USE ONLY.
	 * @param inserts the set of inserts to check
	 * @return original array provided or array with all non-null objects including replacements for null objects
	 */
	public static Object[] checkNullObjects(Object[] inserts)
	{
		// A copy is made only at the first null, so the caller's array is never changed, and the
		// same reference is returned when it holds no nulls. The null message is fetched once and
		// reused for every null element.
		String nullMsg = null;
		Object[] modifiedInserts = null;
		if (inserts != null)
		{
			for (int j = 0; j < inserts.length; j++)
			{
				if (inserts[j] == null)
				{

					if (nullMsg == null) nullMsg = getLogMsg("NULL_OBJECT");

					if (modifiedInserts == null)
					{
						// this is the simplest way to construct a copy of inserts
						modifiedInserts = new Object[inserts.length];
						for (int i = 0; i < inserts.length; i++)
							modifiedInserts[i] = inserts[i];
					}
					// set the modified insert to contain the null message
					modifiedInserts[j] = nullMsg;
				}
			}
		}
		if (modifiedInserts == null) return inserts;
		else return modifiedInserts;
	}

	/**
	 * Write a message to the default error stream indicating that a method has been invoked with a
	 * null Object or String parameter.
	 * @param insert the insert for the message, usually the name of the method
	 */
	public static void errorNullParm(String insert)
	{
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_NULL_PARM", insert));
	}

	/**
	 * Write a message to the default error stream indicating that a method has been invoked with
	 * a bad parameter or an invalid combination of parameters.
	 * @param inserts the inserts for the message
	 */
	public static void errorBadParm(Object... inserts)
	{
		LogUtil.errorMsg(LogUtil.getLogMsg("ERR_BAD_PARM", inserts));
	}

	/**
	 * Writes information about an unexpected condition to the Logging Toolkit error output
	 * stream. By default, the Logging Toolkit error output goes to <code>System.err</code>.
	 * The application can set the PrintWriter object which is used to write data to the 
	 * error stream.  This method will not throw a runtime exception if the error stream is no longer
	 * available.
	 * @param msg the information to be written ot the stream
	 */
	public static void errorMsg(String msg)
	{
		// currentErrWriter is null when the default writer could not be created and no application
		// writer was set.
		if (currentErrWriter == null) System.err.println(msg);
		else currentErrWriter.println(msg);
	}

	/**
	 * Writes the current stack trace of the specified exception to the Logging Toolkit error 
	 * output stream. By default, the Logging Toolkit error output goes to <code>System.err</code>.
	 * The application can set the PrintWriter object which is used to write data to the
	 * error stream via the {@link #setErrWriter} method.  This method will not throw a runtime exception
	 * if the error stream is no longer available.
	 * @param t the exception for which the stack is to be written 
	 */
	public static void errorStack(Throwable t)
	{
		if (currentErrWriter == null) t.printStackTrace(System.err);
		else t.printStackTrace(currentErrWriter);
	}

	/**
	 * Null or an unsupported charset name yields false; getBytes throws for names the platform
	 * does not support.
	 */
	private static boolean isCharsetSupported(String charset)
	{
		boolean isSupported = false;

		if (charset != null)
		{
			String test = " ";
			try
			{
				byte[] unused = test.getBytes(charset);
				isSupported = true;
				// To keep the compiler happy
				test = unused.toString();
			}
			catch (Exception e)
			{
				// An unsupported charset leaves isSupported false.
			}
		}
		return isSupported;
	}

	/**
	 * Determine the correct code page used by the console.
	 * This method is for INTERNAL USE ONLY.
	 */
	public static String getConsoleCodePage()
	{

		String osName = System.getProperty("os.name");
		String codePage = null;

		// On other systems, or when neither mapped charset is supported, null is returned and the
		// stderr writer uses the platform default encoding.
		if ((osName != null) && osName.startsWith("Windows"))
		{
			// First check for an OEM code page supported on Windows.
			Locale loc = Locale.getDefault();
			String lang = loc.getLanguage();
			String country = loc.getCountry();

			// Try the language_country code first.
			String oemCodePage = winOEMCodePage.get(lang + "_" + country);

			// If that fails, check for the language code page.
			if (oemCodePage == null) oemCodePage = winOEMCodePage.get(lang);

			// Check for a Windows (ANSI) code page. (This is a fall back.)
			// Try the language_country code first.
			String ansiCodePage = winANSICodePage.get(lang + "_" + country);

			// If that fails, check for the language code page.
			if (ansiCodePage == null) ansiCodePage = winANSICodePage.get(lang);

			// Check to see if the charset used on windows is supported on the platform
			if (isCharsetSupported(oemCodePage))
			{
				// The OEM page wins when both are supported: for "de", Cp850 is chosen over
				// Cp1252.
				codePage = oemCodePage;
			}
			else if (isCharsetSupported(ansiCodePage))
			{
				codePage = ansiCodePage;
			}
			else
			{
				codePage = null;
			}
		}
		return codePage;
	}

	/**
	 * Returns a message string from the Logging Toolkit message catalog that corresponds to the message key.
	 * Use this method if the string to be retrieved has no insert values.
	 * This method is for INTERNAL USE ONLY.
	 * @param key the name of the message in the Logging Toolkit message catalog.
	 * @return the message, or an empty string if the catalog is not available
	 */
	public static String getLogMsg(String key)
	{
		return getLogMsg(key, (Object[]) null);
	}

	/**
	 * Returns a message string from the Logging Toolkit message catalog that corresponds to the message key.
	 * Use this method if the string to be retrieved has exactly one insert value.
	 * This method is for INTERNAL USE ONLY.
	 * @param key the name of the message in the Logging Toolkit message catalog.
	 * @param insert1 the first insert value
	 * @return the message, or an empty string if the catalog is not available
	 */
	public static String getLogMsg(String key, Object insert1)
	{
		Object[] inserts = { insert1 };
		return getLogMsg(key, inserts);
	}

	/**
	 * Returns a message string from the Logging Toolkit message catalog that corresponds to the message key.
	 * Use this method if the string to be retrieved has exactly two insert values.
	 * This method is for INTERNAL USE ONLY.
	 * @param key the name of the message in the Logging Toolkit message catalog.
	 * @param insert1 the first insert value
	 * @param insert2 the second insert value
	 * @return the message, or an empty string if the catalog is not available
	 */
	public static String getLogMsg(String key, Object insert1, Object insert2)
	{
		Object[] inserts = { insert1, insert2 };
		return getLogMsg(key, inserts);
	}

	/**
	 * Returns a message string from the Logging Toolkit message catalog that corresponds to the message key.
	 * Use this method if the string to be retrieved has three or more insert values.
	 * This method is for INTERNAL USE ONLY.
	 * @param key the name of the message in the Logging Toolkit message catalog.
	 * @param inserts an array of insert values in the correct order for the formatted output
	 * @return the message, or an empty string if the catalog is not available
	 */
	public static String getLogMsg(String key, Object[] inserts)
	{
		String msg = "";
		// Null inserts are passed through unchanged; the one- and two-insert overloads wrap their
		// values even when those values are null.
		if (LogUtil.msgs != null) msg = LogUtil.msgs.getMessage(key, inserts);
		return msg;
	}

	/**
	 * Provides a easy way to left justify any string (blank padding).  This method will adjust the length of the input string
	 * to be the specified length, adding padding or truncating as necessary.
	 * @param input the original string
	 * @param length the desired length
	 * @return the new, modified string, or null if the input string is null
	 */
	public static String left(String input, int length)
	{
		return left(input, length, " ");
	}

	/**
	 * Provides a easy way to left justify a string with a pad.  This method will adjust the length of the input string
	 * to be the specified length, adding padding or truncating as necessary.
	 * @param input the original string
	 * @param length the desired length
	 * @param pad the padding characters to concatenate to the string
	 * @return the new, modified string, or null if the input string is null
	 */
	public static String left(String input, int length, String pad)
	{
		String output = input;

		if (input != null)
		{
			// The padding is cut to length: left("ab", 5, "xy") gives "abxyx". Truncation keeps
			// the first length characters.
			if (input.length() < length)
			{
				while (output.length() < length)
				{
					output += pad;
				}
				output = output.substring(0, length);
			}
			else if (input.length() > length)
			{
				output = input.substring(0, length);
			}
		}

		return output;

	}

	/**
	 * Set the ClassLoader to use for a resource.  When loading a resource bundle the
	 * mehtod java.util.ResourceBundle.getBundle normally uses a class loader used to load
	 * the class caller.  This method allows the application to specify a specific class loader
	 * for a particular resource name, so more than one class loader can be used within a
	 * single application.
	 * @param cl the class loader to use
	 * @param resName the name of the resource to which the cl is associated
	 */
	public static void setClassLoaderForResource(ClassLoader cl, String resName)
	{
		if (cl != null && resName != null)
		{

			// The map is created lazily under the lock so concurrent first calls share one map; a
			// later call for the same name replaces the earlier loader.
			synchronized (resourceLoaderMapLock)
			{
				if (resourceLoaders == null)
				{
					resourceLoaders = new HashMap<String, ClassLoader>();
				}
				resourceLoaders.put(resName, cl);
			}

		}
		else
		{
			// Nothing is stored when either argument is null; the message names this method.
			errorNullParm("com.ibm.log.util.LogUtil.setClassLoaderForResource");
		}
	}

	/**
	 * Get the ClassLoader to use for a particular resource.  If the resource name specified in <code>resName</code>
	 * has not been associated with a ClassLoader using {@link #setClassLoaderForResource}, the default ClassLoader
	 * is returned, which is <code>null</code> if it hasn't been set.
	 * @param resName the name of the resource for which the ClassLoader was originally specified
	 * @return the class loader associated with the resource name or <code>null</code> if it has not been
	 * set or resName is null
	 */
	public static ClassLoader getClassLoaderForResource(String resName)
	{
		ClassLoader loader = null;
		if (resName == null)
		{

			errorNullParm("com.ibm.log.util.LogUtil.getClassLoaderForResource");

		}
		else
		{
			if (resourceLoaders != null)
			{
				synchronized (resourceLoaderMapLock)
				{
					loader = resourceLoaders.get(resName);
				}
			}

			// A name with no entry, or one that was removed, falls back to the default loader,
			// which may itself be null.
			if (loader == null)
			{
				loader = defaultResourceLoader;
			}
		}

		return loader;
	}

	/**
	 * Remove the resource name from the set of associated resources.  This would be done if the
	 * application no longer required this resource to be loaded and therefore no longer has any
	 * need to specify a particular class loader for the resource.
	 * @param resName the name of the resource to remove
	 */
	public static void removeClassLoaderForResource(String resName)
	{
		if (resName == null)
		{
			errorNullParm("com.ibm.log.util.LogUtil.removeClassLoaderForResource");
		}
		else
		{
			synchronized (resourceLoaderMapLock)
			{
				// Removing a name that was never set, or removing before any set, does nothing.
				if (resourceLoaders != null)
				{
					resourceLoaders.remove(resName);
				}
			}
		}
	}

	/**
	 * Get the default class loader used for resources to be loaded by.  It is used when no class
	 * loader has been set for a particular resource.
	 * @return the default class loader
	 */
	public static ClassLoader getDefaultResourceClassLoader()
	{
		return defaultResourceLoader;
	}

	/**
	 * Set the default class loader used for resources to be loaded by.  It is used when no class
	 * loader has been set for a particular resource.
	 * @param cl the default class loader
	 */
	public static void setDefaultResourceClassLoader(ClassLoader cl)
	{
		if (cl == null)
		{
			errorNullParm("com.ibm.log.util.LogUtil.setDefaultResourceClassLoader");
		}
		else
		{
			// Null is rejected, so once set, the default loader can be changed but not cleared.
			defaultResourceLoader = cl;
		}
	}

	/**
	 * Replaces occurrences of the string <code>oldSeq</code> with the string <code>newSeq</code> in
	 * the string <code>original</code>.  If any of the strings is null, or the string
	 * <code>oldSeq</code> is empty, the original string is returned with no changes.
	 * @param original the string to search and replace within
	 * @param oldSeq the string to search for
	 * @param newSeq the string to replace the new sequence with
	 * @return the new string (with replaced string) or the original string if any of the strings
	 * is null, or the string <code>oldSeq</code> is empty.
	 */
	public static String replace(String original, String oldSeq, String newSeq)
	{
		int i;
		String before;
		String after;

		if (original == null || oldSeq == null || newSeq == null || oldSeq.length() == 0)
		{
			// Can't replace null pointers or an empty sequence...
			return original;
		}

		// Searching resumes after the inserted text, so a newSeq that contains oldSeq is not
		// replaced again: replace("aaa", "a", "aa") gives "aaaaaa". Each occurrence adds one level
		// of recursion.
		i = original.indexOf(oldSeq);
		if (i == -1)
		{
			// No more occurrences...
			return (original);
		}

		before = original.substring(0, i) + newSeq;
		after = original.substring(i + oldSeq.length(), (original.length()));

		return (before + replace(after, oldSeq, newSeq));
	}

	/**
	 * Sets the <code>PrintWriter</code> for the Logging Toolkit's utility writes.
	 * By default, Logging Toolkit error messages and exception stack traces
	 * are written to a <code>PrintWriter</code> on <code>System.err</code> that uses the
	 * console code page when one is known for the default locale on Windows.
	 * <p>
	 * Passing a null <code>PrintWriter</code> restores the default writer.
	 * 
	 * @param appErrWriter the <code>PrintWriter</code> to use for writing Logging Toolkit utility messages.
	 */
	public static void setErrWriter(PrintWriter appErrWriter)
	{
		// defaultErrWriter is null if its creation failed, and restoring it then sends output to
		// System.err.
		currentErrWriter = (appErrWriter != null ? appErrWriter : defaultErrWriter);
	}

	/**
	 * Sets the locale for the Logging Toolkit's utility messages.
	 * This method provides a way to change the locale independent of the
	 * standard java.util.Locale default locale.
	 * <p>
	 * The locale value is ignored if the application calls setErrLocale(Locale)
	 * with a null Locale value or the message catalog could not be loaded.
	 * 
	 * @param appErrLocale the <code>Locale</code> to use for Logging Toolkit utility messages.
	 */
	public static void setErrLocale(Locale appErrLocale)
	{
		// Without a loaded catalog there is nothing to relocalize, so the call is ignored.
		if (appErrLocale != null && msgs != null)
		{
			msgs.setLocale(appErrLocale);
		}
	}
}
