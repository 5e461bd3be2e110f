// Stand-in for the Bukkit API (no registry here serves it): the colour the plugins print, and the
// colour-code helpers.
package org.bukkit;

public enum ChatColor {
	RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}

	/**
	 * Turns altColorChar followed by a colour or format code into § and that code.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9a-fk-orA-FK-OR])", "§");
	}

	/**
	 * Removes each § and the code after it.
	 */
	public static String stripColor(String input) {
		return input.replaceAll("§.", "");
	}
}
