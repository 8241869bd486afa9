// Stand-in for Vault's Economy: the economy service a plug-in finds through the services manager.
package net.milkbowl.vault.economy;

public interface Economy {
	String getName();

	double getBalance(String player);

	EconomyResponse withdrawPlayer(String player, double amount);
}
