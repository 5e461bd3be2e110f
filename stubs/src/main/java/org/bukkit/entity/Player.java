// Stand-in for the Bukkit API (no registry here serves it): a player of the stand-in server.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final Server server;
	private final String name;
	private boolean op;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/**
	 * Players start with no permission; an op has every one.
	 */
	public boolean hasPermission(String permission) {
		return op;
	}

	/**
	 * Runs the command line (without "/") as this player, with no preprocess event.
	 */
	public boolean performCommand(String command) {
		return server.dispatchCommand(this, command);
	}

	@Override
	public void sendMessage(String message) {
		server.print(name, message);
	}
}
