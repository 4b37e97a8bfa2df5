/*
 * Listens for logins and chat messages. On login it asks mysql whether the name or IP is banned.
 * If so, the login is refused with a message built from the ban template and reason, and staff
 * with the permission are alerted; otherwise the player is recorded. On chat it checks main's
 * in-memory mute map, clears expired entries and cancels messages from muted players.
 */
package me.evmemex.mcbansjocker;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class event implements Listener{

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerLoginEvent(PlayerLoginEvent loginEvent) throws Exception{
		
		String tleft = "Never";
		
		Player player = loginEvent.getPlayer();
		
		if(mysql.isPlayerBanned(player.getName(), loginEvent.getAddress().getHostAddress())){
			
			// Seconds since epoch, the unit it is compared with in mysql.lastTime.
			int time = (int) (System.currentTimeMillis() / 1000);
			
			// A remaining time of zero or less keeps "Never". Otherwise it is whole minutes plus
			// one: 90 seconds gives 1 + 1 = 2 Min, and 120 gives 2 + 1 = 3 Min.
			if((mysql.lastTime - time) > 0){
				tleft = (((mysql.lastTime - time) / 60) + 1) + " Min";
			}
			
			String repText = "";
			repText = func.txtRepl(config.DataConfig.getString("lang.banmsg2"), "[REASON]", mysql.lastReason);
			repText = func.txtRepl(repText, "[TIMELEFT]", tleft);
			// Runs last, so each '|' in the template becomes a line break on the kick screen.
			repText = func.txtRepl(repText, "|", "\n");

			loginEvent.disallow(PlayerLoginEvent.Result.KICK_OTHER, main.prefix + repText);
			
			for(Player oPlayer : Bukkit.getServer().getOnlinePlayers()){
				// Only players who have this permission granted are told.
				if(oPlayer.hasPermission("mcbansjocker.seewhojoin")){
					repText = func.txtRepl(config.DataConfig.getString("lang.tryjoinbanned"), "[REASON]", mysql.lastReason);
					repText = func.txtRepl(repText, "[TIME]", tleft);
					repText = func.txtRepl(repText, "[PLAYER]", player.getName());
					oPlayer.sendMessage(main.prefix + repText);
				}
			}
			
		}else{
			// Only logins that pass the ban check are recorded.
			mysql.addPlayerToList(player.getName(), loginEvent.getAddress().getHostAddress());
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChatEvent(PlayerChatEvent chatEvent){
		
		Player player = chatEvent.getPlayer();
		
		if(main.mutedPlayer.containsKey(player.getName())){
			
			// Seconds since epoch, as mutePlayer computes the stored time, so the two stay
			// comparable.
			int cTime = (int) (System.currentTimeMillis()/1000);
			int timeleft = main.mutedPlayer.get(player.getName()) - cTime;
			
			// Expiry is only noticed here, when the player next chats, and returning lets this
			// message through. A remaining time of exactly 0 still blocks the message and shows 0
			// Min.
			if(timeleft < 0 ){
				main.mutedPlayer.remove(player.getName());
				return;
			}
			
			// Rounds up to whole minutes: 119 seconds shows as 2 Min.
			timeleft = (int) Math.ceil(timeleft / 60.0);
			
			String repText = "";
			repText = func.txtRepl(config.DataConfig.getString("lang.havemute"), "[TIME]", timeleft + " Min");
			player.sendMessage(main.prefix + repText);
			
			Location location = player.getLocation();
	        String playername = chatEvent.getPlayer().getName();
	        Bukkit.getPlayer(playername).getWorld().playSound(location, Sound.LEVEL_UP, 1, 0);

	        // Cancelling stops the message from reaching other players.
	        chatEvent.setCancelled(true);
		}
	}
}
