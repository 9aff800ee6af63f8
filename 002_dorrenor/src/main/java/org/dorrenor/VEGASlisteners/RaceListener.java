/*
 * Runs a horse-race betting menu in a 54-slot chest inventory. OPEN_INVENTORY draws the board,
 * checkClicks takes the player from placing a coin stake in slot 49, through choosing one of four
 * horses, to pressing start, and closeInv ends the session. Pressing start stores the stake and
 * runs a three-step countdown in delay; moveHorse then drives a repeating task that moves the
 * horses along rows 1 to 4 until one reaches column 7. checkWin pays out or records the loss
 * depending on whether that horse was the chosen one, then redraws the idle board. Per-player
 * state lives in static maps keyed by Player, so each player has at most one session, and entries
 * must be removed when a race ends or the menu closes.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.dorrenor.VEGASdecorations.CustomHeads;
import org.dorrenor.VEGASdecorations.CustomItems;
import org.dorrenor.VEGASdecorations.Music;
import org.dorrenor.vegas.MainVegas;

/**
 * Listens for clicks and closes on the race menu, which it recognises by its configured title and
 * a top inventory of 54 slots. Rows 1 to 4 are the lanes: horse n starts at slot 9*n and wins on
 * reaching slot 9*n+7.
 */
public class RaceListener implements Listener {
    /**
     * Static initialisers run in textual order, so this must stay above ARMOR, which reads INTER
     * when the class loads.
     */
    public static VERSION_INTERFACE INTER = MainVegas.getInter();

    /**
     * Scheduler id of the running race loop. An entry exists only while horses are moving, and
     * closeInv and the finish checks use it to tell a live race.
     */
    private static Map<Player, Integer> racesid = new HashMap<>();
    /**
     * Countdown value, from 3 down to 0, while the pre-race timer runs. closeInv treats its
     * presence as a started round and then refunds nothing.
     */
    private static Map<Player, Integer> timerInterval = new HashMap<>();
    /**
     * Scheduler id of the countdown task, kept so the task can cancel itself at zero and closeInv
     * can cancel it early.
     */
    private static Map<Player, Integer> timerId = new HashMap<>();
    /**
     * Frame counter shared by the start-flag and finish-flag animations. Each animation removes it
     * on its last frame, so the next one begins again at 1.
     */
    private static Map<Player, Integer> startInvterval = new HashMap<>();
    /**
     * Race tick counter, from 1 to 70, that chooses which phase of movement moveHorse runs.
     */
    private static Map<Player, Integer> horseInvterval = new HashMap<>();
    /**
     * Current slot of horse 1, within lane 9 to 17. The next three maps hold the same for lanes
     * 18, 27 and 36.
     */
    private static Map<Player, Integer> horsePos1 = new HashMap<>();
    private static Map<Player, Integer> horsePos2 = new HashMap<>();
    private static Map<Player, Integer> horsePos3 = new HashMap<>();
    private static Map<Player, Integer> horsePos4 = new HashMap<>();
    /**
     * Stake taken from slot 49 when the race starts, held here because slot 49 is then covered by
     * the countdown heads and glass.
     */
    private static Map<Player, ItemStack> stavka = new HashMap<>();
    /**
     * Chosen horse as 1 to 4, matching the number checkWin receives for the finishing horse.
     */
    private static Map<Player, Integer> horseChoose = new HashMap<>();
    /**
     * Static so the static scheduling helpers can reach it. It is set only by the constructor,
     * which must run before any race is started.
     */
    private static MainVegas plugin;

