// Stand-in for the Bukkit API's PluginDescriptionFile: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
	private final YamlConfiguration yaml;

	public PluginDescriptionFile(InputStream in) {
		yaml = YamlConfiguration.loadConfiguration(in);
	}

	public String getName() {
		return yaml.getString("name");
	}

	public String getVersion() {
		return yaml.getString("version");
	}

	public String getMain() {
		return yaml.getString("main");
	}

	/** The usage text of the command, or null when plugin.yml names no such command. */
	public String getUsage(String command) {
		return yaml.getString("commands." + command + ".usage");
	}
}
