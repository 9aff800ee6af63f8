// Stand-in for the Spigot 1.21.1 server console (CraftBukkit's command reader), only what the Vegas checks need.
package org.bukkit.craftbukkit.v1_21_R1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The console grammar (one line, run on the main thread):
 * join P [op] [perm,...] | quit P | P: /cmd args | P: text | /cmd args | tab P|console /cmd args | hold P slot |
 * place P x y z | rclick P x y z | lclick P x y z | break P x y z | click P raw [left|right|shift|shiftright] |
 * close P | inv P | own P | wait N | load Vault|PlaceholderAPI|DiscordSRV | deposit P amount | papi P text | stop.  Lines starting with # are comments.
 */
final class ConsoleLines {
    private static final class Usage extends RuntimeException { Usage(String m) { super(m); } }

    private final CraftServer server;
    ConsoleLines(CraftServer server) { this.server = server; }

    void handle(String raw) {
        String line = raw.replaceAll("[\r\n]+$", "").stripLeading();
        if (line.isBlank() || line.startsWith("#")) return;
        try {
            dispatch(line);
        } catch (Usage u) {
            server.out("! " + u.getMessage());
        } catch (Throwable t) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Exception while running console line: " + line.strip(), t);
        }
    }

    private void dispatch(String line) {
        if (line.startsWith("/")) { command(server.getConsoleSender(), line.strip().substring(1)); return; }
        String[] a = line.strip().split("\\s+");
        if (a[0].endsWith(":") && a[0].length() > 1) {
            CraftPlayer p = player(a[0].substring(0, a[0].length() - 1));
            String rest = line.strip().substring(a[0].length()).strip();
            // Plain text is only printed as "<name> text", and no chat event is fired for it,
            // whereas a real server fires its player chat events before the message is shown.
            if (rest.startsWith("/")) command(p, rest.substring(1));
            else server.out("<" + p.getName() + "> " + rest);
            return;
        }
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "join" -> {
                need(a, 2, "join <player> [op] [perm,-perm,...]");
                boolean op = false;
                Set<String> perms = new HashSet<>();
                for (int i = 2; i < a.length; i++) {
                    if (a[i].equalsIgnoreCase("op")) op = true;
                    else for (String p : a[i].split(",")) if (!p.isBlank()) perms.add(p.strip());
                }
                if (!a[1].matches("[A-Za-z0-9_]{1,16}")) throw new Usage("invalid player name " + a[1]);
                if (server.getPlayerExact(a[1]) != null) throw new Usage(a[1] + " is already online");
                server.join(a[1], op, perms);
            }
            case "quit" -> { need(a, 2, "quit <player>"); server.quit(player(a[1]), null); }
            case "tab" -> tab(line);
            case "hold" -> {
                need(a, 3, "hold <player> <hotbar slot 0-8>");
                int slot = integer(a[2]);
                if (slot < 0 || slot > 8) throw new Usage("hotbar slot must be 0-8");
                // This sets the held slot directly, so no PlayerItemHeldEvent is fired, unlike a
                // real client switching hotbar slots.
                player(a[1]).getInventory().setHeldItemSlot(slot);
            }
            case "place" -> place(player(a[1]), block(a, "place"));
            case "rclick" -> interact(player(a[1]), block(a, "rclick"), Action.RIGHT_CLICK_BLOCK);
            case "lclick" -> interact(player(a[1]), block(a, "lclick"), Action.LEFT_CLICK_BLOCK);
            case "break" -> {
                CraftPlayer p = player(a[1]);
                Block b = block(a, "break");
                p.setLastTarget(b);
                if (b.getType() == Material.AIR) throw new Usage("no block at " + xyz(b));
                if (!p.breakBlock(b)) server.out("* " + p.getName() + " break " + xyz(b) + " (cancelled)");
            }
            case "click" -> {
                need(a, 3, "click <player> <raw slot> [left|right|shift|shiftright]");
                // Only these four click types can be produced here, while the real server also has
                // others, such as number-key, double and drop clicks.
                ClickType type = switch (a.length > 3 ? a[3].toLowerCase(Locale.ROOT) : "left") {
                    case "left" -> ClickType.LEFT;
                    case "right" -> ClickType.RIGHT;
                    case "shift" -> ClickType.SHIFT_LEFT;
                    case "shiftright" -> ClickType.SHIFT_RIGHT;
                    default -> throw new Usage("click type must be left, right, shift or shiftright");
                };
                click(player(a[1]), integer(a[2]), type);
            }
            case "close" -> { need(a, 2, "close <player>"); player(a[1]).closeInventory(); }
            case "inv" -> { need(a, 2, "inv <player>"); showView(player(a[1])); }
            case "own" -> { need(a, 2, "own <player>"); showOwn(player(a[1])); }
            case "wait" -> { need(a, 2, "wait <ticks>"); server.waitTicks(integer(a[1])); }
            case "load" -> {
                need(a, 2, "load <Vault|PlaceholderAPI|DiscordSRV>");
                try { server.loadStandIn(a[1]); } catch (Exception e) { throw new Usage(e.getMessage()); }
            }
            case "deposit" -> {
                need(a, 3, "deposit <player> <amount>");
                var economy = server.getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
                if (economy == null) throw new Usage("no economy: load Vault first");
                server.out("[Vault] " + a[1] + " balance " + economy.getProvider().depositPlayer(a[1], Double.parseDouble(a[2])).balance);
            }
            case "papi" -> {
                need(a, 3, "papi <player> <text>");
                String text = line.strip().substring(line.strip().indexOf(a[1]) + a[1].length()).strip();
                server.out("[PlaceholderAPI] " + me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player(a[1]), text));
            }
            default -> throw new Usage("unknown console line: " + line.strip());
        }
    }

    // ------------------------------------------------------------------ helpers
    private static void need(String[] a, int n, String usage) { if (a.length < n) throw new Usage("usage: " + usage); }
    private static int integer(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw new Usage("not a number: " + s); }
    }
    private CraftPlayer player(String name) {
        CraftPlayer p = (CraftPlayer) server.getPlayerExact(name);
        if (p == null) throw new Usage("no player " + name + " online");
        return p;
    }
    private Block block(String[] a, String verb) {
        need(a, 5, verb + " <player> <x> <y> <z>");
        return player(a[1]).getWorld().getBlockAt(integer(a[2]), integer(a[3]), integer(a[4]));
    }
    private static String xyz(Block b) { return b.getX() + "," + b.getY() + "," + b.getZ(); }

    private void command(CommandSender sender, String commandLine) {
        if (commandLine.isBlank()) throw new Usage("empty command");
        server.dispatchCommand(sender, commandLine);
    }

    /** tab <player|console> /<command> [args]: asks the command's TabCompleter and prints the list. */
    private void tab(String line) {
        String rest = line.substring(3).stripLeading();
        int sp = rest.indexOf(' ');
        if (sp < 0) throw new Usage("usage: tab <player|console> /<command> [args]");
        String who = rest.substring(0, sp);
        String cmdLine = rest.substring(sp + 1).stripLeading();
        if (!cmdLine.startsWith("/")) throw new Usage("usage: tab <player|console> /<command> [args]");
        cmdLine = cmdLine.substring(1);
        CommandSender sender = who.equalsIgnoreCase("console") ? server.getConsoleSender() : player(who);
        List<String> result = new ArrayList<>();
        int space = cmdLine.indexOf(' ');
        if (space < 0) {
            for (String label : server.commandLabels()) if (label.startsWith(cmdLine.toLowerCase(Locale.ROOT))) result.add("/" + label);
        } else {
            String label = cmdLine.substring(0, space);
            Command cmd = server.getCommand(label);
            if (cmd == null) throw new Usage("Unknown command /" + label);
            String[] args = cmdLine.substring(space + 1).split(" ", -1);
            try {
                List<String> r = cmd.tabComplete(sender, label, args);
                if (r != null) result.addAll(r);
            } catch (CommandException e) {
                server.getLogger().log(java.util.logging.Level.SEVERE, e.getMessage(), e.getCause());
            }
        }
        server.out("[tab] " + result);
    }

    /** The held item becomes the block (the event sees it placed); cancelled -> restored, else one item used up. */
    private void place(CraftPlayer p, Block b) {
        PlayerInventory inv = p.getInventory();
        ItemStack hand = inv.getItemInMainHand();
        if (hand.getType() == Material.AIR || hand.getAmount() <= 0) throw new Usage(p.getName() + " holds nothing");
        CraftWorld w = (CraftWorld) b.getWorld();
        Material old = w.setType(b.getX(), b.getY(), b.getZ(), hand.getType(), false);
        p.setLastTarget(b);
        // The placed-against block is always the one below and canBuild is always passed as true,
        // whereas a real server takes the clicked face and its own build checks, such as spawn
        // protection.
        BlockPlaceEvent event = new BlockPlaceEvent(b, b.getRelative(BlockFace.DOWN), hand, p, true, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild()) {
            w.setType(b.getX(), b.getY(), b.getZ(), old, false);
            server.out("* " + p.getName() + " place " + hand.getType() + " at " + xyz(b) + " (cancelled)");
            return;
        }
        Material now = b.getType();
        w.setType(b.getX(), b.getY(), b.getZ(), old, false);
        w.setType(b.getX(), b.getY(), b.getZ(), now, true);
        if (p.getGameMode() != GameMode.CREATIVE) {
            ItemStack h = inv.getItemInMainHand();
            if (h.getAmount() <= 1) inv.setItemInMainHand(null); else h.setAmount(h.getAmount() - 1);
        }
    }

    private void interact(CraftPlayer p, Block b, Action action) {
        p.setLastTarget(b);
        ItemStack hand = p.getInventory().getItemInMainHand();
        // The clicked face is always UP, while a real server passes the face that was actually
        // clicked.
        PlayerInteractEvent event = new PlayerInteractEvent(p, action, hand.getType() == Material.AIR ? null : hand, b, BlockFace.UP, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        // Among blocks, only a chest reacts to an uncancelled right-click here, by opening its
        // inventory, while a real server also runs the normal use of other blocks, such as doors
        // or furnaces.
        if (event.isCancelled()) server.out("* " + p.getName() + " " + (action == Action.RIGHT_CLICK_BLOCK ? "rclick " : "lclick ") + xyz(b) + " (cancelled)");
        else if (action == Action.RIGHT_CLICK_BLOCK && b.getType() == Material.CHEST) p.openInventory(((CraftWorld) b.getWorld()).chestInventory(b.getX(), b.getY(), b.getZ()));
    }

    // ------------------------------------------------------------------ inventory clicks

    private static boolean empty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }
    private static int max(ItemStack s, Inventory inv) { return Math.min(s.getMaxStackSize(), inv == null ? 64 : inv.getMaxStackSize()); }

    /** Fires InventoryClickEvent; if not cancelled (and the same view is still open) does what vanilla does. */
    private void click(CraftPlayer p, int raw, ClickType type) {
        InventoryView view = p.getOpenInventory();
        SlotType st = view.getSlotType(raw);
        if (st == SlotType.OUTSIDE && raw != InventoryView.OUTSIDE) throw new Usage("raw slot must be 0-" + (view.countSlots() - 1) + " or -999");
        ItemStack slot = view.getItem(raw), cursor = p.getItemOnCursor();
        boolean s = !empty(slot), c = !empty(cursor);
        InventoryAction action;
        // Result slots are handled like any other slot, so an empty one can take PLACE_ALL or
        // PLACE_ONE here, while vanilla never lets items be put into a result slot.
        if (st == SlotType.OUTSIDE) action = !c ? InventoryAction.NOTHING : type.isRightClick() ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.DROP_ALL_CURSOR;
        else if (type.isShiftClick()) action = s ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
        else if (!s) action = c ? (type.isLeftClick() ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE) : InventoryAction.NOTHING;
        else if (!c) action = type.isLeftClick() ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
        else if (slot.isSimilar(cursor)) {
            int room = max(slot, view.getInventory(raw)) - slot.getAmount();
            if (room <= 0) action = InventoryAction.NOTHING;
            else if (type.isRightClick()) action = InventoryAction.PLACE_ONE;
            else action = cursor.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
        } else action = InventoryAction.SWAP_WITH_CURSOR;

        InventoryClickEvent event = new InventoryClickEvent(view, st, raw, type, action);
        server.getPluginManager().callEvent(event);
        server.out("* " + p.getName() + " click " + raw + " " + type + " " + action + (event.isCancelled() ? " (cancelled)" : ""));
        if (event.isCancelled() || p.getOpenInventory() != view) return;
        perform(p, view, raw, action);
    }

    private void perform(CraftPlayer p, InventoryView view, int raw, InventoryAction action) {
        ItemStack slot = empty(view.getItem(raw)) ? null : view.getItem(raw).clone();
        ItemStack cursor = empty(p.getItemOnCursor()) ? null : p.getItemOnCursor().clone();
        // a handler that emptied the slot or the cursor without cancelling leaves nothing to move
        if (slot == null && (action.name().startsWith("PICKUP") || action == InventoryAction.PLACE_SOME || action == InventoryAction.MOVE_TO_OTHER_INVENTORY)
                || cursor == null && action.name().startsWith("PLACE")) return;
        switch (action) {
            case PICKUP_ALL -> { p.setItemOnCursor(slot); view.setItem(raw, null); }
            case PICKUP_HALF -> {
                int take = (slot.getAmount() + 1) / 2;
                ItemStack half = slot.clone();
                half.setAmount(take);
                slot.setAmount(slot.getAmount() - take);
                view.setItem(raw, slot.getAmount() > 0 ? slot : null);
                p.setItemOnCursor(half);
            }
            case PLACE_ALL -> {
                if (slot == null) view.setItem(raw, cursor);
                else { slot.setAmount(slot.getAmount() + cursor.getAmount()); view.setItem(raw, slot); }
                p.setItemOnCursor(null);
            }
            case PLACE_SOME -> {
                int room = max(slot, view.getInventory(raw)) - slot.getAmount();
                slot.setAmount(slot.getAmount() + room);
                cursor.setAmount(cursor.getAmount() - room);
                view.setItem(raw, slot);
                p.setItemOnCursor(cursor);
            }
            case PLACE_ONE -> {
                if (slot == null) { slot = cursor.clone(); slot.setAmount(1); } else slot.setAmount(slot.getAmount() + 1);
                view.setItem(raw, slot);
                cursor.setAmount(cursor.getAmount() - 1);
                p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
            }
            case SWAP_WITH_CURSOR -> { view.setItem(raw, cursor); p.setItemOnCursor(slot); }
            case DROP_ALL_CURSOR -> { p.getWorld().dropItemNaturally(p.getLocation(), cursor); p.setItemOnCursor(null); }
            case DROP_ONE_CURSOR -> {
                ItemStack one = cursor.clone();
                one.setAmount(1);
                p.getWorld().dropItemNaturally(p.getLocation(), one);
                cursor.setAmount(cursor.getAmount() - 1);
                p.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
            }
            case MOVE_TO_OTHER_INVENTORY -> moveToOther(view, raw, slot);
            default -> { }
        }
    }

    /** Shift-click: merge into similar stacks, then empty slots, of the other part of the view. */
    private void moveToOther(InventoryView view, int raw, ItemStack stack) {
        int top = view.getTopInventory().getSize();
        List<Integer> targets = new ArrayList<>();
        // In the player's own view, shift-clicks only move between the main rows and the hotbar,
        // or into slots 9-44; armor is never sent to the armor slots first as vanilla does.
        if (view.getType() == InventoryType.CRAFTING) {
            if (raw >= 9 && raw < 36) for (int i = 36; i < 45; i++) targets.add(i);
            else if (raw >= 36 && raw < 45) for (int i = 9; i < 36; i++) targets.add(i);
            else for (int i = 9; i < 45; i++) targets.add(i);
        } else if (raw < top) {
            for (int i = top + 35; i >= top; i--) targets.add(i);
        } else {
            for (int i = 0; i < top; i++) targets.add(i);
        }
        for (int pass = 0; pass < 2 && stack.getAmount() > 0; pass++) {
            for (int t : targets) {
                if (stack.getAmount() <= 0) break;
                ItemStack there = view.getItem(t);
                int max = max(stack, view.getInventory(t));
                if (pass == 0 && !empty(there) && there.isSimilar(stack) && there.getAmount() < max) {
                    int moved = Math.min(stack.getAmount(), max - there.getAmount());
                    ItemStack merged = there.clone();
                    merged.setAmount(there.getAmount() + moved);
                    view.setItem(t, merged);
                    stack.setAmount(stack.getAmount() - moved);
                } else if (pass == 1 && empty(there)) {
                    ItemStack placed = stack.clone();
                    placed.setAmount(Math.min(stack.getAmount(), max));
                    view.setItem(t, placed);
                    stack.setAmount(stack.getAmount() - placed.getAmount());
                }
            }
        }
        view.setItem(raw, stack.getAmount() > 0 ? stack : null);
    }

    // ------------------------------------------------------------------ showing inventories

    static String describe(ItemStack s) {
        StringBuilder sb = new StringBuilder(s.getType() + " x" + s.getAmount());
        if (s.hasItemMeta()) {
            ItemMeta m = s.getItemMeta();
            if (m.hasDisplayName()) sb.append(" \"").append(m.getDisplayName()).append('"');
            if (m.hasLore()) sb.append(" lore=").append(m.getLore());
            if (m.hasCustomModelData()) sb.append(" model=").append(m.getCustomModelData());
            if (m.hasEnchants()) sb.append(" enchants=").append(m.getEnchants().size());
            if (m.hasEnchantmentGlintOverride()) sb.append(" glint=").append(m.getEnchantmentGlintOverride());
            if (m instanceof org.bukkit.inventory.meta.SkullMeta sm && sm.hasOwner()) sb.append(" owner=").append(sm.getOwner());
        }
        return sb.toString();
    }
    private void listSlots(CraftPlayer p, Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s != null) server.out("[" + p.getName() + "]   " + i + ": " + describe(s));
        }
        if (!empty(p.getItemOnCursor())) server.out("[" + p.getName() + "]   cursor: " + describe(p.getItemOnCursor()));
    }
    private void showView(CraftPlayer p) {
        InventoryView v = p.getOpenInventory();
        server.out("[" + p.getName() + "] view \"" + v.getTitle() + "\" (" + v.getType() + ", " + v.getTopInventory().getSize() + " slots)");
        listSlots(p, v.getTopInventory());
    }
    private void showOwn(CraftPlayer p) {
        server.out("[" + p.getName() + "] inventory (held slot " + p.getInventory().getHeldItemSlot() + ")");
        listSlots(p, p.getInventory());
    }
}
