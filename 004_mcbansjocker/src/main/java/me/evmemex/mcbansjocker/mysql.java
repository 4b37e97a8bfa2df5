/*
 * Keeps ban and player records in MySQL through one shared static JDBC connection; most methods
 * first check isConnectedToMysql and then call connectMysql, which reuses or reopens con. A ban
 * row stores btime (epoch seconds when issued), etime (length in minutes, 0 for permanent) and an
 * active flag, so it ends at btime + etime*60. isPlayerBanned and cacheBans mark expired rows
 * inactive through removeBanById and put live ones into main.banCache as [end time, reason, ip].
 * isPlayerBannedCached then answers from that cache without touching the database. Table names
 * come from config and are joined into the SQL text, while names, ips and reasons are bound as
 * parameters.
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
     * Single connection shared by every method; connectMysql replaces it when it no longer
     * answers.
     */
    public static Connection con = null;
    /**
     * Set by connectMysql: true once the connection opens, false when it fails; the guards at the
     * top of each method return early while it is false.
     */
    public static boolean isConnectedToMysql = true;
    /**
     * The last* fields hold the last ban found, filled by isPlayerBanned (all four) or
     * isPlayerBannedCached (lastTime and lastReason only), with lastTime being the ban's end in
     * epoch seconds.
     */
    public static String lastReason = "";
    public static String lastIp = "";
    public static int lastTime = 0;
    public static String lastName = "";
    /**
     * Keeps con while it still answers and opens a new one only when there is none or it has
     * dropped; on failure con keeps its previous value, which may be null. The statements that the
     * methods leave open are not held by the connection, so they are freed once unused.
     */
    public static void connectMysql() {
    	String host = config.DataConfig.getString("mysql.host");
    	String db = config.DataConfig.getString("mysql.db");
    	String name = config.DataConfig.getString("mysql.user");
    	String pass = config.DataConfig.getString("mysql.pass");      	
        try {
           // isValid waits up to 5 seconds for the server to answer before the connection counts
           // as dropped.
           if(con != null && con.isValid(5)){
        	   return;
           }
           con = DriverManager.getConnection("jdbc:mysql://"+host+"/"+db+"?dontTrackOpenResources=true", name, pass);
           con.createStatement();
           isConnectedToMysql = true;
        } catch (SQLException e) {
        	Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"-----------------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"| "+ChatColor.RED+"Can not connect to mysql server"+ChatColor.GREEN+" |");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"-----------------------------------");
			isConnectedToMysql = false;
        }
      }
    
    public static void addPlayerToList(String plName, String ipaddr){
    	if(!isConnectedToMysql){
    		return;
    	}
    	connectMysql();
    	String table = config.DataConfig.getString("mysql.tableplayers");
        try {
            // Upserts by name: the first row found for the name has its ip overwritten, otherwise
            // a new name and ip row is inserted.
            String query = "SELECT id FROM "+table+" WHERE name=? ";
            System.out.println(query);
            PreparedStatement pst = con.prepareStatement(query);
            pst.setString(1, plName);
            ResultSet rs = pst.executeQuery();
            if(rs.next()){
                // The id comes back from the database as an int, so it is joined into the text
                // while the ip is bound.
                query = "UPDATE "+table+" SET ip = ? WHERE id='"+rs.getInt("id")+"';";
                pst=con.prepareStatement(query);
                pst.setString(1, ipaddr);
        		pst.executeUpdate();
            }else{  
            	query = "INSERT INTO "+table+" SET name=?,ip=?;";
                pst=con.prepareStatement(query);
                pst.setString(1, plName);
                pst.setString(2, ipaddr);
        		pst.executeUpdate();
            }
        }catch (SQLException e) {
            System.out.println("ERR #1");
            e.printStackTrace();
        }       
    }
    
    public static void banOfflinePlayer(String admin, String[] args) {
    	if(!isConnectedToMysql){
    		return;
    	}
    	connectMysql();
    	// When func.isInteger rejects the time, the admin gets lang.timenum and nothing is
    	// written.
    	if(!func.isInteger(args[0])) {
    		func.sendMessage(admin, config.DataConfig.getString("lang.timenum"));
    		return;
    	}
    	
    	// Words from index 2 on form the reason; for example, args [0, Steve, x, ray] gives the
    	// reason "x ray" and a permanent ban.
    	int num = 0;
		List<String> arrReason = new ArrayList<String>();
		for(String data : args){
			if(num != 0 && num != 1){
				arrReason.add(data);
			}
			num++;
		}
		String reason = Joiner.on(" ").join(arrReason);
    	String table = config.DataConfig.getString("mysql.tableplayers");
        try {
            // The target need not be online, because the ip is read from the players table; a name
            // with no row there gets lang.playernotfound.
            String query = "SELECT ip FROM "+table+" WHERE name=? ";
            PreparedStatement selectPst = con.prepareStatement(query);
            selectPst.setString(1, args[1]);
            ResultSet rs = selectPst.executeQuery();
            if(rs.next()){
                // Refuses a second ban when an active ban matches the name or, with bans.ip on,
                // the stored ip.
                boolean isBanned = isPlayerBanned(args[1], rs.getString("ip"));
                if(isBanned){
                    String repText = func.txtRepl(config.DataConfig.getString("lang.alredybanned"), "[PLAYER]", args[1]);
                    func.sendMessage(admin, repText);
                    return;
                }
                String table2 = config.DataConfig.getString("mysql.table");
                String query2 = "INSERT INTO "+table2+" SET name=?, admin=?,etime=?,reason=?,btime=?,ip=?; ";
                PreparedStatement pst=con.prepareStatement(query2);
                pst.setString(1, args[1]);
                pst.setString(2, admin);
                pst.setInt(3, Integer.parseInt(args[0]));
                pst.setString(4, reason);
                // btime is the current time in whole epoch seconds, the unit isPlayerBanned
                // compares against.
                pst.setInt(5, (int) (System.currentTimeMillis() / 1000));
                pst.setString(6, rs.getString("ip"));
        		pst.executeUpdate();
        		String tleft = "Never";
        		// A time of 0 is shown as Never, matching isPlayerBanned, which never expires a
        		// row whose etime is 0.
        		if(Integer.parseInt(args[0]) != 0){
        			tleft = args[0]+" Min";
        		}
        		String repText = func.txtRepl(config.DataConfig.getString("lang.banned"), "[ADMIN]", admin);
                repText = func.txtRepl(repText, "[REASON]", reason);
                repText = func.txtRepl(repText, "[PLAYER]", args[1]);
                repText = func.txtRepl(repText, "[TIME]", tleft);
                Bukkit.getServer().broadcastMessage(main.prefix+repText);
                log.logToFile(repText);
                return;
            }else{
            	func.sendMessage(admin, config.DataConfig.getString("lang.playernotfound"));
                return;
            }
        }catch (SQLException e) {
            System.out.println("ERR #2");
            e.printStackTrace();
            return;
        }       
    }
    
    public static void createTableIfNotExist(){
    	if(!isConnectedToMysql){
    		return;
    	}
    	connectMysql();
    	String table = config.DataConfig.getString("mysql.table");
    	String table2 = config.DataConfig.getString("mysql.tableplayers");
        // active defaults to 1, so the INSERTs elsewhere, which never set it, create active bans;
        // reason holds up to 1000 characters.
        String createTableQuery="CREATE TABLE IF NOT EXISTS `"+table+"` ( `id` int(32) NOT NULL AUTO_INCREMENT, `admin` varchar(255) NOT NULL, `name` varchar(255) NOT NULL, `ip` varchar(255) NOT NULL, `reason` varchar(1000) NOT NULL, `btime` int(255) NOT NULL, `etime` int(255) NOT NULL, `active` int(1) NOT NULL DEFAULT '1', PRIMARY KEY (`id`) ) ENGINE=InnoDB DEFAULT CHARSET=latin1 AUTO_INCREMENT=1 ;";
        String createTableQuery2="CREATE TABLE IF NOT EXISTS `"+table2+"` ( `id` int(32) NOT NULL AUTO_INCREMENT, `name` varchar(255) NOT NULL, `ip` varchar(255) NOT NULL, PRIMARY KEY (`id`) ) ENGINE=InnoDB DEFAULT CHARSET=latin1 AUTO_INCREMENT=1;";
        
        // Each table is created in its own try, so a failure on the first one still lets the
        // second be attempted.
        try {
            PreparedStatement pst=con.prepareStatement(createTableQuery);
            pst.executeUpdate();
        } catch (SQLException e1) {
        	Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"---------------------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"| "+ChatColor.RED+"Can not create table into mysql server"+ChatColor.GREEN+" |");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"---------------------------------------");
        }
        try {
            PreparedStatement pst2=con.prepareStatement(createTableQuery2);
            pst2.executeUpdate();
        } catch (SQLException e1) {
        	Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"---------------------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"| "+ChatColor.RED+"Can not create table into mysql server"+ChatColor.GREEN+" |");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN+"---------------------------------------");
        }
    }
    
    public static void addBan(String admin, Player player, int time, String reason){
    	if(!isConnectedToMysql){
    		return;
    	}
    	connectMysql();
        // Uses the socket address's getHostName, the same call isPlayerBannedCached compares
        // cached ips against.
        boolean isBanned = isPlayerBanned(player.getName(), player.getAddress().getHostName());
        if(isBanned){
            String repText = func.txtRepl(config.DataConfig.getString("lang.alredybanned"), "[PLAYER]", player.getName());
            func.sendMessage(admin, repText);
            return;
        }
    	String table = config.DataConfig.getString("mysql.table");
        try {
            String query = "INSERT INTO "+table+" SET name=?, admin=?,etime=?,reason=?,btime=?,ip=?; ";
            PreparedStatement pst=con.prepareStatement(query);
            pst.setString(1, player.getName());
            pst.setString(2, admin);
            // time is the ban length in minutes and is stored as etime, so 0 makes the ban
            // permanent.
            pst.setInt(3, time);
            pst.setString(4, reason);
            pst.setInt(5, (int) (System.currentTimeMillis() / 1000));
            pst.setString(6, player.getAddress().getHostName());
    		pst.executeUpdate();
        }catch (SQLException e) {
            System.out.println("ERR #3");
            e.printStackTrace();
       }
    }
    
    public static void removeBanByName(String admin, String name){
    	if(!isConnectedToMysql){
    		return;
    	}
    	connectMysql();
        // The ip passed is a single space, so with bans.ip on only rows storing that exact text
        // match by ip and the check otherwise rests on the name. This call also lifts expired rows
        // and caches the ban it finds.
        boolean isBanned = isPlayerBanned(name, " ");
        if(!isBanned){
            String repText = func.txtRepl(config.DataConfig.getString("lang.notbanned"), "[PLAYER]", name);
            func.sendMessage(admin, repText);
            return;
        }
       String table = config.DataConfig.getString("mysql.table");
       try {
            // Deactivates every row with this name, while rows that matched only by ip under
            // another name stay active.
            String query = "UPDATE "+table+" SET active='0' WHERE name=?;";
            PreparedStatement pst=con.prepareStatement(query);
            pst.setString(1, name);
            pst.executeUpdate();
    		String repText = func.txtRepl(config.DataConfig.getString("lang.unban"), "[ADMIN]", admin);
            repText = func.txtRepl(repText, "[PLAYER]", name);
            Bukkit.getServer().broadcastMessage(main.prefix+repText);
            log.logToFile(repText);
            return;           
       }catch (SQLException e) {
           System.out.println("ERR #4");
           e.printStackTrace();
       }       
    }
    
    public static void removeBanById(int banid){
    	if(!isConnectedToMysql){
    		return;
    	}
    	connectMysql();
    	String table = config.DataConfig.getString("mysql.table");
    	try {
            // banid is an int, so joining it into the text keeps the query well-formed.
            String query = "UPDATE "+table+" SET active='0' WHERE id='"+banid+"';";
            PreparedStatement pst=con.prepareStatement(query);
            pst.executeUpdate();
       }catch (SQLException e) {
           System.out.println("ERR #5");
           e.printStackTrace();
       }
    }
    
    /**
     * Returns true and fills lastTime and lastReason when the name is cached, or, while bans.ip
     * is on, when a cached ban has the player's ip.
     */
    public static boolean isPlayerBannedCached(Player player){
		if(main.banCache.containsKey(player.getName())){
			String comp[] = main.banCache.get(player.getName());
			// Indices follow the cache layout: 0 is the end time in epoch seconds, 1 the reason, 2
			// the ip.
			lastTime = Integer.parseInt(comp[0]);
			lastReason = comp[1];
			return true;
		}else {
			// With no entry for this name, a cached ban on the player's ip is reported with its
			// time and reason; with IP bans off, no ip matches.
			String ip = config.DataConfig.getBoolean("bans.ip") ? player.getAddress().getHostName() : null;
			Iterator<Map.Entry<String, String[]>> iterator = main.banCache.entrySet().iterator();
			 while (iterator .hasNext()) {
		           Map.Entry<String, String[]> entry = iterator.next();
		           String vals[] = entry.getValue();
		           if(vals[2].equals(ip)){
		            lastTime = Integer.parseInt(vals[0]);
					lastReason = vals[1];
				   return  true;
		           }
			 }
			return false;
		}	
    }
    
    /**
     * Has no isConnectedToMysql guard, unlike the methods that write. It returns true at the first
     * row still in force, after recording that row in the last* fields and in banCache.
     */
    public static boolean isPlayerBanned(String playerName, String ip){
        connectMysql();
        String table = config.DataConfig.getString("mysql.table");
        try{
            // With IP bans off the ip becomes the literal text disabled, so the ip clause matches
            // only rows storing that text.
            if(!config.DataConfig.getBoolean("bans.ip")){
            	ip = "disabled";
            }
            String query = "SELECT id,ip,admin,name,btime,etime,active,reason FROM "+table+" WHERE (name=? OR ip=?) AND active = '1' ";
            PreparedStatement pst = con.prepareStatement(query);
            pst.setString(1, playerName);
            pst.setString(2, ip);
            ResultSet rs = pst.executeQuery();
            // Expired rows are lifted and passed over until an active one is found.
            while(rs.next()){
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    // For example, btime 5000 and etime 10 give endTime 5600, so at 6000 the row
                    // is lifted; etime 0 leaves endTime equal to btime and never expires.
                    int endTime = rs.getInt("btime")+rs.getInt("etime")*60;
                    if(endTime < currentTime && rs.getInt("etime") != 0){
                        removeBanById(rs.getInt("id"));
                    }else {
                    	lastTime = endTime;
    					lastReason = rs.getString("reason");
						lastName = rs.getString("name");
						lastIp = rs.getString("ip");
						String comp[] = {lastTime+"", lastReason, lastIp};
						// Cached under the row's name, which differs from playerName when the
						// match came through the ip.
						main.banCache.put(rs.getString("name"), comp);
						return true;
                    }
            } 
        }catch (SQLException e) {
        System.out.println("ERR #6");
        	e.printStackTrace();
        	return false;
        }
        return false;
    }
    
    public static void cacheBans(){
    	if(!isConnectedToMysql){
    		return;
    	}
    	connectMysql();
    	// Reloads the cache with every active, unexpired ban; it is emptied before the query, so a
    	// failed query leaves it empty or partly filled.
    	main.banCache.clear();
    	String table = config.DataConfig.getString("mysql.table");
    	try{
            String query = "SELECT id,ip,admin,name,btime,etime,reason FROM "+table+" WHERE active = '1' ";
            // A plain Statement is used because the query has no parameters.
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(query);
            while(rs.next()){
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    int endTime = rs.getInt("btime")+rs.getInt("etime")*60;
                    if(endTime < currentTime && rs.getInt("etime") != 0){
                        removeBanById(rs.getInt("id"));
                    }else{
                        String[] comp = {endTime+"", rs.getString("reason"), rs.getString("ip")};
                        // A later active row for the same name overwrites the earlier one in the
                        // cache.
                        main.banCache.put(rs.getString("name"), comp);
                    }
                }   
        }catch (SQLException e) {
            System.out.println("ERR #7");
            e.printStackTrace();
        }
    	
    }
    
    
}
