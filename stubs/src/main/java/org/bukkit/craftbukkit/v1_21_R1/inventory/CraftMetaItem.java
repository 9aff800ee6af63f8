// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftMetaItem (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R1.persistence.CraftPersistentDataContainer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** The meta every item has: name, lore, model data, enchantments, flags, glint, unbreakable, persistent data. */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Boolean glintOverride;
    private boolean unbreakable, hideTooltip;
    private CraftPersistentDataContainer pdc = new CraftPersistentDataContainer();

    CraftMetaItem(CraftMetaItem from) {
        if (from == null) return;
        displayName = from.displayName;
        lore = from.lore == null ? null : new ArrayList<>(from.lore);
        customModelData = from.customModelData;
        enchantments = new LinkedHashMap<>(from.enchantments);
        flags = EnumSet.noneOf(ItemFlag.class);
        flags.addAll(from.flags);
        glintOverride = from.glintOverride;
        unbreakable = from.unbreakable;
        hideTooltip = from.hideTooltip;
        pdc = from.pdc.copy();
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    /** "" when there is none. */
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) {
        if (lore == null || lore.isEmpty()) { this.lore = null; return; }
        this.lore = new ArrayList<>();
        for (String line : lore) this.lore.add(line == null ? "" : line);
    }
    @Override public boolean hasCustomModelData() { return customModelData != null; }
    @Override public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        return customModelData;
    }
    @Override public void setCustomModelData(Integer data) { customModelData = data; }
    @Override public boolean hasEnchants() { return !enchantments.isEmpty(); }
    @Override public boolean hasEnchant(Enchantment ench) { return enchantments.containsKey(ench); }
    @Override public int getEnchantLevel(Enchantment ench) { return enchantments.getOrDefault(ench, 0); }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchantments); }
    @Override public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        Objects.requireNonNull(ench, "Enchantment cannot be null");
        if (!ignoreRestrictions && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }
    @Override public boolean removeEnchant(Enchantment ench) { return enchantments.remove(ench) != null; }
    @Override public void addItemFlags(ItemFlag... itemFlags) { for (ItemFlag f : itemFlags) flags.add(f); }
    @Override public void removeItemFlags(ItemFlag... itemFlags) { for (ItemFlag f : itemFlags) flags.remove(f); }
    @Override public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags); }
    @Override public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }
    @Override public boolean hasEnchantmentGlintOverride() { return glintOverride != null; }
    @Override public Boolean getEnchantmentGlintOverride() {
        if (glintOverride == null) throw new IllegalStateException("We don't have enchantment_glint_override! Check hasEnchantmentGlintOverride first!");
        return glintOverride;
    }
    @Override public void setEnchantmentGlintOverride(Boolean override) { glintOverride = override; }
    @Override public boolean isHideTooltip() { return hideTooltip; }
    @Override public void setHideTooltip(boolean hideTooltip) { this.hideTooltip = hideTooltip; }
    @Override public boolean isUnbreakable() { return unbreakable; }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchantments.isEmpty() && flags.isEmpty()
                && glintOverride == null && !unbreakable && !hideTooltip && pdc.isEmpty();
    }
    @Override public CraftMetaItem clone() { return new CraftMetaItem(this); }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CraftMetaItem m) || m.getClass() != getClass()) return false;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && enchantments.equals(m.enchantments) && flags.equals(m.flags) && Objects.equals(glintOverride, m.glintOverride)
                && unbreakable == m.unbreakable && hideTooltip == m.hideTooltip && pdc.equals(m.pdc);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, customModelData, enchantments, flags, glintOverride, unbreakable, hideTooltip, pdc); }
    @Override public String toString() {
        Map<String, Object> m = serialize();
        m.remove("meta-type");
        return metaType() + "_META:" + m;
    }
    String metaType() { return "UNSPECIFIC"; }

    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        // Name and lore are written as the plain strings that were set. CraftBukkit writes them as
        // JSON text components.
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", new ArrayList<>(lore));
        if (customModelData != null) map.put("custom-model-data", customModelData);
        if (!enchantments.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> en : enchantments.entrySet()) e.put(en.getKey().getKey().toString(), en.getValue());
            map.put("enchants", e);
        }
        if (!flags.isEmpty()) { List<String> f = new ArrayList<>(); for (ItemFlag fl : flags) f.add(fl.name()); map.put("ItemFlags", f); }
        if (glintOverride != null) map.put("enchantment-glint-override", glintOverride);
        if (unbreakable) map.put("Unbreakable", true);
        if (hideTooltip) map.put("hide-tool-tip", true);
        if (!pdc.isEmpty()) map.put("PublicBukkitValues", pdc.serialize());
        return map;
    }
    public static ItemMeta deserialize(Map<String, Object> map) {
        String type = String.valueOf(map.get("meta-type"));
        CraftMetaItem meta = "SKULL".equals(type) ? new CraftMetaSkull(null) : "FIREWORK".equals(type) ? new CraftMetaFirework(null) : new CraftMetaItem(null);
        meta.read(map);
        return meta;
    }
    void read(Map<String, Object> map) {
        if (map.get("display-name") != null) displayName = map.get("display-name").toString();
        if (map.get("lore") instanceof List<?> l) { List<String> s = new ArrayList<>(); for (Object o : l) s.add(String.valueOf(o)); setLore(s); }
        if (map.get("custom-model-data") instanceof Number n) customModelData = n.intValue();
        if (map.get("enchants") instanceof Map<?, ?> e)
            for (Map.Entry<?, ?> en : e.entrySet()) {
                Enchantment ench = Enchantment.getByKey(NamespacedKey.fromString(en.getKey().toString().toLowerCase()));
                if (ench != null && en.getValue() instanceof Number n) enchantments.put(ench, n.intValue());
            }
        if (map.get("ItemFlags") instanceof List<?> f) for (Object o : f) flags.add(ItemFlag.valueOf(o.toString()));
        if (map.get("enchantment-glint-override") instanceof Boolean b) glintOverride = b;
        if (map.get("Unbreakable") instanceof Boolean b) unbreakable = b;
        if (map.get("hide-tool-tip") instanceof Boolean b) hideTooltip = b;
        if (map.get("PublicBukkitValues") instanceof Map<?, ?> p) pdc.read(p);
    }
}
