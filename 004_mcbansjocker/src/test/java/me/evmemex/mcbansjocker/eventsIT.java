package me.evmemex.mcbansjocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class eventsIT {
	@TempDir
	File dir;
	host server;

	@BeforeEach
	void empty() throws Exception {
		server = new host(dir);
	}

	@Test
	void bannedNameAndIpAreRefused() throws Exception {
		// With bans.ip on by default, Bob is refused because he shares Alex's ip. Mod holds the
		// seewhojoin permission and is told of the attempt; Denied has it set to false and hears
		// nothing.
		String out = server.run("join Mod 127.0.0.9 mcbansjocker.seewhojoin", "join Denied 127.0.0.10 -mcbansjocker.seewhojoin",
				"join Alex 127.0.0.5", "ban 10 Alex griefing", "join Alex 127.0.0.5", "join Bob 127.0.0.5");
		// The remaining time may print as 10 or 11 minutes, so the pattern accepts either.
		assertTrue(out.matches("(?s).*\\[refused Alex\\] \\[JOCKERBANS\\]\nYou are banned\nTimeleft:1[01] Min\nReason:griefing\n.*"), out);
		assertTrue(out.contains("[to Mod] [JOCKERBANS]Alex try to join server!"), out);
		assertFalse(out.contains("[to Denied]"), out);
		assertTrue(out.contains("[refused Bob]"), out);

		server.set("bans.ip", false);
		// With ip bans off, Bob gets in on the banned ip, while Alex is still refused by name from
		// another ip.
		out = server.run("join Bob 127.0.0.5", "join Alex 127.0.0.6");
		assertTrue(out.contains("[join] Bob"), out);
		assertTrue(out.contains("[refused Alex]"), out);
	}

	@Test
	void runOutBanLetsInAndPermanentBanDoesNot() throws Exception {
		// A 10-minute ban that began an hour ago has run out, so Alex joins and his row is set
		// inactive. Carl's etime 0 shows as Never and still refuses him.
		host.addBan("Alex", "127.0.0.5", "old", host.now() - 3600, 10);
		host.addBan("Carl", "127.0.0.8", "for ever", host.now() - 3600, 0);
		String out = server.run("join Alex 127.0.0.5", "join Carl 127.0.0.8");
		assertTrue(out.contains("[join] Alex"), out);
		assertEquals(List.of(List.of("0")), host.sql("SELECT active FROM mc_banlist WHERE name=?", "Alex"));
		assertTrue(out.contains("[refused Carl] [JOCKERBANS]\nYou are banned\nTimeleft:Never\nReason:for ever"), out);
	}

	@Test
	void loginRecordsNameAndIpOnOneConnection() throws Exception {
		// MariaDB's global count of connection attempts. A rise of exactly one means the server
		// process used a single connection for the two logins.
		String connections = "SHOW GLOBAL STATUS LIKE 'Connections'";
		long before = Long.parseLong(host.sql(connections).get(0).get(1));
		server.run("join Alex 127.0.0.5", "quit Alex", "join Alex 127.0.0.6");
		// Only one history row remains, holding the latest ip, so a returning name updates its row
		// instead of adding a new one.
		assertEquals(List.of(List.of("Alex", "127.0.0.6")), host.sql("SELECT name, ip FROM mc_playerhistory"));
		assertEquals(before + 1, Long.parseLong(host.sql(connections).get(0).get(1)));
	}

	@Test
	void mutedPlayerCannotChat() throws Exception {
		String out = server.run("join Alex 127.0.0.5", "mute 5 Alex", "chat Alex hello", "unmute Alex", "chat Alex hello again");
		assertTrue(out.contains("[to Alex] [JOCKERBANS]You are muted (5 Min)"), out);
		assertTrue(out.contains("[sound] LEVEL_UP"), out);
		// The trailing \n keeps this from matching the later "hello again" broadcast.
		assertFalse(out.contains("<Alex> hello\n"), out);
		assertTrue(out.contains("[broadcast] <Alex> hello again"), out);
	}

	@Test
	void advertisingIsMutedThenKickedThenBanned() throws Exception {
		// The first advert mutes Alex, and he is unmuted. The second kicks him, so he rejoins. The
		// third bans him; he is unbanned and rejoins. The fourth draws the second mute counted
		// below, and Mod's ordinary chat still passes.
		String out = server.run("join Mod 127.0.0.9 mcbansjocker.advertisiment", "join Denied 127.0.0.10 -mcbansjocker.advertisiment",
				"join Alex 127.0.0.5",
				"chat Alex visit mc.example.com", "unmute Alex",
				"chat Alex come to 5.6.7.8:25565", "join Alex 127.0.0.5",
				"chat Alex www.example.org", "unban Alex", "join Alex 127.0.0.5",
				"chat Alex mc.example.com", "chat Mod hello there");
		assertTrue(out.contains("[to Mod] [JOCKERBANS]Alex spamed visit mc.example.com"), out);
		assertFalse(out.contains("[to Denied]"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Alex spamed visit mc.example.com"), out);
		assertTrue(out.contains("[to Alex] [JOCKERBANS]Your message contains advertisiment!"), out);
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of matches: 2.
		assertEquals(2, out.split("Alex has been muted by SERVER \\(10 Min\\)", -1).length - 1, out);
		assertTrue(out.contains("[kick Alex] [JOCKERBANS]\nYou has been kicked by SERVER\nAdvertisiment"), out);
		assertTrue(out.contains("Alex has been banned by SERVER for (10 Min), Advertisiment"), out);
		assertEquals(List.of(List.of("Advertisiment", "10")), host.sql("SELECT reason, etime FROM mc_banlist"));
		assertFalse(out.contains("<Alex>"), out);
		assertTrue(out.contains("[broadcast] <Mod> hello there"), out);

		server.set("antiadvertisiment.enable", false);
		out = server.run("join Alex 127.0.0.5", "chat Alex visit mc.example.com");
		assertTrue(out.contains("[broadcast] <Alex> visit mc.example.com"), out);
	}
}
