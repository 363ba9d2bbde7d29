package com.syrerio.dsm.adminapi.logging;

import com.ibm.tsm.log.Logger;
import com.syrerio.dsm.adminapi.util.Options;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;

/**
 * The library's tracer. Tracing is off unless the option trace.file names the file that trace
 * lines are appended to; then each call writes one line with the time, the group, the caller's
 * class, the method and the text.
 */
public class APILogger extends Logger
{
	static final long serialVersionUID = 1L;

	/** Names the trace file; tracing is off while it is not set. */
	public static final String TRACE_OPTION = "trace.file";

	private static final EnumMap<APILogGroups, APILogger> _loggers = new EnumMap<APILogGroups, APILogger>(APILogGroups.class);

	private APILogGroups _group;

	private APILogger(APILogGroups group)
	{
		_group = group;
	}

	/**
	 * Returns the logger of a group, the same one on every call.
	 */
	public static synchronized APILogger getLogger(APILogGroups group)
	{
		APILogger logger = _loggers.get(group);
		if (logger == null)
		{
			logger = new APILogger(group);
			_loggers.put(group, logger);
		}
		return logger;
	}

	public boolean isLogging()
	{
		return Options.getOption(TRACE_OPTION) != null;
	}

	public void entry(Object caller, String method)
	{
		write(caller, method, "entry");
	}

	public void entry(Object caller, String method, Object value)
	{
		if (isLogging()) write(caller, method, "entry: " + toString(value));
	}

	public void exit(Object caller, String method, Object value)
	{
		if (isLogging()) write(caller, method, "exit: " + toString(value));
	}

	public void text(Object caller, String method, String text)
	{
		write(caller, method, text);
	}

	public void logFFDC(Object caller, String method, String text)
	{
		write(caller, method, "FFDC: " + text);
	}

	public void exception(Object caller, String method, Exception e)
	{
		if (isLogging())
		{
			StringWriter stack = new StringWriter();
			e.printStackTrace(new PrintWriter(stack));
			write(caller, method, "exception: " + stack);
		}
	}

	private void write(Object caller, String method, String text)
	{
		String file = Options.getOption(TRACE_OPTION);
		if (file == null) return;

		String className = (caller instanceof Class) ? ((Class<?>) caller).getName() : caller.getClass().getName();
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + _group + "] " + className + "." + method + ": " + text + System.lineSeparator();
		synchronized (APILogger.class)
		{
			try (FileWriter out = new FileWriter(file, true))
			{
				out.write(line);
			}
			catch (IOException ioe)
			{
				// A trace that cannot be written must not stop the work it traces.
			}
		}
	}
}
