/*
 * Checks LogUtil's message catalog: formatting with inserts, error lines sent to a writer that can
 * be swapped, fixed-width padding, and loading the catalog through a class loader registered for
 * it.
 */
package com.ibm.tsm.log.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogUtilTest
{
	@Test
	void messagesComeFormattedFromTheCatalog()
	{
		assertEquals("A method was called with a bad parameter or combination of parameters: size", LogUtil.getLogMsg("ERR_BAD_PARM", "size"));

		StringWriter err = new StringWriter();
		// An autoflush writer captures the error line, and the finally passes null to undo the
		// swap even when the call throws.
		LogUtil.setErrWriter(new PrintWriter(err, true));
		try
		{
			LogUtil.errorNullParm("Example.run");
		}
		finally
		{
			LogUtil.setErrWriter(null);
		}
		assertEquals("The method Example.run was called with a null parameter.", err.toString().trim());
	}

	@Test
	void leftGivesExactlyTheLength()
	{
		// The pad string repeats and is cut to fit, so ab plus xy plus x gives exactly 5
		// characters.
		assertEquals("abxyx", LogUtil.left("ab", 5, "xy"));
	}

	@Test
	void theCatalogLoadsThroughTheRegisteredClassLoader(@TempDir Path dir) throws Exception
	{
		Path bundle = dir.resolve("com/ibm/tsm/log/util/Msgs.properties");
		Files.createDirectories(bundle.getParent());
		Files.writeString(bundle, "ERR_NULL_PARM=Null given to {0}\n");
		// The null parent makes the loader search only the temp directory, where the file sits at
		// the bundle's path, and the root locale then selects that base file. The check after
		// removal shows the built-in text is back.
		LogUtil.setClassLoaderForResource(new URLClassLoader(new URL[] { dir.toUri().toURL() }, null), LogUtil.LOG_MSG_CAT);
		try
		{
			LogUtil.setErrLocale(Locale.ROOT);
			assertEquals("Null given to run", LogUtil.getLogMsg("ERR_NULL_PARM", "run"));
		}
		finally
		{
			LogUtil.removeClassLoaderForResource(LogUtil.LOG_MSG_CAT);
			LogUtil.setErrLocale(Locale.getDefault());
		}
		assertEquals("The method run was called with a null parameter.", LogUtil.getLogMsg("ERR_NULL_PARM", "run"));
	}
}
