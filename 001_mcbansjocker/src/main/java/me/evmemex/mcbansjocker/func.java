/*
 * Static helpers for main's command handlers: text templating, sending to a named player or the
 * console, and mute, unmute, kick and ban actions. Each action looks up an online target and
 * reports errors to the issuer through sendMessage. It then fills a template from
 * config.DataConfig with txtRepl and broadcasts it. Mutes live only in main.mutedPlayer as an
 * unmute time in seconds; bans are stored through mysql.addBan before the target is kicked.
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
     * Replaces every literal occurrence of target, then turns '&' codes into colours. Callers
     * chain these calls, feeding each result into the next, so the colour step runs again on text
     * that is already translated.
     */
    public static String txtRepl(String text, String target, String replacement) {
        text = text.replace(target, replacement);
        return ChatColor.translateAlternateColorCodes('&', text);
    }
    
    /**
     * A name with no online player goes to the console, which is how replies for main.consoleName
     * arrive there.
     */
    public static void sendMessage(String name, String text){
        if (Bukkit.getPlayer(name) == null) {
            Bukkit.getConsoleSender().sendMessage(main.prefix + ChatColor.translateAlternateColorCodes('&', text));
        } else {
        	Bukkit.getPlayer(name).sendMessage(main.prefix + ChatColor.translateAlternateColorCodes('&', text));
        }
    }
    
    /**
     * args[0] is the number of minutes and args[1] the player. The time is checked first, so a bad
     * time is reported even when the player is also missing.
     */
    public static void mutePlayer(String name, String[] args){
    	Player targetPlayer = Bukkit.getPlayer(args[1]);
    	//Wenn Time == Zahl
    	if(!isInteger(args[0])){
    		sendMessage(name, config.DataConfig.getString("lang.timenum"));
    		return; 	
    	}
    	//Wenn Spieler nicht gefunden
    	if(targetPlayer == null){
    		sendMessage(name, config.DataConfig.getString("lang.playernotfound")); 	
    		return;
    	}
    	
    	//Zeit zum entmuten 
    	int unmuteTime = (int) (System.currentTimeMillis()/1000) + (Integer.parseInt(args[0]) * 60);
    	
    	// Keyed by the name Bukkit returns, which is the key the chat listener looks up; muting a
    	// player again replaces the earlier time.
    	main.mutedPlayer.put(targetPlayer.getName(), unmuteTime);
    	
    	String repText = func.txtRepl(config.DataConfig.getString("lang.hasbeenmuted"), "[PLAYER]", targetPlayer.getName());
    	repText = func.txtRepl(repText, "[ADMIN]", name);
    	repText = func.txtRepl(repText, "[TIME]", args[0] + " Min");

    	Bukkit.getServer().broadcastMessage(main.prefix + repText);
    }
    
    public static void unmutePlayer(String name, String[] args){
    	Player targetPlayer = Bukkit.getPlayer(args[0]);
    	//Wenn Spieler nicht gefunden
    	if(targetPlayer == null){
    		sendMessage(name, config.DataConfig.getString("lang.playernotfound")); 	
    		return;
    	}
    	
    	String repText = "";
    	// A player with no entry gets the isntmuted reply, and nothing is broadcast.
    	if(!main.mutedPlayer.containsKey(targetPlayer.getName())){
    		
    		repText = func.txtRepl(config.DataConfig.getString("lang.isntmuted"), "[PLAYER]", targetPlayer.getName());
    		sendMessage(name, repText);

    		return;
    	}
    	
    	main.mutedPlayer.remove(targetPlayer.getName());
    	
    	repText = func.txtRepl(config.DataConfig.getString("lang.unmute"), "[PLAYER]", targetPlayer.getName());
    	repText = func.txtRepl(repText, "[ADMIN]", name);

    	Bukkit.getServer().broadcastMessage(main.prefix + repText);
    }
    
    public static void kickPlayer(String name, String[] args){
    	Player targetPlayer = Bukkit.getPlayer(args[0]);
    	//Wenn Spieler nicht gefunden
    	if(targetPlayer == null){
    		sendMessage(name, config.DataConfig.getString("lang.playernotfound")); 	
    		return;
    	}
    	
    	// Skips args[0], the name: ["Bob", "spam", "again"] gives the reason "spam again".
    	int num = 0;
    	List<String> arrReason = new ArrayList<String>();
		for (String data : args) {
			if(num != 0){
				arrReason.add(data);
			}
			num++;
		}
		String reason = Joiner.on(" ").join(arrReason);
		
		String repText = "";
		repText = func.txtRepl(config.DataConfig.getString("lang.kickmsg"), "[ADMIN]", name);
		repText = func.txtRepl(repText, "[REASON]", reason);
		repText = func.txtRepl(repText, "|", "\n");
		
		// The target is kicked first; the broadcast that follows still reads the name from the
		// same Player object.
		targetPlayer.kickPlayer(main.prefix + repText);
		
		repText = func.txtRepl(config.DataConfig.getString("lang.kicked"), "[ADMIN]", name);
		repText = func.txtRepl(repText, "[REASON]", reason);
		repText = func.txtRepl(repText, "[PLAYER]", targetPlayer.getName());

    	Bukkit.getServer().broadcastMessage(main.prefix + repText);
    }
    
    public static void banPlayer(String name, String[] args){
    	//Wenn Time == Zahl
    	if(!isInteger(args[0])){
    		sendMessage(name, config.DataConfig.getString("lang.timenum"));
    		return; 	
    	}

    	Player targetPlayer = Bukkit.getPlayer(args[1]);
    	//Wenn Spieler nicht gefunden
    	if(targetPlayer == null){
    		sendMessage(name, config.DataConfig.getString("lang.playernotfound")); 	
    		return;
    	}

    	// Skips the time and the name, and the rest form the reason; main requires at least three
    	// arguments, so the reason has at least one word.
    	int num = 0;
    	List<String> arrReason = new ArrayList<String>();
		for (String data : args) {
			if(num != 0 && num != 1){
				arrReason.add(data);
			}
			num++;
		}
		String reason = Joiner.on(" ").join(arrReason);
		
		// Stored before the announcement and the kick.
		mysql.addBan(name, targetPlayer, Integer.parseInt(args[0]), reason);
		
		String tleft = "Never";
		// A time of 0 is shown as Never; any other value, negatives included, is shown as that
		// many minutes.
		if(Integer.parseInt(args[0]) != 0){
			tleft = args[0] + " Min";
		}
		
		String repText = "";
		repText = func.txtRepl(config.DataConfig.getString("lang.banned"), "[ADMIN]", name);
		repText = func.txtRepl(repText, "[REASON]", reason);
		repText = func.txtRepl(repText, "[PLAYER]", targetPlayer.getName());
		repText = func.txtRepl(repText, "[TIME]", tleft);
		Bukkit.getServer().broadcastMessage(main.prefix + repText);
		
		repText = func.txtRepl(config.DataConfig.getString("lang.banmsg"), "[ADMIN]", name);
		repText = func.txtRepl(repText, "[REASON]", reason);
		repText = func.txtRepl(repText, "[TIMELEFT]", tleft);
		repText = func.txtRepl(repText, "|", "\n");
		targetPlayer.kickPlayer(main.prefix + repText);

    }
    
    /**
     * True for anything Integer.parseInt accepts, including negative numbers; false for empty
     * text, decimals and values outside the int range.
     */
    public static boolean isInteger(String input)
    {
       try
       {
          Integer.parseInt( input );
          return true;
       }
       catch( Exception e)
       {
          return false;
       }
    }
}
