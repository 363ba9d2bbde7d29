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
		settings.setProperty("ssl.keystore", "");
		try (StandInServer server = new StandInServer(settings))
		{
			server.start();
			DsmSessionHandler session = new DsmSessionHandler(-1, false);
			assertEquals(0, session.signOn("admin", "secret", "localhost", server.getPort(0), PORT_TYPE.TCP, false));

			assertEquals(served, new CacheManager(dir.toString()).getCommandDocumentStr(session));
			assertEquals(served, Files.readString(cached));

			Files.writeString(cached, "<cached/>\n");
			assertEquals("<cached/>", new CacheManager(dir.toString()).getCommandDocumentStr(session));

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
		old.setLastModified(System.currentTimeMillis() - 130L * 24 * 3600 * 1000);
		try (ObjectOutputStream mgt = new ObjectOutputStream(new FileOutputStream(new File(cache, "cache_mgt"))))
		{
			mgt.writeInt(0);
			mgt.writeInt(-5);
		}

		CacheManager manager = new CacheManager(dir.toString());
		assertFalse(old.exists());
		assertTrue(recent.exists());

		manager.clearCmdFileCache();
		assertFalse(recent.exists());
		assertTrue(new File(cache, "cache_mgt").exists());
	}
}
