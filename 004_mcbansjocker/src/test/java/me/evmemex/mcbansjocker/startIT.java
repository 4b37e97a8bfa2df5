package me.evmemex.mcbansjocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
		host.sql("DROP TABLE mc_banlist, mc_playerhistory");
		String out = server.run();
		assertTrue(out.contains("McBansJocker enabled"), out);
		assertEquals(2, host.sql("SELECT table_name FROM information_schema.tables WHERE table_schema=? AND table_name IN (?, ?)",
				"test", "mc_banlist", "mc_playerhistory").size());
	}

}
