// Stand-in for a Bukkit server and the API's Server: loads the plug-in that plugin.yml names, with
// its data folder plugins/<name>, and plays the host from console lines:
//   <player> /<command> [args...]   runs the command as that player
//   <attacker> hits <defender>      fires the damage event; the spawn protection cancels it at LOW
//   stop, or end of input           disables the plug-in
// Player messages, broadcasts and log records print to standard output. Given a starting balance,
// it registers a Vault plug-in and an in-memory economy.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, Player> players = new HashMap<>();
	private final JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		new Server(new File("."), args.length > 0 ? args[0] : null)
				.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public Server(File folder, String startingBalance) throws ReflectiveOperationException {
		Bukkit.server = this;
		Logger log = Logger.getLogger("");
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		if (startingBalance != null) {
			pluginManager.addPlugin("Vault", new JavaPlugin());
			servicesManager.register(Economy.class, new MemoryEconomy(Double.parseDouble(startingBalance)));
		}
		pluginManager.registerEvents(new Listener() {
			@EventHandler(priority = EventPriority.LOW)
			public void protectSpawn(EntityDamageByEntityEvent event) {
				event.setCancelled(true);
			}
		}, null);
		PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		pluginManager.addPlugin(description.getName(), plugin);
		plugin.setEnabled(true);
	}

	public void run(BufferedReader console) throws Exception {
		for (String line; (line = console.readLine()) != null && !(line = line.trim()).equals("stop");) {
			String[] words = line.split("\\s+");
			if (words.length == 3 && words[1].equals("hits")) {
				EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player(words[0]), player(words[2]));
				pluginManager.callEvent(event);
				System.out.println(line + ": " + (event.isCancelled() ? "cancelled" : "dealt"));
			} else if (words.length > 1 && words[1].startsWith("/")) {
				command(player(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
			} else {
				System.out.println("Unknown line: " + line);
			}
		}
		pluginManager.disablePlugin(plugin);
	}

	private void command(Player sender, String label, String[] args) {
		PluginDescriptionFile description = plugin.getDescription();
		String usage = description.getUsage(label);
		if (usage == null) {
			sender.sendMessage("Unknown command: " + label);
		} else if (!plugin.isEnabled()) {
			// Here a disabled plug-in's command only gets a message, whereas Bukkit's plug-in
			// command throws a CommandException for it.
			sender.sendMessage("Plug-in " + description.getName() + " is disabled: /" + label + " refused.");
		} else if (!plugin.onCommand(sender, new Command(label), label, args)) {
			sender.sendMessage(usage.replace("<command>", label));
		}
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, Player::new);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/**
	 * Returns nothing and only prints, unlike Bukkit, whose broadcastMessage returns how many
	 * players received the message.
	 */
	public void broadcastMessage(String message) {
		System.out.println("[broadcast] " + ChatColor.stripColor(message));
	}
}
