// Stand-in for the Bukkit API (no registry here serves it): the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private FileConfiguration config;

	/**
	 * Called by the stand-in server before onEnable, where the real server's plugin loader does
	 * this.
	 */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	/**
	 * The plugin's own config.yml, in the jar: the defaults.
	 */
	private InputStream defaultConfig() {
		return getClass().getClassLoader().getResourceAsStream("config.yml");
	}

	public FileConfiguration getConfig() {
		if (config == null) reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration(configFile, defaultConfig());
	}

	public void saveConfig() {
		getConfig().save();
	}

	/**
	 * Writes the jar's config.yml to the data folder when no file is there.
	 */
	public void saveDefaultConfig() {
		if (configFile.exists()) return;
		configFile.getParentFile().mkdirs();
		try (InputStream stream = defaultConfig()) {
			Files.copy(stream, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
