/*
 * Tests CacheManager's command-document cache in a temporary directory: documents fetched through
 * a DsmSessionHandler signed on to a StandInServer, the use.cache switch, and a cache_mgt file of
 * two day-of-year ints that drives expiry and clearing.
 */
package com.syrerio.dsm.adminapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrerio.dsm.adminapi.session.BaseSessionHandler.PORT_TYPE;
import com.syrerio.dsm.adminapi.session.DsmSessionHandler;

import dsmstub.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheManagerTest
{
	@Test
	void fetchesCachesAndRefetchesTheCommandDocument(@TempDir Path dir) throws Exception
	{
		String served = Files.readString(Path.of("stubs/data/dsmcmd.xml"));
		Path cached = dir.resolve("CmdFileCache/linux_8_1_20_0.xml");
		Properties settings = StandInServer.settings("stubs/standin.properties");
		settings.setProperty("port", "0");
		// Port 0 takes a free port, read back with getPort(0), and an empty key store keeps the
		// server to plain TCP.
		settings.setProperty("ssl.keystore", "");
		try (StandInServer server = new StandInServer(settings))
		{
			server.start();
			DsmSessionHandler session = new DsmSessionHandler(-1, false);
			assertEquals(0, session.signOn("admin", "secret", "localhost", server.getPort(0), PORT_TYPE.TCP, false));

			assertEquals(served, new CacheManager(dir.toString()).getCommandDocumentStr(session));
			assertEquals(served, Files.readString(cached));
			assertEquals(served, new CacheManager(dir.toString()).getCommandDocumentStr(session));

			// Changing the cached file shows that later managers read the cache instead of the
			// server.
			Files.writeString(cached, "<cached/>\n");
			assertEquals("<cached/>\n", new CacheManager(dir.toString()).getCommandDocumentStr(session));

			// With use.cache set to no, the document comes from the server and the cached file is
			// left as it was; the finally block restores the default for other tests.
			System.setProperty("use.cache", "no");
			try
			{
				assertEquals(served, new CacheManager(dir.toString()).getCommandDocumentStr(session));
			}
			finally
			{
				System.clearProperty("use.cache");
			}
			assertEquals("<cached/>\n", Files.readString(cached));
			session.closeConnection();
		}
	}

	@Test
	void expiryAndClearing(@TempDir Path dir) throws Exception
	{
		File cache = dir.resolve("CmdFileCache").toFile();
		new CacheManager(dir.toString());
		File old = new File(cache, "aix_7_1_0_0.xml");
		File recent = new File(cache, "aix_8_1_0_0.xml");
		Files.writeString(old.toPath(), "<old/>");
		Files.writeString(recent.toPath(), "<recent/>");
		// Backdating by 130 days makes this file, and not the one just written, old enough to
		// expire when the next manager starts.
		old.setLastModified(System.currentTimeMillis() - 130L * 24 * 3600 * 1000);
		// the last expiry ran later in the year than today's day, so last year
		writeManagementFile(cache, dayOfYear(0) + 1, -5);

		CacheManager manager = new CacheManager(dir.toString());
		assertFalse(old.exists());
		assertTrue(recent.exists());

		// A last clear 10 days ago keeps the file; one 130 days ago lets clearCmdFileCache delete
		// it but keep cache_mgt.
		writeManagementFile(cache, dayOfYear(0), dayOfYear(10));
		manager.clearCmdFileCache();
		assertTrue(recent.exists());
		writeManagementFile(cache, dayOfYear(0), dayOfYear(130));
		manager.clearCmdFileCache();
		assertFalse(recent.exists());
		assertTrue(new File(cache, "cache_mgt").exists());

		assertEquals(cache.toString(), new CacheManager(cache.toString()).getPath());
	}

	/** @return the day of the year the given number of days ago */
	private static int dayOfYear(int daysAgo)
	{
		// Near a year's start this wraps into the previous year: 10 days before day 5 is day 360
		// of a 365-day year.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysAgo);
		return day.get(Calendar.DAY_OF_YEAR);
	}

	private static void writeManagementFile(File cache, int expDay, int clearDay) throws Exception
	{
		try (ObjectOutputStream mgt = new ObjectOutputStream(new FileOutputStream(new File(cache, "cache_mgt"))))
		{
			mgt.writeInt(expDay);
			mgt.writeInt(clearDay);
		}
	}
}
