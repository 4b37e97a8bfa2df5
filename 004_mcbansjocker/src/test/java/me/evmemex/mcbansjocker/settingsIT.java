/*
 * Tests of the settings file and the action log. The first test calls config.CfgCreate on a bare
 * folder and reads back the defaults, with no database needed. The other tests use host to run the
 * server and check that an edited config.yml is both used and kept, and that each action adds one
 * timestamped line to log.txt.
 */
package me.evmemex.mcbansjocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class settingsIT {
	@TempDir
	File dir;

	@Test
	void firstStartWritesTheDefaults() throws Exception {
		// No host is made here, so no database is touched; CfgCreate writes config.yml under this
		// folder.
		main.pluginFolder = new File(dir, "McBansJocker");
		config.CfgCreate();
		YamlConfiguration written = new YamlConfiguration();
		written.load(new File(dir, "McBansJocker/config.yml"));
		assertEquals("127.0.0.1", written.getString("mysql.host"));
		assertEquals("mc_playerhistory", written.getString("mysql.tableplayers"));
		assertTrue(written.getBoolean("bans.ip"));
		assertEquals("&7[&2JOCKERBANS&7]&e", written.getString("global.prefix"));
		assertEquals("&cError: Player not found", written.getString("lang.playernotfound"));
		assertTrue(written.getBoolean("antiadvertisiment.enable"));
		assertEquals(2, written.getStringList("antiadvertisiment.regex").size());
		assertEquals(List.of("mute,10", "kick,Advertisiment", "ban,10,Advertisiment"), written.getStringList("antiadvertisiment.action"));
	}

	@Test
	void anExistingConfigIsReadAndKept() throws Exception {
		host server = new host(dir);
		server.set("global.prefix", "&6<Guard>&f ");
		String out = server.run("join Alex 127.0.0.5", "mute 5 Alex");
		assertTrue(out.contains("[broadcast] <Guard> Alex has been muted by SERVER (5 Min)"), out);
		String kept = Files.readString(new File(server.folder, "config.yml").toPath());
		// After the run the file still holds the edited prefix and the test's host, so enabling
		// read the file rather than rewriting the defaults.
		assertTrue(kept.contains("<Guard>") && kept.contains("host: localhost"), kept);
	}

	@Test
	void actionsAreLogged() throws Exception {
		host server = new host(dir);
		server.run("join Alex 127.0.0.5", "join Bob 127.0.0.6", "mute 5 Bob", "unmute Bob", "kick Bob bye",
				"ban 10 Alex griefing", "unban Alex");
		// The temp folder is new, so log.txt holds only this run: the startup line, then one line
		// per action in order; joins add none.
		List<String> lines = Files.readAllLines(new File(server.folder, "log.txt").toPath());
		String[] actions = {"Started plugin", "has been muted", "has been unmuted", "has been kicked", "has been banned", "has been unbaned"};
		assertEquals(actions.length, lines.size(), lines.toString());
		for (int i = 0; i < actions.length; i++) {
			// Each line must begin with the yyyy-MM-dd HH:mm:ss stamp that log.logToFile puts in
			// front.
			assertTrue(lines.get(i).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} .*" + actions[i] + ".*"), lines.get(i));
		}
	}
}
