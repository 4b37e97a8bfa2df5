/*
 * Keeps the plugin's ban records in a MySQL table over one shared static connection. connectMysql
 * must run first, because it sets isConnectedToMysql, which most other methods check before
 * touching the database. Each ban row holds a start time in epoch seconds and a length in minutes.
 * A row counts while active is 1 and its end time has not passed; isPlayerBanned and cacheBans
 * switch off expired rows through removeBanById. Ban details flow into main.banCache and the
 * static lastTime and lastReason fields, and isPlayerBannedCached answers from the cache without a
 * query.
 */
package me.evmemex.mcbansjocker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class mysql {
	
	public static Connection con = null;
	/**
	 * Stays false if the connection attempt fails; createTableIfNotExist, addBan, removeBanByName,
	 * removeBanById and cacheBans then return at once.
	 */
	public static boolean isConnectedToMysql = false;
	/**
	 * lastReason and lastTime are overwritten with each ban that isPlayerBanned or
	 * isPlayerBannedCached finds, so they describe a ban only straight after a true result.
	 */
	public static String lastReason = "";
	public static String lastIp = "";
	public static int lastTime = 0;
	public static  void connectMysql()
	{
		
		
		// Host, database, user and password come from the loaded config, so config.LoadConfig must
		// have run before this.
		String host = config.DataConfig.getString("mysql.host");
        String db = config.DataConfig.getString("mysql.db");
        String name = config.DataConfig.getString("mysql.user");
        String pass = config.DataConfig.getString("mysql.pass");
		
        try
		{
			// The statements that the methods leave open are not held by the connection, so they
			// are freed once unused.
			con = DriverManager.getConnection("jdbc:mysql://"+host+"/"+db+"?dontTrackOpenResources=true",name,pass);
			con.createStatement();
			isConnectedToMysql = true;
			
			
		} catch (SQLException e)
		{
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "-----------------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "| "+ ChatColor.RED + "Can not connect to mysql server" + ChatColor.GREEN + " |");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "-----------------------------------" );
			
			isConnectedToMysql = false;
			
		}
	}
	public static void createTableIfNotExist()
	{
		if(!isConnectedToMysql)return;
		String table = config.DataConfig.getString("mysql.table");
		
		// btime holds the ban start in epoch seconds and etime the length in minutes, with 0
		// meaning permanent; active stays 1 until the ban is lifted or found expired.
		String createTableQuery = "CREATE TABLE IF NOT EXISTS `"+table+"` ( `id` int(32) NOT NULL AUTO_INCREMENT, "+
				"`admin` varchar(255) NOT NULL, `name` varchar(255) NOT NULL, `ip` varchar(255) NOT NULL, `reason` varchar(1000) NOT NULL"+
				", `btime` int(255) NOT NULL, `etime` int(255) NOT NULL, `active` int(1) NOT NULL DEFAULT '1', PRIMARY KEY (`id`) )"+
				 " ENGINE=InnoDB DEFAULT CHARSET=latin1 AUTO_INCREMENT=1 ;";
		PreparedStatement pst = null;
		try
		{
			pst = con.prepareStatement(createTableQuery);
			pst.executeUpdate();
			
		}
		catch (SQLException e)
		{
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "---------------------------------------");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "| "+ ChatColor.RED + "Can not create table into mysql server" + ChatColor.GREEN + " |");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "---------------------------------------" );
		}
	}
	public static void addBan(Player admin,Player player, int time,String reason)
	{
		if(!isConnectedToMysql)return;
		String table = config.DataConfig.getString("mysql.table");
		
		try 
		{
			String query = "INSERT INTO "+table+" SET name=?, admin=?,etime=?,reason=?,btime=?,ip=?; ";
			PreparedStatement pst = null;
		
			pst = con.prepareStatement(query);
			
			pst.setString(1, player.getName());
			pst.setString(2,admin.getName());
			pst.setInt(3, time);
			pst.setString(4, reason);
			pst.setInt(5,(int) (System.currentTimeMillis()/1000));
			// Stores the host name of the player's current address, the same form
			// isPlayerBannedCached compares when matching bans by address.
			pst.setString(6, player.getAddress().getHostName());
			// execute the preparedstatement
		 	pst.executeUpdate();		

		}
		catch (SQLException e)
		{	
			e.printStackTrace();
		}
		
		
	}

	public static void removeBanByName(Player player,String name)
	{
		if(!isConnectedToMysql)	return;
		// A single space is passed as the ip, so the check is made against the name; a true result
		// also refreshes that ban's cache entry.
		if(!isPlayerBanned(name," "))
		{
			player.sendMessage(main.prefix + name + " not banned!");	
			return;
		}
		String table = config.DataConfig.getString("mysql.table");
		
		try 
		{
			// Sets active to 0 on every row with that name, so all of a player's bans are lifted
			// together.
			String query = "UPDATE "+table+" SET active='0' WHERE name=?;";
			PreparedStatement pst = null;
		
			pst = con.prepareStatement(query);
			pst.setString(1, name);
			pst.executeUpdate();
			Bukkit.getServer().broadcastMessage(main.prefix + ChatColor.RED + name + ChatColor.YELLOW +" has been unbaned by "+ChatColor.RED+ player.getName());

		}
		catch (SQLException e)
		{	
			e.printStackTrace();
		}
	}
	public static void removeBanById(int banid)
	{
		if(!isConnectedToMysql)	return;
		String table = config.DataConfig.getString("mysql.table");
		
		try 
		{
			// Used for expired rows found while reading results; the row is marked inactive rather
			// than deleted.
			String query = "UPDATE "+table+" SET active='0' WHERE id='"+banid+"';";
		
			PreparedStatement pst = null;
		
			pst = con.prepareStatement(query);
			pst.executeUpdate();
		}
		catch (SQLException e)
		{	
			e.printStackTrace();
		}
	}
	public static boolean isPlayerBannedCached(Player player) 
	{
		// A ban under the exact player name is used first; comp[0] is the end time stored as text
		// and parsed back to an int.
		if(main.banCache.containsKey(player.getName()))
	    {
			String[] comp = main.banCache.get(player.getName());
			lastTime = Integer.parseInt(comp[0]);
			lastReason = comp[1];
	           return true;      
	      }      
	
	   // Otherwise a cached ban on the player's ip counts.
	   String ip = player.getAddress().getHostName();
	   // Otherwise any cached ban whose stored ip equals this player's host name counts, so
	   // another name on the same address is caught; the first match in HashMap order supplies
	   // lastTime and lastReason.
	   Iterator<Map.Entry<String, String[]>> iterator = main.banCache.entrySet().iterator();
	
		while(iterator.hasNext())
		{         
			Map.Entry<String, String[]> entry = iterator.next(); 
			String[] vals = entry.getValue();
	         
			if(vals[2].equals(ip))
			{
				lastTime = Integer.parseInt(vals[0]);
				lastReason = vals[1];
				return true;
			}
		}		
		return false;
	}
	public static boolean isPlayerBanned(String playerName,String ip) 
	{
		String table = config.DataConfig.getString("mysql.table");
		

		try
		{
		    PreparedStatement  st = null;
		    ResultSet  rs = null;
		    // Matches either the name or the ip, so a ban placed on one account also applies to
		    // others from the same address.
		    String query = "SELECT id,ip,admin,name,btime,etime,active,reason FROM " + table + " WHERE (name=? OR ip=?)"+
		    	     " AND active = '1' ";

		    st = con.prepareStatement(query);
		    st.setString(1, playerName);
		    st.setString(2, ip);
		    rs = st.executeQuery();
	    
		    while (rs.next()) 
		    {
		    	int currentTime = (int) (System.currentTimeMillis()/1000);
		    	// The end time is btime plus minutes times 60: btime 1000 with etime 30 gives
		    	// 2800. With etime 0 the end equals btime, which is already past, so the etime !=
		    	// 0 test keeps permanent bans in force.
		    	int endTime = (rs.getInt("btime") + (rs.getInt("etime") *60));
		    	if(endTime < currentTime && rs.getInt("etime") != 0)
		    	{
		    		 // An expired ban is deactivated as soon as it is found, and the next active
		    		 // row is examined.
		    		 removeBanById(rs.getInt("id")); //expired ban, deactivate it
		    		 continue;
		    	}
		    	lastTime = endTime;
		    	lastReason = rs.getString("reason");
		    	// The cache key is the row's name, which differs from playerName when the match
		    	// came through the ip.
		    	String[] comp = {lastTime+"",lastReason,rs.getString("ip")};
		    	main.banCache.put(rs.getString("name"),comp);
		        return true;    
		     }	     
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return false; 
	}
	public static void cacheBans() 
	{
		if(!isConnectedToMysql)	return;
		// The cache is emptied first, so after a failed query it holds no bans rather than old
		// ones.
		main.banCache.clear();

		String table = config.DataConfig.getString("mysql.table");
		

		try
		{
		    Statement  st = null;
		    ResultSet  rs = null;
		    String query = "SELECT id,ip,admin,name,btime,etime,reason FROM " + table + " WHERE active = '1' ";

		    st = con.createStatement();
		    rs = st.executeQuery(query);
	    
		    while (rs.next()) 
		    {
		    	int currentTime = (int) (System.currentTimeMillis()/1000);
		    	int endTime = (rs.getInt("btime") + (rs.getInt("etime") *60));
		    	if(endTime < currentTime && rs.getInt("etime") != 0)
		    	{	
		    		 removeBanById(rs.getInt("id")); //expired ban, deactivate it
		    		 continue;
		    	}
		    	// Same entry layout as isPlayerBanned: end time as text, reason, ip. When one name
		    	// has several active rows, the last one read wins.
		    	String[] comp = {endTime+"",rs.getString("reason"),rs.getString("ip")};
		    	main.banCache.put(rs.getString("name"),comp);
		    }
		     	     
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
