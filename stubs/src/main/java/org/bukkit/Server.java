// Stand-in for the Bukkit API's Server and for the Minecraft server itself, which no registry here
// serves: it loads the plugin that plugin.yml on the class path names and drives it with input
// lines, one message a line of output (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private static final Pattern CHAT = Pattern.compile("(\\S+): (.*)");

	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new HashMap<>();
	private final CommandSender console = message -> print("console", message);
	private final PluginDescriptionFile description;
	private final JavaPlugin plugin;

	/**
	 * Loads and enables the plugin, with its data folder in pluginsFolder, and prints to out.
	 */
	public Server(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		Bukkit.setServer(this);
		description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		new Server(new File("plugins"), new PrintStream(new FileOutputStream(FileDescriptor.out), true,
				StandardCharsets.UTF_8)).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/**
	 * Takes lines until "stop" or the end of the input, then disables the plugin.
	 */
	public void run(BufferedReader in) throws IOException {
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			handle(line);
		}
		plugin.onDisable();
	}

	/**
	 * One input line: "join NAME", "quit NAME", "NAME: TEXT" (chat, or a command with "/"), or a
	 * console command. Chat is handled on another thread, as on a real server; then the tasks that
	 * were queued run on this one.
	 */
	public void handle(String line) {
		String[] words = line.split(" ", 2);
		Matcher chat = CHAT.matcher(line);
		if (words[0].equals("join") && words.length == 2) {
			fire(new PlayerJoinEvent(player(words[1]), words[1] + " joined the game"), this::broadcastMessage);
		} else if (words[0].equals("quit") && words.length == 2) {
			fire(new PlayerQuitEvent(player(words[1]), words[1] + " left the game"), this::broadcastMessage);
		} else if (chat.matches()) {
			Player player = player(chat.group(1));
			if (chat.group(2).startsWith("/")) {
				fire(new PlayerCommandPreprocessEvent(player, chat.group(2)), command -> player.performCommand(command.substring(1)));
			} else {
				CompletableFuture.runAsync(() -> fire(new AsyncPlayerChatEvent(player, chat.group(2)),
						message -> broadcastMessage("<" + player.getName() + "> " + message))).join();
			}
		} else if (!line.isBlank()) {
			dispatchCommand(console, line);
		}
		scheduler.runPending();
	}

	/**
	 * Calls the event; unless it was cancelled, hands its message, if any, on.
	 */
	private void fire(PlayerEvent event, Consumer<String> then) {
		pluginManager.callEvent(event);
		if (!event.isCancelled() && event.getMessage() != null) then.accept(event.getMessage());
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, key -> new Player(this, key));
	}

	/**
	 * Runs a command line without "/": the server's own "op NAME" (console only), or a command of
	 * the plugin's plugin.yml.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		String label = words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (label.equalsIgnoreCase("op") && sender == console && args.length == 1) {
			player(args[0]).setOp(true);
			sender.sendMessage("Made " + args[0] + " a server operator");
		} else if (description.getCommands().containsKey(label.toLowerCase())) {
			plugin.onCommand(sender, new Command(label.toLowerCase()), label, args);
		} else {
			sender.sendMessage("Unknown command: " + label);
			return false;
		}
		return true;
	}

	/**
	 * Prints one message: to a player by name, to "console", or to "all".
	 */
	public void print(String to, String message) {
		out.println("[" + to + "] " + message);
	}

	public void broadcastMessage(String message) {
		print("all", message);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
