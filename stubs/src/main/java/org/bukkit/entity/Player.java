package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for an online Bukkit player; the console host implements it.
 */
public interface Player extends CommandSender {
	String getName();
	/**
	 * True when the permission is set on the player, whatever its value.
	 */
	boolean isPermissionSet(String name);
	void kickPlayer(String message);
	InetSocketAddress getAddress();
	Location getLocation();
	World getWorld();
}
