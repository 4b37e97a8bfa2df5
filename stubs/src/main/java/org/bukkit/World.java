package org.bukkit;

/**
 * Stand-in for a Bukkit world; the console host implements it.
 */
public interface World {
	void playSound(Location location, Sound sound, float volume, float pitch);
}
