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
	 * The permission's value where it is set on the player; false where it is not.
	 */
	boolean hasPermission(String name);
	void kickPlayer(String message);
	InetSocketAddress getAddress();
	Location getLocation();
	World getWorld();
}
