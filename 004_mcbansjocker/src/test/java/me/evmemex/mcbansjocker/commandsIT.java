package me.evmemex.mcbansjocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class commandsIT {
	@TempDir
	File dir;
	/**
	 * Rebuilt before each test; the host constructor empties mc_banlist and mc_playerhistory, so
	 * each test sees only its own rows.
	 */
	host server;

	@BeforeEach
	void empty() throws Exception {
		server = new host(dir);
	}

	@Test
	void banFromTheConsole() throws Exception {
		// A command typed without "as" comes from the console, which is why the admin column and
		// the messages name SERVER.
		String out = server.run("join Alex 127.0.0.5", "ban 10 Alex griefing at spawn");
		List<List<String>> rows = host.sql("SELECT name, admin, etime, reason, ip, active, btime FROM mc_banlist");
		assertEquals(1, rows.size());
		assertEquals(List.of("Alex", "SERVER", "10", "griefing at spawn", "127.0.0.5", "1"), rows.get(0).subList(0, 6));
		// btime is in epoch seconds, like host.now (milliseconds divided by 1000), so a gap under
		// 60 shows the ban was stamped during this run.
		assertTrue(Math.abs(host.now() - Long.parseLong(rows.get(0).get(6))) < 60);
		assertTrue(out.contains("[broadcast] [JOCKERBANS]Alex has been banned by SERVER for (10 Min), griefing at spawn"), out);
		assertTrue(out.contains("[kick Alex] [JOCKERBANS]\nYou has been banned by SERVER\nTimeleft:10 Min\nReason:griefing at spawn"), out);
	}

	@Test
	void banRefusals() throws Exception {
		// "ban ten" fails the numeric check, and Bob never joined. bano then bans Alex with reason
		// "first", so the later ban on Alex is refused and only that one row remains.
		String out = server.run("join Alex 127.0.0.5", "ban ten Alex spam", "ban 10 Bob spam", "bano 10 Alex first", "ban 10 Alex second");
		assertTrue(out.contains("[console] [JOCKERBANS]Error: Time must be numeric"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Error: Player not found"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Alex is alredy banned!"), out);
		assertEquals(List.of(List.of("Alex", "first")), host.sql("SELECT name, reason FROM mc_banlist"));
	}

	@Test
	void banFromAPlayer() throws Exception {
		// Mod has the permission set to true and Denied has it set to false, while Guest has it
		// unset; both Guest and Denied are refused. Mod's first ban has no reason, so it gets the
		// usage line and stores no row.
		String out = server.run("join Alex 127.0.0.5", "join Guest 127.0.0.6", "join Mod 127.0.0.7 mcbansjocker.ban",
				"join Denied 127.0.0.8 -mcbansjocker.ban", "as Guest ban 10 Alex spam", "as Denied ban 10 Alex spam",
				"as Mod ban 10 Alex", "as Mod ban 10 Alex cheating");
		assertTrue(out.contains("[to Guest] [JOCKERBANS]Error: you dont have permission to use thats command!"), out);
		assertTrue(out.contains("[to Denied] [JOCKERBANS]Error: you dont have permission to use thats command!"), out);
		assertTrue(out.contains("[to Mod] [JOCKERBANS]Usage: /ban <time in mins> <name> <reason>"), out);
		assertTrue(out.contains("Alex has been banned by Mod for (10 Min), cheating"), out);
		assertEquals(List.of(List.of("Mod", "cheating")), host.sql("SELECT admin, reason FROM mc_banlist"));
	}

	@Test
	void banByNameAfterLeaving() throws Exception {
		// bano still finds Alex after quit and stores the ip from his earlier join. Nobody never
		// joined, so he is not found.
		String out = server.run("join Alex 127.0.0.7", "quit Alex", "bano 30 Alex spam again", "bano 30 Nobody spam");
		assertEquals(List.of(List.of("Alex", "127.0.0.7", "spam again", "30", "SERVER")),
				host.sql("SELECT name, ip, reason, etime, admin FROM mc_banlist"));
		assertTrue(out.contains("[broadcast] [JOCKERBANS]Alex has been banned by SERVER for (30 Min), spam again"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Error: Player not found"), out);
	}

	@Test
	void unbanLiftsEveryBanOfTheName() throws Exception {
		// etime 0 is the permanent case (eventsIT shows it as Never); unban lifts it as well as
		// the timed ban.
		host.addBan("Alex", "127.0.0.5", "one", host.now(), 10);
		host.addBan("Alex", "127.0.0.6", "two", host.now(), 0);
		host.addBan("Bob", "127.0.0.7", "three", host.now(), 10);
		// The first unban marks both of Alex's rows inactive and leaves Bob's; the second finds no
		// active ban left.
		String out = server.run("unban Alex", "unban Alex");
		assertEquals(List.of(List.of("Alex", "0"), List.of("Alex", "0"), List.of("Bob", "1")),
				host.sql("SELECT name, active FROM mc_banlist ORDER BY id"));
		assertTrue(out.contains("[broadcast] [JOCKERBANS]Alex has been unbaned by SERVER"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Alex isnt banned!"), out);
	}

	@Test
	void muteAndUnmute() throws Exception {
		// The second unmute finds no mute, "five" fails the numeric check, and Bob is not online.
		String out = server.run("join Alex 127.0.0.5", "mute 5 Alex", "unmute Alex", "unmute Alex", "mute five Alex", "unmute Bob");
		assertTrue(out.contains("[broadcast] [JOCKERBANS]Alex has been muted by SERVER (5 Min)"), out);
		assertTrue(out.contains("[broadcast] [JOCKERBANS]Alex has been unmuted by SERVER"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Alex isnt muted"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Error: Time must be numeric"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Error: Player not found"), out);
	}

	@Test
	void kick() throws Exception {
		String out = server.run("join Alex 127.0.0.5", "kick Alex bye for now", "kick Alex again");
		assertTrue(out.contains("[kick Alex] [JOCKERBANS]\nYou has been kicked by SERVER\nbye for now"), out);
		assertTrue(out.contains("[broadcast] [JOCKERBANS]Alex has been kicked by SERVER (bye for now)"), out);
		assertTrue(out.contains("[console] [JOCKERBANS]Error: Player not found"), out);
	}
}
