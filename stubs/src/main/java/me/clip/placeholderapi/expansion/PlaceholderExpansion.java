// Stand-in for me.clip.placeholderapi.expansion.PlaceholderExpansion (PlaceholderAPI): an expansion answers %<identifier>_<params>%.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /**
     * This stub always returns true. PlaceholderAPI's version checks that getRequiredPlugin is
     * loaded.
     */
    public boolean canRegister() { return true; }

    public String onPlaceholderRequest(Player player, String params) { return null; }

    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }
}
