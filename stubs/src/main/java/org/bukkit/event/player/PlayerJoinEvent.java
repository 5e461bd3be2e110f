// Stand-in for the Bukkit API (no registry here serves it): a player joins.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

	public PlayerJoinEvent(Player player, String joinMessage) {
		super(player, joinMessage);
	}

	public void setJoinMessage(String joinMessage) {
		setMessage(joinMessage);
	}
}
