// Stand-in for org.bukkit.inventory.ItemStack (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemFactory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

/** A stack: type, amount, legacy damage and item meta; value equals/hashCode. */
public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type = Material.AIR;
    private int amount;
    /**
     * Damage is kept in this field on its own. In Spigot, getDurability and setDurability read and
     * write the Damageable damage of the item meta instead, so here the damage and the meta never
     * affect each other.
     */
    private short durability;
    private ItemMeta meta;

    protected ItemStack() { }
    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }
    @Deprecated public ItemStack(Material type, int amount, short damage) {
        this.type = Objects.requireNonNull(type, "Material cannot be null"); this.amount = amount; this.durability = damage;
    }
    public ItemStack(ItemStack stack) {
        type = stack.getType(); amount = stack.getAmount(); durability = stack.getDurability();
        if (stack.hasItemMeta()) setItemMeta(stack.getItemMeta());
    }

    public Material getType() { return type; }
    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "Material cannot be null");
        if (meta != null) meta = CraftItemFactory.asMetaFor(meta, type);
    }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    @Deprecated public short getDurability() { return durability; }
    @Deprecated public void setDurability(short durability) { this.durability = durability; }
    @Deprecated public MaterialData getData() { return new MaterialData(type, (byte) durability); }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta (changes need setItemMeta); null for AIR. */
    public ItemMeta getItemMeta() { return meta == null ? CraftItemFactory.getItemMeta(type) : meta.clone(); }
    public boolean hasItemMeta() { return meta != null && !CraftItemFactory.isEmpty(meta); }
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) { meta = null; return true; }
        if (!CraftItemFactory.isApplicable(itemMeta, type)) return false;
        meta = CraftItemFactory.asMetaFor(itemMeta, type);
        if (CraftItemFactory.isEmpty(meta)) meta = null;
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }
    public boolean containsEnchantment(Enchantment ench) { return meta != null && meta.hasEnchant(ench); }
    public int getEnchantmentLevel(Enchantment ench) { return meta == null ? 0 : meta.getEnchantLevel(ench); }
    public void addEnchantment(Enchantment ench, int level) {
        if (level < ench.getStartLevel() || level > ench.getMaxLevel()) throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level + ", bounds are " + ench.getStartLevel() + " to " + ench.getMaxLevel() + ")");
        addUnsafeEnchantment(ench, level);
    }
    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta m = getItemMeta();
        if (m == null) return;
        m.addEnchant(ench, level, true);
        setItemMeta(m);
    }
    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantmentLevel(ench);
        if (level > 0) { ItemMeta m = getItemMeta(); m.removeEnchant(ench); setItemMeta(m); }
        return level;
    }

    /** Equal except for the amount. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.getType() && durability == stack.getDurability() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }
    @Override public boolean equals(Object obj) {
        return this == obj || obj instanceof ItemStack s && amount == s.getAmount() && isSimilar(s);
    }
    @Override public int hashCode() {
        int hash = 1;
        hash = hash * 31 + type.hashCode();
        hash = hash * 31 + amount;
        hash = hash * 31 + (durability & 0xffff);
        hash = hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
        return hash;
    }
    @Override public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            if (meta != null) s.meta = meta.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
    @Override public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    @Override public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        // The stub always writes this fixed "v" value, while Spigot writes the running server's
        // data version. deserialize here also ignores "v", which Spigot reads to convert older
        // data.
        result.put("v", 3953);
        result.put("type", type.name());
        if (amount != 1) result.put("amount", amount);
        if (durability != 0) result.put("damage", durability);
        if (hasItemMeta()) result.put("meta", meta);
        return result;
    }
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.getMaterial((String) args.get("type"));
        if (type == null) throw new IllegalArgumentException("Unknown item type " + args.get("type"));
        int amount = args.get("amount") instanceof Number n ? n.intValue() : 1;
        short damage = args.get("damage") instanceof Number n ? n.shortValue() : 0;
        ItemStack result = new ItemStack(type, amount, damage);
        if (args.get("meta") instanceof ItemMeta m) result.setItemMeta(m);
        return result;
    }
}
