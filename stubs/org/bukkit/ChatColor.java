// Stand-in for the Bukkit API's ChatColor: the colour codes GuardWars uses, written "§" + code.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), YELLOW('e'), DARK_AQUA('3'), AQUA('b'), GRAY('7'), RED('c'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String stripColor(String text) {
		return text.replaceAll("\u00a7.", "");
	}
}
