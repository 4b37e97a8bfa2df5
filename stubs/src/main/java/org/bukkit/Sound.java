package org.bukkit;

/**
 * Stand-in for Bukkit's sounds, with the one the plug-in plays.
 */
public enum Sound {
	LEVEL_UP
}
