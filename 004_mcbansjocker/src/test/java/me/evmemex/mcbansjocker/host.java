package me.evmemex.mcbansjocker;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a server folder whose config.yml points at the machine's MariaDB (localhost, root,
 * empty password, database test), with the two tables emptied, and runs of the built plug-in in
 * the stand-in server there.
 */
class host {
	final File dir;
	final File folder;

	host(File dir) throws Exception {
		this.dir = dir;
		folder = new File(dir, "plugins/McBansJocker");
		folder.getParentFile().mkdirs();
		// Set before CfgCreate, which writes config.yml into this folder.
		main.pluginFolder = folder;
		config.CfgCreate();
		set("mysql.host", "localhost");
		set("mysql.user", "root");
		set("mysql.pass", "");
		set("mysql.db", "test");
		mysql.createTableIfNotExist();
		// Each test starts from empty tables, so the rows it asserts are its own.
		sql("DELETE FROM mc_banlist");
		sql("DELETE FROM mc_playerhistory");
	}

	void set(String path, Object value) {
		config.DataConfig.set(path, value);
		config.SaveConfig();
	}

	/**
	 * Starts the stand-in server with the plug-in, types the lines and "stop" on its console, and
	 * returns all it printed.
	 */
	String run(String... lines) throws Exception {
		// Needs the system properties server.jar and plugin.jar; started in dir, the server gives
		// the plug-in its folder under plugins/.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
				System.getProperty("server.jar"), System.getProperty("plugin.jar"))
				.directory(dir).redirectErrorStream(true).start();
		// Closing the writer ends the server's input right after stop.
		try (Writer console = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line : lines) {
				console.write(line + "\n");
			}
			console.write("stop\n");
		}
		// All output is read before waitFor, so a full output pipe cannot stall the server.
		String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		server.waitFor();
		return out;
	}

	/**
	 * Runs the query on the plug-in's own connection; gives the rows it returns, each column as text.
	 */
	static List<List<String>> sql(String query, Object... params) throws Exception {
		PreparedStatement pst = mysql.con.prepareStatement(query);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters count from 1.
			pst.setObject(i + 1, params[i]);
		}
		List<List<String>> rows = new ArrayList<List<String>>();
		// execute is false for statements without rows, such as DELETE, which give an empty list.
		if (pst.execute()) {
			ResultSet rs = pst.getResultSet();
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					row.add(rs.getString(c));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	static void addBan(String name, String ip, String reason, long btime, int etime) throws Exception {
		sql("INSERT INTO mc_banlist SET name=?, admin=?, ip=?, reason=?, btime=?, etime=?", name, "SERVER", ip, reason, btime, etime);
	}

	static long now() {
		// In seconds, like the btime the plug-in stores.
		return System.currentTimeMillis() / 1000;
	}
}
