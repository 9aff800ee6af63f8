/*
 * A Bukkit listener that runs a 54-slot chest-opening casino menu for each player. OPEN_INVENTORY
 * builds the menu in mode 1. The player then picks a mode on slots 39–41, drops a coin stack on
 * slot 43 as the bet, and presses slot 52 to start. After that they can open chests at slots 20,
 * 22 and 24 up to three times in total. Each opening is resolved by getChanceType into winnings, a
 * coefficient, an item, a loss or a balance reset. Found rewards appear in slots 3–5 and are paid
 * by givePrise after the third opening, while a loss ends the round early. All round state lives
 * in static maps keyed by Player; restart clears it after a delay and check_leave clears it when
 * the menu closes.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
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
 * The menu is a plain inventory with no holder, so both handlers recognise it only by its
 * configured title and its 54-slot size.
 */
public class DeadMansChest implements Listener {
    /**
     * Static so that the static helpers set_items_drop and restart can schedule tasks on it; each
     * new instance overwrites it.
     */
    private static MainVegas plugin;
    /**
     * Registering in the constructor means creating one instance is enough to activate both event
     * handlers.
     */
    public DeadMansChest(MainVegas plugin) {
        DeadMansChest.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, DeadMansChest.plugin);
    }

    /*
    Режим выбранный каждым Игроком
     */
    private static Map<Player, Integer> MODE = new HashMap<>();
    /*
    Ставка игрока
     */
    private static Map<Player, ItemStack> BET_STAVKA = new HashMap<>();

    /*
    Статус игры игрого (активна/неактивна)
     */
    private static Map<Player, Boolean> ACTIVE = new HashMap<>();

    /*
    Пауза игры после нажатия игроком на сундук. (Во время анимации удара, игра ставится на паузу)
     */
    private static Map<Player, Boolean> PAUSE = new HashMap<>();

    /*
    Сколько кейсов открыто игроком
     */
    private static Map<Player, Integer> OPENED = new HashMap<>();

    /*
    Сколько раз игрок открыл каждый сундук
     */
    private static Map<Player, Map<Integer, Integer>> CASES = new HashMap<>(); // {player: {1: 2, 2: 0, 3: 1}}
    /**
     * Resets only the per-round maps: the opening count, the per-chest counts, prizes, per-chest
     * drop history and the pause flag. MODE, BET_STAVKA and ACTIVE are kept, because the chosen
     * mode and the placed bet must survive into the round. It runs when the start button is
     * pressed, before any chest can be clicked.
     */
    private static void init_hashmap(Player p) {
        OPENED.put(p, 0);
        CASES.put(p, new HashMap<>() {{
            put(1, 0);
            put(2, 0);
            put(3, 0);
        }});
        PRISES.put(p, new HashMap<>() {{
            put("WINNINGS", new ArrayList<>());
            put("COEFF", new ArrayList<>());
            put("ITEMS", new ArrayList<>());
        }});
        CASE_CONTROL.put(p, new HashMap<>() {{
            put(1, new ArrayList<>());
            put(2, new ArrayList<>());
            put(3, new ArrayList<>());
        }});
        PAUSE.put(p, false);
    }
    /**
     * Counts how often chest 1, 2 or 3 has been opened this round; the default of 0 only covers a
     * number outside 1–3.
     */
    private static int get_total_open_case(Player p, int case_number) {
        return CASES.get(p).getOrDefault(case_number, 0);
    }
    /**
     * Needs the CASES entry created by init_hashmap, so it is only reached after a round has
     * started.
     */
    private static void add_open_case(Player p, int case_number) {
        int total_open_cases = get_total_open_case(p, case_number);
        CASES.get(p).put(case_number, total_open_cases + 1);
    }

    /*
    Список призов которые игрок открыл (и покажет их ему в меню)
     */
    private static Map<Player, Map<String, List<Object>>> PRISES = new HashMap<>();
    /**
     * The fallback list is not stored in the map here; add_prises_param writes the list back
     * itself, so a first add on a missing key still sticks.
     */
    private static List<Object> get_prises_params(Player player, String param) {
        return PRISES.get(player).getOrDefault(param, new ArrayList<>());
    }
    /**
     * The parameter names in use are WINNINGS (Double), COEFF (Double) and ITEMS (ItemStack),
     * which givePrise later casts back to those types.
     */
    private static void add_prises_param(Player player, String param, Object obj) {
        List<Object> list = get_prises_params(player, param);
        list.add(obj);
        Map<String, List<Object>> map = PRISES.get(player);
        map.put(param, list);
        PRISES.put(player, map);
    }

    /*
    Что было в сундуках которые вы открыли (WINNINGS, COEFF, ITEMS)
     */
    private static Map<Player, Map<Integer, List<Integer>>> CASE_CONTROL = new HashMap<>();
    /**
     * Returns the drop codes already found in one chest: 1 winnings, 2 coefficient, 3 item.
     * getChanceType uses them to shift chances away from drops already found.
     */
    private static List<Integer> get_opened_list(Player player, int case_number) {
        return CASE_CONTROL.get(player).getOrDefault(case_number, new ArrayList<>());
    }
    /**
     * Losses are never recorded here, because a loss ends the round immediately.
     */
    private static void add_opened_case_drop(Player player, int case_number, int drop) {
        List<Integer> list = get_opened_list(player, case_number);
        list.add(drop);
        Map<Integer, List<Integer>> map = CASE_CONTROL.get(player);
        map.put(case_number, list);
        CASE_CONTROL.put(player, map);
    }

    /**
     * Every click in the top 54 slots that passes the balance check ends up cancelled, so no item
     * in the menu can be taken or placed directly. Clicks in the player's own inventory (raw slot
     * 54 and up) are left alone.
     */
    @EventHandler
    public void check_click(InventoryClickEvent e) {
        Inventory main_inventory = e.getView().getTopInventory();
        Player player = (Player) e.getWhoClicked();
        // The title is rebuilt from config on each click and must match the one OPEN_INVENTORY
        // used; otherwise the menu is ignored.
        String main_title = ColorAndText.getcolorTitle(MessageConfig.config.getString("DeadMansChest Casino Title Menu"));

        // A raw slot below zero means a click outside the window.
        if (e.getView().getTitle() != null && e.getRawSlot() >= 0) {
            if (e.getView().getTitle().equals(main_title)) {
                if (e.getView().getTopInventory() != null && e.getView().getTopInventory().getSize() == 54) {
                    // Raw slots 0–53 are the menu itself; higher raw slots belong to the player's
                    // inventory below it.
                    boolean check_slot = IntStream.rangeClosed(0, 53).filter(v -> v == e.getRawSlot()).count() > 0;
                    if (check_slot) {
                        // When this check fails, the else branch at the end cancels the click and
                        // nothing else happens.
                        if (CasinoBusiness.checkIfBalanceZeroOwner(player)) {
                            if (Arrays.stream(new int[]{39, 40, 41}).filter(v -> v == e.getRawSlot()).count() > 0) {
                                // clicking to select mode
                                if (!ACTIVE.get(player)) {
                                    // Slot 39 gives mode 1 (Easy), slot 40 gives mode 2 (Medium)
                                    // and slot 41 gives mode 3 (Hard), matching what BUTTONS draws
                                    // there.
                                    MODE.put(player, e.getRawSlot() == 39 ? 1 : e.getSlot() == 40 ? 2 : 3);
                                    // The chest lore shows the chosen mode's ranges, so all three
                                    // chests are redrawn; the buttons are redrawn too, so the
                                    // activated marker moves to the new mode.
                                    Arrays.stream(new int[]{20, 22, 24}).forEach(slot -> main_inventory.setItem(slot, CHEST(MODE.get(player), 1, 1)));
                                    settButtons(player, main_inventory);
                                    Music.changeMode(player);
                                    e.setCancelled(true);
                                }
                            }

                            // ставка
                            if (e.getRawSlot() == 43 && !ACTIVE.get(player) && !BET_STAVKA.containsKey(player) && e.getCursor() != null && CustomItems.checkIfItCoin(e.getCursor()) && e.isLeftClick() && main_inventory.getItem(43).equals(CustomItems.stavkaEmpty())) {
                                // Compares the configured minimum against the total value of the
                                // chip stack on the cursor. Example: a minimum of 10 and chips
                                // worth 5 sends the message and cancels the click.
                                if (ConfigVegas.config.getDouble("DeadMansChest minimal price of bet for start game") > VegasEconomy.checkTotalPriceOfChips(e.getCursor())) {
                                    player.sendMessage(ColorAndText.getcolor(MessageConfig.config.getString("DeadMansChest Minimal Prise of Bet").replace("{price}", String.valueOf(ConfigVegas.config.getDouble("DeadMansChest minimal price of bet for start game")))));
                                    e.setCancelled(true);
                                    return;
                                }
                                // The player's own balance must also reach the configured minimum
                                // before a bet is taken.
                                if (ConfigVegas.config.getDouble("DeadMansChest minimal balance for start game") > VegasEconomy.getBalance(player)) {
                                    player.sendMessage(ColorAndText.getcolor(MessageConfig.config.getString("DeadMansChest Minimal Prise of Balance").replace("{price}", String.valueOf(ConfigVegas.config.getDouble("DeadMansChest minimal balance for start game")))));
                                    e.setCancelled(true);
                                    return;
                                }

                                // A clone is stored so that later changes to the cursor stack
                                // cannot alter the remembered bet, which is refunded or paid
                                // against later.
                                BET_STAVKA.put(player, e.getCursor().clone());

                                TableCasinoListener.setNewStavka(player, e, 52, main_inventory);

                                e.setCancelled(true);
                            }
                            else {
                                // A right click with an empty cursor on the bet slot hands the bet
                                // back, but only while no round is running.
                                if (e.getRawSlot() == 43 && !ACTIVE.get(player) && BET_STAVKA.containsKey(player) && e.getCursor().getType().equals(Material.AIR) && e.isRightClick()) { // возврат ставки
                                    main_inventory.setItem(43, CustomItems.stavkaEmpty());
                                    TableCasinoListener.resetStavka(player, e, BET_STAVKA.get(player), main_inventory, 43, 52);
                                    BET_STAVKA.remove(player);
                                    Music.give_bet(player);
                                    e.setCancelled(true);
                                }
                                else {
                                    // Starting needs a placed bet and no running round; a second
                                    // click while active falls through to the cancel below.
                                    if (e.getRawSlot() == 52 && BET_STAVKA.containsKey(player) && !ACTIVE.get(player) && e.isLeftClick()) { // начало игры
                                        // чтобы не перепутать призы с предыдущей игры - очищаем таблицу и стату
                                        ACTIVE.put(player, true);
                                        init_hashmap(player);

                                        Music.activate(player);
                                        main_inventory.setItem(52, CustomItems.startRolling());
                                        // The stack size on each chest shows the openings left, so
                                        // it starts at 3.
                                        Arrays.stream(new int[]{20, 22, 24}).forEach(slot -> main_inventory.setItem(slot, CHEST(MODE.get(player), 1, 3)));
                                        e.setCancelled(true);
                                    }
                                    else {
                                        if (Arrays.stream(new int[]{20, 22, 24}).filter(v -> v == e.getRawSlot()).count() > 0) { // Click to concrete Chest
                                            // PAUSE blocks further openings until the delayed
                                            // reveal in set_items_drop or the reset in restart
                                            // clears it. OPENED caps the round at three openings
                                            // across all chests together.
                                            if (ACTIVE.get(player) && BET_STAVKA.containsKey(player) && OPENED.get(player) < 3 && !PAUSE.get(player)) {
                                                PAUSE.put(player, true);
                                                OPENED.put(player, OPENED.getOrDefault(player, 0) + 1);
                                                // Chest slots map to chest numbers: 20 → 1, 22 → 2,
                                                // 24 → 3. The same number selects the drop history
                                                // that getChanceType reads.
                                                add_open_case(player, e.getRawSlot() == 20 ? 1 : e.getSlot() == 22 ? 2 : 3);
                                                Music.openChest(player);
                                                // After the first opening the clicked chest shows 2,
                                                // after the second 1.
                                                main_inventory.setItem(e.getRawSlot(), CHEST(MODE.get(player), 1, 3 - OPENED.get(player)));
                                                getChanceType(player, main_inventory, e.getRawSlot() == 20 ? 1 : e.getSlot() == 22 ? 2 : 3);
                                                e.setCancelled(true);
                                            }
                                        }
                                        // Reached by every click that no branch above handled,
                                        // including mode buttons during a round.
                                        e.setCancelled(true);
                                    }
                                }
                            }
                        }
                        else {
                            e.setCancelled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on any close of the menu, whether the round is idle, mid-round or finished.
     */
    @EventHandler
    public void check_leave(InventoryCloseEvent e) {
        String main_title = ColorAndText.getcolorTitle(MessageConfig.config.getString("DeadMansChest Casino Title Menu"));
        if (e.getView().getTitle() != null && e.getView().getTitle().equals(main_title) && e.getView().getTopInventory() != null && e.getView().getTopInventory().getSize() == 54) {
            // The refund needs the refund option enabled, no running round and a stored bet. A bet
            // lost in a running round is not returned.
            Player player = (Player) e.getPlayer();

            // возврат казику, в случае если он не активировал игру (во избежании потери токенов)
            if (ConfigVegas.config.getBoolean("Refund tokens when inventory is closed") && !ACTIVE.get(player) && BET_STAVKA.containsKey(player)) {
                // A null storage slot means at least one free slot, so the stack is added to the
                // inventory; with no free slot it is dropped at the player's feet instead.
                if (Arrays.stream(player.getInventory().getStorageContents()).filter(v -> v == null).count() > 0) {
                    player.getInventory().addItem(BET_STAVKA.get(player));
                }
                else {
                    player.getWorld().dropItemNaturally(player.getLocation(), BET_STAVKA.get(player));
                }
            }

            // MODE is removed here, which tells a pending restart task not to redraw a menu that
            // is already closed.
            CASES.remove(player);
            MODE.remove(player);
            BET_STAVKA.remove(player);
            ACTIVE.remove(player);
            OPENED.remove(player);
            PRISES.remove(player);
            CASE_CONTROL.remove(player);
        }
    }

    // Cumulative thresholds (in percent); drop types already found in this chest hand their chance over to the others
    private static void getChanceType(Player player, Inventory inventory, int number) {
        // Chances are configured per mode in percent. Each threshold adds its own chance on top of
        // the one before, and a random draw in [0, 100) picks the first threshold it does not
        // exceed.
        final int mode = MODE.get(player);
        double winnings = 0;
        double coefficient = 0;
        double item = 0;
        double lose = 0;
        double balance_clear = 0;

        // Drop types already found in this chest give their chance to the others. One found type
        // is split in halves between the two remaining types; if two types are found, the whole of
        // their chances goes to the remaining one.
        double winnings_w = !get_opened_list(player, number).contains(1) ? (ConfigVegas.get_dmc_chance$chance(mode, "Winnings") + (get_opened_list(player, number).contains(2) && get_opened_list(player, number).contains(3) ? (ConfigVegas.get_dmc_chance$chance(mode, "Coefficient") + ConfigVegas.get_dmc_chance$chance(mode, "Items")) : get_opened_list(player, number).contains(2) && !get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Coefficient") / 2 : !get_opened_list(player, number).contains(2) && get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Items") / 2 : 0)) : get_opened_list(player, number).contains(2) && get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Items") + ConfigVegas.get_dmc_chance$chance(mode, "Items") : get_opened_list(player, number).contains(2) && !get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Coefficient") / 2 : !get_opened_list(player, number).contains(2) && get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Items") / 2 : 0;
        // Example with Winnings 30, Coefficient 20, Items 10, Losing 30 and Reset 10, in a chest
        // that has given a coefficient only. winnings_w is 30 + 20/2 = 40, coefficient_c is 40 + 0
        // = 40, and item_i is 10 + 40 + 20/2 = 60. A found coefficient therefore cannot come up
        // again, because any draw up to 40 is taken by winnings first.
        double coefficient_c = !get_opened_list(player, number).contains(2) ? (ConfigVegas.get_dmc_chance$chance(mode, "Coefficient") + winnings_w + (get_opened_list(player, number).contains(1) && get_opened_list(player, number).contains(3) ? (ConfigVegas.get_dmc_chance$chance(mode, "Winnings") + ConfigVegas.get_dmc_chance$chance(mode, "Items")) : get_opened_list(player, number).contains(1) && !get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Winnings") / 2 : !get_opened_list(player, number).contains(1) && get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Items") / 2 : 0)) : winnings_w + (get_opened_list(player, number).contains(1) && get_opened_list(player, number).contains(3) ? (ConfigVegas.get_dmc_chance$chance(mode, "Winnings") + ConfigVegas.get_dmc_chance$chance(mode, "Items")) : get_opened_list(player, number).contains(1) && !get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Winnings") / 2 : !get_opened_list(player, number).contains(1) && get_opened_list(player, number).contains(3) ? ConfigVegas.get_dmc_chance$chance(mode, "Items") / 2 : 0);
        double item_i = !get_opened_list(player, number).contains(3) ? (ConfigVegas.get_dmc_chance$chance(mode, "Items") + coefficient_c + (get_opened_list(player, number).contains(1) && get_opened_list(player, number).contains(2) ? (ConfigVegas.get_dmc_chance$chance(mode, "Winnings") + ConfigVegas.get_dmc_chance$chance(mode, "Coefficient")) : get_opened_list(player, number).contains(1) && !get_opened_list(player, number).contains(2) ? ConfigVegas.get_dmc_chance$chance(mode, "Winnings") /2 : !get_opened_list(player, number).contains(1) && get_opened_list(player, number).contains(2) ? ConfigVegas.get_dmc_chance$chance(mode, "Coefficient") / 2 : 0)) : coefficient_c +(get_opened_list(player, number).contains(1) && get_opened_list(player, number).contains(2) ? (ConfigVegas.get_dmc_chance$chance(mode, "Winnings") + ConfigVegas.get_dmc_chance$chance(mode, "Coefficient")) : get_opened_list(player, number).contains(1) && !get_opened_list(player, number).contains(2) ? ConfigVegas.get_dmc_chance$chance(mode, "Winnings") /2 : !get_opened_list(player, number).contains(1) && get_opened_list(player, number).contains(2) ? ConfigVegas.get_dmc_chance$chance(mode, "Coefficient") / 2 : 0);


        // Loss and reset chances never change with found drops; they only stack above item_i. In
        // the example above that gives 90 and 100.
        double lose_l = ConfigVegas.get_dmc_chance$chance(mode, "Losing") + item_i;
        double balance_clear_c = ConfigVegas.get_dmc_chance$chance(mode, "Resetting the balance") + lose_l;

        double probability = Math.random() * 100;
        // The non-zero guard stops a draw of exactly 0.0 from picking winnings when its threshold
        // is 0.
        if (probability <= winnings_w && winnings_w != 0) {
            getWinnigs(player, inventory);
            add_opened_case_drop(player, number, 1);
        }
        else {
            if (probability <= coefficient_c && coefficient_c != 0) {
                getCoeff(player, inventory);
                add_opened_case_drop(player, number, 2);
            } else {
                if (probability <= item_i) {
                    getItems(player, inventory);
                    add_opened_case_drop(player, number, 3);
                } else {
                    if (probability <= lose_l) {
                        lose(player, inventory);
                    } else {
                        if (probability <= balance_clear_c) {
                            full_lose(player, inventory);
                        }
                    }
                }
            }
        }
    }

    /**
     * Winnings are a random percent of the bet's chip value. The percent is drawn by
     * VegasEconomy.random_double between the mode's configured minimum and maximum.
     */
    private static void getWinnigs(Player player, Inventory inventory) { //WINNINGS
        final int mode = MODE.get(player);
        double persent = VegasEconomy.random_double(ConfigVegas.get_dmc_chance$chance(mode, "Minimum winnings rom a bet made (in percent)"), ConfigVegas.get_dmc_chance$chance(mode, "Maximum winnings rom a bet made (in percent)"));
        // Rounds up to two decimals. Example: 12.345% of a bet worth 50 is 6.1725; times 100 that
        // is 617.25, ceil gives 618, and the prize is 6.18.
        double prise = (int) Math.ceil((persent / 100) * VegasEconomy.checkTotalPriceOfChips(BET_STAVKA.get(player)) * 100) / 100.0;
        add_prises_param(player, "WINNINGS", prise);
        // The coin head's name carries the amount so the player can see it in the prize slots.
        set_items_drop(player, inventory,  CustomHeads.getSkull(CustomHeads.heads.COINS.getUrl(), "&6" + String.valueOf(prise), new ArrayList<>(), false));
    }

    private static void getCoeff(Player player, Inventory inventory) { // COEFF
        final int mode = MODE.get(player);
        // Rounds the drawn multiplier up to two decimals the same way. Example: 1.234 becomes
        // 123.4, then 124, then 1.24.
        double coeffind = (int) Math.ceil((VegasEconomy.random_double(ConfigVegas.get_dmc_chance$chance(mode, "Minimum multiplication of prize money (coefficient)"), ConfigVegas.get_dmc_chance$chance(mode, "Maximum multiplication of prize money (coefficient)"))) * 100) / 100.0;
        add_prises_param(player, "COEFF", coeffind);
        set_items_drop(player, inventory, CustomHeads.getSkull(CustomHeads.heads.BOOST.getUrl(), "&d" + String.valueOf(coeffind), new ArrayList<>(), false));
    }

    private static void getItems(Player player, Inventory inventory) { // ITEMS
        final int mode = MODE.get(player);
        // Each configured item is added to a pool once per whole unit of its weight, rounded up. A
        // weight of 2.5 adds it three times, and 0 or a negative weight adds none. One uniform
        // pick from the pool then makes heavier items more likely.
        Map<ItemStack, Double> config_items = ConfigVegas.get_dmc_items(mode, "List of things that can be obtained and their chance");
        List<ItemStack> drops = new ArrayList<>();
        for (Map.Entry<ItemStack, Double> item : config_items.entrySet()) {
           for (int i = 0; i < item.getValue(); i++) {
               drops.add(item.getKey());
           }
        }
        // With an empty pool this yields 0, but the check below returns before the index is used.
        int index = (int) Math.floor((Math.random() * drops.size()));

        // With no items configured for the mode, the opening pays winnings instead. It is still
        // recorded as drop 3 in the chest's history.
        if (drops.size() == 0) {
            getWinnigs(player, inventory);
            return;
        }

        ItemStack item_add = drops.get(index);
        add_prises_param(player, "ITEMS", item_add);
        set_items_drop(player, inventory, item_add);
    }

    /**
     * A loss ends the round at once, so rewards already found in earlier openings are not paid.
     * The chests become ender chests whose stack size equals the mode number.
     */
    private static void lose(Player player, Inventory inventory) {
        Arrays.stream(new int[]{20, 22, 24}).forEach(v -> {
            inventory.setItem(v, CHEST(MODE.get(player), 2, MODE.get(player)));
        });
        Music.blockChest(player);
        // Records one more loss and the bet's chip value through SQLConnection.
        SQLConnection.add_lose(player);
        SQLConnection.add_lose_number(player, VegasEconomy.checkTotalPriceOfChips(BET_STAVKA.get(player)));
        restart(player, inventory);
    }

    /**
     * Same round end as lose, but the player's whole balance is removed. VegasEconomy.getBalance
     * is read first and that exact amount is taken off.
     */
    private static void full_lose(Player player, Inventory inventory) {
        Arrays.stream(new int[]{20, 22, 24}).forEach(v -> {
            inventory.setItem(v, CreateItem.create(Material.TNT, " ", new ArrayList(), false));
        });
        Music.creeper(player);
        Music.laugh(player);
        SQLConnection.add_lose(player);
        SQLConnection.add_lose_number(player, VegasEconomy.checkTotalPriceOfChips(BET_STAVKA.get(player)));
        VegasEconomy.removeBalance(player, VegasEconomy.getBalance(player));
        restart(player, inventory);
    }

    /**
     * Shows a found reward after 4 ticks, which is the pause that PAUSE covers during the opening
     * animation.
     */
    public static void set_items_drop(Player player, Inventory inventory, ItemStack item) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            // Fills the prize slots in order 3, 4, 5. Three openings at most and the clearing in
            // restart keep the three slots enough for one round.
            inventory.setItem(inventory.getItem(3) == null ? 3 : inventory.getItem(4) == null ? 4 : 5, item);
            Music.hit(player);
            PAUSE.put(player, false);
            // OPENED is read when the task runs. Only the third reveal pays out and schedules the
            // reset, so givePrise still sees the round's bet and prizes.
            if (OPENED.get(player) == 3) {
                givePrise(player);
                restart(player, inventory);
            }
        }, 4L);
    }

    /**
     * Runs 20 ticks later, so the final chest and prize slots stay visible for a moment. Clearing
     * BET_STAVKA here also means the bet is never refunded after a played round.
     */
    private static void restart(Player player, Inventory inventory) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            OPENED.remove(player);
            BET_STAVKA.remove(player);
            ACTIVE.put(player, false);
            CASES.remove(player);
            PRISES.remove(player);
            PAUSE.put(player, false);
            CASE_CONTROL.remove(player);
            // If the menu was closed meanwhile, MODE is gone and only the state is reset. ACTIVE
            // is still written back as false.
            if (inventory != null &&  MODE.containsKey(player)) {
                Arrays.stream(new int[]{20, 22, 24}).forEach(i -> {
                    inventory.setItem(i, CHEST(MODE.get(player), 1, 1));
                });

                inventory.setItem(43, CustomItems.stavkaEmpty());
                inventory.setItem(52, CustomItems.startUnActive());

                inventory.setItem(2, item_prises(1));
                inventory.setItem(6, item_prises(2));

                Arrays.stream(new int[]{3, 4, 5}).forEach(v -> {
                    inventory.setItem(v, null);
                });
            }
        }, 20L);
    }

    /**
     * Winnings and items are handed over one by one. Coefficients are combined into a single call
     * against the bet.
     */
    private static void givePrise(Player player) {
        get_prises_params(player, "WINNINGS").forEach(w -> {
            // The cast holds because only getWinnigs adds to WINNINGS, and it adds doubles.
            double prise_money = (double) w;
            player.getInventory().addItem(CustomItems.f4(prise_money));
            if (ConfigVegas.config.getBoolean("Send victory message") && prise_money > 0) {
                player.sendMessage(ColorAndText.getcolor(MessageConfig.config.getString("Win Message").replace("<price>", String.valueOf(prise_money))));
            }
            SQLConnection.add_victory_number(player, (double) w);
        });
        // COEFF only ever receives doubles from getCoeff, so the unchecked cast matches the stored
        // values.
        List<Double> coeff_list = (List<Double>) (List<?>) get_prises_params(player, "COEFF");
        // Coefficients are summed, not multiplied: 1.5 and 2.0 give 3.5. With none found, 0 is
        // passed.
        double totalCoeff = 0;
        for (double coeff : coeff_list) {
            totalCoeff += coeff;
        }
        VegasEconomy.givePrize(player, BET_STAVKA.get(player), totalCoeff);
        get_prises_params(player, "ITEMS").forEach(item -> {
            player.getInventory().addItem((ItemStack) item);
        });
    }

    /**
     * The title built here is what both handlers compare against, so it must come from the same
     * config key. Only MODE and ACTIVE are set; a bet or round maps left from a closed menu were
     * cleared by check_leave.
     */
    public static void OPEN_INVENTORY(Player player) {
        Inventory menu_dead_chest = Bukkit.createInventory(null, 9 * 6, ColorAndText.getcolorTitle(MessageConfig.config.getString("DeadMansChest Casino Title Menu")));

        MODE.put(player, 1);
        ACTIVE.put(player, false);

        // Chests start at mode 1 with a stack size of 1, since no round is running.
        Arrays.stream(new int[]{20, 22, 24}).forEach(v -> {
            menu_dead_chest.setItem(v, CHEST(1, 1, 1));
        });


        settButtons(player, menu_dead_chest);


        menu_dead_chest.setItem(43, CustomItems.stavkaEmpty());
        menu_dead_chest.setItem(52, CustomItems.startUnActive());

        // The two arrow heads sit beside the prize slots 3–5 that set_items_drop fills.
        menu_dead_chest.setItem(2, item_prises(1));
        menu_dead_chest.setItem(6, item_prises(2));

        player.openInventory(menu_dead_chest);
    }

    /**
     * type 1 gives a normal chest and any other value an ender chest. split_item becomes the stack
     * size, used for openings left or, on a loss, the mode number. The lore placeholders are
     * filled from the given mode's config.
     */
    private static ItemStack CHEST(int mode, int type, int split_item) {
        ItemStack chest = CreateItem.create(type == 1 ? Material.CHEST : Material.ENDER_CHEST, MessageConfig.config.getString("DeadMansChest Chest Name"), MessageConfig.config.getStringList("DeadMansChest Chest Lore").stream().map(v -> v.replace("{winnings_min}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Minimum winnings rom a bet made (in percent)"))).replace("{winnings_max}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Maximum winnings rom a bet made (in percent)"))).replace("{coeff_min}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Minimum multiplication of prize money (coefficient)"))).replace("{coeff_max}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Maximum multiplication of prize money (coefficient)"))).replace("{items_total}", String.valueOf(ConfigVegas.get_dmc_items(mode, "List of things that can be obtained and their chance").size())).replace("{lose_chance}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Losing"))).replace("{balance_clear_chance}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Resetting the balance")))).collect(Collectors.toList()), false);
        chest.setAmount(split_item);
        return chest;
    }

    /**
     * Redrawn after every mode change, because each button's lore and last create flag depend on
     * the currently stored MODE.
     */
    private static void settButtons(Player player, Inventory inventory) {
        inventory.setItem(39, BUTTONS(player, 1));
        inventory.setItem(40, BUTTONS(player, 2));
        inventory.setItem(41, BUTTONS(player, 3));
    }

    private static ItemStack item_prises(int type) {
        return CustomHeads.getSkull(type == 1 ? CustomHeads.heads.RED_ARROW_1.getUrl() : CustomHeads.heads.RED_ARROW_2.getUrl() , MessageConfig.config.getString("DeadMansChest Your Prises"), new ArrayList<>(), false);
    }

    /**
     * Modes 1, 2 and 3 map to Easy/lime, Medium/yellow and Hard/red; any other value keeps the
     * Easy defaults. The mode word is also part of the config keys for lore and name.
     */
    private static ItemStack BUTTONS(Player player, int mode) {
        String mode_easy_text = "Easy";
        ItemStack type_button = MainVegas.getInter().lime_block();
        switch (mode) {
            case 1 -> {
                mode_easy_text = "Easy";
                type_button = MainVegas.getInter().lime_block();
            }
            case 2 -> {
                mode_easy_text = "Medium";
                type_button = MainVegas.getInter().yellow_block();
            }
            case 3 -> {
                mode_easy_text = "Hard";
                type_button = MainVegas.getInter().red_block();
            }
        }

        List<String> lore = MessageConfig.config.getStringList("DeadMansChest " + mode_easy_text + " Mode Lore").stream().map(v -> v.replace("{winnings_chance}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Winnings"))).replace("{coeff_chance}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Coefficient"))).replace("{prise_chance}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Items"))).replace("{lose_chance}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Losing"))).replace("{balance_clear_chance}", String.valueOf(ConfigVegas.get_dmc_chance$chance(mode, "Resetting the balance")))).collect(Collectors.toList());
        // Requires a MODE entry for the player, which OPEN_INVENTORY or a mode click always stores
        // before buttons are drawn.
        if (MODE.get(player) == mode) {
            lore.add(MessageConfig.config.getString("DeadMansChest mode activated"));
        }
        return CreateItem.create(type_button, MessageConfig.config.getString("DeadMansChest " + mode_easy_text + " Mode Name"), lore, MODE.get(player) == mode);
    }
}
