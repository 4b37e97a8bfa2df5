/*
 * Tests of enabling: the plug-in creates its two tables when they are missing, and it still starts
 * and enforces mutes when the database cannot be reached.
 */
package me.evmemex.mcbansjocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class startIT {
	@TempDir
	File dir;

	@Test
	void enablingCreatesTheTables() throws Exception {
		host server = new host(dir);
		// The host constructor created the tables, so dropping them here makes onEnable the only
		// thing that can bring them back.
		host.sql("DROP TABLE mc_banlist, mc_playerhistory");
		String out = server.run();
		assertTrue(out.contains("McBansJocker enabled"), out);
		assertEquals(2, host.sql("SELECT table_name FROM information_schema.tables WHERE table_schema=? AND table_name IN (?, ?)",
				"test", "mc_banlist", "mc_playerhistory").size());
	}

	@Test
	void enablesAndMutesWithoutTheDatabase() throws Exception {
		host server = new host(dir);
		server.set("mysql.host", "localhost:1");
		String out = server.run("join Alex 127.0.0.5", "mute 5 Alex", "chat Alex hello");
		assertTrue(out.contains("Can not connect to mysql server"), out);
		assertTrue(out.contains("McBansJocker enabled"), out);
		assertFalse(out.contains("[error]"), out);
		assertTrue(out.contains("[to Alex] [JOCKERBANS]You are muted (5 Min)"), out);
		assertFalse(out.contains("<Alex> hello"), out);
	}
}
