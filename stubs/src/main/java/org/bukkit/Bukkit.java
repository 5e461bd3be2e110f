// Stand-in for the Bukkit API (no registry here serves it): the static access to the server.
package org.bukkit;

public final class Bukkit {

	private static Server server;

	private Bukkit() {
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
