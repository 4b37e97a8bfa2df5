package me.evmemex.mcbansjocker;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps the plugin's actions in log.txt in the plugin folder, one line each with the date and time
 * in front.
 */
public class log {
	public static void logToFile(String text) {
		File logFile = new File(main.pluginFolder, "log.txt");
		// Appends in UTF-8, so earlier lines stay; a failed write is only printed and never
		// reaches the caller.
		try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, StandardCharsets.UTF_8, true))) {
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
