package org.bukkit.event;

/**
 * Stand-in for Bukkit's handler priorities, with the ones the plug-in names.
 */
public enum EventPriority {
	HIGH, HIGHEST
}
