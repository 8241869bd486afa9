/*
 * Drives the GuardWars plug-in end to end. Each test may first write a config.properties, then
 * calls run, which starts a new Server on the test's temporary folder, feeds it console lines and
 * returns everything printed meanwhile. Assertions check player messages, broadcasts, log lines
 * and the files left in the plug-in's data folder. Every run in one test shares that folder, so a
 * later run sees what an earlier one saved, and that is how saving across restarts is tested. A
 * few tests then call the plug-in directly through the static GuardWars.plugin, or fire events
 * through the last server kept in the server field.
 */
package com.alvolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in server on a new folder, which loads GuardWars from plugin.yml. */
class GuardWarsTest {
	/**
	 * Text for config.properties with both costs and both point values at 0; tests write variants
	 * of it made with replace, such as ChaosCost=ten or a dropped OrderCost line.
	 */
	static final String SETTINGS = "ChaosRankMsg=c\nOrderRankMsg=o\nPermissionMessage=p\nChaosCost=0\nOrderCost=0\nPointsForOrder=0\nPointsForChaos=0\n";
	/**
	 * Part of the /guard usage text as it follows a player's name tag, as in "[carol" + USAGE; the
	 * server sends that text only when onCommand returns false, so finding it shows the command
	 * was refused.
	 */
	static final String USAGE = "] /guard [help";

	/**
	 * JUnit makes a new folder for each test, and every run within that test uses it, so data
	 * written by one run is read back by the next.
	 */
	@TempDir
	File dir;
	/**
	 * The server of the latest run, kept so events can be fired after its console input has ended.
	 */
	Server server;

