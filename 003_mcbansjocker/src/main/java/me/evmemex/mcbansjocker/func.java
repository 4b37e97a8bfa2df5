/*
 * Carries out the mute, unmute, kick and ban commands for a player sender, taking the argument
 * array after main.onCommand has checked its length. Each method finds the target among online
 * players with Bukkit.getPlayer. If a check fails it replies to the sender with main.prefix and an
 * error; otherwise it broadcasts the result. Mutes live only in the shared main.mutedPlayer map,
 * while bans are written through mysql.addBan before the target is kicked.
 */
package me.evmemex.mcbansjocker;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class func
{
	/**
	 * Expects args as {minutes, name}; the name is looked up first, but a non-numeric time is
	 * reported before a missing player.
	 */
	public static void mutePlayer(Player sender,String[] args)
	{
		Player player = Bukkit.getPlayer(args[1]);
		
		if(!isInteger(args[0]))
		{
			sender.sendMessage(main.prefix + "Error: Time must be numeric");
			return;
		}
		if(player == null)
		{
			sender.sendMessage(main.prefix + "Error: Player not found");
			return;
		}
		// Stores the moment the mute ends as epoch seconds: with args[0] = "5" the value is now +
		// 300.
		int unmuteTime = ((int) (System.currentTimeMillis()/1000)) + Integer.parseInt(args[0])*60;
		main.mutedPlayer.put(player.getName(), unmuteTime);
		Bukkit.getServer().broadcastMessage(main.prefix + ChatColor.translateAlternateColorCodes('&', "&c" + player.getName()+" &ehas been muted by&c "+sender.getName() +" &e(&a" + args[0]+" Min&e)"));	
	}
	public static void unmutePlayer(Player sender,String[] args)
	{
		Player player = Bukkit.getPlayer(args[0]);
		if(player == null)
		{
			sender.sendMessage(main.prefix + "Error: Player not found");
			return;
		}
		// The map is keyed by the name from getName(), the same key mutePlayer stores under.
		if(!main.mutedPlayer.containsKey(player.getName()))
		{
			sender.sendMessage(main.prefix +ChatColor.translateAlternateColorCodes('&', "&c" + player.getName()+" &eisn't muted!"));
			return;
		}
		main.mutedPlayer.remove(player.getName());
		Bukkit.getServer().broadcastMessage(main.prefix + ChatColor.translateAlternateColorCodes('&', "&c" + player.getName()+" &ehas been unmuted by&c "+sender.getName()));	
	}
	public static void kickPlayer(Player sender,String[] args)
	{
		Player player = Bukkit.getPlayer(args[0]);
		if(player == null)
		{
			sender.sendMessage(main.prefix + "Error: Player not found");
			return;
		}
		int num = 0;
		List<String> arrReason = new ArrayList<String>();
		// Every argument after the first becomes the reason; {"Steve","spam","again"} gives "spam
		// again".
		for(String data : args)
		{
			if(num != 0)
			{
				arrReason.add(data);
			}
			num++;
		}
		String reason = Joiner.on(" ").join(arrReason);
		
		player.kickPlayer(main.prefix + ChatColor.translateAlternateColorCodes('&', "\nYou been kicked by&c "+sender.getName()+"\n &a" +reason));	
		Bukkit.getServer().broadcastMessage(main.prefix + ChatColor.translateAlternateColorCodes('&', "&c" + player.getName()+" &ehas been kicked by&c "+sender.getName() +" &e(&a" + reason+"&e)"));	
		
	}
	public static void banPlayer(Player sender,String[] args)
	{
		if(!isInteger(args[0]))
		{
			sender.sendMessage(main.prefix + "Error: Time must be numeric");
			return;
		}
		Player player = Bukkit.getPlayer(args[1]);
		if(player == null)
		{
			sender.sendMessage(main.prefix + "Error: Player not found");
			return;
		}
		int num = 0;
		List<String> arrReason = new ArrayList<String>();
		// Skips the minutes and the name, so {"10","Steve","grief","x"} gives the reason "grief
		// x".
		for(String data : args)
		{
			if(num != 0 && num != 1)
			{
				arrReason.add(data);
			}
			num++;
		}
		String reason = Joiner.on(" ").join(arrReason);	
		// The ban row is written before the kick; addBan reads the target's address from the
		// Player object.
		mysql.addBan(sender, player, Integer.parseInt(args[0]), reason);
		Bukkit.getServer().broadcastMessage(main.prefix + ChatColor.translateAlternateColorCodes('&', "&c" + player.getName()+" &ehas been banned for &c"+args[0] +" &eMin (&a" + reason+"&e)"));	
		// A time of 0 is a permanent ban, because the mysql expiry checks never deactivate rows
		// whose etime is 0, so the kick screen shows Never.
		String tleft = "Never";
		if(Integer.parseInt(args[0]) != 0) tleft = args[0]+" Min";
		String text = ChatColor.translateAlternateColorCodes('&', "You are banned!\nTimeleft: &c"+tleft +"\n&eReason: &c"+reason);
		player.kickPlayer(main.prefix + text);	
	}
	

	/**
	 * Returns true only for text Integer.parseInt accepts, such as "15" or "-3"; "1.5", values
	 * beyond int range and null give false.
	 */
	public static boolean isInteger(String input) 
	{
	   try
	   {
	      Integer.parseInt(input);
	      return true;
	   }
	   catch(Exception e) 
	   {
	      return false;
	   }
	}
}
