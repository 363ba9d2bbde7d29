/*
 * Checks that APILogger writes trace lines to the file named by the TRACE_OPTION system property,
 * and only while that property is set. It relies on the line that building a version-6
 * ResponseDocHandler writes.
 */
package com.syrerio.dsm.adminapi.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.api.resphandler.ResponseDocHandler;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class APILoggerTest
{
	@Test
	void traceLinesAreWrittenOnlyWhileTheOptionNamesAFile(@TempDir Path dir) throws Exception
	{
		Path trace = dir.resolve("trace.txt");
		new ResponseDocHandler(6, 1, 0, 0);
		assertFalse(Files.exists(trace));

		System.setProperty(APILogger.TRACE_OPTION, trace.toString());
		try
		{
			new ResponseDocHandler(6, 1, 0, 0);
		}
		finally
		{
			System.clearProperty(APILogger.TRACE_OPTION);
		}
		String lines = Files.readString(trace);
		assertTrue(lines.contains("[API] com.syrerio.dsm.adminapi.api.resphandler.ResponseDocHandler.UseShortStrings: useShort: true"), lines);

		new ResponseDocHandler(5, 1, 0, 0);
		// Built after the property is cleared, this handler must leave the file exactly as it was.
		assertTrue(Files.readString(trace).equals(lines));
	}
}
