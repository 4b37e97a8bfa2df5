/*
 * Plugin entry point that holds shared state and dispatches commands. onEnable sets things up in a
 * fixed order: it registers the listener, sets the data folder, creates and loads the config and
 * reads the prefix from it. It then connects to the database, creates tables, logs the time taken
 * and starts metrics. onCommand maps ban, bano, unban, mute, unmute and kick to func or mysql
 * after checking argument counts and, for players, a permission per command. The console acts
 * under consoleName.
 */
package me.evmemex.mcbansjocker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin{
	//Hauptobjekt
	public static main plugin = null;
	
	/**
	 * Used until onEnable replaces it with the configured global.prefix.
	 */
	public static String prefix = ChatColor.translateAlternateColorCodes('&', "&7[&2JOCKERBANS&7]&e ");
	
	public static HashMap<String, String[]> banCache = new HashMap<String, String[]>();
	
	/**
	 * Passed as the issuer for console commands; func.sendMessage sends replies to the console
	 * when no online player has this name.
	 */
	public static String consoleName = "SERVER";
	
	//Dateien
	public static File pluginFolder;
	

	//Spielername, Zeitpunkt des Entmutens in Sekunden
	public static HashMap<String, Integer> mutedPlayer = new HashMap<String, Integer>();
	
	/**
	 * The instance is stored first so static code can reach the running plugin.
	 */
	public void onEnable(){
		long stime = System.currentTimeMillis();
		plugin = this;
		
		getServer().getPluginManager().registerEvents(new event(), this);
		
		// Must be set before CfgCreate, which copies it.
		pluginFolder = getDataFolder();

		config.CfgCreate();
		config.LoadConfig();
		
		// Read only after LoadConfig, so the prefix from the file replaces the built-in default.
		prefix = ChatColor.translateAlternateColorCodes('&', config.DataConfig.getString("global.prefix"));
		
		mysql.connectMysql();
		mysql.createTableIfNotExist();

		long etime = System.currentTimeMillis();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "------------------------");
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "| " + ChatColor.RED + "McBansJocker enabled" + ChatColor.GREEN + " | <Took " + (etime - stime) + "ms>");
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "------------------------");
		
		// Only an IOException from creating or starting Metric is caught and reported; the plugin
		// stays enabled either way.
		try {
		    Metric metric = new Metric(this);
		    metric.start();
		} catch (IOException e) {
		    System.out.println("Error Submitting stats!");
		}
	}
	
	public void onDisable(){

	}
	
	/**
	 * Commands are matched by the label typed, so aliases with other labels are not handled here.
	 * A handled command returns true; a usage error returns false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		// Each branch below has a twin in the console branch with the same argument-count rules;
		// only the issuer name and the permission step differ.
		if(sender instanceof Player){
			
			Player player = (Player) sender;
	
			if(commandLabel.equalsIgnoreCase("ban")){
				// Player commands need the permission granted; the console skips all permission
				// checks.
				if(player.hasPermission("mcbansjocker.ban")){
					// Needs the time, the name and at least one reason word; any extra words join
					// the reason.
					if (args.length >= 3) {
						func.banPlayer(player.getName(), args);
						return true;
					}else{
						player.sendMessage(prefix + "Usage: /ban <time in mins> <name> <reason>");
						return false;
					}
				}else{
					// A denied command sends this reply and then falls through to the final return
					// false.
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!");
				}
			}else if(commandLabel.equalsIgnoreCase("bano")){
				if(player.hasPermission("mcbansjocker.bano")){
					if (args.length >= 3) {
						mysql.banOfflinePlayer(player.getName(), args);
						return true;
					}else{
						player.sendMessage(prefix + "Usage: /bano <time in mins> <name> <reason>");
						return false;
					}
				}else{
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!");
				}
			}else if(commandLabel.equalsIgnoreCase("unban")){
				if(player.hasPermission("mcbansjocker.unban")){
					// Takes exactly one name; mysql.removeBanByName is also given the issuer's
					// name.
					if (args.length == 1) {
						mysql.removeBanByName(player.getName(), args[0]);
						return true;
					}else{
						player.sendMessage(prefix + "Usage: /unban <name>");
						return false;
					}
				}else{
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!");
				}
			}else if(commandLabel.equalsIgnoreCase("mute")){
				if(player.hasPermission("mcbansjocker.mute")){
					// Exactly two arguments, minutes then name; mute takes no reason.
					if (args.length == 2) {
						func.mutePlayer(player.getName(), args);
						return true;
					}else{
						player.sendMessage(prefix + "Usage: /mute <time in mins> <name>");
						return false;
					}
				}else{
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!");
				}
			}else if(commandLabel.equalsIgnoreCase("unmute")){
				if(player.hasPermission("mcbansjocker.unmute")){
					if (args.length == 1) {
						func.unmutePlayer(player.getName(), args);
						return true;
					}else{
						player.sendMessage(prefix + "Usage: /unmute <name>");
						return false;
					}
				}else{
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!");
				}
			}else if(commandLabel.equalsIgnoreCase("kick")){
				if(player.hasPermission("mcbansjocker.kick")){
					// Needs the name plus at least one reason word.
					if (args.length >= 2) {
						func.kickPlayer(player.getName(), args);
						return true;
					}else{
						player.sendMessage(prefix + "Usage: /kick <name> <reason>");
						return false;
					}
				}else{
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!");
				}
			}
			
		}else{
			
			
			if(commandLabel.equalsIgnoreCase("ban")){
				if (args.length >= 3) {
					func.banPlayer(consoleName, args);
					return true;
				}else{
					Bukkit.getConsoleSender().sendMessage(prefix + "Usage: /ban <time in mins> <name> <reason>");
					return false;
				}
			}else if(commandLabel.equalsIgnoreCase("bano")){
				if (args.length >= 3) {
					mysql.banOfflinePlayer(consoleName, args);
					return true;
				}else{
					Bukkit.getConsoleSender().sendMessage(prefix + "Usage: /bano <time in mins> <name> <reason>");
					return false;
				}
			}else if(commandLabel.equalsIgnoreCase("unban")){
				if (args.length == 1) {
					mysql.removeBanByName(consoleName, args[0]);
					return true;
				}else{
					Bukkit.getConsoleSender().sendMessage(prefix + "Usage: /unban <name>");
					return false;
				}
			}else if(commandLabel.equalsIgnoreCase("mute")){
				if (args.length == 2) {
					func.mutePlayer(consoleName, args);
					return true;
				}else{
					Bukkit.getConsoleSender().sendMessage(prefix + "Usage: /mute <time in mins> <name>");
					return false;
				}
			}else if(commandLabel.equalsIgnoreCase("unmute")){
				if (args.length == 1) {
					func.unmutePlayer(consoleName, args);
					return true;
				}else{
					Bukkit.getConsoleSender().sendMessage(prefix + "Usage: /unmute <name>");
					return false;
				}
			}else if(commandLabel.equalsIgnoreCase("kick")){
				if (args.length >= 2) {
					func.kickPlayer(consoleName, args);
					return true;
				}else{
					Bukkit.getConsoleSender().sendMessage(prefix + "Usage: /kick <name> <reason>");
					return false;
				}
			}
			
		}
		
		// Reached for labels not handled above and after a permission is denied.
		return false;
	}
	
}
