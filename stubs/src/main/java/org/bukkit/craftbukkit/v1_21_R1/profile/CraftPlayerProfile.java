// Stand-in for org.bukkit.craftbukkit.v1_21_R1.profile.CraftPlayerProfile (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.profile;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/** A player's id, name and skin/cape URLs. */
public final class CraftPlayerProfile implements PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private final Textures textures = new Textures();

    public CraftPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Profile name must not be blank when the unique id is null");
        if (name != null && name.length() > 16) throw new IllegalArgumentException("The name of the profile is longer than 16 characters");
        this.uniqueId = uniqueId; this.name = name;
    }
    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public String getName() { return name; }
    @Override public PlayerTextures getTextures() { return textures; }
    /**
     * Only skin and cape carry over; CraftBukkit also copies the skin model.
     */
    @Override public void setTextures(PlayerTextures t) { textures.clear(); if (t != null) { textures.skin = t.getSkin(); textures.cape = t.getCape(); } }
    @Override public boolean isComplete() { return uniqueId != null && name != null && !name.isEmpty(); }
    @Override public CraftPlayerProfile clone() { CraftPlayerProfile p = new CraftPlayerProfile(uniqueId, name); p.setTextures(textures); return p; }
    @Override public boolean equals(Object o) {
        return o instanceof CraftPlayerProfile p && Objects.equals(uniqueId, p.uniqueId) && Objects.equals(name, p.name)
                && Objects.equals(String.valueOf(textures.skin), String.valueOf(p.textures.skin)) && Objects.equals(String.valueOf(textures.cape), String.valueOf(p.textures.cape));
    }
    @Override public int hashCode() { return Objects.hash(uniqueId, name, String.valueOf(textures.skin)); }
    @Override public String toString() { return "CraftPlayerProfile [uniqueId=" + uniqueId + ", name=" + name + ", skin=" + textures.skin + "]"; }
    /**
     * Skin and cape go out as plain URL strings under their own keys; CraftBukkit serializes the
     * profile's properties instead.
     */
    @Override public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        if (uniqueId != null) m.put("uniqueId", uniqueId.toString());
        if (name != null) m.put("name", name);
        if (textures.skin != null) m.put("skin", textures.skin.toString());
        if (textures.cape != null) m.put("cape", textures.cape.toString());
        return m;
    }
    public static CraftPlayerProfile deserialize(Map<String, Object> m) {
        CraftPlayerProfile p = new CraftPlayerProfile(m.get("uniqueId") == null ? null : UUID.fromString(m.get("uniqueId").toString()), (String) m.get("name"));
        try {
            if (m.get("skin") != null) p.textures.skin = new URL(m.get("skin").toString());
            if (m.get("cape") != null) p.textures.cape = new URL(m.get("cape").toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        return p;
    }

    private static final class Textures implements PlayerTextures {
        private URL skin, cape;
        @Override public boolean isEmpty() { return skin == null && cape == null; }
        @Override public void clear() { skin = null; cape = null; }
        @Override public URL getSkin() { return skin; }
        @Override public void setSkin(URL skinUrl) { skin = skinUrl; }
        @Override public URL getCape() { return cape; }
        @Override public void setCape(URL capeUrl) { cape = capeUrl; }
    }
}
