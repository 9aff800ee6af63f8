// Stand-in for the Vault plug-in (net.milkbowl.vault.Vault) with a small economy of its own registered as Vault's Economy service.
package net.milkbowl.vault;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Vault itself only connects other economy plug-ins. This stub is its own Economy instead: it
 * registers itself at Normal priority on enable and keeps balances by player name.
 */
public class Vault extends JavaPlugin implements Economy {
    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    @Override public void onEnable() {
        getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal);
    }

    @Override public double getBalance(OfflinePlayer player) { return getBalance(player.getName()); }
    @Override public double getBalance(String playerName) { return balances.getOrDefault(playerName, 0.0); }
    @Override public EconomyResponse depositPlayer(OfflinePlayer player, double amount) { return depositPlayer(player.getName(), amount); }
    @Override public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) { return withdrawPlayer(player.getName(), amount); }

    @Override public EconomyResponse depositPlayer(String playerName, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(playerName), false, "Cannot deposit negative funds");
        return new EconomyResponse(amount, balances.merge(playerName, amount, Double::sum), true, null);
    }

    @Override public EconomyResponse withdrawPlayer(String playerName, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(playerName), false, "Cannot withdraw negative funds");
        if (getBalance(playerName) < amount) return new EconomyResponse(0, getBalance(playerName), false, "Insufficient funds");
        return new EconomyResponse(amount, balances.merge(playerName, -amount, Double::sum), true, null);
    }
}
