/*
 * Moderates chat and commands and sets join and leave behaviour from the plugin's config. A chat
 * message passes through the handlers in priority order. The global mute runs first at LOWEST.
 * Caps lowering, the spam cooldown and the word blacklist follow at LOW, then address censoring
 * and the leading-"7" command shortcut at the default priority, and each skips events already
 * cancelled. Typed commands get their own one-second cooldown and a prefix blacklist. State is
 * shared through fields on the plugin object, such as the mute flag, the cooldown maps keyed by
 * player name and the blacklists.
 */
package com.selrizo.chat;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

	/**
	 * Owning plugin, read on every event for its config and for its shared mute flag, thresholds,
	 * cooldown maps and blacklists.
	 */
	chat plugin;

	public PlayerListener(chat plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void checkGlobalMute(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;

		// Players with chat.globalmute may still talk while the mute is on; everyone else gets the
		// configured error and their message is cancelled.
		if (plugin.globalmute) {
			if (!event.getPlayer().hasPermission("chat.globalmute")) {
				event.getPlayer()
						.sendMessage("§7[§cChat§7] " + ChatColor.RESET
								+ ChatColor.translateAlternateColorCodes('&',
										plugin.getConfig().getString(
												"globalmuteError")));
				event.setCancelled(true);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkCaps(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;

		if (!event.getPlayer().hasPermission("chat.caps")) {
			// Messages shorter than minLength are left alone. A longer one is lowered entirely
			// only when its uppercase share exceeds maxCapsPercentage; for example, "HELLO there"
			// has 5 uppercase letters in 11 characters, about 45 percent.
			if (event.getMessage().length() >= plugin.minLength) {
				if (Utils.getUppercasePercentage(event.getMessage()) > plugin.maxCapsPercentage) {
					event.setMessage(event.getMessage().toLowerCase());
				}
			}

		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkChatSpam(AsyncPlayerChatEvent event) {

		if (event.isCancelled()) return;
		Player player = event.getPlayer();
		if (player.hasPermission("chat.spam")) {
			return;
		}

		Long time = System.currentTimeMillis();
		// The previous timestamp comes from the plugin-wide map; a player with no entry counts as
		// 0, so their first message passes this check.
		Long lastUse = this.plugin.chatCooldowns.get(player.getName());

		if (lastUse == null) {
			lastUse = 0L;
		}
		// Example: a last message at 5000 ms and this one at 5800 ms gives 6000 > 5800, so it is
		// cancelled. The timestamp is stored even for a cancelled message, so steady spamming
		// keeps pushing the window forward.
		if (lastUse + 1000L > time) {
			player.sendMessage("§7[§cChat§7] "
					+ ChatColor.RESET
					+ ChatColor.translateAlternateColorCodes('&',
							this.plugin.getConfig().getString("spammsg")));
			event.setCancelled(true);
		}

		this.plugin.chatCooldowns.remove(player.getName());
		this.plugin.chatCooldowns.put(player.getName(), time);

	}

	@EventHandler
	public void checkAd(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;
		if (event.getPlayer().hasPermission("chat.blacklist"))
			return;
		event.setMessage(event
				.getMessage()
				.replaceAll(
						"(?s)([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\b",
						ChatColor.translateAlternateColorCodes('&',
								this.plugin.getConfig().getString(
										"censoredtag"))));

		// Matches "." and spelled-out separators such as "dot" or "(dot)" with optional spaces, and
		// - ; : , only unspaced, so "yes, it" stays; all only before the listed endings.
		event.setMessage(event
				.getMessage()
				.replaceAll(
						"[a-zA-Z0-9\\-\\.]+(\\s?(?:\\.|dot|\\(dot\\))\\s?|-|;|:|,)(com|org|net|mil|cz|co|uk|sk|cc|ws|ca|biz|mobi|xxx|tv|eu|it|info)\\b",
						ChatColor.translateAlternateColorCodes('&',
								this.plugin.getConfig().getString(
										"censoredtag"))));
	}

	@EventHandler
	public void anti7(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;
		Player sender = event.getPlayer();
		String message = event.getMessage();
		// A message typed as "7home" instead of "/home" is treated as a command. The player sees
		// anti7msg with %chat set to the raw message and %cmd set to "/home", the command runs,
		// and the chat message is cancelled.
		if (message.startsWith("7")) {
			String sendmessage = ChatColor.translateAlternateColorCodes('&',
					this.plugin.getConfig().getString("anti7msg"));
			sendmessage = sendmessage.replace("%chat", message);
			sendmessage = sendmessage.replace("%cmd",
					"/" + message.substring(1).toLowerCase());
			sender.sendMessage("§7[§cChat§7] " + ChatColor.RESET
					+ sendmessage);

			// Firing the preprocess event first lets other listeners cancel the command before it
			// runs. Both belong on the main thread, not on this async chat thread.
			this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
				PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(
						sender, "/" + message.substring(1));
				this.plugin.getServer().getPluginManager().callEvent(e);
				if (!(e.isCancelled())) sender.performCommand(message.substring(1));
			});
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkBlacklistedWords(AsyncPlayerChatEvent event) {
		if (event.isCancelled()) return;

		Player player = event.getPlayer();
		if (player.hasPermission("chat.blacklist"))
			return;
		// Matching is by whole tokens split on single spaces, so "bad!" does not match the entry
		// "bad"; each matching entry sends its own notice.
		List<String> msg = Arrays.asList(event.getMessage().toLowerCase()
				.split(" "));

		for (String cens : plugin.blacklistedWords) {
			if (msg.contains(cens.toLowerCase())) {
				player
						.sendMessage("§7[§cChat§7] "
								+ ChatColor.RESET
								+ ChatColor.translateAlternateColorCodes('&',
										this.plugin.getConfig().getString(
												"blackwordmsg")));
				event.setCancelled(true);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkCommandSpam(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		if (player.hasPermission("chat.spam"))
			return;
		Long time = System.currentTimeMillis();
		Long lastUse = this.plugin.commandCooldowns.get(player.getName());

		if (lastUse == null) {
			lastUse = 0L;
		}

		// Same one-second rule as chat spam, but with a separate map, so chatting does not delay
		// commands and the reverse.
		if (lastUse + 1000L > time) {
			player
					.sendMessage("§7[§cChat§7] "
							+ ChatColor.RESET
							+ ChatColor.translateAlternateColorCodes('&',
									this.plugin.getConfig().getString(
											"cmdspammsg")));
			event.setCancelled(true);
		}

		this.plugin.commandCooldowns.remove(player.getName());
		this.plugin.commandCooldowns.put(player.getName(), time);
	}

	@EventHandler(priority = EventPriority.LOW)
	public void checkBlacklistedCommands(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		// This is a prefix test, so an entry "pl" also blocks "/plugins"; the chat.blacklist
		// permission exempts the player.
		for (String command : this.plugin.blacklistedCommands)
			if ((event.getMessage().toLowerCase().startsWith("/" + command))
					&& (!player.hasPermission("chat.blacklist"))) {
				event.setCancelled(true);
				player
						.sendMessage("§7[§cChat§7] "
								+ ChatColor.RESET
								+ ChatColor.translateAlternateColorCodes('&',
										this.plugin.getConfig().getString(
												"blackcmdmsg")));
			}
	}

	@EventHandler
	public void onJoinCommand(PlayerJoinEvent e) {
		// JoinCommands run as the joining player without placeholders, while console entries have
		// %player replaced by the player's name.
		for (String s : this.plugin.getConfig().getStringList("JoinCommands")) {
			e.getPlayer().performCommand(s);
		}
		for (String s : plugin.getConfig().getStringList("ConsoleJoinCommands")) {
			plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), s.replace("%player", e.getPlayer().getName()));		
		}
	}

	@EventHandler
	public void onLeaveCommand(PlayerQuitEvent e) {
		for (String s : this.plugin.getConfig().getStringList("LeaveCommands")) {
			e.getPlayer().performCommand(s);
		}
		for (String s : plugin.getConfig().getStringList("ConsoleLeaveCommands")) {
			plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), s.replace("%player", e.getPlayer().getName()));		
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoinDisableMessage(PlayerJoinEvent event) {
		// Runs at HIGHEST, after the HIGH handler has set the custom text, so a disabled message
		// wins by clearing it.
		if (this.plugin.getConfig().getBoolean("DisableJoinMessage"))
			event.setJoinMessage(null);
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerQuitDisableMessage(PlayerQuitEvent event) {
		if (this.plugin.getConfig().getBoolean("DisableLeaveMessage"))
			event.setQuitMessage(null);
	}

	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoinMessage(PlayerJoinEvent event) {
		event.setJoinMessage(ChatColor.RESET
				+ ChatColor.translateAlternateColorCodes('&',
						this.plugin.getConfig().getString("CustomJoinMessage").replace("%player", event.getPlayer().getName())));
	}

	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerQuitMessage(PlayerQuitEvent event) {
		event.setQuitMessage(ChatColor.RESET
				+ ChatColor.translateAlternateColorCodes('&',
						this.plugin.getConfig().getString("CustomLeaveMessage").replace("%player", event.getPlayer().getName())));
	}

}
