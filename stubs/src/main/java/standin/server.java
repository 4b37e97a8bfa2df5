package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft (Bukkit) server, which no registry serves: a console host for one
 * plug-in jar. It enables the plug-in with the data folder plugins/<name>/, then reads lines from
 * standard input until "stop":
 * join <name> <ip> [permission ...] (a leading "-" sets one to false), chat <name> <text>,
 * as <name> <command> [args], quit <name>, or a console command. What anyone is sent is printed
 * on standard output, colour codes left out.
 */
public class server implements Server, World {
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = message -> print("console", message);
	private JavaPlugin plugin;
	private Map<?, ?> commands;

	interface step {
		void run() throws Throwable;
	}

	public static void main(String[] args) throws Exception {
		server host = new server();
		Bukkit.setServer(host);
		Map<?, ?> description;
		try (JarFile jar = new JarFile(args[0]);
				InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
			description = new Yaml().load(in);
		}
		Object commands = description.get("commands");
		host.commands = commands instanceof Map ? (Map<?, ?>) commands : new LinkedHashMap<String, Object>();
		URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, server.class.getClassLoader());
		host.plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
		new File("plugins").mkdir();
		host.plugin.init(new File("plugins", description.get("name").toString()));
		guard(host.plugin::onEnable);

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
			String text = line.trim();
			String[] words = text.split("\\s+");
			if (!words[0].isEmpty()) {
				guard(() -> host.handle(words, text));
			}
		}
		guard(host.plugin::onDisable);
		System.exit(0);
	}

	/**
	 * Runs a step of the plug-in's; what it throws is printed, and the server goes on.
	 */
	static void guard(step step) {
		try {
			step.run();
		} catch (Throwable e) {
			print("error", e.toString());
			e.printStackTrace(System.out);
		}
	}

	static void print(String to, String message) {
		System.out.println("[" + to + "] " + message.replaceAll("\u00A7.", ""));
	}

	private void handle(String[] words, String line) throws Exception {
		String command = words[0].toLowerCase();
		if (command.equals("join") && words.length >= 3) {
			Player player = new player(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
			PlayerLoginEvent login = new PlayerLoginEvent(player, player.getAddress().getAddress());
			guard(() -> pluginManager.callEvent(login));
			if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
				print("refused " + player.getName(), login.getKickMessage());
			} else {
				players.put(player.getName(), player);
				print("join", player.getName());
			}
		} else if ((command.equals("chat") || command.equals("as") || command.equals("quit")) && words.length >= 2) {
			Player player = getPlayer(words[1]);
			if (player == null) {
				print("console", words[1] + " is not online");
			} else if (command.equals("quit")) {
				players.remove(player.getName());
				print("quit", player.getName());
			} else if (command.equals("as") && words.length >= 3) {
				dispatch(player, Arrays.copyOfRange(words, 2, words.length));
			} else if (command.equals("chat")) {
				String[] parts = line.split("\\s+", 3);
				PlayerChatEvent chat = new PlayerChatEvent(player, parts.length < 3 ? "" : parts[2]);
				guard(() -> pluginManager.callEvent(chat));
				if (!chat.isCancelled()) {
					broadcastMessage("<" + player.getName() + "> " + chat.getMessage());
				}
			}
		} else {
			dispatch(console, words);
		}
	}

	/**
	 * Hands a command to the plug-in when its plugin.yml declares it; when the plug-in returns
	 * false, the sender is shown the command's usage, which is "/<command>" where plugin.yml gives
	 * none.
	 */
	private void dispatch(CommandSender sender, String[] words) {
		String label = words[0].toLowerCase();
		if (!commands.containsKey(label)) {
			sender.sendMessage("Unknown command: " + label);
			return;
		}
		if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage("/" + label);
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	@Override
	public int broadcastMessage(String message) {
		print("broadcast", message);
		return players.size();
	}
	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<Player>(players.values());
	}
	@Override
	public Player getPlayer(String name) {
		// Only the whole name, in any case, matches here; Bukkit's getPlayer also takes the
		// closest online name beginning with it.
		for (Player player : players.values()) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}
	@Override
	public CommandSender getConsoleSender() {
		return console;
	}
	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		print("sound", sound + " at " + location);
	}
	@Override
	public String toString() {
		return "world";
	}

	/**
	 * A player who logs in from an ip with the permissions given, each set to true, or to false
	 * behind a "-"; the ip is kept as the host name of his address, so no name lookup is made.
	 */
	private class player implements Player {
		private final String name;
		private final InetSocketAddress address;
		private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();

		player(String name, String ip, String[] permissions) throws Exception {
			this.name = name;
			this.address = new InetSocketAddress(InetAddress.getByAddress(ip, InetAddress.getByName(ip).getAddress()), 25565);
			for (String permission : permissions) {
				this.permissions.put(permission.replaceFirst("^-", ""), !permission.startsWith("-"));
			}
		}
		@Override
		public String getName() {
			return name;
		}
		@Override
		public void sendMessage(String message) {
			print("to " + name, message);
		}
		@Override
		public boolean hasPermission(String permission) {
			// An unset permission is false here; Bukkit gives the permission's default, which can
			// be true.
			return Boolean.TRUE.equals(permissions.get(permission));
		}
		@Override
		public void kickPlayer(String message) {
			players.remove(name);
			print("kick " + name, message);
		}
		@Override
		public InetSocketAddress getAddress() {
			return address;
		}
		@Override
		public Location getLocation() {
			// Every player stands at 0, 64, 0 of the one world here; Bukkit gives his current
			// place.
			return new Location(server.this, 0, 64, 0);
		}
		@Override
		public World getWorld() {
			return server.this;
		}
	}
}
