/*
 * Static helpers that carry out mute, unmute, kick and ban commands and the automatic
 * anti-advertisement punishments, building chat text from config templates. Each command takes the
 * issuer's name and an argument array. It reports errors to that issuer through sendMessage,
 * broadcasts the result and writes it with log.logToFile. Mutes live only in main.mutedPlayer as
 * end times in epoch seconds, while bans go through mysql.addBan. advertisimentJob calls the
 * command methods with main.consoleName as the issuer, passing arrays shaped like the commands'
 * own arguments.
 */
package me.evmemex.mcbansjocker;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class func {
	
	/**
	 * Replaces every literal occurrence of target, then converts & colour codes across the whole
	 * result, including the inserted text.
	 */
	public static String txtRepl(String text, String target, String replacement) {
		text = text.replace(target, replacement);
		return ChatColor.translateAlternateColorCodes('&', text);
	}
	
	/**
	 * Falls back to the console when name is not an online player, which is how errors from
	 * console-issued commands get reported.
	 */
	public static void sendMessage(String name, String text) {
		if (Bukkit.getPlayer(name) == null) {
			Bukkit.getConsoleSender().sendMessage(main.prefix + ChatColor.translateAlternateColorCodes('&', text));
		} else {
			Bukkit.getPlayer(name).sendMessage(main.prefix + ChatColor.translateAlternateColorCodes('&', text));
		}
	}
	
	/**
	 * args[0] is the number of minutes and args[1] the target; the time check runs before the
	 * player check.
	 */
	public static void mutePlayer(String name, String[] args) {
		Player targetPlayer = Bukkit.getPlayer(args[1]);
		if (isInteger(args[0]) == false) {
			sendMessage(name, config.DataConfig.getString("lang.timenum"));
			return;
		}
		if (targetPlayer == null) {
			sendMessage(name, config.DataConfig.getString("lang.playernotfound"));
			return;
		}
		
		// For example, a current time of 1,000,000 with args[0] of 10 gives an end time of
		// 1,000,600.
		int unmuteTime = (int) (System.currentTimeMillis() / 1000L);
		unmuteTime = unmuteTime + (Integer.parseInt(args[0]) * 60);
		
		// Replaces any existing mute for the player rather than extending it.
		main.mutedPlayer.put(targetPlayer.getName(), unmuteTime);
		
		String repText = txtRepl(config.DataConfig.getString("lang.hasbeenmuted"), "[PLAYER]", targetPlayer.getName());
		repText = txtRepl(repText, "[ADMIN]", name);
		repText = txtRepl(repText, "[TIME]", args[0] + " Min");
		
		Bukkit.getServer().broadcastMessage(main.prefix + repText);
		log.logToFile(repText);
		
	}
	
	/**
	 * args[0] names the target, who must be online to be unmuted.
	 */
	public static void unmutePlayer(String name, String[] args) {
		Player targetPlayer = Bukkit.getPlayer(args[0]);
		
		if (targetPlayer == null) {
			sendMessage(name, config.DataConfig.getString("lang.playernotfound"));
			return;
		}
		
		String repText = "";
		
		
		if (main.mutedPlayer.containsKey(targetPlayer.getName()) == false) {
			repText = txtRepl(config.DataConfig.getString("lang.isntmuted"), "[PLAYER]", targetPlayer.getName());
			sendMessage(name, repText);
			return;
		}
		
		main.mutedPlayer.remove(targetPlayer.getName());
		
		
		repText = txtRepl(config.DataConfig.getString("lang.unmute"), "[PLAYER]", targetPlayer.getName());
		repText = txtRepl(repText, "[ADMIN]", name);
		Bukkit.getServer().broadcastMessage(main.prefix + repText);
		
		log.logToFile(repText);
	}
	
	/**
	 * args[0] is the target and every later argument is joined with spaces into the reason, which
	 * is empty when none is given.
	 */
	public static void kickPlayer(String name, String[] args) {
		Player targetPlayer = Bukkit.getPlayer(args[0]);
		
		if (targetPlayer == null) {
			sendMessage(name, config.DataConfig.getString("lang.playernotfound"));
			return;
		}
		
		int num = 0;
		List<String> arrReason = new ArrayList<String>();
		for (String data : args) {
			if (num != 0) {
				arrReason.add(data);
			}
			num++;
		}
		
		final String reason = Joiner.on(" ").join(arrReason);
		
		String repText = txtRepl(config.DataConfig.getString("lang.kickmsg"), "[ADMIN]", name);
		repText = txtRepl(repText, "[REASON]", reason);
		// Each | in the template becomes a line break on the kick screen.
		repText = txtRepl(repText, "|", "\n");
		targetPlayer.kickPlayer(main.prefix + repText);
		
		repText = txtRepl(config.DataConfig.getString("lang.kicked"), "[ADMIN]", name);
		repText = txtRepl(repText, "[REASON]", reason);
		repText = txtRepl(repText, "[PLAYER]", targetPlayer.getName());
		Bukkit.getServer().broadcastMessage(main.prefix + repText);
		
		log.logToFile(repText);
	}
	/**
	 * args[0] is the number of minutes, args[1] the target and the rest the reason; the target
	 * must be online.
	 */
	public static void banPlayer(String name, String[] args) {
		if (isInteger(args[0]) == false) {
			sendMessage(name, config.DataConfig.getString("lang.timenum"));
			return;
		}
		
		Player targetPlayer = Bukkit.getPlayer(args[1]);
		
		if (targetPlayer == null) {
			sendMessage(name, config.DataConfig.getString("lang.playernotfound"));
			return;
		}
		
		int num = 0;
		List<String> arrReason = new ArrayList<String>();
		for (String data : args) {
			if (num != 0 && num != 1) {
				arrReason.add(data);
			}
			num++;
		}
		
		final String reason = Joiner.on(" ").join(arrReason);
		
		// The ban is recorded before the broadcast and the kick.
		mysql.addBan(name, targetPlayer, Integer.parseInt(args[0]), reason);
		
		String tleft = "Never";
		
		// A duration of 0 is shown as Never.
		if (Integer.parseInt(args[0]) != 0) {
			tleft = args[0] + " Min";
		}
		
		String repText = txtRepl(config.DataConfig.getString("lang.banned"), "[ADMIN]", name);
		repText = txtRepl(repText, "[REASON]", reason);
		repText = txtRepl(repText, "[PLAYER]", targetPlayer.getName());
		repText = txtRepl(repText, "[TIME]", tleft);
		Bukkit.getServer().broadcastMessage(main.prefix + repText);
		
		log.logToFile(repText);
		
		repText = txtRepl(config.DataConfig.getString("lang.banmsg"), "[ADMIN]", name);
		repText = txtRepl(repText, "[REASON]", reason);
		repText = txtRepl(repText, "[TIMELEFT]", tleft);
		repText = txtRepl(repText, "|", "\n");
		// The kick comes last, after the ban has been recorded and announced.
		targetPlayer.kickPlayer(main.prefix + repText);
		
	}
	
	/**
	 * Any failure, including null or a number outside the int range, gives false.
	 */
	public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
	
	// Runs the configured action for the player's current offence count, then advances the count (wrapping to 0).
	public static void advertisimentJob(String name) {
		// advPlayer holds each player's index into the action list, starting at 0.
		if (main.advPlayer.containsKey(name) == false) {
			main.advPlayer.put(name, 0);
		}
		
		List<String> actions = config.DataConfig.getStringList("antiadvertisiment.action");
		int num = 0;
		for (String action : actions) {
			// Only the action at the player's current index runs; an unknown verb does nothing,
			// but the count still advances.
			if (num == main.advPlayer.get(name)) {
			
				String[] fields = action.split(",");
				
				if (fields[0].equals("ban")) {
					// For example, the entry ban,10,Advertisiment becomes banPlayer(consoleName,
					// {"10", name, "Advertisiment"}), matching the order of the ban command's
					// arguments.
					final String[] banArr = {fields[1],name,fields[2]};
					banPlayer(main.consoleName, banArr);
				} 
				else if (fields[0].equals("mute")) {
					final String[] muteArr = {fields[1], name};
					mutePlayer(main.consoleName, muteArr);
				}
				else if (fields[0].equals("kick")) {
					final String[] kickArr = {name, fields[1]};
					kickPlayer(main.consoleName, kickArr);
				}
			}
			num++;
		}
		main.advPlayer.put(name, main.advPlayer.get(name) + 1);
		// With the three default actions, offences go mute, kick, ban and then back to mute; an
		// empty list does nothing and keeps the index at 0.
		if (main.advPlayer.get(name) >= actions.size()) {
			main.advPlayer.put(name, 0);
		}
		
	}
}
