package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's login event: a player tries to join from an address, and a listener may
 * refuse him with a message.
 */
public class PlayerLoginEvent {
	public enum Result {
		ALLOWED, KICK_OTHER
	}

	private final Player player;
	private final InetAddress address;
	private Result result = Result.ALLOWED;
	private String message = "";

	public PlayerLoginEvent(Player player, InetAddress address) {
		this.player = player;
		this.address = address;
	}
	public Player getPlayer() {
		return player;
	}
	public InetAddress getAddress() {
		return address;
	}
	public void disallow(Result result, String message) {
		this.result = result;
		this.message = message;
	}
	public Result getResult() {
		return result;
	}
	public String getKickMessage() {
		return message;
	}
}
