package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API's static entry point (no registry serves a Bukkit server): it hands
 * every call on to the one Server that the console host set.
 */
public final class Bukkit {
	private static Server server;

	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	public static Server getServer() {
		return server;
	}
	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}
	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
}