    public RaceListener(MainVegas plugin) {
        RaceListener.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, RaceListener.plugin);
    }

    /**
     * Builds the idle board: glass border, four horses with their lore, the empty bet place at 49,
     * and inactive start buttons at 48 and 50.
     */
    public static void OPEN_INVENTORY(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 54, ColorAndText.getcolorTitle(MessageConfig.config.getString("Races Casino Title Menu")));
        // The whole top row and the bottom row except 48 to 50, which hold the start buttons and
        // the bet place.
        int[] glass = {0, 1, 2, 3, 4, 5, 6, 7, 8, 45, 46, 47, 51, 52, 53};
        Arrays.stream(glass).forEach(target -> inventory.setItem(target, CreateItem.create(new ItemStack(INTER.blue_glass()), " ", new ArrayList<>(), false)));
        setHorses(inventory);
        inventory.setItem(49, CustomItems.stavkaEmpty());
        inventory.setItem(48, CustomItems.startUnActive());
        inventory.setItem(50, CustomItems.startUnActive());
        player.openInventory(inventory);
    }

    /**
     * Ends a session when the race menu closes. It may return an unplayed stake, cancels any
     * countdown or race task, and clears every per-player map.
     */
    @EventHandler
    public void closeInv(InventoryCloseEvent event) {
        if (event.getView().getTitle() != null) {
            if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Races Casino Title Menu")))) {
                if (event.getView().getTopInventory() != null) {
                    if (event.getView().getTopInventory().getSize() == 54) {
                        Player player = (Player) event.getPlayer();
                        // A refund is given only if the config allows it, no race is running and
                        // no countdown is active. Once start is pressed the stake has left slot 49
                        // for stavka, so closing later gives nothing back.
                        if (ConfigVegas.config.getBoolean("Refund tokens when inventory is closed")) {
                            if (!racesid.containsKey(player)) {
                                if (!timerInterval.containsKey(player)) {
                                    if (event.getView().getTopInventory().getItem(49) != null) {
                                        if (CustomItems.checkIfItCoin(event.getView().getTopInventory().getItem(49))) {
                                            // Counts empty storage slots. With none free the coin
                                            // is dropped at the player's feet instead of being
                                            // added.
                                            long amount = Arrays.stream(player.getInventory().getStorageContents()).filter(item -> item == null).count();
                                            if (amount > 0) {
                                                player.getInventory().addItem(event.getView().getTopInventory().getItem(49));
                                            } else {
                                                player.getWorld().dropItemNaturally(player.getLocation(), event.getView().getTopInventory().getItem(49));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Cancels the race loop so it stops writing into an inventory that is no
                        // longer shown.
                        if (racesid.containsKey(player)) {
                            Bukkit.getScheduler().cancelTask(racesid.get(player));
                            racesid.remove(player);
                        }
                        if (timerId.containsKey(player)) {
                            Bukkit.getScheduler().cancelTask(timerId.get(player));
                            timerId.remove(player);
                        }
                        // Cleared unconditionally so a reopened menu starts with no stale
                        // countdown, selection, stake or positions.
                        timerInterval.remove(player);
                        startInvterval.remove(player);
                        horseInvterval.remove(player);
                        horseChoose.remove(player);
                        stavka.remove(player);
                        horsePos1.remove(player);
                        horsePos2.remove(player);
                        horsePos3.remove(player);
                        horsePos4.remove(player);
                    }
                }
            }
        }
    }

    /**
     * Drives the betting steps in order: put a coin on slot 49, pick a horse in column 0, then
     * press 48 or 50. Each step is accepted only when the button and horse items show the expected
     * earlier state.
     */
    @EventHandler
    public void checkClicks(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getView().getTitle() != null) {
            if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Races Casino Title Menu")))) {
                if (event.getView().getTopInventory() != null) {
                    if (event.getView().getTopInventory().getSize() == 54) {
                        Inventory inventory = event.getView().getTopInventory();
                        // When CasinoBusiness.checkIfBalanceZeroOwner returns false, every click
                        // is cancelled and nothing in the menu reacts.
                        if (!CasinoBusiness.checkIfBalanceZeroOwner(player)) {
                            event.setCancelled(true);
                            return;
                        }
                        // True only for raw slots 0 to 53, the top inventory. Clicks in the
                        // player's own inventory are not cancelled, so coins can still be picked
                        // up there.
                        if (IntStream.rangeClosed(0, 53).filter(check -> check == event.getRawSlot()).count() > 0) {
                            ItemStack cursor = event.getCursor();
                            if (event.getRawSlot() == 49) {
                                // A bet is accepted only while slot 49 holds an item of the
                                // configured bet-place material and the start button is still the
                                // inactive one, so a second coin cannot replace a stake.
                                if (inventory.getItem(49).getType().equals(Material.getMaterial(ConfigVegas.config.getString("Place for bet material")))) {
                                    if (event.getCursor() != null) {
                                        if (CustomItems.checkIfItCoin(cursor)) {
                                            if (inventory.getItem(48).equals(CustomItems.startUnActive())) {
                                                // The cursor stack is placed on 49, then the cursor
                                                // amount is set to 0 so the coins are not also left
                                                // on the cursor.
                                                inventory.setItem(event.getRawSlot(), event.getCursor());
                                                inventory.setItem(48, changeHorse());
                                                inventory.setItem(50, changeHorse());
                                                event.getCursor().setAmount(0);
                                                int[] num = {9, 18, 27, 36};
                                                // Replaces the four horses with the clickable
                                                // version, which is what the horse-selection step
                                                // below looks for.
                                                Arrays.stream(num).forEach(target -> inventory.setItem(target, changetHorseToClick(target)));

                                                Music.set_bet(player);
                                                event.setCancelled(true);
                                            }
                                        }
                                    }
                                }
                            }
                            // Slot 49 is read again here because the block above may just have put
                            // a coin there.
                            ItemStack stavkaInTable = inventory.getItem(49);
                            if (event.getRawSlot() == 49) {
                                if (CustomItems.checkIfItCoin(stavkaInTable)) {
                                    // Right-clicking a placed coin takes it back, but only if
                                    // VegasEconomy.checkIfPlayerHaveFreeSlot allows it, and resets
                                    // the bet place and both buttons.
                                    if (event.isRightClick()) {
                                        if (VegasEconomy.checkIfPlayerHaveFreeSlot(player, stavkaInTable)) {
                                            ItemStack stavkaItem = inventory.getItem(49);
                                            Music.give_bet(player);
                                            player.getInventory().addItem(stavkaItem);
                                            inventory.setItem(49, CustomItems.stavkaEmpty());
                                            inventory.setItem(48, CustomItems.startUnActive());
                                            inventory.setItem(50, CustomItems.startUnActive());
                                            event.setCancelled(true);
                                        }
                                    }
                                }
                            }
                            // Selection works only while at least one horse still shows the
                            // clickable item, which rules it out once movingHorse has replaced
                            // them at race start.
                            if (event.getRawSlot() == 9 || event.getRawSlot() == 18 || event.getRawSlot() == 27 || event.getRawSlot() == 36) {
                                int[] num = {9, 18, 27, 36};
                                if (Arrays.stream(num).filter(horse -> (inventory.getItem(horse) != null) && inventory.getItem(horse).equals(changetHorseToClick(horse))).count() > 0) {
                                    // Allowed while the buttons show the change-horse lever (bet
                                    // placed, no choice yet) or start-active (a choice already
                                    // made). This lets the player switch horses before starting.
                                    if (inventory.getItem(48).equals(changeHorse()) || inventory.getItem(48).equals(CustomItems.startActive())) {
                                        // All four are reset to clickable first, so only one horse
                                        // is marked selected at a time.
                                        Arrays.stream(num).forEach(target -> inventory.setItem(target, changetHorseToClick(target)));
                                        inventory.setItem(event.getRawSlot(), activatedHorse(event.getRawSlot()));
                                        int numStavka = event.getRawSlot();
                                        // Maps the clicked slot to a horse number, for example
                                        // slot 27 gives 3 and slot 36 gives 4.
                                        horseChoose.put(player, numStavka == 9 ? 1 : numStavka == 18 ? 2 : numStavka == 27 ? 3 : 4);
                                        inventory.setItem(48, CustomItems.startActive());
                                        inventory.setItem(50, CustomItems.startActive());
                                    }
                                }
                            }
                            // Either start button begins the race, but only once a horse is
                            // chosen, when the buttons show start-active.
                            if (event.getRawSlot() == 48 || event.getRawSlot() == 50) {
                                if (inventory.getItem(48).equals(CustomItems.startActive())) {
                                    stavka.put(player, inventory.getItem(49));
                                    // Cleared so the start-flag animation begins counting at frame
                                    // 1.
                                    startInvterval.remove(player);
                                    inventory.setItem(49, CustomItems.stavkaEmpty());
                                    inventory.setItem(48, CustomItems.startRolling());
                                    inventory.setItem(50, CustomItems.startRolling());
                                    // Draws the horses without lore, shows the first start-flag
                                    // frame, then begins the countdown. The race loop itself is
                                    // started later, by delay.
                                    movingHorse(inventory);
                                    start(inventory,1);
                                    delay(player,inventory);
                                    event.setCancelled(true);
                                }
                            }
                            if (inventory.getItem(48).equals(CreateItem.create(INTER.blue_glass(), " ", new ArrayList<>(), false))) {
                                event.setCancelled(true);
                            }
                            // Every click in the top 54 slots ends up cancelled, so the board
                            // changes only through the setItem calls above.
                            event.setCancelled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the horses to their start slots and runs the race loop every 5 ticks, after a 10-tick
     * wait, until a horse finishes. Its id goes into racesid, which marks the race as live.
     */
    private static void moveHorse(Inventory inv, Player player) {
        horsePos1.put(player, 9);
        horsePos2.put(player, 18);
        horsePos3.put(player, 27);
        horsePos4.put(player, 36);
        int id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
            @Override
            public void run() {
                // The tick counter runs 1, 2 … 70 and then wraps back to 1. If no horse has
                // finished by then, the start phase runs again from the current positions.
                if (horseInvterval.containsKey(player)) {
                    if (horseInvterval.get(player) < 70) {
                        horseInvterval.put(player, horseInvterval.get(player) + 1);
                    } else {
                        horseInvterval.put(player, 1);
                    }
                } else {
                    horseInvterval.put(player, 1);
                }
                // On the first tick the lanes are cleared and the start-flag animation is
                // scheduled.
                if(horseInvterval.get(player) == 1){
                    setEmpty(inv);
                    movePosStart(player,inv);
                }
                // Ticks 1 to 4 are a burst. Math.random()*5 >= 2 holds with probability 0.6, so
                // each horse can move up to 4 slots, at most reaching column 4.
                if (horseInvterval.get(player) < 5) {
                    setEmpty(inv);
                    if ((Math.random() * 5) >= 2) {
                        horsePos1.put(player, horsePos1.get(player) + 1);
                    }
                    inv.setItem(horsePos1.get(player), CreateItem.create(INTER.leather_horse(), MessageConfig.config.getString("Horse in Start 1 name"), new ArrayList<>(), false));
                    if ((Math.random() * 5) >= 2) {
                        horsePos2.put(player, horsePos2.get(player) + 1);
                    }
                    inv.setItem(horsePos2.get(player), CreateItem.create(INTER.iron_horse(), MessageConfig.config.getString("Horse in Start 2 name"), new ArrayList<>(), false));
                    if ((Math.random() * 5) >= 2) {
                        horsePos3.put(player, horsePos3.get(player) + 1);
                    }
                    inv.setItem(horsePos3.get(player), CreateItem.create(INTER.gold_horse(), MessageConfig.config.getString("Horse in Start 3 name"), new ArrayList<>(), false));
                    if ((Math.random() * 5) >= 2) {
                        horsePos4.put(player, horsePos4.get(player) + 1);
                    }
                    inv.setItem(horsePos4.get(player), CreateItem.create(INTER.diamond_horse(), MessageConfig.config.getString("Horse in Start 4 name"), new ArrayList<>(), false));
                }


                // Ticks 5 to 41 are a jostle phase. Up to tick 39 all lanes are cleared; from tick
                // 40 setEmptyFinish keeps columns 7 and 8, where the finish flags are drawn.
                if (horseInvterval.get(player) >= 5 && horseInvterval.get(player) < 42) {
                    if (horseInvterval.get(player) < 40) {
                        setEmpty(inv);
                    } else {
                        setEmptyFinish(inv);
                    }
                    if(horseInvterval.get(player) == 40){
                        movePosFinish(player,inv);
                    }
                    // rand in 0 to 5: 1 moves forward and 5 moves back, each with chance 1/6. The
                    // caps (15, 24, 33, 42) keep each horse in column 6 at most, so no horse can
                    // finish in this phase.
                    int rand1 = (int) (Math.random() * 6);
                    if (rand1 == 1 && horsePos1.get(player) < 15) {
                        horsePos1.put(player, horsePos1.get(player) + 1);
                    } else if (rand1 == 5 && horsePos1.get(player) > 9) {
                        horsePos1.put(player, horsePos1.get(player) - 1);
                    }
                    inv.setItem(horsePos1.get(player), CreateItem.create(INTER.leather_horse(), MessageConfig.config.getString("Horse in Start 1 name"), new ArrayList<>(), false));

                    int rand2 = (int) (Math.random() * 6);
                    if (rand2 == 1 && horsePos2.get(player) < 24) {
                        horsePos2.put(player, horsePos2.get(player) + 1);
                    } else if (rand2 == 5 && horsePos2.get(player) > 18) {
                        horsePos2.put(player, horsePos2.get(player) - 1);
                    }
                    inv.setItem(horsePos2.get(player), CreateItem.create(INTER.iron_horse(), MessageConfig.config.getString("Horse in Start 2 name"), new ArrayList<>(), false));

                    int rand3 = (int) (Math.random() * 6);
                    if (rand3 == 1 && horsePos3.get(player) < 33) {
                        horsePos3.put(player, horsePos3.get(player) + 1);
                    } else if (rand3 == 5 && horsePos3.get(player) > 27) {
                        horsePos3.put(player, horsePos3.get(player) - 1);
                    }
                    inv.setItem(horsePos3.get(player), CreateItem.create(INTER.gold_horse(), MessageConfig.config.getString("Horse in Start 3 name"), new ArrayList<>(), false));

                    int rand4 = (int) (Math.random() * 6);
                    if (rand4 == 1 && horsePos4.get(player) < 42) {
                        horsePos4.put(player, horsePos4.get(player) + 1);
                    } else if (rand4 == 5 && horsePos4.get(player) > 36) {
                        horsePos4.put(player, horsePos4.get(player) - 1);
                    }
                    inv.setItem(horsePos4.get(player), CreateItem.create(INTER.diamond_horse(), MessageConfig.config.getString("Horse in Start 4 name"), new ArrayList<>(), false));
                }
                // From tick 42 each horse moves forward only, and the first to reach column 7
                // (slot 16, 25, 34 or 43) ends the race.
                if (horseInvterval.get(player) >= 42) {
                    setEmptyFinish(inv);
                    int rand1 = (int) (Math.random() * 6);
                    // rand > 3 means 4 or 5, a 2/6 chance per tick. A horse moves only while
                    // racesid still holds the race, so after one horse wins in this tick the later
                    // horses stay put and cannot trigger a second result.
                    if (rand1 > 3) {
                        if(racesid.containsKey(player)) {
                            horsePos1.put(player, horsePos1.get(player) + 1);
                        }
                    }
                    inv.setItem(horsePos1.get(player), CreateItem.create(INTER.leather_horse(), MessageConfig.config.getString("Horse in Start 1 name"), new ArrayList<>(), false));
                    // Horse 1 reaching slot 16 cancels the loop and settles the bet. Horses are
                    // checked in order 1 to 4, so if two could cross on the same tick the lower
                    // number wins.
                    if (horsePos1.get(player) >= 16) {
                        Bukkit.getScheduler().cancelTask(racesid.get(player));
                        racesid.remove(player);
                        checkWin(player, inv, 1);
                    }

                    int rand2 = (int) (Math.random() * 6);
                    if (rand2 > 3) {
                        if(racesid.containsKey(player)) {
                            horsePos2.put(player, horsePos2.get(player) + 1);
                        }
                    }
                    inv.setItem(horsePos2.get(player), CreateItem.create(INTER.iron_horse(), MessageConfig.config.getString("Horse in Start 2 name"), new ArrayList<>(), false));
                    if (horsePos2.get(player) >= 25) {
                        Bukkit.getScheduler().cancelTask(racesid.get(player));
                        racesid.remove(player);
                        checkWin(player, inv, 2);
                    }

                    int rand3 = (int) (Math.random() * 6);
                    if (rand3 > 3) {
                        if(racesid.containsKey(player)) {
                            horsePos3.put(player, horsePos3.get(player) + 1);
                        }
                    }
                    inv.setItem(horsePos3.get(player), CreateItem.create(INTER.gold_horse(), MessageConfig.config.getString("Horse in Start 3 name"), new ArrayList<>(), false));
                    if (horsePos3.get(player) >= 34) {
                        Bukkit.getScheduler().cancelTask(racesid.get(player));
                        racesid.remove(player);
                        checkWin(player, inv, 3);
                    }

                    int rand4 = (int) (Math.random() * 6);
                    if (rand4 > 3) {
                        if(racesid.containsKey(player)) {
                            horsePos4.put(player, horsePos4.get(player) + 1);
                        }
                    }
                    inv.setItem(horsePos4.get(player), CreateItem.create(INTER.diamond_horse(), MessageConfig.config.getString("Horse in Start 4 name"), new ArrayList<>(), false));
                    if (horsePos4.get(player) >= 43) {
                        Bukkit.getScheduler().cancelTask(racesid.get(player));
                        racesid.remove(player);
                        checkWin(player, inv, 4);
                    }

                }
                // Plays the move sound each tick, in every phase.
                Music.horseMove(player);
            }
        }, 10L, 5L);
        racesid.put(player, id);
    }

    /**
     * Settles a race won by horse posHorse against the player's choice, then restores the idle
     * board after 40 ticks.
     */
    private static void checkWin(Player player, Inventory inv, int posHorse) {
        // Compares the two numbers; horseChoose is always set here, because start cannot be
        // pressed without choosing a horse.
        if (horseChoose.get(player) == posHorse) {

            Music.win(player);
            ItemStack stavkaItem = stavka.get(player);
            // On a win, a clone of the stake goes to VegasEconomy.givePrize with the configured
            // "Races drop X" multiplier, the victory is recorded, and Jackpot.getJackpot is given
            // the stake.
            VegasEconomy.givePrize(player, stavkaItem.clone(), ConfigVegas.config.getDouble("Races drop X"));
            SQLConnection.add_victory(player);
            Jackpot.getJackpot(player, stavkaItem);
        } else {

            Music.lose(player);
            // On a loss, the stake goes to CasinoBusiness.PLAYER_WIN_BUSINESS with the location
            // from TableCasinoListener and false, and the loss and the stake's chip value are
            // recorded.
            CasinoBusiness.PLAYER_WIN_BUSINESS(player, TableCasinoListener.getLockation(player), false, stavka.get(player));
            SQLConnection.add_lose(player);
            SQLConnection.add_lose_number(player, VegasEconomy.checkTotalPriceOfChips(stavka.get(player)));
        }

        // The delay leaves the final positions visible for a moment before the board is reset.
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                setEmpty(inv);
                setHorses(inv);
                int[] posStekla = {0, 1, 2, 3, 4, 5, 6, 7, 8, 45, 46, 47, 51, 52, 53};
                Arrays.stream(posStekla).forEach(target -> inv.setItem(target, new ItemStack(INTER.blue_glass())));
                inv.setItem(49, CustomItems.stavkaEmpty());
                inv.setItem(48, CustomItems.startUnActive());
                inv.setItem(50, CustomItems.startUnActive());
                // Clears the round's state. racesid was already removed by the loop, and the
                // countdown entries by delay.
                timerInterval.remove(player);
                startInvterval.remove(player);
                horseInvterval.remove(player);
                horseChoose.remove(player);
                stavka.remove(player);
                horsePos1.remove(player);
                horsePos2.remove(player);
                horsePos3.remove(player);
                horsePos4.remove(player);
            }
        }, 40L );
    }

    /**
     * Schedules four frames 5 ticks apart (0, 5, 10, 15). Frames 1 to 3 draw start waves 1 to 3;
     * the fourth call reaches 4, which removes the counter instead of drawing.
     */
    private static void movePosStart(Player player,Inventory inv) {
        for (int i = 0; i < 4; i++) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                @Override
                public void run() {
                    // The counter is shared with movePosFinish. Starting at 1 relies on the entry
                    // having been removed before this runs.
                    if (startInvterval.containsKey(player)) {
                        if (startInvterval.get(player) < 4) {
                            startInvterval.put(player, startInvterval.get(player) + 1);
                        } else {
                            startInvterval.put(player, 1);
                        }
                    } else {
                        startInvterval.put(player, 1);
                    }
                    if(startInvterval.get(player) == 4){
                        startInvterval.remove(player);
                    }else {
                        start(inv, startInvterval.get(player));
                    }
                }
            },5*i);
        }
    }

    /**
     * Same scheme with three calls: counts 1 and 2 draw finish waves, and count 3 removes the
     * counter. It runs at race tick 40, after the start animation has removed its entry.
     */
    private static void movePosFinish(Player player,Inventory inv) {
        for (int i = 0; i < 3; i++) {
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                @Override
                public void run() {
                    if (startInvterval.containsKey(player)) {
                        if (startInvterval.get(player) < 3) {
                            startInvterval.put(player, startInvterval.get(player) + 1);
                        } else {
                            startInvterval.put(player, 1);
                        }
                    } else {
                        startInvterval.put(player, 1);
                    }
                    if(startInvterval.get(player) == 3){
                        startInvterval.remove(player);
                    }else {
                        finish(inv, startInvterval.get(player));
                    }
                }
            },5*i);
        }
    }


    /**
     * Horse items by lane: index 0 is row 1 (slot 9) up to index 3, row 4 (slot 36).
     */
    private static Material[] ARMOR = {INTER.leather_horse(), INTER.iron_horse(), INTER.gold_horse(), INTER.diamond_horse()};

    /**
     * Puts each horse at slot 9*i with its name and lore from MessageConfig, for example i = 3
     * puts the gold horse at slot 27.
     */
    public static void setHorses(Inventory gui) {
        for (int i = 1; i <= 4; i++) {
            gui.setItem(9 * i, CreateItem.create(ARMOR[i - 1], MessageConfig.config.getString("Horse in Start " + i + " name"), MessageConfig.config.getStringList("Horse in Start " + i + " lore"), false));
        }
    }

    /**
     * The lever shown on the start buttons after a stake is placed but before a horse is chosen.
     */
    private static ItemStack changeHorse() {
        return CreateItem.create(Material.LEVER, MessageConfig.config.getString("Lever change horse"), new ArrayList<>(), false);
    }

    private static ItemStack changetHorseToClick(int stavka) {
        // Slot to horse index: slot 27 gives 27/9 - 1 = 2, the gold horse. Valid only for slots 9,
        // 18, 27 and 36.
        return CreateItem.create(ARMOR[(stavka / 9) - 1], MessageConfig.config.getString("Horse in Start Active"), new ArrayList<>(), false);
    }

    /**
     * Same lookup as above, but flagged true, the variant checkClicks places on the chosen horse.
     */
    private static ItemStack activatedHorse(int stavka) {
        return CreateItem.create(ARMOR[(stavka / 9) - 1], MessageConfig.config.getString("Horse selected"), new ArrayList<>(), true);

    }

    /**
     * Like setHorses but without lore, which also stops the slots matching the clickable items, so
     * selection is locked once the race starts.
     */
    private static void movingHorse(Inventory inv) {
        for (int i = 1; i <= 4; i++) {
            inv.setItem(9 * i, CreateItem.create(ARMOR[i - 1], MessageConfig.config.getString("Horse in Start " + i + " name"), new ArrayList<>(), false));
        }
    }

    /**
     * Draws one frame of the checkered start flags in columns 0 to 2 of the lanes. Waves other
     * than 1 to 3 draw nothing.
     */
    private static void start(Inventory inv, int wave) {
        switch (wave) {
            case 1:
                // Wave 1 alternates white and black across columns 1 and 2, e.g. white at 10 and
                // black at 11 in row 1, swapped in row 2.
                int[] num1 = {10, 20, 28, 38};
                Arrays.stream(num1).forEach(target -> inv.setItem(target, CreateItem.create(INTER.white_block(), " ", new ArrayList<>(), false)));
                int[] num22 = {11, 19, 29, 37};
                Arrays.stream(num22).forEach(target -> inv.setItem(target, CreateItem.create(INTER.black_block(), " ", new ArrayList<>(), false)));
                break;
            case 2:
                int[] num3 = {9, 19, 27, 37};
                Arrays.stream(num3).forEach(target -> inv.setItem(target, CreateItem.create(INTER.white_block(), " ", new ArrayList<>(), false)));
                int[] num4 = {10, 18, 28, 36};
                Arrays.stream(num4).forEach(target -> inv.setItem(target, CreateItem.create(INTER.black_block(), " ", new ArrayList<>(), false)));
                break;
            case 3:
                int[] num5 = {18, 36};
                Arrays.stream(num5).forEach(target -> inv.setItem(target, CreateItem.create(INTER.white_block(), " ", new ArrayList<>(), false)));
                int[] num6 = {9, 27};
                Arrays.stream(num6).forEach(target -> inv.setItem(target, CreateItem.create(INTER.black_block(), " ", new ArrayList<>(), false)));
                break;
        }

    }

    /**
     * Draws one frame of the finish flags in columns 7 and 8. Wave 1 fills column 8 only and wave
     * 2 fills both columns; the flags stay because setEmptyFinish leaves those columns alone.
     */
    private static void finish(Inventory inv, int wave) {
        switch (wave) {
            case 1:
                int[] num7 = {26, 44};
                Arrays.stream(num7).forEach(target -> inv.setItem(target, CreateItem.create(INTER.white_block(), " ", new ArrayList<>(), false)));
                int[] num8 = {17, 35};
                Arrays.stream(num8).forEach(target -> inv.setItem(target, CreateItem.create(INTER.black_block(), " ", new ArrayList<>(), false)));
                break;
            case 2:
                int[] num71 = {16, 26, 34, 44};
                Arrays.stream(num71).forEach(target -> inv.setItem(target, CreateItem.create(INTER.white_block(), " ", new ArrayList<>(), false)));
                int[] num81 = {17, 25, 35, 43};
                Arrays.stream(num81).forEach(target -> inv.setItem(target, CreateItem.create(INTER.black_block(), " ", new ArrayList<>(), false)));
                break;
        }
    }

    /**
     * Clears all of rows 1 to 4 (slots 9 to 44) before horses are redrawn at their new positions.
     */
    private static void setEmpty(Inventory inv) {
        int[] num9 = {9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44};
        Arrays.stream(num9).forEach(target -> inv.setItem(target, null));
    }

    /**
     * Clears columns 0 to 6 of each lane only, so the finish flags in columns 7 and 8 survive each
     * redraw.
     */
    private static void setEmptyFinish(Inventory inv) {
        int[] num9 = {9, 10, 11, 12, 13, 14, 15, 18, 19, 20, 21, 22, 23, 24, 27, 28, 29, 30, 31, 32, 33, 36, 37, 38, 39, 40, 41, 42};
        Arrays.stream(num9).forEach(target -> inv.setItem(target, null));
    }

    /**
     * Counts down 3, 2, 1 with head items in slot 49, then seals the bottom row with glass and
     * starts the race loop.
     */
    private static void delay(Player player,Inventory inventory) {
        // Starting at 3 gives three visible steps before the race; closeInv reads the presence of
        // this entry as a countdown in progress.
        timerInterval.put(player,3);
        // The first run is after 10 ticks, then every 20. timerId is filled right after
        // scheduling, before the first run needs it.
        final int id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            int time = timerInterval.getOrDefault(player, 0);
            // Trace: the runs see 3, 2, 1 and show THREE, TWO, ONE; the fourth run sees 0 and
            // starts the race.
            if (time == 0) {
                Music.timerStartRaces(player);
                // Glass also covers 48 to 50, so the start buttons cannot be pressed again during
                // the race.
                int[] posStekla = {0, 1, 2, 3, 4, 5, 6, 7, 8, 45, 46, 47, 48,49,50, 51, 52, 53};
                Arrays.stream(posStekla).forEach(target -> inventory.setItem(target, new ItemStack(INTER.blue_glass())));
                moveHorse(inventory, player);
                // The task cancels itself by the id saved in timerId, so the countdown runs
                // exactly once per start.
                Bukkit.getScheduler().cancelTask(timerId.get(player));
                timerId.remove(player);
                timerInterval.remove(player);
            } else {
                Music.timerPreStartRaces(player);
                switch (time) {
                    case 1:
                        inventory.setItem(49, CustomHeads.getSkull(CustomHeads.heads.ONE.getUrl(), " ", new ArrayList<>(), false));
                        break;
                    case 2:
                        inventory.setItem(49, CustomHeads.getSkull(CustomHeads.heads.TWO.getUrl(), " ", new ArrayList<>(), false));
                        break;
                    case 3:
                        inventory.setItem(49, CustomHeads.getSkull(CustomHeads.heads.THREE.getUrl(), " ", new ArrayList<>(), false));
                        break;
                }
                // Stores the next value; the run that reads 0 removes the entry instead.
                timerInterval.put(player, time - 1);
            }
        }, 10L, 20L);
        timerId.put(player, id);
    }

}
