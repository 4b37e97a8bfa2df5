/*
 * Sets up the plugin at startup and routes the /ban, /unban, /mute, /unmute and /kick commands.
 * onEnable first stores the static plugin instance and registers the event listener. It then
 * creates and loads the config, connects to MySQL and creates the ban table. The config must load
 * first, because the mysql methods read their settings from config.DataConfig. onCommand requires
 * a player sender, checks the command's permission node and argument count, then hands off to func
 * or mysql, which read and write the static maps held here.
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

public class main extends JavaPlugin
{
    /**
     * Set in onEnable so other classes can reach the running plugin statically; null until then.
     */
    public static main plugin = null;
    public static String prefix = ChatColor.translateAlternateColorCodes('&', "&7[&2JOCKERBANS&7]&e ");
    /**
     * Maps a banned player's name to {ban end in epoch seconds as text, reason, ip};
     * mysql.isPlayerBanned and mysql.cacheBans fill it, and mysql.isPlayerBannedCached searches
     * it.
     */
    public static HashMap<String, String[]> banCache = new HashMap<String, String[]>();
    public static File pluginFolder ;   
    /**
     * Maps a muted player's name to the epoch second at which the mute ends, as set by
     * func.mutePlayer.
     */
    public static HashMap<String, Integer> mutedPlayer = new HashMap<String, Integer>();

    public void onEnable()
    {
    
	long stime = System.currentTimeMillis();
	plugin = this;
	getServer().getPluginManager().registerEvents(new event(), this);
	pluginFolder = getDataFolder();
        
	config.CfgCreate();
	config.LoadConfig();
		
	mysql.connectMysql();
	mysql.createTableIfNotExist();

	 
		
		long etime = System.currentTimeMillis();
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "------------------------");
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "| "+ ChatColor.RED + "McBansJocker enabled" + ChatColor.GREEN + " | <Took " + (etime-stime) + "ms>");
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "------------------------" );
	
		// An IOException from starting metrics is only printed, and enabling carries on.
		try
		{
		    Metric metric = new Metric(this);
		    metric.start();
		}
		catch (IOException e) 
		{
		    System.out.println("Error Submitting stats!");
		}
    
    
}
    public void onDisable()
    {
    }
	
	/**
	 * Dispatches on commandLabel ignoring case; any other label falls through and still returns
	 * true for a player.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		if (sender instanceof Player) 
		{
			Player player = (Player) sender;
			
			if(commandLabel.equalsIgnoreCase("ban"))
			{
				if(!(player.hasPermission("mcbansjocker.ban")))
				{				
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!"); 
			 	}
				else
				{
					// /ban needs minutes, name and at least one reason word, so banPlayer can
					// index args[0] and args[1].
					if(args.length >= 3)
					{ 
						func.banPlayer(player, args);
					}
					else
					{
						player.sendMessage(prefix + "Usage: /ban <time in mins> <name> <reason>");
					}
				}
			}
			else if(commandLabel.equalsIgnoreCase("unban"))
			{
				if(!(player.hasPermission("mcbansjocker.unban")))
				{				
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!"); 
			 	}
				else
				{
					if(args.length == 1)
					{ 
						mysql.removeBanByName(player,args[0]);
					}
					else
					{
						player.sendMessage(prefix + "Usage: /unban <name>");
					}
				}
				
			}
			else if(commandLabel.equalsIgnoreCase("mute"))
			{
				if(!(player.hasPermission("mcbansjocker.mute")))
				{				
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!"); 
			 	}
				else
				{
					// /mute takes exactly minutes and name, /unban and /unmute exactly one name,
					// and /kick a name plus at least one reason word.
					if(args.length == 2)
					{ 
						func.mutePlayer(player,args);
					}
					else
					{
						player.sendMessage(prefix + "Usage: /mute <time in mins> <name>");
					}
				}
				
			}
			else if(commandLabel.equalsIgnoreCase("unmute"))
			{
				if(!(player.hasPermission("mcbansjocker.unmute")))
				{				
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!"); 
			 	}
				else
				{
					if(args.length == 1)
					{ 
						func.unmutePlayer(player,args);
					}
					else
					{
						player.sendMessage(prefix + "Usage: /unmute <name>");
					}
				}
			}
			else if(commandLabel.equalsIgnoreCase("kick"))
			{
				if(!(player.hasPermission("mcbansjocker.kick")))
				{				
					player.sendMessage(prefix + "Error: you dont have permission to use thats command!"); 
			 	}
				else
				{
					if(args.length >= 2)
					{ 
						func.kickPlayer(player,args);
					}
					else
					{
						player.sendMessage(prefix + "Usage: /kick <name> <reason>");
					}
				}
			}
			return true;
		}
		// Senders that are not players, such as the console, get false and none of these commands
		// runs for them.
		return false;
	}
}
