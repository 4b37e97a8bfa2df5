/*
 * Holds the plugin's YAML settings in static fields that the event and func classes read directly,
 * and creates, saves and reloads the settings file. CfgCreate must run first. It builds the file
 * handles and an empty configuration, then writes defaults only when config.yml is missing.
 * LoadConfig then fills DataConfig from disk. setDefaultCFG writes every key the other classes
 * read: MySQL connection settings, message templates with [PLAYER], [ADMIN], [TIME] and [REASON]
 * placeholders, and the anti-advertisement rules. Errors while creating or saving the file are
 * swallowed without any message.
 */
package me.evmemex.mcbansjocker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class config extends JavaPlugin {
	
	public static File pluginFolder;
	public static File configFile;
	public static File userFile;
	
	/**
	 * Shared configuration read by every other class; it is null until CfgCreate runs, and empty
	 * until defaults are set or LoadConfig runs.
	 */
	public static FileConfiguration DataConfig;
	
	/**
	 * Writes values into the in-memory configuration only; nothing reaches disk until a save.
	 */
	public static void setDefaultCFG() {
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
		
		// In kick and ban templates each | becomes a line break when the message is built.
		DataConfig.set("lang.kickmsg", "&e|You has been kicked by &c[ADMIN]|&c[REASON]");
		DataConfig.set("lang.kicked", "&c[PLAYER] &ehas been kicked by &c[ADMIN] &e(&c[REASON]&e)");
		
		DataConfig.set("lang.banmsg", "&e|You has been banned by &c[ADMIN]|&eTimeleft:&c[TIMELEFT]|&eReason:&c[REASON]");
		DataConfig.set("lang.banmsg2", "&e|You are banned|&eTimeleft:&c[TIMELEFT]|&eReason:&c[REASON]");
		DataConfig.set("lang.banned", "&c[PLAYER] &ehas been banned by &c[ADMIN] &efor (&c[TIME]&e), &a[REASON]");
		
		DataConfig.set("lang.unban", "&c[PLAYER] &ehas been unbaned by &c[ADMIN]");
		
		DataConfig.set("lang.notbanned", "&c[PLAYER] &eisnt banned!");
		DataConfig.set("lang.tryjoinbanned", "&c[PLAYER] &etry to join server!");
		DataConfig.set("lang.alredybanned", "&c[PLAYER] &eis alredy banned!");
		
		DataConfig.set("lang.spam", "&c[PLAYER] &espamed &c[MSG]");
		DataConfig.set("lang.spam2", "&cYour message contains advertisiment!");
		
		// Each entry is tested against the whole lowercased chat line with String.matches, so
		// patterns need a leading and trailing .* to find text anywhere in the line.
		List<String> regexChecker = new ArrayList<String>();
		regexChecker.add(".*(mc|dd2|zm|hns|cs|mc2|www)[\\.,\\s].*[\\.,\\s](lv|com|net|ez|or|ru|uk|org).*");
		regexChecker.add(".*(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5])).*");
		
		// Entries are a verb and its arguments separated by commas, in offence order: mute takes
		// minutes, kick takes a reason, and ban takes minutes then a reason.
		List<String> advertisimentAction = new ArrayList<String>();
		advertisimentAction.add("mute,10");
		advertisimentAction.add("kick,Advertisiment");
		advertisimentAction.add("ban,10,Advertisiment");
		
		
		DataConfig.set("antiadvertisiment.enable", true);
		DataConfig.set("antiadvertisiment.regex", regexChecker);
		DataConfig.set("antiadvertisiment.action", advertisimentAction);
	}
	
	public static void CfgCreate() {
		// main.pluginFolder must already be set, because a null folder throws at the exists()
		// check below.
		pluginFolder = main.pluginFolder;
		configFile = new File(pluginFolder,"config.yml");
		DataConfig = new YamlConfiguration();
		
		if (!pluginFolder.exists()) {
			try {
				pluginFolder.mkdir();
			} catch (Exception e) {
				
			}
		}
		// An existing file is left untouched here, so its values are only seen after LoadConfig.
		if (!configFile.exists()) {
			try {
				configFile.createNewFile();
				setDefaultCFG();
				DataConfig.save(configFile);
			} catch (Exception e) {
				
			}
		}
		
	}
	public static void SaveConfig() {
		try {
			DataConfig.save(configFile);
		} catch (Exception e) {}
	}
	/**
	 * A load failure is printed, and the defaults are used in place of the file.
	 */
	public static void LoadConfig() {
		try {
			DataConfig.load(configFile);
		} catch (Exception e) {
			e.printStackTrace();
			setDefaultCFG();
		}
	}
	
}
