// Stand-in for org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.entity;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftEntityEquipment;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventoryCrafting;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * An online player (also the HumanEntity part). What the player would see is printed as "[name] ...".
 * When nothing is open, getOpenInventory() is the view of the player's 2x2 crafting grid.
 */
public class CraftPlayer extends CraftLivingEntity implements Player {
    private net.minecraft.server.level.EntityPlayer handle;

    /** The server-side player the version adapter sends its packets through. */
    public net.minecraft.server.level.EntityPlayer getHandle() {
        if (handle == null) handle = new net.minecraft.server.level.EntityPlayer(this);
        return handle;
    }

    private final String name;
    private String displayName;
    private boolean op, online = true;
    private final Set<String> permissions = new HashSet<>();
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final InventoryView craftingView;
    private InventoryView openView, closing;
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Block lastTarget;

    public CraftPlayer(CraftServer server, String name, Location location, boolean op, Set<String> permissions) {
        super(server, EntityType.PLAYER, location, CraftServer.offlineUuid(name));
        this.name = name; this.displayName = name; this.op = op;
        for (String p : permissions) this.permissions.add(p.toLowerCase(Locale.ROOT));
        equipment = new CraftEntityEquipment(this, inventory);
        craftingView = new CraftInventoryView(this, new CraftInventoryCrafting(InventoryType.CRAFTING, this), "Crafting");
        openView = craftingView;
    }

    private void show(String text) { server.out("[" + name + "] " + text); }

    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { displayName = name == null ? this.name : name; }
    @Override public String getCustomName() { return null; }
    @Override public void setCustomName(String name) { }

    @Override public void sendMessage(String message) {
        if (message == null) return;
        for (String line : message.split("\n", -1)) show(line);
    }
    @Override public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override public void sendMessage(BaseComponent component) { sendMessage(ChatMessageType.CHAT, component); }
            @Override public void sendMessage(BaseComponent... components) { sendMessage(ChatMessageType.CHAT, components); }
            @Override public void sendMessage(ChatMessageType position, BaseComponent component) { sendMessage(position, new BaseComponent[] { component }); }
            @Override public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String text = BaseComponent.toLegacyText(components);
                if (position == ChatMessageType.ACTION_BAR) show("actionbar " + text); else CraftPlayer.this.sendMessage(text);
            }
        };
    }
    @Override public void sendTitle(String title, String subtitle) { sendTitle(title, subtitle, 10, 70, 20); }
    /**
     * Fade timings are ignored and only the text is printed, whereas CraftBukkit sends them to the
     * client.
     */
    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title " + (title == null ? "" : title) + (subtitle == null || subtitle.isEmpty() ? "" : " | " + subtitle));
    }
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { if (sound != null) show("sound " + sound.name()); }
    @Override public void playSound(Location location, String sound, float volume, float pitch) { if (sound != null) show("sound " + sound); }
    @Override public void playSound(Entity entity, Sound sound, float volume, float pitch) { if (sound != null) show("sound " + sound.name()); }
    /**
     * Empty: CraftBukkit stops the client's sounds here, and updateInventory below resends the
     * inventory to the client.
     */
    @Override public void stopAllSounds() { }
    @Override public void updateInventory() { }
    @Override public void kickPlayer(String message) { server.quit(this, message); }

    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { op = value; }
    /** Ops have every permission; others only the nodes given at join. */
    @Override public boolean hasPermission(String perm) {
        if (permissions.contains(perm.toLowerCase(Locale.ROOT))) return true;
        if (permissions.contains("-" + perm.toLowerCase(Locale.ROOT))) return false;
        for (org.bukkit.plugin.Plugin plugin : org.bukkit.Bukkit.getPluginManager().getPlugins()) {
            Boolean byDefault = plugin.getDescription().getPermissionDefault(perm, op);
            if (byDefault != null) return byDefault;
        }
        return op;
    }
    @Override public boolean isPermissionSet(String perm) { return permissions.contains(perm.toLowerCase(Locale.ROOT)); }
    @Override public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    @Override public Player getPlayer() { return online ? this : null; }
    /**
     * Always true, where CraftBukkit answers from whether saved player data exists.
     */
    @Override public boolean hasPlayedBefore() { return true; }

    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public GameMode getGameMode() { return gameMode; }
    /**
     * Sets the mode directly; CraftBukkit fires PlayerGameModeChangeEvent, which can cancel the
     * change.
     */
    @Override public void setGameMode(GameMode mode) { gameMode = mode; }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR, 0) : cursor; }
    @Override public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }
    @Override public InventoryView getOpenInventory() { return openView; }

    /**
     * No InventoryOpenEvent fires here, so no listener can cancel the opening as under
     * CraftBukkit.
     */
    @Override public InventoryView openInventory(Inventory inv) {
        if (!online) return null;
        if (openView != craftingView && openView != closing) closeInventory();
        String title = inv instanceof CraftInventory ci ? ci.getTitle() : inv.getType().getDefaultTitle();
        InventoryView view = new CraftInventoryView(this, inv, title);
        openView = view;
        inv.getViewers().add(this);
        show("opens \"" + title + "\" (" + inv.getSize() + " slots)");
        return view;
    }
    /** Fires InventoryCloseEvent (also for the crafting view, as CraftBukkit does), then returns the cursor item. */
    @Override public void closeInventory() {
        InventoryView v = openView;
        if (v == closing) return;
        if (v != craftingView) show("closes \"" + v.getTitle() + "\"");
        closing = v;
        try {
            server.getPluginManager().callEvent(new InventoryCloseEvent(v));
        } finally {
            closing = null;
        }
        v.getTopInventory().getViewers().remove(this);
        if (cursor != null) {
            for (ItemStack left : inventory.addItem(cursor).values()) getWorld().dropItemNaturally(getLocation(), left);
            cursor = null;
        }
        if (openView == v) openView = craftingView;
    }

    /** The block the player last clicked (if still in range and solid), else the one in the look direction. */
    @Override public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        // Preferring the last clicked block is particular to this stub; CraftBukkit traces only
        // along the look direction.
        if (lastTarget != null && lastTarget.getWorld() == getWorld()) {
            boolean see = transparent == null ? lastTarget.getType() == Material.AIR : transparent.contains(lastTarget.getType());
            Location c = lastTarget.getLocation().add(0.5, 0.5, 0.5);
            if (!see && c.distance(getEyeLocation()) <= maxDistance + 1) return lastTarget;
        }
        return super.getTargetBlock(transparent, maxDistance);
    }
    public void setLastTarget(Block block) { lastTarget = block; }

    /** Fires BlockBreakEvent; if not cancelled the block becomes AIR (and drops itself in survival if drops stay on). */
    @Override public boolean breakBlock(Block block) {
        if (block.getType() == Material.AIR) return false;
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        Material type = block.getType();
        block.setType(Material.AIR);
        if (event.isDropItems() && gameMode != GameMode.CREATIVE)
            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        return true;
    }

    @Override public boolean equals(Object o) { return o instanceof org.bukkit.OfflinePlayer p && getUniqueId().equals(p.getUniqueId()); }
    @Override public int hashCode() { return getUniqueId().hashCode(); }
    @Override public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
