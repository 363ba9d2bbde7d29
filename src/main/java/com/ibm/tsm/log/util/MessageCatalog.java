package com.ibm.tsm.log.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message catalog: the messages of one resource bundle, formatted with their inserts.
 * The bundle is loaded through the class loader that LogUtil holds for its name, when one is set.
 */
public class MessageCatalog
{
	private String _bundleName;
	private ResourceBundle _bundle;
	private Locale _locale;

	public MessageCatalog(String bundleName)
	{
		_bundleName = bundleName;
		setLocale(Locale.getDefault());
	}

	/**
	 * Loads the bundle for the locale.
	 * @param locale the locale of the messages
	 */
	public void setLocale(Locale locale)
	{
		ClassLoader loader = LogUtil.getClassLoaderForResource(_bundleName);
		if (loader == null) _bundle = ResourceBundle.getBundle(_bundleName, locale);
		else _bundle = ResourceBundle.getBundle(_bundleName, locale, loader);
		_locale = locale;
	}

	/**
	 * Returns the message for the key with its inserts in place, or the key when the bundle lacks it.
	 * @param key the name of the message
	 * @param inserts the insert values, or null
	 * @return the formatted message
	 */
	public String getMessage(String key, Object[] inserts)
	{
		try
		{
			String pattern = _bundle.getString(key);
			if (inserts == null) return pattern;
			return new MessageFormat(pattern, _locale).format(LogUtil.checkNullObjects(inserts));
		}
		catch (MissingResourceException mre)
		{
			return key;
		}
	}
}
