package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for the base class of a Bukkit plug-in; the console host gives it its data folder
 * before enabling it.
 */
public class JavaPlugin {
	private File dataFolder;

	public final void init(File dataFolder) {
		this.dataFolder = dataFolder;
	}
	public final Server getServer() {
		return Bukkit.getServer();
	}
	public final File getDataFolder() {
		return dataFolder;
	}
	public void onEnable() {
	}
	public void onDisable() {
	}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
