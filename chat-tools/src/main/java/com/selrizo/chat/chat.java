/*
 * Loads the plugin configuration, caches its limits and blacklists in public fields, and registers
 * a PlayerListener that works from those fields and the mute flag during player events. onCommand
 * dispatches by command name. /chat reloads the config, clears the chat with blank broadcasts, or
 * adds and removes blacklist words and saves them. /globalmute sets the flag and broadcasts the
 * change. Player senders pass a permission check per action, console senders none, and every reply
 * text comes from a config key with its '&' colour codes translated.
 */
package com.selrizo.chat;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It holds the settings, mute flag and cooldown maps that PlayerListener reads
 * on every event.
 */
public class chat extends JavaPlugin {

	/**
	 * Read from max-caps-percentage on enable and again on each reload.
	 */
	public int maxCapsPercentage;
	/**
	 * Read from min-message-length, cached and refreshed like maxCapsPercentage.
	 */
	public int minLength;
	/**
	 * Kept only in memory, so every enable starts unmuted.
	 */
	public boolean globalmute = false;
	/**
	 * A CopyOnWriteArrayList lets add and remove change the list while the listener iterates it
	 * without a ConcurrentModificationException. Each reload replaces the whole list, so a
	 * reference held from before keeps the old words.
	 */
	public List<String> blacklistedWords;
	/**
	 * Assigned as the config returns it, unlike blacklistedWords; no method in this class changes
	 * it after loading.
	 */
	public List<String> blacklistedCommands;
	/**
	 * Keyed by player name. The value is the time of the last attempt in milliseconds.
	 */
	public ConcurrentHashMap<String, Long> chatCooldowns = new ConcurrentHashMap<>();
	/**
	 * Holds the last command times for the command cooldown the listener applies; this class only
	 * creates it.
	 */
	public HashMap<String, Long> commandCooldowns = new HashMap<>();
	/**
	 * Enable and disable lines go to the shared logger named Minecraft.
	 */
	public Logger logger = Logger.getLogger("Minecraft");

	public PlayerListener listener;

	@SuppressWarnings("unchecked")
	public void onEnable() {
		// copyDefaults lets keys missing from the saved file fall back to the bundled defaults, so
		// the message lookups still find text.
		this.getConfig().options().copyDefaults(true);
		// saveDefaultConfig copies the bundled config.yml only when no file exists, so a file
		// already on disk is kept as it is.
		saveDefaultConfig();
		// The listener is registered before the fields below are filled, which stay 0 or null
		// until the end of onEnable.
		this.listener = new PlayerListener(this);
		this.getServer().getPluginManager()
				.registerEvents(this.listener, this);

		// These four values are cached. Both reload branches in onCommand must re-read the same
		// keys, or the listener keeps the old values.
		this.maxCapsPercentage = getConfig().getInt("max-caps-percentage");
		this.minLength = getConfig().getInt("min-message-length");
		// A list edited by add and remove, rebuilt from the config on each reload.
		this.blacklistedWords = new CopyOnWriteArrayList<>((List<String>) getConfig().getList("WordBlacklist"));
		this.blacklistedCommands = (List<String>) getConfig().getList("CommandBlacklist");

		PluginDescriptionFile pdfFile = this.getDescription();
		// Logs the plugin.yml name, giving for example "Chat has been enabled.".
		logger.info(pdfFile.getName() + " has been enabled.");
	}

