/*
 * Keeps a MySQL-backed ban list for a Bukkit server. One table holds bans with a start time, a
 * length in minutes and an active flag, and a second maps each player name to the last ip seen.
 * connectMysql must run first, because it sets the shared connection and the isConnectedToMysql
 * flag that most methods check before touching the database. Ban lookups go through
 * isPlayerBanned, which deactivates expired bans as it meets them and fills main.banCache;
 * cacheBans reloads that map in full, and isPlayerBannedCached reads it without a query. Both
 * lookups leave the ban's end time and reason in lastTime and lastReason for the caller.
 */
package me.evmemex.mcbansjocker;

import com.google.common.base.Joiner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class mysql {
	
	/**
	 * Set only by connectMysql. While it is false, every method here except connectMysql and the
	 * two ban lookups returns at once without querying.
	 */
	public static Connection con = null;
	public static boolean isConnectedToMysql = false;
	
	/**
	 * On a hit, isPlayerBanned and isPlayerBannedCached write the ban reason here and its end time
	 * in Unix seconds into lastTime; for a permanent ban that end time equals the start time.
	 */
	public static String lastReason = "";
	public static String lastIp = "";
	public static int lastTime = 0;
	
	
	public static void connectMysql(){
		
		String host = config.DataConfig.getString("mysql.host");
		String db = config.DataConfig.getString("mysql.db");
		String name = config.DataConfig.getString("mysql.user");
		String pass = config.DataConfig.getString("mysql.pass");
		
		try {							
			// The statements that the methods leave open are not held by the connection, so they
			// are freed once unused.
			con = DriverManager.getConnection("jdbc:mysql://" + host + "/" + db + "?dontTrackOpenResources=true", name, pass);
			con.createStatement();			
			isConnectedToMysql = true;			
			 
		} catch (SQLException e) {
			// A failed connection raises nothing to the caller: the flag stays false and only this
			// boxed notice reaches the console.
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "-----------------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "| " + ChatColor.RED + "Can not connect to mysql server"+ ChatColor.GREEN + " |");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "-----------------------------------");
			isConnectedToMysql = false;
		}					
	}
	
	public static void addPlayerToList(String plName,String ipaddr){
		
		if (isConnectedToMysql == false){
			return;
		}
		String table = config.DataConfig.getString("mysql.tableplayers");
		try {
			
			PreparedStatement st = null;
			ResultSet rs = null;
	
			// A known name only has its ip rewritten, so repeated joins update the existing row
			// instead of inserting another.
			String query = "SELECT id FROM "+table+" WHERE name=? ";			
			st = con.prepareStatement(query);
			st.setString(1, plName);
			rs = st.executeQuery();
			
				if (rs.next() ){
					
					 query = "UPDATE "+table+" SET ip=? WHERE id='"+rs.getInt("id")+"';";
					 
					 PreparedStatement pst = null;
					 pst = con.prepareStatement(query);
					 pst.setString(1, ipaddr);
					 pst.executeUpdate();
					
					return;
				}
				
				
			// Reached only when no row had this name.
			query = "INSERT INTO "+table+" SET name=?,ip=?;";
			
			PreparedStatement pst = null;
			
			pst = con.prepareStatement(query);
			 
			pst.setString(1, plName);
			pst.setString(2, ipaddr);
			pst.executeUpdate();
			 					 							 
			 
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		
		
	}
	
	
	public static void banOfflinePlayer(String admin,String[] args){
	
		if (isConnectedToMysql == false){
			return;
		}
		
		// args[0] is the length in minutes, args[1] the player name, and the remaining words form
		// the reason; {"60","foo","grief","spawn"} gives a 60-minute ban on foo with reason "grief
		// spawn".
		if (func.isInteger(args[0]) == false){
    		func.sendMessage(admin,config.DataConfig.getString("lang.timenum"));
    		return;
    	}
	    
		int num = 0;
		List<String> arrReason = new ArrayList<String>();
		
		// The counter skips the first two entries so that only the reason words are joined.
		for (String data : args){
		
			if (num == 0 || num == 1)
			{}
			else
			{arrReason.add(data);}
			
			num++;
			
		}
		 String reason = Joiner.on(" ").join(arrReason);
		 String table = config.DataConfig.getString("mysql.tableplayers");
         try {			
            PreparedStatement st = null;
            ResultSet rs = null;
            
            //Проверка на бан по IP
			String query = "SELECT ip FROM "+table+" WHERE name=? ";			
			st = con.prepareStatement(query);
			st.setString(1, args[1]);
			rs = st.executeQuery();
				// The ip comes from the players table, so a name that was never recorded there
				// falls through to the playernotfound message.
				if (rs.next() ){
					
					boolean isBanned = mysql.isPlayerBanned(args[1], rs.getString("ip"));
					
					if (isBanned){
						String repText = "";
						repText = func.txtRepl(config.DataConfig.getString("lang.alredybanned"),"[PLAYER]", args[1]);
						func.sendMessage(admin,repText);
						return;
					}
					
					
					
					 // The same variable now points to the bans table, and the stored ip is the
					 // last one recorded for that name.
					 table = config.DataConfig.getString("mysql.table");
					 query = "INSERT INTO "+table+" SET name=?, admin=?,etime=?,reason=?,btime=?,ip=?; ";
					 PreparedStatement pst = null;
					 pst = con.prepareStatement(query);
					 
					 pst.setString(1, args[1]);
					 pst.setString(2, admin);
					 pst.setInt(3, Integer.parseInt(args[0]));
					 pst.setString(4, reason);
					 // btime is the current Unix time in seconds, cast to int to fit the int
					 // column.
					 pst.setInt(5, (int) (System.currentTimeMillis() / 1000L));
					 pst.setString(6, rs.getString("ip"));
					 pst.executeUpdate();					 							 
					
					// A length of 0 is shown as Never, which matches isPlayerBanned treating etime
					// 0 as having no end.
					String tleft = "Never";
					if (Integer.parseInt(args[0]) !=0){
						tleft = args[0]+" Min";	
					}
					String repText = "";
					repText = func.txtRepl(config.DataConfig.getString("lang.banned"),"[ADMIN]", admin);
					repText = func.txtRepl(repText,"[REASON]", reason);
					repText = func.txtRepl(repText,"[PLAYER]", args[1]);
	                repText = func.txtRepl(repText,"[TIME]", tleft);
	                Bukkit.getServer().broadcastMessage(main.prefix + repText);
	                	                
					return;
				}
			func.sendMessage(admin,config.DataConfig.getString("lang.playernotfound"));			
			return;
         } catch (SQLException e) {
			e.printStackTrace();
         }
		
		
	}
	
	
	public static void createTableIfNotExist(){
		
		if (isConnectedToMysql == false){
			return;
		}	
		
		String table = config.DataConfig.getString("mysql.table");
		String table2 = config.DataConfig.getString("mysql.tableplayers");
		
		// active defaults to 1, which is why the inserts in this class that omit it create active
		// bans.
		String createTableQuery = "CREATE TABLE IF NOT EXISTS `"+table+"` ("+
	    " `id` int(32) NOT NULL AUTO_INCREMENT,"+
	    " `admin` varchar(255) NOT NULL,"+
	    " `name` varchar(255) NOT NULL,"+
	    " `ip` varchar(255) NOT NULL,"+
	    " `reason` varchar(1000) NOT NULL,"+
	    " `btime` int(255) NOT NULL,"+
	    " `etime` int(255) NOT NULL,"+
	    " `active` int(1) NOT NULL DEFAULT '1',"+
	    " PRIMARY KEY (`id`)"+
	    " ) ENGINE=InnoDB DEFAULT CHARSET=latin1 AUTO_INCREMENT=1 ;";	
		
		String createTableQuery2 = "CREATE TABLE IF NOT EXISTS `"+table2+"` ("+
			    " `id` int(32) NOT NULL AUTO_INCREMENT,"+
			    " `name` varchar(255) NOT NULL,"+
			    " `ip` varchar(255) NOT NULL,"+	    
			    " PRIMARY KEY (`id`)"+
			    " ) ENGINE=InnoDB DEFAULT CHARSET=latin1 AUTO_INCREMENT=1;";	
		
		
		// Each table gets its own try, so a failure on the first still lets the second be created.
		try {
			PreparedStatement pst = null;
			pst = con.prepareStatement(createTableQuery);
			pst.executeUpdate();
		}catch (SQLException e) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "---------------------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "| " + ChatColor.RED + "Can not create table into mysql server"+ ChatColor.GREEN + " |");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "---------------------------------------");
		}
		
		try {
			PreparedStatement pst2 = null;
			pst2 = con.prepareStatement(createTableQuery2);
	
			pst2.executeUpdate();
		} catch (SQLException e) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "---------------------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "| " + ChatColor.RED + "Can not create table into mysql server"+ ChatColor.GREEN + " |");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "---------------------------------------");
		}
	}
	
	
	//Добавляем бан в mysql
		public static void addBan(String admin, Player player, int time, String reason) {
			
			if (isConnectedToMysql == false){
				return;
			}
			
			// The host name of the player's address is both the ip checked here and the ip stored
			// below, and isPlayerBannedCached compares the same string. Unlike banOfflinePlayer,
			// this method broadcasts nothing.
			if (mysql.isPlayerBanned(player.getName(),player.getAddress().getHostName())){
				String repText = "";
				repText = func.txtRepl(config.DataConfig.getString("lang.alredybanned"),"[PLAYER]", player.getName());
				func.sendMessage(admin,repText);
				
				
				return;
			}
						
			
			String table = config.DataConfig.getString("mysql.table");
			 try {
				 
				 String query = "INSERT INTO "+table+" SET name=?, admin=?,etime=?,reason=?,btime=?,ip=?; ";
				 PreparedStatement pst = null;
				 pst = con.prepareStatement(query);
				 
				 pst.setString(1, player.getName());
				 pst.setString(2, admin);
				 pst.setInt(3, time);
				 pst.setString(4, reason);
				 pst.setInt(5, (int) (System.currentTimeMillis() / 1000L));
				 pst.setString(6, player.getAddress().getHostName());
				 pst.executeUpdate();				 	
				 

			 } catch (SQLException e) {
				e.printStackTrace();
			 }
			}
		
		
		//Убираем бан из mysql
				public static void removeBanByName(String admin,String name) {
					
					if (isConnectedToMysql == false){
						return;
					}
					
					// The check passes a single space as the ip, so in practice the match comes
					// through the name. As a side effect the lookup also refreshes banCache.
					if (mysql.isPlayerBanned(name," ") == false){
						String repText = "";
						repText = func.txtRepl(config.DataConfig.getString("lang.notbanned"),"[PLAYER]", name);
						func.sendMessage(admin,repText);					
						return;
					}
								
					
					String table = config.DataConfig.getString("mysql.table");
					 try {
						 
						 // Deactivates every active row for the name at once, even if several bans
						 // had piled up.
						 String query = "UPDATE "+table+" SET active='0' WHERE name=?;";
						 PreparedStatement pst = null;
						 pst = con.prepareStatement(query);
						 pst.setString(1, name);
						 pst.executeUpdate();
						 
						 //Оповещаем сервер об анбане
						 String repText = "";
						 repText = func.txtRepl(config.DataConfig.getString("lang.unban"),"[ADMIN]", admin);
						 repText = func.txtRepl(repText,"[PLAYER]", name);
		                 Bukkit.getServer().broadcastMessage(main.prefix + repText);
		                 					 

					 } catch (SQLException e) {
						e.printStackTrace();
					 }
					}
		
		
		public static void removeBanById(int banid) {
			if (isConnectedToMysql == false){
				return;
			}
			
			
			String table = config.DataConfig.getString("mysql.table");
			 try {	
				 // Rows are only marked inactive and never deleted, so the lookups, which filter
				 // on active = '1', stop seeing them.
				 String query = "UPDATE "+table+" SET active='0' WHERE id='"+banid+"';";
				 PreparedStatement pst = null;
				 pst = con.prepareStatement(query);
				 pst.executeUpdate();
				 
			 } catch (SQLException e) {
				e.printStackTrace();
			 }
		}
		
		//Проверяем забанен ли игрок	
		public static boolean isPlayerBannedCached(Player player) {
			
			 // A cache entry holds {end time, reason, ip}, keyed by player name.
			 if (main.banCache.containsKey(player.getName()) ){
				String[] comp = main.banCache.get(player.getName());
				lastTime = Integer.parseInt(comp[0]);
				lastReason = comp[1];				
		     return true;
			 }
			 else{
				// Otherwise a cached ban on the player's ip counts while IP bans are on.
				String ip = config.DataConfig.getBoolean("bans.ip") ? player.getAddress().getHostName() : null;
				Iterator<Map.Entry<String, String[]>> iterator = main.banCache.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String[]> entry = iterator.next();
					String[] vals = entry.getValue();
					// With IP bans off, ip is null and equals(null) is false, so only the name
					// lookup above can match.
					if (vals[2].equals(ip)){
						lastTime = Integer.parseInt(vals[0]);
						lastReason = vals[1];
						return true;
					}
				}
			 }		
			
			return false;
		}
					
			
		//Проверяем забанен ли игрок
		public static boolean isPlayerBanned(String playerName,String ip) {

		String table = config.DataConfig.getString("mysql.table");
		 try {			
			PreparedStatement st = null;
			ResultSet rs = null;
			
			 // With IP bans off, the ip clause only matches rows whose stored ip is exactly
			 // "disabled", so the lookup effectively goes by name alone.
			 if (config.DataConfig.getBoolean("bans.ip") == false){
				 ip = "disabled";
			 }
						 
			String query = "SELECT id,ip,admin,name,btime,etime,active,reason FROM "+table+" WHERE (name=? OR ip=?) AND active = '1' ";			
			st = con.prepareStatement(query);
			st.setString(1, playerName);
			st.setString(2, ip);
			rs = st.executeQuery();
				while (rs.next() ){
					
					int currentTime = (int) (System.currentTimeMillis() / 1000L);		
				    
				    // Example: btime 1000 and etime 30 give endTime 1000 + 30*60 = 2800. At time
				    // 3000 that ban is expired; with etime 0 it never is.
				    int endTime = rs.getInt("btime") + (rs.getInt("etime")*60);
				    
				    // An expired, non-permanent ban is set inactive the moment it is found, and
				    // the next active row matching the name or IP is examined.
				    if (endTime < currentTime && rs.getInt("etime") !=0){	
				    	mysql.removeBanById(rs.getInt("id"));
				    	continue;
					}
				    // The first row still active wins. For a permanent ban, endTime here is simply
				    // btime.
				    lastTime = endTime;
				    lastReason = rs.getString("reason");
				    
				    
				    String[] comp = { lastTime+"",lastReason,rs.getString("ip") }; 
					// The key is the name on the ban row, which differs from playerName when the
					// match came through the ip.
					main.banCache.put(rs.getString("name"),comp);
				    
				 return true;  
				}
				
			// False when nothing matched or every match had expired. An SQLException also ends in
			// false below.
			return false; 
			}catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
		}
		
		//Кешируем список забаненых даблов
		public static void cacheBans() {
			
			if (isConnectedToMysql == false){
				return;
			}	
			
			// Clearing first means bans deactivated since the last load drop out of the map.
			main.banCache.clear();
			
			String table = config.DataConfig.getString("mysql.table");
			 try {			
				Statement st = null;
				ResultSet rs = null;
							 		 
				String query = "SELECT id,ip,admin,name,btime,etime,reason FROM "+table+" WHERE active = '1' ";			
				st = con.createStatement();
				rs = st.executeQuery(query);
				
				 // Uses the same expiry rule as isPlayerBanned, so expired rows are deactivated
				 // here too and are not cached.
				 while (rs.next() ) {
					 int currentTime = (int) (System.currentTimeMillis() / 1000L);		
					    
					 int endTime = rs.getInt("btime") + (rs.getInt("etime")*60);
					    
					    if (endTime < currentTime && rs.getInt("etime") !=0){	
					    	mysql.removeBanById(rs.getInt("id"));
					    	continue;
						}
	
					    String[] comp = { endTime+"",rs.getString("reason"), rs.getString("ip")}; 
						// If one name has several active rows, each later row overwrites the
						// earlier entry.
						main.banCache.put(rs.getString("name"),comp);
				 }
				
			return; 
			}catch (SQLException e) {
			e.printStackTrace();
		}

		}			
	}
