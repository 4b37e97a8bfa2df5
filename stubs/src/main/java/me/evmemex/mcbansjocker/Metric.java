package me.evmemex.mcbansjocker;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the client of the usage-statistics service that the plug-in reports to, which
 * can't be reached here: it takes the plug-in and sends nothing.
 */
public class Metric {
	public Metric(JavaPlugin plugin) {
	}
	public void start() throws IOException {
	}
}
