/*
 * Bukkit listener that enforces bans at login and handles mutes and advertisement filtering in
 * chat, using shared state from mysql, main and config. The login check is skipped entirely while
 * the database is not connected. A banned name or address is refused with a template filled from
 * mysql.lastReason and mysql.lastTime, which are read right after isPlayerBanned returns true;
 * players who are not banned are passed to mysql.addPlayerToList. In chat, an active mute cancels
 * the message first, so a muted player's text is never checked for advertising.
 */
package me.evmemex.mcbansjocker;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class event implements Listener {
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerLoginEvent(PlayerLoginEvent ev) throws Exception {
		if (mysql.isConnectedToMysql == false) return;
		
		String tleft = "Never";
		Player p = ev.getPlayer();
		
		if (mysql.isPlayerBanned(p.getName(), ev.getAddress().getHostAddress()) == true) {
			int time = (int) (System.currentTimeMillis() / 1000L);
			// lastTime is an epoch second; for example, 90 seconds left gives 90/60+1 = 2 Min,
			// while a zero or past value keeps Never.
			if (mysql.lastTime - time > 0) {
				tleft = String.valueOf((mysql.lastTime - time) / 60 + 1) + " Min";
			}
			
			String repText = func.txtRepl(config.DataConfig.getString("lang.banmsg2"), "[REASON]", mysql.lastReason);
			repText = func.txtRepl(repText, "[TIMELEFT]", tleft);
			repText = func.txtRepl(repText, "|", "\n");
			ev.disallow(PlayerLoginEvent.Result.KICK_OTHER, main.prefix + repText);
			
			// Only online players with mcbansjocker.seewhojoin are told about the attempt.
			for (Player oPlayer : Bukkit.getServer().getOnlinePlayers()) {
				if (oPlayer.hasPermission("mcbansjocker.seewhojoin")) {
					repText = func.txtRepl(config.DataConfig.getString("lang.tryjoinbanned"), "[REASON]", mysql.lastReason);
					repText = func.txtRepl(repText, "[TIME]", tleft);
					repText = func.txtRepl(repText, "[PLAYER]", p.getName());
					oPlayer.sendMessage(main.prefix + repText);
				}
			}
			return;
		}
		// Reached only when the player is not banned.
		mysql.addPlayerToList(p.getName(), ev.getAddress().getHostAddress());
		
	}
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChatEvent(PlayerChatEvent ev) {
		Player player = ev.getPlayer();
		if (main.mutedPlayer.containsKey(player.getName())) {
			int cTime = (int) (System.currentTimeMillis() / 1000L);
			// mutedPlayer maps a name to the epoch second at which the mute ends.
			int timeleft = main.mutedPlayer.get(player.getName()) - cTime;
			// An expired mute is dropped and the message is let through; with exactly zero seconds
			// left the mute still applies.
			if (timeleft < 0) {
				main.mutedPlayer.remove(player.getName());
				return;
			}
			
			// Rounds up to whole minutes, so 61 seconds left shows as 2 Min.
			timeleft = (int) Math.ceil(timeleft / 60.0);
			
			String repText = func.txtRepl(config.DataConfig.getString("lang.havemute"), "[TIME]", String.valueOf(timeleft) + " Min");
			player.sendMessage(main.prefix + repText);
			
			player.getWorld().playSound(player.getLocation(), Sound.LEVEL_UP, 1, 0);
	        
			ev.setCancelled(true);
			
		} else if (config.DataConfig.getBoolean("antiadvertisiment.enable") == true) {
			
			boolean advExist = false;
			
			List<String> regex = config.DataConfig.getStringList("antiadvertisiment.regex");
			
			String message = ev.getMessage();
			// Patterns see lowercase text, while the alert below quotes the original message.
			message = message.toLowerCase();
			// All patterns are tried, and a match on any one of them flags the message.
			for (String pattern : regex) {
				if (message.matches(pattern) == true) {
					advExist = true;
				}
			}
			
			if (advExist == true) {
				String repText = func.txtRepl(config.DataConfig.getString("lang.spam"), "[PLAYER]", player.getName());
				repText = func.txtRepl(repText, "[MSG]", ev.getMessage());
				for (Player player2 : Bukkit.getOnlinePlayers()) {
					if (player2.hasPermission("mcbansjocker.advertisiment")) {
						player2.sendMessage(main.prefix + repText);
					}
				}
				Bukkit.getConsoleSender().sendMessage(main.prefix + repText);
				log.logToFile(repText);
				
				// An empty target and replacement leave the text as is, so this call only turns &
				// codes into colours.
				repText = func.txtRepl(config.DataConfig.getString("lang.spam2"), "", "");
				player.sendMessage(main.prefix + repText);
				
				// Applies the next punishment for this player's offence count.
				func.advertisimentJob(player.getName());
				
				ev.setCancelled(true);
			}
		}
	}
}
