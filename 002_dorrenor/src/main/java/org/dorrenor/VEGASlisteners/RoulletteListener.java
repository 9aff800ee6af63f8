/*
 * Runs a roulette game in a 45-slot chest menu. The bet item is put on a 16-slot ring and moved
 * around it by scheduler tasks that start fast and slow down; from a set point on, each further
 * run rolls a number, and that roll plus the slot the bet rests on decides a jackpot, a small
 * prize, a loss or one more step. OPEN_INVENTORY builds the menu, checkClicks handles mode choice,
 * placing or taking back the bet and the start button, and closeInv refunds and stops any spin.
 * The static maps posInterval and roulleteid hold each player's run counter and repeating task id
 * only while a spin runs, which is how the close handler tells an idle menu from a spinning one.
 * The constructor must run first, since it sets the plugin used for all scheduling.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.dorrenor.VEGAS_Economy.CasinoBusiness;
import org.dorrenor.VEGAS_Economy.VegasEconomy;
import org.dorrenor.VEGAS_VERSIONS.VERSION_INTERFACE;
import org.dorrenor.VEGASconfigs.ConfigVegas;
import org.dorrenor.VEGASconfigs.MessageConfig;
import org.dorrenor.VEGASconfigs.SQLConnection;
import org.dorrenor.VEGASdecorations.ColorAndText;
import org.dorrenor.VEGASdecorations.CreateItem;
import org.dorrenor.VEGASdecorations.CustomItems;
import org.dorrenor.VEGASdecorations.Music;
import org.dorrenor.vegas.MainVegas;

public class RoulletteListener implements Listener{
    /**
     * Version adapter read once when the class loads; it supplies the materials for the ring, the
     * buttons and the marker check in movePos.
     */
    public static VERSION_INTERFACE INTER = MainVegas.getInter();
    /**
     * Per-player count of repeating-task runs in the current spin; it sets how many steps each run
     * makes and when results start being rolled. Keyed by the Player object and shared by all
     * instances.
     */
    private static Map<Player, Integer> posInterval = new HashMap<Player, Integer>();
    /**
     * Scheduler id of the player's repeating spin task, kept so setQueue and closeInv can cancel
     * it.
     */
    private static Map<Player, Integer> roulleteid = new HashMap<Player, Integer>();
    /**
     * Set by the constructor; every scheduler call below needs it.
     */
    private static MainVegas plugin;

    public RoulletteListener(MainVegas plugin) {
        RoulletteListener.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, RoulletteListener.plugin);

    }

    /**
     * Builds and opens a fresh menu. The ring fills the slots listed in setGrayAndRed, the mode
     * buttons sit at 16, 25 and 34 with mode 1 chosen and no sound, slot 20 holds the bet
     * placeholder and slot 11 the inactive start button.
     */
    public static void OPEN_INVENTORY(Player player) {
        Inventory inv = Bukkit.createInventory(null, 9 * 5, ColorAndText.getcolorTitle(MessageConfig.config.getString("Roullette Casino Title Menu")));
        setGrayAndRed(inv, 2);
        setButtonsChange(player, inv, 1, false);
        inv.setItem(20, CustomItems.stavkaEmpty());
        inv.setItem(11, CustomItems.startUnActive());
        ArrayList<String> lore = new ArrayList<String>();
        // Small-prize labels: prize 2 at 19, prize 1 at 21 and prize 3 at 29, each next to the
        // ring slot that littleWin pays it on (18, 22 and 38).
        inv.setItem(19, CreateItem.create(INTER.conduit(), MessageConfig.config.getString("Roulette Booster").replace("<number>", String.valueOf(ConfigVegas.config.getDouble("Roulette Little Prise 2 drop X"))), lore, false));
        inv.setItem(21, CreateItem.create(INTER.conduit(), MessageConfig.config.getString("Roulette Booster").replace("<number>", String.valueOf(ConfigVegas.config.getDouble("Roulette Little Prise 1 drop X"))), lore, false));
        inv.setItem(29, CreateItem.create(INTER.conduit(), MessageConfig.config.getString("Roulette Booster").replace("<number>", String.valueOf(ConfigVegas.config.getDouble("Roulette Little Prise 3 drop X"))), lore, false));

        player.openInventory(inv);

    }


    /**
     * Acts only on this menu, matched by its coloured title and 45-slot size. An idle menu may
     * hand back the coin in slot 20; then any running spin has its repeating task cancelled and
     * both map entries removed, so no further runs happen after the close.
     */
    @EventHandler
    public void closeInv(InventoryCloseEvent event) {
        if (event.getView().getTitle() != null && event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Roullette Casino Title Menu")))) {
            if (event.getView().getTopInventory() != null && event.getView().getTopInventory().getSize() == 9 * 5) {
                Player player = (Player) event.getPlayer();
                // Refund only when enabled and no spin is tracked for the player; once a spin
                // starts the bet has already left slot 20 for the ring.
                if (ConfigVegas.config.getBoolean("Refund tokens when inventory is closed") && !roulleteid.containsKey(player) && !posInterval.containsKey(player)) {
                    if (event.getView().getTopInventory().getItem(20) != null) {
                        if (CustomItems.checkIfItCoin(event.getView().getTopInventory().getItem(20))) {
                            // A null storage entry means a free slot; with none, the coin is
                            // dropped at the player's feet instead.
                            if (Arrays.stream(player.getInventory().getStorageContents()).filter(p -> p == null).count() > 0) {
                                player.getInventory().addItem(event.getView().getTopInventory().getItem(20));
                            } else {
                                player.getWorld().dropItemNaturally(player.getLocation(), event.getView().getTopInventory().getItem(20));
                            }
                        }
                    }
                }
                if (posInterval.containsKey(player)) {

                    posInterval.remove(player);
                }
                if (roulleteid.containsKey(player)) {
                    Bukkit.getScheduler().cancelTask(roulleteid.get(player));
                    roulleteid.remove(player);
                }
            }
        }
    }

    /**
     * Handles clicks in this menu. When CasinoBusiness.checkIfBalanceZeroOwner returns true,
     * clicks in the top 45 slots always end cancelled, while clicks in the player's own inventory
     * pass untouched; when it returns false, any click in the view is cancelled.
     */
    @EventHandler
    public void checkClicks(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getView().getTitle() != null && event.getRawSlot() >= 0 && event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Roullette Casino Title Menu")))) {
            if (event.getView().getTopInventory() != null && event.getView().getTopInventory().getSize() == 9 * 5) {
                Inventory inv = event.getView().getTopInventory();
                if (CasinoBusiness.checkIfBalanceZeroOwner(player)) {
                    // True only for raw slots 0 to 44, the top menu.
                    if (IntStream.rangeClosed(0, 9 * 5 - 1).filter(p -> p == event.getRawSlot()).count() > 0) {
                        ItemStack stack = event.getCursor();
                        // Mode changes are allowed only when the inactive start button is
                        // somewhere in the menu or slot 20 holds a coin; a click on 16, 25 or 34
                        // redraws all three buttons with the new choice marked and plays the
                        // change sound.
                        if (inv.contains(CustomItems.startUnActive()) || CustomItems.checkIfItCoin(inv.getItem(20))) {
                            switch (event.getRawSlot()) {
                                case 16:
                                    setButtonsChange(player, inv, 1, true);
                                    break;
                                case 25:
                                    setButtonsChange(player, inv, 2, true);
                                    break;
                                case 34:
                                    setButtonsChange(player, inv, 3, true);
                                    break;
                            }
                        }
                        // Reads the mode back from the buttons: 1 if slot 16 carries enchantments,
                        // else 2 if slot 25 does, else 3. It relies on setButtonsChange passing
                        // true only for the chosen button; the value is computed on every click
                        // but used only when a spin starts.
                        int stavka = inv.getItem(16).getItemMeta().getEnchants().size() > 0 ? 1 :
                                inv.getItem(25).getItemMeta().getEnchants().size() > 0 ? 2 : 3;
                        // Placing a bet: the click must hit slot 20 while it still holds the
                        // configured placeholder material, the cursor must carry a coin, and slot
                        // 11 must be the inactive start button. An unknown material name makes
                        // Material.getMaterial return null, so the check then never passes.
                        if (event.getRawSlot() == 20 && inv.getItem(20) != null && inv.getItem(20).getType().equals(Material.getMaterial(ConfigVegas.config.getString("Place for bet material"))) && event.getCursor() != null && CustomItems.checkIfItCoin(stack) && inv.getItem(11).equals(CustomItems.startUnActive())) {
                            RoulletteListener.setGrayAndRed(inv, 2);
                            TableCasinoListener.setNewStavka(player, event, 11, inv);
                            event.setCancelled(true);
                            return;
                        }
                        ItemStack stack2 = inv.getItem(20);
                        // Right-clicking a placed coin takes it back, but only if
                        // VegasEconomy.checkIfPlayerHaveFreeSlot agrees; otherwise the click is
                        // just cancelled below.
                        if (event.getRawSlot() == 20 && CustomItems.checkIfItCoin(stack2)) {
                            if (event.isRightClick() && VegasEconomy.checkIfPlayerHaveFreeSlot(player, stack2)) {
                                Music.give_bet(player);
                                TableCasinoListener.resetStavka(player, event, stack2, inv, 20, 11);
                                event.setCancelled(true);
                                return;
                            }
                        }
                        // Only the active start button begins a spin. The bet moves to ring slot
                        // 2, which is both the start and the jackpot slot, slot 20 gets the
                        // placeholder back and slot 11 shows the rolling button, so further clicks
                        // on 11 no longer match here.
                        if (event.getRawSlot() == 11 && inv.getItem(11).equals(CustomItems.startActive())) {
                            inv.setItem(2, stack2);
                            inv.setItem(20, CustomItems.stavkaEmpty());
                            inv.setItem(11, CustomItems.startRolling());
                            Music.activate(player);
                            roulletteMech(player, stack2, inv, stavka);
                        }
                        event.setCancelled(true);
                    }
                } else {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Spins the bet around the ring. A repeating task runs every "Roulette Speed" ticks after a
     * 20-tick delay, and each run first makes one step; early runs queue extra steps between runs.
     * With run count n: runs 1 to 4 make 4 steps, 5 to 9 make 3, 10 to 14 make 2 and later runs 1,
     * so 43 steps are done by run 16. From run 17 each run steps once more and rolls a result; the
     * spin continues until a roll pays or loses, or the menu closes.
     */
    private static void roulletteMech(Player player, ItemStack stack, Inventory inv, int stavka) {


        // Starts at 0 so the first run counts as 1.
        posInterval.put(player, 0);
        int id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        posInterval.put(player, posInterval.get(player) + 1);

                        movePos(inv, stack);
                        Music.step(player);
                        // Extra steps are chained, each delayed from the one before by integer
                        // division of the speed: with a speed of 20, runs 1 to 4 step at 0, 5, 10
                        // and 15 ticks after the run starts.
                        if (posInterval.get(player) < 5) {
                            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                @Override
                                public void run() {
                                    movePos(inv, stack);
                                    Music.step(player);
                                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                        @Override
                                        public void run() {
                                            movePos(inv, stack);
                                            Music.step(player);
                                            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                                @Override
                                                public void run() {
                                                    movePos(inv, stack);
                                                    Music.step(player);
                                                }
                                            }, ConfigVegas.config.getInt("Roulette Speed") / 4);
                                        }
                                    }, ConfigVegas.config.getInt("Roulette Speed") / 4);
                                }
                            }, ConfigVegas.config.getInt("Roulette Speed") / 4);
                        } else {
                            // Runs 5 to 9: two chained extra steps at a third of the speed, e.g. 6
                            // and 12 ticks after the run for a speed of 20.
                            if (posInterval.get(player) < 10) {
                                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                    @Override
                                    public void run() {
                                        movePos(inv, stack);
                                        Music.step(player);

                                        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                            @Override
                                            public void run() {
                                                movePos(inv, stack);
                                                Music.step(player);
                                            }
                                        }, ConfigVegas.config.getInt("Roulette Speed") / 3);
                                    }
                                }, ConfigVegas.config.getInt("Roulette Speed") / 3);
                            } else {
                                // Runs 10 to 14: one extra step half a period later.
                                if (posInterval.get(player) < 15) {
                                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                        @Override
                                        public void run() {
                                            movePos(inv, stack);
                                            Music.step(player);
                                        }
                                    }, ConfigVegas.config.getInt("Roulette Speed") / 2);
                                } else {
                                    // A roll is drawn on runs 15 and 16 too, but only used from
                                    // run 17 onward.
                                    int randNum = VegasEconomy.random(0, 100);
                                    if(posInterval.get(player) > 16) {
                                        int[] pos = {0, 2, 4, 18, 22, 36, 38, 40, 1, 3, 9, 13, 27, 31, 37, 39};

                                        // Found after this run's step, so the result is judged on
                                        // the slot the bet now rests on.
                                        int position = Arrays.stream(pos).filter(p -> inv.getItem(p).getType().equals(INTER.Sunflower())).findFirst().getAsInt();

                                        // Jackpot only on slot 2 and only when the roll is above 0
                                        // and below the chance configured for the mode. It pays
                                        // that mode's multiplier through VegasEconomy.givePrize on
                                        // a clone of the bet, records the win and passes the same
                                        // clone to Jackpot.
                                        if (position == 2 && randNum > 0 && randNum < (stavka == 1 ? ConfigVegas.config.getInt("Roulette chan\u0441e easy") : stavka == 2 ? ConfigVegas.config.getInt("Roulette chan\u0441e medium") : ConfigVegas.config.getInt("Roulette chan\u0441e hard"))) {
                                            setQueue(player, inv);
                                            ItemStack dropStack = stack.clone();
                                            VegasEconomy.givePrize(player, dropStack, stavka == 1 ? ConfigVegas.config.getDouble("Roulette drop X easy") : stavka == 2 ? ConfigVegas.config.getDouble("Roulette drop X medium") : ConfigVegas.config.getDouble("Roulette drop X hard"));
                                            Music.win(player);
                                            SQLConnection.add_victory(player);
                                            Jackpot.getJackpot(player, dropStack);
                                        }
                                        // Small prizes: slot 22 on rolls 11 to 39, slot 18 on 11
                                        // to 29 and slot 38 on 11 to 19; littleWin also stops the
                                        // spin.
                                        if (position == 22 && randNum > 10 && randNum < 40) {


                                            littleWin(player, inv, stack, 1);
                                        }
                                        if (position == 18 && randNum > 10 && randNum < 30) {
                                            littleWin(player, inv, stack, 2);
                                        }
                                        if (position == 38 && randNum > 10 && randNum < 20) {
                                            littleWin(player, inv, stack, 3);
                                        }
                                        // Loss windows depend on the slot, e.g. slot 9 loses on
                                        // rolls 31 to 39 and slot 13 on 91 to 99; slots 2, 18, 22
                                        // and 38 never lose here. When no window matches, nothing
                                        // happens and the next run steps once and rolls again, so
                                        // slot 9 with a roll of 50 just keeps spinning.
                                        if ((position == 3 || position == 4) && randNum > 10 && randNum < 20 || (position == 0 || position == 1) && randNum > 20 && randNum < 30 || (position == 9) && randNum > 30 && randNum < 40 || (position == 27 || position == 36) && randNum > 40 && randNum < 50 || (position == 37) && randNum > 50 && randNum < 60 || (position == 39 || position == 40) && randNum > 60 && randNum < 70 || (position == 31) && randNum > 80 && randNum < 90 || (position == 13) && randNum > 90 && randNum < 100) {
                                            setQueue(player, inv);
                                            Music.lose(player);
                                            // The bet clone goes to
                                            // CasinoBusiness.PLAYER_WIN_BUSINESS with the location
                                            // from TableCasinoListener, and the loss and the
                                            // chips' total price are stored through SQLConnection.
                                            ItemStack dropStack = stack.clone();
                                            CasinoBusiness.PLAYER_WIN_BUSINESS(player, TableCasinoListener.getLockation(player), false, dropStack);
                                            SQLConnection.add_lose(player);
                                            SQLConnection.add_lose_number(player, VegasEconomy.checkTotalPriceOfChips(stack));
                                        }

                                    }


                                }
                            }
                        }
                    }
                }
                , 20, ConfigVegas.config.getInt("Roulette Speed"));
        // Stored right after scheduling; the first run comes 20 ticks later, so the id is present
        // before setQueue reads it.
        roulleteid.put(player, id);


    }


    /**
     * Moves the marker one ring slot. It finds the first ring slot whose item has
     * INTER.Sunflower()'s material, repaints the whole ring, which clears that slot, and puts
     * stack in the next slot. The loop is 2, 1, 0, 9, 18, 27, 36, 37, 38, 39, 40, 31, 22, 13, 4, 3
     * and back to 2, 16 steps; the two colour groups swap on every step. If no ring slot holds
     * that material, getAsInt throws.
     */
    private static void movePos(Inventory inv, ItemStack stack) {
        int[] pos = {0, 2, 4, 18, 22, 36, 38, 40, 1, 3, 9, 13, 27, 31, 37, 39};
        int position = Arrays.stream(pos).filter(p -> inv.getItem(p).getType().equals(INTER.Sunflower())).findFirst().getAsInt();

        switch (position) {
            case 0:
                setGrayAndRed(inv, 2);
                inv.setItem(9, stack);
                break;
            case 1:
                setGrayAndRed(inv, 1);
                inv.setItem(0, stack);
                break;
            case 2:
                setGrayAndRed(inv, 2);
                inv.setItem(1, stack);
                break;
            case 3:
                setGrayAndRed(inv, 1);
                inv.setItem(2, stack);
                break;
            case 4:
                setGrayAndRed(inv, 2);
                inv.setItem(3, stack);
                break;
            case 9:
                setGrayAndRed(inv, 1);
                inv.setItem(18, stack);
                break;
            case 13:
                setGrayAndRed(inv, 1);
                inv.setItem(4, stack);
                break;
            case 18:
                setGrayAndRed(inv, 2);
                inv.setItem(27, stack);
                break;
            case 22:
                setGrayAndRed(inv, 2);
                inv.setItem(13, stack);
                break;
            case 27:
                setGrayAndRed(inv, 1);
                inv.setItem(36, stack);
                break;
            case 31:
                setGrayAndRed(inv, 1);
                inv.setItem(22, stack);
                break;
            case 36:
                setGrayAndRed(inv, 2);
                inv.setItem(37, stack);
                break;
            case 37:
                setGrayAndRed(inv, 1);
                inv.setItem(38, stack);
                break;
            case 38:
                setGrayAndRed(inv, 2);
                inv.setItem(39, stack);
                break;
            case 39:
                setGrayAndRed(inv, 1);
                inv.setItem(40, stack);
                break;
            case 40:
                setGrayAndRed(inv, 2);
                inv.setItem(31, stack);
                break;
        }
    }


    /**
     * Ends a spin and must only run while one is tracked, since it unboxes the stored id. Dropping
     * both map entries lets a later close refund again. Forty ticks later the ring is repainted,
     * which removes the bet marker, and the inactive start button returns so a new bet can be
     * placed.
     */
    private static void setQueue(Player player, Inventory inv) {
        Bukkit.getScheduler().cancelTask(roulleteid.get(player));
        roulleteid.remove(player);
        posInterval.remove(player);

        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                RoulletteListener.setGrayAndRed(inv, 2);
                inv.setItem(11, CustomItems.startUnActive());
            }
        }, 40);

    }

    /**
     * Stops the spin and pays the "Roulette Little Prise n drop X" multiplier for prize 1, 2 or 3
     * on a clone of the bet.
     */
    private static void littleWin(Player player, Inventory inv, ItemStack stack, int prise) {
        setQueue(player, inv);
        ItemStack dropStack1 = stack.clone();
        VegasEconomy.givePrize(player, dropStack1, ConfigVegas.config.getDouble("Roulette Little Prise " + prise + " drop X"));
        Music.little_win(player);
    }

    /**
     * Blank-named filler for the ring; a new item is built for each slot.
     */
    private static ItemStack gray() {
        return CreateItem.create(INTER.gray_block(), " ", new ArrayList<String>(), false);
    }

    private static ItemStack red() {
        return CreateItem.create(INTER.red_block(), " ", new ArrayList<String>(), false);
    }

    /**
     * Paints the 16 ring slots as two interleaved groups: headline 1 makes the first group red and
     * the second gray, any other value does the reverse.
     */
    public static void setGrayAndRed(Inventory inv, int headline) {
        int[] pos = {0, 2, 4, 18, 22, 36, 38, 40};
        int[] pos2 = {1, 3, 9, 13, 27, 31, 37, 39};
        if (headline == 1) {

            Arrays.stream(pos).forEach(p -> inv.setItem(p, red()));
            Arrays.stream(pos2).forEach(p -> inv.setItem(p, gray()));
        } else {
            Arrays.stream(pos).forEach(p -> inv.setItem(p, gray()));
            Arrays.stream(pos2).forEach(p -> inv.setItem(p, red()));
        }
    }

    /**
     * Redraws all three mode buttons; only the one at position gets the "activated" lore line and
     * a true final flag, which checkClicks later reads back as enchantments to find the mode.
     * Sound plays only when asked, so opening the menu stays silent.
     */
    public static void setButtonsChange(Player player, Inventory inv, int position, boolean sound) {

        List<String> lore = MessageConfig.getRouletteModeDesc(1);
        if (position == 1) {
            lore.add(MessageConfig.config.getString("Roulette mode activated"));
        }
        inv.setItem(16, CreateItem.create(INTER.lime_block(), MessageConfig.config.getString("Roulette Light name"), lore, (position == 1) ? true : false));
        List<String> lore2 = MessageConfig.getRouletteModeDesc(2);
        if (position == 2) {
            lore2.add(MessageConfig.config.getString("Roulette mode activated"));
        }
        inv.setItem(25, CreateItem.create(INTER.yellow_block(), MessageConfig.config.getString("Roulette Medium name"), lore2, (position == 2) ? true : false));
        List<String> lore3 = MessageConfig.getRouletteModeDesc(3);
        if (position == 3) {
            lore3.add(MessageConfig.config.getString("Roulette mode activated"));
        }
        inv.setItem(34, CreateItem.create(INTER.red_block(), MessageConfig.config.getString("Roulette Hard name"), lore3, (position == 3) ? true : false));
        if (sound) {
            Music.changeMode(player);
        }
    }


}
