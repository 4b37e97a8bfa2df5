/*
 * Bukkit plugin entry point. On enable it loads the configuration, connects to MySQL and makes
 * sure the ban tables exist. It routes the ban, bano, unban, mute, unmute and kick commands to
 * func and mysql, passing the sender's name as the acting admin. Its static fields hold shared
 * state that other classes read through main, such as mysql reading prefix and banCache. Players
 * need a per-command mcbansjocker permission, while any other sender runs the commands unchecked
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

public class main extends JavaPlugin {
	/**
	 * Set to this instance in onEnable; it is null until then.
	 */
	public static main plugin = null; 
	/**
	 * Default chat prefix; onEnable replaces it with global.prefix from the config, translating &
	 * colour codes the same way.
	 */
	public static String prefix = ChatColor.translateAlternateColorCodes('&', "&7[&2JOCKERBANS&7]&e ");
	/**
	 * Ban cache keyed by player name. Each value is [end time in epoch seconds, reason, ip],
	 * written by mysql.isPlayerBanned and mysql.cacheBans and read by mysql.isPlayerBannedCached.
	 */
	public static HashMap<String, String[]> banCache = new HashMap<String, String[]>();
	public static HashMap<String, Integer> advPlayer = new HashMap<String, Integer>();
	/**
	 * Name recorded as the admin when the command comes from a sender that is not a Player.
	 */
	public static String consoleName = "SERVER";
	public static File pluginFolder;
	public static HashMap<String, Integer> mutedPlayer = new HashMap<String, Integer>();

	@Override
    public void onEnable(){
		// The timing covers event registration, config loading and database setup, but not the
		// metrics start-up below.
		long stime = System.currentTimeMillis();
			plugin = this;
			getServer().getPluginManager().registerEvents(new event(), this);
			pluginFolder = getDataFolder();
			// The config must be created and loaded before prefix is read and before connectMysql,
			// which reads the mysql.* keys from config.DataConfig.
			config.CfgCreate();
			config.LoadConfig();
			prefix = ChatColor.translateAlternateColorCodes('&', config.DataConfig.getString("global.prefix"));
			mysql.connectMysql();
			// Runs after connecting and returns at once if that connection attempt failed.
			mysql.createTableIfNotExist();
		long etime = System.currentTimeMillis();
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"| "+ChatColor.RED+"McBansJocker enabled"+ChatColor.GREEN+" | <Took "+(etime-stime)+"ms>");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"------------------------");
		// A failure to start metrics only prints a line, and the plugin stays enabled.
		try {
		    Metric metric = new Metric(this);
		    metric.start();
		} catch (IOException e) {
		    System.out.println("Error Submitting stats!");
		}
		log.logToFile("Started plugin");
	}
	@Override
    public void onDisable() {

    }
    /**
     * A handled command returns true; a usage error returns false, which makes Bukkit also print
     * the command's usage text from plugin.yml.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
    	// Commands are matched on the label as typed (commandLabel), ignoring case, not on cmd's
    	// registered name.
    	if(sender instanceof Player) {
    		Player player = (Player) sender;
    		if(commandLabel.equalsIgnoreCase("ban")){
    				if(player.hasPermission("mcbansjocker.ban")){
    						// ban needs a time, a name and at least one reason word; for example,
    						// /ban 60 Steve griefing gives args [60, Steve, griefing], and the
    						// whole array goes to func.banPlayer.
    						if(args.length >= 3){
    							func.banPlayer(player.getName(), args);
    							return true;
    						}else {
    							player.sendMessage(prefix+"Usage: /ban <time in mins> <name> <reason>");
    							return false;
    						}
    				}else {
    					// Without the permission no value is returned here, so control falls
    					// through to the final return false.
    					player.sendMessage(prefix+"Error: you dont have permission to use thats command!");
    				}
    			}else if(commandLabel.equalsIgnoreCase("bano")) {
    				if(player.hasPermission("mcbansjocker.bano")){
    					if(args.length >= 3){
    						mysql.banOfflinePlayer(player.getName(), args);
    						return true;
    					}else {
    						player.sendMessage(prefix+"Usage: /bano <time in mins> <name> <reason>");
    						return false;
    					}
    				}else {
    					player.sendMessage(prefix+"Error: you dont have permission to use thats command!");
    				}
    			}if(commandLabel.equalsIgnoreCase("unban")) {
    				if(player.hasPermission("mcbansjocker.unban")){
    						if(args.length == 1){
    							mysql.removeBanByName(player.getName(), args[0]);
    							return true;
    						}else {
    							player.sendMessage(prefix+"Usage: /unban <name>");
    							return false;
    						}
    				}else {
    					player.sendMessage(prefix+"Error: you dont have permission to use thats command!");
    				}
    			} else if (commandLabel.equalsIgnoreCase("mute")){
    				if(player.hasPermission("mcbansjocker.mute")){
    						// mute takes exactly two arguments, time then name, so a third word
    						// counts as a usage error.
    						if(args.length == 2) {
    							func.mutePlayer(player.getName(), args);
    							return true;
    						}else {
    								player.sendMessage(prefix+"Usage: /mute <time in mins> <name>");
    								return false;
    							}
    				}else {
    					player.sendMessage(prefix+"Error: you dont have permission to use thats command!");
    				}
    			} else if(commandLabel.equalsIgnoreCase("unmute")){
    				if(player.hasPermission("mcbansjocker.unmute")){
    						if(args.length == 1) {
    							func.unmutePlayer(player.getName(), args);
    							return true;
    						}else {
    							player.sendMessage(prefix+"Usage: /unmute <name>");
    							return false;
    						}
    				}else {
    					player.sendMessage(prefix+"Error: you dont have permission to use thats command!");
    				}
    			} else if(commandLabel.equalsIgnoreCase("kick")){
    				if(player.hasPermission("mcbansjocker.kick")){
    						// kick needs the name plus at least one reason word.
    						if(args.length >= 2){
    							func.kickPlayer(player.getName(), args);
    							return true;
    						}else {
    							player.sendMessage(prefix+"Usage: /kick <name> <reason>");
    							return false;
    						}
    				}else {
    					player.sendMessage(prefix+"Error: you dont have permission to use thats command!");
    				}
    			} 
    		
    	}else {
    		// Non-player senders skip every permission check and act as consoleName, and their
    		// usage messages go to the server console rather than to the sender.
    		if(commandLabel.equalsIgnoreCase("ban")){
				if(args.length >= 3){
					func.banPlayer(consoleName, args);
					return true;
				}else {
					Bukkit.getConsoleSender().sendMessage(prefix+"Usage: /ban <time in mins> <name> <reason>");
					return false;
				}
			}else if(commandLabel.equalsIgnoreCase("bano")) {
				if(args.length >= 3){
					mysql.banOfflinePlayer(consoleName, args);
					return true;
				}else {
					Bukkit.getConsoleSender().sendMessage(prefix+"Usage: /bano <time in mins> <name> <reason>");
					return false;
				}
			}if(commandLabel.equalsIgnoreCase("unban")) {
				if(args.length == 1){
					mysql.removeBanByName(consoleName, args[0]);
					return true;
				}else {
					Bukkit.getConsoleSender().sendMessage(prefix+"Usage: /unban <name>");
					return false;
				}
			} else if (commandLabel.equalsIgnoreCase("mute")){
				if(args.length == 2) {
					func.mutePlayer(consoleName, args);
					return true;
				}else {
					Bukkit.getConsoleSender().sendMessage(prefix+"Usage: /mute <time in mins> <name>");
					return false;
				}
			} else if(commandLabel.equalsIgnoreCase("unmute")){
				if(args.length == 1) {
					func.unmutePlayer(consoleName, args);
					return true;
				}else {
					Bukkit.getConsoleSender().sendMessage(prefix+"Usage: /unmute <name>");
					return false;
				}
			} else if(commandLabel.equalsIgnoreCase("kick")){
				if(args.length >= 2){
					func.kickPlayer(consoleName, args);
					return true;
				}else {
					Bukkit.getConsoleSender().sendMessage(prefix+"Usage: /kick <name> <reason>");
					return false;
				}
			} 
    	}
    	// Reached for labels not handled above and after a permission denial.
    	return false;
    }
}
