// Stand-in for the Bukkit API (no registry here serves it): a command line a player typed with "/".
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player, message);
	}
}
