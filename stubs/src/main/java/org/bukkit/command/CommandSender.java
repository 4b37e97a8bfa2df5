package org.bukkit.command;

/**
 * Stand-in for whoever can send a command and be sent messages: the console or a player.
 */
public interface CommandSender {
	void sendMessage(String message);
}
