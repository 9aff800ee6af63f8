// Stand-in for net.milkbowl.vault.economy.Economy (Vault API), only the calls Vegas makes.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Vault's interface also declares has, format, account and bank methods.
 */
public interface Economy {
    double getBalance(OfflinePlayer player);
    double getBalance(String playerName);
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
    EconomyResponse depositPlayer(String playerName, double amount);
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
    EconomyResponse withdrawPlayer(String playerName, double amount);
}
