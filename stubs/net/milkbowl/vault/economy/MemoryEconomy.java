// Not part of Vault: the in-memory economy the stand-in server registers, as an economy plug-in
// would. Every account starts at the same balance.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class MemoryEconomy implements Economy {
	private final double startingBalance;
	private final Map<String, Double> balances = new HashMap<>();

	public MemoryEconomy(double startingBalance) {
		this.startingBalance = startingBalance;
	}

	@Override
	public String getName() {
		return "MemoryEconomy";
	}

	@Override
	public double getBalance(String player) {
		return balances.getOrDefault(player, startingBalance);
	}

	/** Takes the money only when the balance covers it. */
	@Override
	public EconomyResponse withdrawPlayer(String player, double amount) {
		double balance = getBalance(player);
		if (balance < amount) {
			return new EconomyResponse(false);
		}
		balances.put(player, balance - amount);
		return new EconomyResponse(true);
	}
}
