package com.syrerio.dsm.adminapi.util;

/**
 * The library's options, read from Java system properties (-Dname=value): tcp.timeout,
 * tcp.extend.timeout, use.cache and trace.file.
 */
public class Options
{
	private Options()
	{
	}

	/**
	 * @param name the option's name
	 * @return the option's value, or null when it is not set
	 */
	public static String getOption(String name)
	{
		return System.getProperty(name);
	}
}
