// Stand-in for the Bukkit API (no registry here serves it): a command of the plugin's plugin.yml.
package org.bukkit.command;

public class Command {

	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
