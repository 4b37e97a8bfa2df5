package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the Bukkit server interface; the console host (standin.server) implements it.
 */
public interface Server {
	PluginManager getPluginManager();
	/**
	 * Sends the message to every online player and the console; returns how many players got it.
	 */
	int broadcastMessage(String message);
	Collection<? extends Player> getOnlinePlayers();
	/**
	 * The online player of that name, whatever its case, or null.
	 */
	Player getPlayer(String name);
	CommandSender getConsoleSender();
}
