// Stand-in for org.bukkit.inventory.meta.SkullMeta (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    @Deprecated String getOwner();
    boolean hasOwner();
    @Deprecated boolean setOwner(String owner);
    OfflinePlayer getOwningPlayer();
    boolean setOwningPlayer(OfflinePlayer owner);
    PlayerProfile getOwnerProfile();
    void setOwnerProfile(PlayerProfile profile);
    @Override SkullMeta clone();
}
