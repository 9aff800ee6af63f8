// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftMetaSkull (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import java.util.Map;
import java.util.Objects;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_21_R1.profile.CraftPlayerProfile;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/** Head meta. The owner lives in the private field "profile", which old-version code may set by reflection to an authlib GameProfile. */
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private Object profile;

    CraftMetaSkull(CraftMetaItem from) {
        super(from);
        if (from instanceof CraftMetaSkull s) profile = s.profile instanceof PlayerProfile p ? p.clone() : s.profile;
    }
    @Override public boolean hasOwner() { return profile != null; }
    @Override public String getOwner() {
        if (profile instanceof PlayerProfile p) return p.getName();
        if (profile == null) return null;
        try { return (String) profile.getClass().getMethod("getName").invoke(profile); } catch (ReflectiveOperationException e) { return null; }
    }
    @Override public boolean setOwner(String name) {
        if (name != null && name.length() > 16) return false;
        profile = name == null ? null : new CraftPlayerProfile(null, name);
        return true;
    }
    @Override public OfflinePlayer getOwningPlayer() {
        if (profile instanceof PlayerProfile p) {
            if (p.getUniqueId() != null) return Bukkit.getOfflinePlayer(p.getUniqueId());
            if (p.getName() != null) return Bukkit.getOfflinePlayer(p.getName());
        }
        return null;
    }
    @Override public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new CraftPlayerProfile(owner.getUniqueId(), owner.getName());
        return true;
    }
    @Override public PlayerProfile getOwnerProfile() { return profile instanceof PlayerProfile p ? p.clone() : null; }
    @Override public void setOwnerProfile(PlayerProfile p) { profile = p == null ? null : p.clone(); }

    @Override boolean isEmpty() { return super.isEmpty() && profile == null; }
    @Override public CraftMetaSkull clone() { return new CraftMetaSkull(this); }
    @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(profile, ((CraftMetaSkull) o).profile); }
    @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(profile); }
    @Override String metaType() { return "SKULL"; }
    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (profile instanceof PlayerProfile p) map.put("skull-owner", p);
        return map;
    }
    @Override void read(Map<String, Object> map) {
        super.read(map);
        if (map.get("skull-owner") instanceof PlayerProfile p) profile = p;
        else if (map.get("skull-owner") instanceof String s) profile = new CraftPlayerProfile(null, s);
    }
}