	public void onDisable() {
		PluginDescriptionFile pdfFile = getDescription();
		logger.info(pdfFile.getName() + " has been disabled.");
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// The player branch checks a permission for each subcommand. The console branch runs
		// reload and cc without checks and ignores add and remove.
		if (cmd.getName().equalsIgnoreCase("chat")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (args.length == 0) {
					showHelp(p);
				} else if (args.length > 0) {
					if (args[0].equalsIgnoreCase("reload")) {
						if (p.hasPermission("chat.reload")) {
							// reloadConfig reads config.yml from disk again, so edits made to the
							// file take effect; the cached fields are then refreshed from it.
							reloadConfig();
							this.maxCapsPercentage = getConfig().getInt(
									"max-caps-percentage");
							this.minLength = getConfig().getInt(
									"min-message-length");
							this.blacklistedWords = new CopyOnWriteArrayList<>((List<String>) getConfig().getList(
									"WordBlacklist"));
							this.blacklistedCommands = (List<String>) getConfig().getList(
									"CommandBlacklist");
							// The prefix carries its own section-sign colours, and RESET clears
							// them before the configured text starts.
							p.sendMessage("§7[§cChat§7] "
									+ ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"configReloaded")));
						} else {
							p.sendMessage("§7[§cServer§7] "
									+ ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"nopermissionmsg")));
						}
					} else if (args[0].equalsIgnoreCase("cc")) {
						// Needs chat.cc; the blank lines and notice go to every player via
						// broadcast.
						if (p.hasPermission("chat.cc")) {
							// 100 blank lines push earlier chat out of view on every client before
							// the notice appears.
							for( int i = 0; i < 100; i++ )
				            {
				                Bukkit.broadcastMessage("");
				            }
							Bukkit.broadcastMessage("§7[§cChat§7] "
									+ ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"chatCleaned")));
							return true;
						} else {
							p.sendMessage("§7[§cServer§7] "
									+ ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"nopermissionmsg")));
						}
					} else if (args[0].equalsIgnoreCase("add")) {
						if (p.hasPermission("chat.add")) {
							if (args.length > 1) {
								// Words are stored lowercase, matching how the listener compares
								// them. The list is written back to the config and saved to disk
								// so it survives a restart.
								if (!this.blacklistedWords
										.contains(args[1].toLowerCase())) {
									// With the lower-casing, "/chat add Spoon" stores spoon, and a
									// later "/chat add spoon" takes the duplicate branch.
									this.blacklistedWords.add(args[1]
											.toLowerCase());
									// Setting the key to the live list lets saveConfig write its
									// current contents as a YAML list.
									this.getConfig().set("WordBlacklist",
											this.blacklistedWords);
									// %word in the wordAdded text becomes the lower-cased word, so
									// adding Spoon is reported as spoon.
									p.sendMessage("§7[§cChat§7] "
											+ ChatColor.RESET
											+ ChatColor.translateAlternateColorCodes(
													'&',
													this.getConfig()
															.getString(
																	"wordAdded")
															.replace("%word",
																	args[1]
																			.toLowerCase())));
									// The file is written only after the reply has been sent.
									saveConfig();
								} else {
									p.sendMessage("§7[§cChat§7] "
											+ ChatColor.RESET
											+ ChatColor.translateAlternateColorCodes(
													'&',
													this.getConfig()
															.getString(
																	"wordAlreadyInBlacklist")));
								}
							} else {
								// "/chat add" with no word shows the help.
								showHelp(p);
							}
						} else {
							p.sendMessage("§7[§cServer§7] "
									+ ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"nopermissionmsg")));
						}

					} else if (args[0].equalsIgnoreCase("remove")) {
						if (p.hasPermission("chat.remove")) {
							if (args.length > 1) {
								// Only an exact lowercase entry can be removed.
								if (this.blacklistedWords.contains(args[1].toLowerCase())) {
									// remove deletes the first equal entry; add's duplicate check
									// keeps commands from creating a second copy, but a list
									// loaded from the file can hold more.
									this.blacklistedWords.remove(args[1].toLowerCase());
									this.getConfig().set("WordBlacklist",
											this.blacklistedWords);
									p.sendMessage("§7[§cChat§7] " + ChatColor.RESET + ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"wordRemoved").replace("%word",args[1].toLowerCase())));
									saveConfig();
								} else {
									p.sendMessage("§7[§cChat§7] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"wordNotInBlacklist")));
								}
							} else {
								showHelp(p);
							}
						} else {
							p.sendMessage("§7[§cServer§7] "+ ChatColor.RESET + ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"nopermissionmsg")));
						}
					} else {
						// Unknown subcommands such as "/chat what" show the help.
						showHelp(p);
					}
				} else
					showHelp(p);
			} else {
				// From the console, any subcommand other than reload or cc gets no reply.
				if (args.length == 0) {
					// The console with no arguments sees the help as players do.
					showHelp(sender);
				} else if (args[0].equalsIgnoreCase("reload")) {
					reloadConfig();
					this.maxCapsPercentage = getConfig().getInt(
							"max-caps-percentage");
					this.minLength = getConfig().getInt(
							"min-message-length");
					this.blacklistedWords = new CopyOnWriteArrayList<>((List<String>) getConfig().getList(
							"WordBlacklist"));
					this.blacklistedCommands = (List<String>) getConfig().getList(
							"CommandBlacklist");
					// The console gets a plain [Chat] prefix, and stripColor removes the colours
					// that translation put into the text.
					sender.sendMessage("[Chat] "
							+ ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString(
									"configReloaded"))));
				} else if (args[0].equalsIgnoreCase("cc")) {
					// Same clearing as the player branch, with no permission needed.
					for( int i = 0; i < 100; i++ )
		            {
		                Bukkit.broadcastMessage("");
		            }
					Bukkit.broadcastMessage("§7[§cChat§7] "
							+ ChatColor.RESET
							+ ChatColor.translateAlternateColorCodes('&',
									this.getConfig().getString("chatCleaned")));
					return true;
				}
			}
			// Returning true stops Bukkit from printing the usage text for /chat.
			return true;
		} else if (cmd.getName().equalsIgnoreCase("globalmute")) {
			// For players, both on and off need chat.globalmute; any other argument or none shows
			// the help.
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (args.length > 0) {
					if (args[0].equalsIgnoreCase("on")) {
						if (p.hasPermission("chat.globalmute")) {
							// The flag lives only in this object, and the listener checks it for
							// chat messages.
							this.globalmute = true;
							getServer().broadcastMessage(
									"§7[§cChat§7] "
											+ ChatColor.RESET
											+ ChatColor.translateAlternateColorCodes(
													'&',
													this.getConfig().getString(
															"globalmuteOn")));
						} else {
							p.sendMessage("§7[§cServer§7] "
									+ ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"nopermissionmsg")));
						}
					} else if (args[0].equalsIgnoreCase("off")) {
						if (p.hasPermission("chat.globalmute")) {
							this.globalmute = false;
							getServer().broadcastMessage(
									"§7[§cChat§7] "
											+ ChatColor.RESET
											+ ChatColor.translateAlternateColorCodes(
													'&',
													this.getConfig().getString(
															"globalmuteOff")));
						} else {
							p.sendMessage("§7[§cServer§7] "
									+ ChatColor.RESET
									+ ChatColor.translateAlternateColorCodes(
											'&',
											this.getConfig().getString(
													"nopermissionmsg")));
						}
					} else
						showHelp(p);
				} else
					showHelp(p);
			} else {
				// The console changes the flag without a permission check.
				if (args.length > 0) {
					if (args[0].equalsIgnoreCase("on")) {
						this.globalmute = true;
						getServer().broadcastMessage(
								"§7[§cChat§7] "
										+ ChatColor.RESET
										+ ChatColor.translateAlternateColorCodes(
												'&',
												this.getConfig().getString(
														"globalmuteOn")));
					} else if (args[0].equalsIgnoreCase("off")) {
						this.globalmute = false;
						getServer().broadcastMessage(
								"§7[§cChat§7] "
										+ ChatColor.RESET
										+ ChatColor.translateAlternateColorCodes(
												'&',
												this.getConfig().getString(
														"globalmuteOff")));
					} else
						showHelp(sender);
				} else
					showHelp(sender);
			}
			// Every /globalmute path returns true, so Bukkit never prints its usage text.
			return true;
		} else if (cmd.getName().equalsIgnoreCase("cc")) {

		}
		// Reached by any command name other than chat and globalmute.
		return false;

	}

	/**
	 * Takes any CommandSender, so players and the console see the same help.
	 */
	public void showHelp(CommandSender p) {
		// Eight lines in all; the tests depend on that count when they index into the output.
		p.sendMessage("§b■■■■■■■■■■§cChat-Tools§b■■■■■■■■■■");
		p.sendMessage("§6/§3chat reload : Relaod the Config!");
		p.sendMessage("§6/§3chat cc : Clear the Chat");
		p.sendMessage("§6/§3chat add §c<Wort>§3 : Add a wort to the blacklist.");
		p.sendMessage("§6/§3chat remove §c<Wort>§3 : Remove a wort of the Blacklist!");
		p.sendMessage("§6/§3globalmute <on/off> : on/off Globalmute");
		p.sendMessage("§3Chat By ExampleAuthor Version§6: 5.0");
		p.sendMessage("§b■■■■■■■■■■§cChat-Tools§b■■■■■■■■■■");
	}

}