	/** Runs the console lines, then stops; returns what the server printed. */
	String run(String balance, String... lines) throws Exception {
		// System.out is swapped because the server prints player messages, broadcasts and log
		// records there; the finally block restores it even when the server constructor throws.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			server = new Server(dir, balance);
			// End of input disables the plug-in just as stop would, so every run ends with the
			// plug-in disabled.
			server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	/**
	 * A path inside the plug-in's data folder; file("") gives the folder itself.
	 */
	File file(String name) {
		return new File(dir, "plugins/GuardWars/" + name);
	}

	/**
	 * Called before run, so that the file is already in place when the server starts the plug-in.
	 */
	void settings(String text) throws Exception {
		file("").mkdirs();
		Files.writeString(file("config.properties").toPath(), text);
	}

	/**
	 * Counts literal occurrences. The limit -1 keeps trailing empty pieces, so "abab" split on
	 * "ab" gives three pieces and a count of 2, where the default limit would give no pieces and a
	 * count of -1.
	 */
	static int count(String out, String text) {
		return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	void startsWithVault() throws Exception {
		// A starting balance makes the server register Vault and an economy, and the plug-in then
		// reports linking to that economy.
		String out = run("500");
		assertTrue(out.contains("============ GuardWars ============"));
		assertTrue(out.contains("[GuardWars] linked with MemoryEconomy, via Vault"));
		assertTrue(out.contains("table_name has been created"));
		assertTrue(file("Data.yml").isFile() && file("config.properties").isFile() && file("dbguards.db").isFile());
	}

	@Test
	void startsWithoutVault() throws Exception {
		String out = run(null);
		assertTrue(out.contains("[GuardWars] no Vault dependency found!"));
		assertFalse(out.contains("linked with"));
	}

	@Test
	void brokenSettingsDisableThePlugin() throws Exception {
		// A cost that is not a number makes start-up fail; the server then refuses /guard because
		// the plug-in is no longer enabled.
		settings(SETTINGS.replace("ChaosCost=0", "ChaosCost=ten"));
		String out = run("500", "alice /guard");
		assertTrue(out.contains("[GuardWars] Failed to load! 1.0"));
		assertTrue(out.contains("[alice] Plug-in GuardWars is disabled: /guard refused."));

		// This runs on the same folder as the first run; a missing cost key also fails the start,
		// unlike the missing message key in the next test.
		settings(SETTINGS.replace("OrderCost=0\n", ""));
		out = run("500", "alice /guard");
		assertTrue(out.contains("Missing value for OrderCost in config file"));
		assertTrue(out.contains("Failed to load!") && out.contains("/guard refused."));
	}

	@Test
	void missingMessageKeyIsOnlyLogged() throws Exception {
		settings(SETTINGS.replace("PermissionMessage=p\n", ""));
		String out = run("500", "alice /guard join order");
		assertTrue(out.contains("Missing value for PermissionMessage in config file"));
		assertFalse(out.contains("Failed to load!"));
		assertTrue(out.contains("[alice] You have joined order !"));
	}

	@Test
	void stopDisables() throws Exception {
		// stop ends the console loop, so alice's line is never read and the disable message is the
		// last output.
		String out = run("500", "stop", "alice /guard");
		assertTrue(out.trim().endsWith("[GuardWars] disabled!"));
		assertFalse(out.contains("[alice]"));
		assertTrue(file("config.yml").isFile());
	}

	@Test
	void helpScreens() throws Exception {
		// With the help word and without it, the menu is shown; the absence of the usage text
		// proves onCommand returned true both times.
		String out = run(null, "alice /guard", "bob /guard help");
		assertTrue(out.contains("[alice] .oOo.----------.[ Guard Wars ].----------.oOo."));
		assertTrue(out.contains("[alice] /guard player <name>  : show players guard"));
		assertTrue(out.contains("[bob] /guard help : this help menu"));
		assertFalse(out.contains(USAGE));
	}

	@Test
	void joinWritesBothPlacesAndSaves() throws Exception {
		// The first server saves the join. The second, started on the same folder, must read it
		// back, and the guard name shows in lower case although it was typed as ORDER.
		run(null, "alice /guard join ORDER");
		String out = run(null, "bob /guard player alice", "bob /guard members order");
		assertTrue(out.contains("[bob] alice is a member of order"));
		assertTrue(out.contains("[bob] .oOo.----------.[order Guard].----------.oOo.\n[bob] alice\n"));
	}

	@Test
	void joinRefusals() throws Exception {
		// Only the first join succeeds: a second join is refused even for the other guard, and a
		// missing or unknown guard name both give the join usage.
		String out = run(null, "alice /guard join", "alice /guard join order", "alice /guard join chaos",
				"bob /guard join nobody");
		assertTrue(out.contains("[alice] Incorrect usage. /guard join <guards>"));
		assertTrue(out.contains("[alice] You are already a part of a guard!"));
		assertEquals(1, count(out, "You have joined"));
		assertTrue(out.contains("[bob] Incorrect usage. /guard join <guards>"));
		assertFalse(out.contains("[bob] You have joined"));
	}

	@Test
	void joinCostOfTheGuardIsTakenOnlyAboveTheBalance() throws Exception {
		// Order costs 30 and chaos 100, and every account starts at the balance given to run.
		settings(SETTINGS.replace("ChaosCost=0", "ChaosCost=100").replace("OrderCost=0", "OrderCost=30"));
		String out = run("101", "alice /guard join order", "bob /guard join chaos");
		assertTrue(out.contains("[alice] $30 has been taken form your balance!\n[alice] You have joined order !"));
		assertTrue(out.contains("[bob] $100 has been taken form your balance!\n[bob] You have joined chaos !"));

		// A balance equal to the chaos cost is refused with the /guard usage, although
		// MemoryEconomy itself would allow withdrawing the whole balance.
		out = run("100", "carol /guard join chaos");
		assertTrue(out.contains("[carol" + USAGE));
		assertFalse(out.contains("You have joined"));

		GuardWars.economy = null; // as a new server's class loader leaves it
		// There is no Vault now, and the cost of 30 is still in this folder's settings, so the
		// join is refused the same way.
		out = run(null, "dave /guard join order");
		assertTrue(out.contains("[dave" + USAGE));
		assertFalse(out.contains("You have joined"));
	}

	@Test
	void leave() throws Exception {
		// The second leave shows the membership is gone at once, and the following run shows it
		// was also removed from the saved data.
		String out = run(null, "alice /guard join chaos", "alice /guard leave", "alice /guard leave",
				"bob /guard members chaos");
		assertTrue(out.contains("[alice] You are no longer a guard"));
		assertTrue(out.contains("[alice] You are not a part of the guard"));
		assertFalse(out.contains("[bob] alice"));
		out = run(null, "bob /guard player alice");
		assertTrue(out.contains("[bob] That player is not part of a guard."));
	}

	@Test
	void playerAndMembersRefusals() throws Exception {
		// Nobody has joined chaos in this folder, so the plug-in reports that guard as not
		// existing.
		String out = run(null, "alice /guard player", "alice /guard player bob", "alice /guard members",
				"alice /guard members chaos");
		assertTrue(out.contains("[alice] Incorrect usage. /guard player <player>"));
		assertTrue(out.contains("[alice] That player is not part of a guard."));
		assertTrue(out.contains("[alice] Incorrect usage. /guard members <guard>"));
		assertTrue(out.contains("[alice] That guard does not exist."));
	}

	@Test
	void consoleListsMembers() throws Exception {
		// After run ends the plug-in is disabled, yet GuardWars.plugin still answers a direct
		// onCommand, which skips the server's enabled check.
		run(null, "alice /guard join order");
		StringBuilder out = new StringBuilder();
		// A sender that is not a Player; it collects the messages it receives.
		CommandSender console = new CommandSender() {
			public String getName() {
				return "CONSOLE";
			}

			public void sendMessage(String message) {
				out.append(message).append('\n');
			}
		};
		assertTrue(GuardWars.plugin.onCommand(console, new Command("guard"), "guard", new String[] {"members", "order"}));
		assertTrue(out.toString().endsWith("alice\n"));
	}

	@Test
	void guardLists() throws Exception {
		String out = run(null, "alice /guard join order", "bob /guard join chaos", "carol /guard order",
				"carol /guard chaos");
		assertTrue(out.contains("[carol] .oOo.----------.[ ORDER].----------.oOo.\n[carol] alice\n"));
		assertTrue(out.contains("[carol] .oOo.----------.[ CHAOS ].----------.oOo.\n[carol] bob\n"));
	}

	@Test
	void guardFightsOverrideTheProtection() throws Exception {
		// The server's own LOW handler cancels every hit. The plug-in's handler runs after it and
		// lets hits between members of opposite guards through, broadcasting GuardFight each time.
		String out = run(null, "alice /guard join order", "bob /guard join chaos", "carol /guard join chaos",
				"alice hits bob", "bob hits alice", "bob hits carol", "dave hits alice");
		assertTrue(out.contains("[broadcast] GuardFight: true! \nalice hits bob: dealt"));
		assertTrue(out.contains("[broadcast] GuardFight: true! \nbob hits alice: dealt"));
		// Exactly two fights: the same-guard hit and the hit from a non-member stay cancelled and
		// cause no broadcast.
		assertEquals(2, count(out, "GuardFight"));
		assertTrue(out.contains("bob hits carol: cancelled"));
		assertTrue(out.contains("dave hits alice: cancelled"));

		// With a damager that is not a Player, the cancellation set by the server stays.
		EntityDamageByEntityEvent arrow = new EntityDamageByEntityEvent(new Entity() {}, new Player("bob"));
		server.getPluginManager().callEvent(arrow);
		assertTrue(arrow.isCancelled());
	}

	@Test
	void publicCalls() throws Exception {
		run("100", "alice /guard join order", "bob /guard join chaos");
		GuardWars plugin = GuardWars.plugin;
		assertTrue(plugin.isGuard(new Player("bob"), new Player("alice")));
		assertFalse(plugin.isGuard(new Player("alice"), new Player("carol")));
		// Order for 100 from a balance of 100 is refused, like the joins above, while chaos for 60
		// goes through once and the same call again is refused.
		assertFalse(plugin.buyOrder("carol", 100));
		assertTrue(plugin.buyChaos(new Player("carol"), 60));
		assertFalse(plugin.buyChaos(new Player("carol"), 60));
		assertTrue(plugin.configContains("PLAYERS") && plugin.configContains("clans"));
		assertFalse(plugin.configContains("alice"));
	}

	@Test
	void dataAndTableSurviveARestart() throws Exception {
		// The second run lists alice from saved data, and the table creation is reported once in
		// both runs together; no WARNING means SQLite logged no failed statement.
		String first = run(null, "alice /guard join chaos");
		String second = run(null, "bob /guard chaos");
		assertTrue(second.contains("[bob] alice\n"));
		assertEquals(1, count(first + second, "table_name has been created"));
		assertFalse(second.contains("WARNING"));
	}
}
