/*
 * Builds and holds one shared YAML configuration with connection settings, a ban option, a chat
 * prefix and message templates. CfgCreate must run first: it takes the folder from main, creates
 * the empty configuration object and writes the defaults only when the file is missing. LoadConfig
 * then fills DataConfig from disk. Other classes read DataConfig directly through its static
 * field.
 */
package me.evmemex.mcbansjocker;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class config extends JavaPlugin {

	//Dateien
	public static File pluginFolder;
	public static File configFile;
	public static File userFile;
	
	/**
	 * Null until CfgCreate runs, and empty until LoadConfig reads the file; every message lookup
	 * elsewhere goes through this object, so both must run before any command or event uses it.
	 */
	public static FileConfiguration DataConfig;
	
	/**
	 * Writes into the in-memory configuration only; the caller decides whether to save. Templates
	 * use '&' colour codes, bracketed placeholders that callers replace, and '|' that callers turn
	 * into line breaks.
	 */
	public static void setDefaultCFG(){
		DataConfig.set("mysql.host", "127.0.0.1");
		DataConfig.set("mysql.user", "user");
		DataConfig.set("mysql.pass", "pass");
		DataConfig.set("mysql.db", "db");
		DataConfig.set("mysql.table", "mc_banlist");
		DataConfig.set("mysql.tableplayers", "mc_playerhistory");
		
		DataConfig.set("bans.ip", true);
		
		DataConfig.set("global.prefix", "&7[&2JOCKERBANS&7]&e");
		
		DataConfig.set("lang.playernotfound", "&cError: Player not found");
		DataConfig.set("lang.timenum", "&cError: Time must be numeric");
		DataConfig.set("lang.hasbeenmuted", "&c[PLAYER] &ehas been muted by &c[ADMIN] &e(&c[TIME]&e)");
		DataConfig.set("lang.isntmuted", "&c[PLAYER] &eisnt muted");
		DataConfig.set("lang.unmute", "&c[PLAYER] &ehas been unmuted by &c[ADMIN]");
		DataConfig.set("lang.havemute", "&eYou are muted &e(&c[TIME]&e)");
		
		DataConfig.set("lang.kickmsg", "&e|You has been kicked by &c[ADMIN]|&c[REASON]");
		DataConfig.set("lang.kicked", "&c[PLAYER] &ehas been kicked by &c[ADMIN] &e(&c[REASON]&e)");
		
		DataConfig.set("lang.banmsg", "&e|You has been banned by &c[ADMIN]|&eTimeleft:&c[TIMELEFT]|&eReason:&c[REASON]");
		DataConfig.set("lang.banmsg2", "&e|You are banned|&eTimeleft:&c[TIMELEFT]|&eReason:&c[REASON]");
		
		DataConfig.set("lang.banned", "&c[PLAYER] &ehas been banned by &c[ADMIN] &efor (&c[TIME]&e), &a[REASON]");
		DataConfig.set("lang.unban", "&c[PLAYER] &ehas been unbaned by &c[ADMIN]");
		DataConfig.set("lang.notbanned", "&c[PLAYER] &eisnt banned!");
		DataConfig.set("lang.tryjoinbanned", "&c[PLAYER] &etry to join server!");
		DataConfig.set("lang.alredybanned", "&c[PLAYER] &eis alredy banned!");
	}
	
	//Config erstellen
	public static void CfgCreate(){
		// main.pluginFolder must already be set, as onEnable does before calling here.
		pluginFolder = main.pluginFolder;
		configFile = new File(pluginFolder, "config.yml");
		DataConfig = new YamlConfiguration();
		
		if(!pluginFolder.exists()){
			try{
				pluginFolder.mkdir();
			}catch(Exception e){}
		}
		// An existing file is left as it is, so keys missing from it get no defaults at this step.
		if(!configFile.exists()){
			try{
				configFile.createNewFile();
				setDefaultCFG();
				DataConfig.save(configFile);
			}catch(Exception e){}
		}
	}
	
	/**
	 * A failure to save is swallowed; a failure to load is printed, and the defaults are used in
	 * place of the file.
	 */
	public static void SaveConfig(){
		try{
			DataConfig.save(configFile);
		}catch(Exception e){}
	}
	
	public static void LoadConfig(){
		try{
			DataConfig.load(configFile);
		}catch(Exception e){
			e.printStackTrace();
			setDefaultCFG();
		}
	}
}
