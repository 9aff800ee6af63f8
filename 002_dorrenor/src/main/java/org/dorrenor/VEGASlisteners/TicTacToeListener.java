/*
 * Runs a two-player tic-tac-toe game with coin bets inside one shared 45-slot chest menu.
 * OPEN_INVENTORY puts a player into a session, and the click handler takes bets. Once both players
 * have placed matching bets, activate_game counts down, picks sides and starts a turn timer. Each
 * move goes from click_inventory to waiting_for_click to check_win, which pays out, declares a
 * draw or starts the next turn timer. The close handler refunds or forfeits. All state lives in
 * static maps keyed by session UUID, and only Bukkit sync tasks change it on the main thread.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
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

public class TicTacToeListener implements Listener{

    /**
     * Kept static so the static scheduling helpers can reach it; each new listener instance
     * overwrites it.
     */
    private static MainVegas plugin;

    public TicTacToeListener(MainVegas plugin) {
        TicTacToeListener.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }


    /**
     * Per-session state. "Players" holds at most two players. "Locked" is set once two have
     * joined. "Active" is true while a round is being played. "Moment" is 0 when idle, 1 when a
     * move is awaited and 2 while a move is being processed. "Inventory" is the menu both players
     * share.
     */
    private static Map<UUID, Map<String, Object>> SESSION = new HashMap<>();

    /**
     * A new session has to get its BET_POS entry here, because the click and close handlers call
     * BET_POS.get(session) without a null check.
     */
    private static UUID create_new_session() {
        UUID uuid = UUID.randomUUID();

        SESSION.put(uuid, new HashMap<String, Object>(){
            {
                put("Players", new ArrayList<Player>());
                put("Active", false);
                put("Locked", false);
                put("Moment", 0);
                put("Inventory", null);
            }
        });
        BET_POS.put(uuid, new HashMap<Player, Integer>());
        return uuid;
    }

    /**
     * Returns the first joinable session in HashMap order: one with fewer than two players that is
     * neither active nor locked. Otherwise it makes a new session, so the result is never null.
     */
    private static UUID get_free_session() {
        UUID uuid = SESSION.keySet()
                .stream()
                .filter(u -> get_players(u).size() < 2 && (boolean) SESSION.get(u).get("Active") == false && (boolean) SESSION.get(u).get("Locked") == false)
                .findFirst()
                .orElse(null);
        return uuid == null ? create_new_session() : uuid;
    }

    /**
     * The list from get_players is the one stored in the session, so add mutates it in place.
     * Locking at two players stops get_free_session from handing this session to a third player.
     */
    private static UUID add_player_session(Player player) {
        UUID uuid = get_free_session();
        List<Player> players = get_players(uuid);
        players.add(player);
        SESSION.get(uuid).put("Players", players);
        if (players.size() == 2) {
            SESSION.get(uuid).put("Locked", true);
        }
        return uuid;
    }

    private static Inventory get_inventory(UUID session) {
        return (Inventory) SESSION.get(session).get("Inventory");
    }

    /**
     * For an unknown session this returns a fresh list that is not stored, so adding to it has no
     * effect on any session.
     */
    private static List<Player> get_players(UUID session) {
        return SESSION.containsKey(session) ? (List<Player>) SESSION.get(session).get("Players") : new ArrayList<>();
    }

    /**
     * Returns the first session member other than me, or null when me is alone in the session.
     */
    private static Player get_another_player(Player me, UUID session) {
        List<Player> players = get_players(session)
                .stream()
                .filter(p -> p.equals(me) == false)
                .collect(Collectors.toList());
        return players.size() == 0 ? null : players.get(0);
    }

    /**
     * Returns null when the player is in no session; the handlers treat null as "not part of a
     * game".
     */
    public static UUID get_session_by_player(Player player) {
        return SESSION.keySet()
                .stream()
                .filter(u -> ((List<Player>) SESSION.get(u).get("Players")).contains(player))
                .map(Optional::ofNullable)
                .findFirst()
                .flatMap(Function.identity())
                .orElse(null);
    }


    /**
     * Move counts for each side of a session, used only to work out whose turn it is. The entry is
     * missing until the first move of a round.
     */
    private static Map<UUID, Map<String, Integer>> CROSS_ZERO_PLACES = new HashMap<>();

    /**
     * This reads the session's map without checking the side key; add_step always fills both
     * "Cross" and "Zero".
     */
    private static int get_score_side(UUID session, String side) {
        return CROSS_ZERO_PLACES.get(session) == null ? 0 : CROSS_ZERO_PLACES.get(session).get(side);
    }

    /**
     * The first move seeds both counts at zero. The map is then replaced with a copy where only
     * the given side is one higher; for example, Cross=2 and Zero=1 become Cross=2 and Zero=2
     * after a "Zero" step.
     */
    private static void add_step(UUID session, String side) {
        if (CROSS_ZERO_PLACES.containsKey(session) == false) {
            CROSS_ZERO_PLACES.put(session, new HashMap<String, Integer>(){
                {
                    put("Cross", 0);
                    put("Zero", 0);
                }
            });
        }
        CROSS_ZERO_PLACES.put(session, new HashMap<String, Integer>(){
            {
                put("Cross", get_score_side(session, "Cross") + (side.equals("Cross") ? 1 : 0));
                put("Zero", get_score_side(session, "Zero") + (side.equals("Zero") ? 1 : 0));
            }
        });
    }

    /**
     * Cross always opens a round. After that, an even total means Cross moves next and an odd
     * total means Zero does; for example, Cross=2 and Zero=1 gives 3, so "Zero" is next.
     */
    private static String who_next(UUID session) {
        if (CROSS_ZERO_PLACES.containsKey(session) == false) {
            return "Cross";
        }
        int All = get_score_side(session, "Cross") + get_score_side(session, "Zero");
        if (All % 2 == 0) {
            return "Cross";
        }
        return "Zero";
    }

    /**
     * The board slots each side has marked in the current round. They are used to reject occupied
     * cells and to look for lines.
     */
    private static Map<UUID, Map<String, List<Integer>>> CLICKS_POS = new HashMap<>();

    private static List<Integer> get_clicks_side(UUID session, String side) {
        return CLICKS_POS.get(session) == null ? new ArrayList<>() : CLICKS_POS.get(session).get(side);
    }

    /**
     * A cell is taken if either side has marked it. A session with no moves yet yields empty
     * lists, so the result is false.
     */
    private static boolean check_if_click_same(UUID session, int pos) {
        if (get_clicks_side(session, "Cross").contains(pos)) {
            return true;
        }
        if (get_clicks_side(session, "Zero").contains(pos)) {
            return true;
        }
        return false;
    }

    /**
     * The replacement map reuses the same list objects, so the new slot is appended to the side's
     * existing list and the other side's list carries over unchanged.
     */
    private static void add_click_pos(UUID session, String side, int pos) {
        if (CLICKS_POS.containsKey(session) == false) {
            CLICKS_POS.put(session, new HashMap<String, List<Integer>>(){
                {
                    put("Cross", new ArrayList<>());
                    put("Zero", new ArrayList<>());
                }
            });
        }
        CLICKS_POS.put(session, new HashMap<String, List<Integer>>(){
            {
                if (side.equals("Cross")) {
                    List<Integer> list = get_clicks_side(session, "Cross");
                    list.add(pos);
                    put("Cross", list);
                } else {
                    put("Cross", get_clicks_side(session, "Cross"));
                }
                if (side.equals("Zero")) {
                    List<Integer> list = get_clicks_side(session, "Zero");
                    list.add(pos);
                    put("Zero", list);
                } else {
                    put("Zero", get_clicks_side(session, "Zero"));
                }
            }
        });
    }

    /**
     * For each session, maps each player to the bet slot they used (19 or 25). Two entries means
     * both bets are in.
     */
    private static Map<UUID, Map<Player, Integer>> BET_POS = new HashMap<>();
    /**
     * For each player, a clone of the coins they bet. This is what gets refunded or paid out, so
     * it must be removed whenever a round ends.
     */
    private static Map<Player, ItemStack> BET_STAVKA = new HashMap<>();
    /**
     * For each active session, maps "Cross" and "Zero" to the player who plays that side. It is
     * filled when the game activates.
     */
    private static Map<UUID, Map<String, Player>> ZERO_CROSS_POS = new HashMap<>();

    /**
     * Handles every click in the tic-tac-toe menu: placing and withdrawing bets before a round,
     * and placing marks during one. Every click that passes the filters ends up cancelled, so no
     * item can be moved by hand.
     */
    @EventHandler
    public void click_inventory(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        Inventory inv = e.getClickedInventory();
        if (e.getView().getTitle() == null) {
            return;
        }
        if (e.getRawSlot() < 0) {
            return;
        }
        // The menu is recognised only by its colored configured title plus the size check below,
        // so new_inv must build it with the same title string.
        if (e.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("TicTacToe Casino Title Menu"))) == false) {
            return;
        }
        if (e.getView().getTopInventory() == null) {
            return;
        }
        if (e.getView().getTopInventory().getSize() != 45) {
            return;
        }
        // This keeps only raw slots 0–44, which are the top 45-slot menu. Clicks in the player's
        // own inventory below it are ignored.
        if (IntStream.rangeClosed(0, 44).filter(k -> k == e.getRawSlot()).count() == 0) {
            return;
        }
        UUID session = get_session_by_player(player);
        // A viewer of this menu who is in no session gets the menu closed on them.
        if (session == null) {
            player.closeInventory();
            e.setCancelled(true);
        }
        // Betting phase: it works only while the round is not active.
        if (session!=null && !(boolean) SESSION.get(session).get("Active")) {
            if (((List<Player>) SESSION.get(session).get("Players")).contains(player)) {
                if (e.getRawSlot() == 19 || e.getRawSlot() == 25) {
                    if (e.isLeftClick()) {
                        if (CustomItems.checkIfItCoin(e.getCursor())) {
                            if (inv.getItem(e.getSlot()).equals(CustomItems.stavkaEmpty())) {
                                // A bet is accepted if the player has none yet and one of three
                                // holds: they are alone, neither of the two has bet, or the other
                                // player has bet coins of equal price. This is how both stakes are
                                // kept the same.
                                if ((!BET_STAVKA.containsKey(player) && get_players(session).size() == 1) || (!BET_STAVKA.containsKey(player) && get_players(session).size() == 2 && get_players(session).stream().filter(p -> BET_STAVKA.containsKey(p)).count() == 0) || (!BET_STAVKA.containsKey(player) && get_players(session).size() == 2 && BET_STAVKA.containsKey(get_another_player(player, session)) && VegasEconomy.checkIfEqualsPrice(e.getCursor(), BET_STAVKA.get(get_another_player(player, session))))) {

                                    // The clone is stored before the cursor is emptied below, so
                                    // the recorded stake keeps its amount.
                                    BET_STAVKA.put(player, e.getCursor().clone());

                                    BET_POS.get(session).put(player, e.getRawSlot());

                                    inv.setItem(e.getRawSlot(), e.getCursor());

                                    Music.set_bet(player);

                                    e.getCursor().setAmount(0);

                                    // Shows the bettor's head in the slot one row above the bet
                                    // slot (19→10, 25→16).
                                    sethead(player, inv, e.getRawSlot(), true);

                                    // The second bet starts the activation countdown.
                                    if (BET_POS.get(session).size() == 2) {
                                        activate_game(inv, session);
                                    }

                                    e.setCancelled(true);
                                }
                            }
                        }
                    }
                }
                // Withdrawal: a right click on the player's own bet slot refunds the stake and
                // restores the empty bet slot and the plain head.
                if (e.getRawSlot() == 19 || e.getRawSlot() == 25) {
                    if (e.isRightClick()) {
                        if (BET_POS.containsKey(session) && BET_POS.get(session).containsKey(player)) {
                            if (BET_POS.get(session).get(player) == e.getRawSlot()) {
                                if (BET_STAVKA.containsKey(player)) {
                                    player.getInventory().addItem(BET_STAVKA.get(player));

                                    inv.setItem(e.getRawSlot(), CustomItems.stavkaEmpty());

                                    BET_STAVKA.remove(player);

                                    BET_POS.get(session).remove(player);

                                    // The countdown may already be running from two bets, so it is
                                    // stopped and the game cannot activate with one stake.
                                    remove_activation_of_game(session);

                                    sethead(player, inv, e.getRawSlot(), false);

                                    e.setCancelled(true);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Play phase: moves are taken only when Moment is 1, so clicks made during the 10-tick
        // pause after a move (Moment 2) are ignored.
        if (session!=null && (boolean) SESSION.get(session).get("Active") == true) {
            if ((int) SESSION.get(session).get("Moment") == 1) {
                if (get_players(session).contains(player)) {
                    // The nine board cells form a 3×3 block in columns 3–5 and rows 1–3 of the
                    // 9-wide menu.
                    if (Arrays.stream(new int[]{12, 13, 14, 21, 22, 23, 30, 31, 32}).filter(k -> k == e.getRawSlot()).count() > 0) {
                        if (e.isLeftClick()) {
                            if (BET_STAVKA.containsKey(player)) {
                                // Only the player assigned to the side returned by who_next may
                                // move.
                                if (ZERO_CROSS_POS.get(session).get(who_next(session)).equals(player)) {
                                    // The raw slot is known to be in the top menu, where getSlot
                                    // equals getRawSlot, so the occupancy check and the recorded
                                    // slot use the same numbering. Before the first move
                                    // CLICKS_POS has no entry, so any cell is free.
                                    if (CLICKS_POS.get(session) == null || CLICKS_POS.containsKey(session) && check_if_click_same(session, e.getSlot()) == false) {
                                        String side = who_next(session);

                                        get_players(session).forEach(p -> {
                                            Music.BLACKJACK_HIT_BUTTON(player);
                                        });
                                        inv.setItem(e.getRawSlot(), side.equals("Cross") ? CROSS() : ZERO());

                                        add_step(session, side);

                                        add_click_pos(session, side, e.getRawSlot());

                                        // Moment 2 blocks further moves until waiting_for_click
                                        // sets it back to 1 and runs check_win.
                                        SESSION.get(session).put("Moment", 2);

                                        waiting_for_click(session, player);

                                        // The mover acted in time, so their turn timer is stopped;
                                        // check_win starts the next one.
                                        if (TIME_FOR_STEP_ID.containsKey(session)) {
                                            Bukkit.getScheduler().cancelTask(TIME_FOR_STEP_ID.get(session));
                                            TIME_FOR_STEP_ID.remove(session);
                                            TIME_FOR_STEP.remove(session);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        e.setCancelled(true);
    }

    /**
     * Handles a player closing the menu. Before a round it refunds their bet and removes them from
     * the session. During a round it forfeits the round, giving both stakes to the other player.
     */
    @EventHandler
    public void check_leave_inv(InventoryCloseEvent e) {
        if (e.getView().getTitle() == null) {
            return;
        }
        if (e.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("TicTacToe Casino Title Menu"))) == false) {
            return;
        }
        if (e.getView().getTopInventory() == null) {
            return;
        }
        if (e.getView().getTopInventory().getSize() != 45) {
            return;
        }

        Player player = (Player) e.getPlayer();

        UUID session = get_session_by_player(player);

        if (session == null) {
            return;
        }

        // Not active: the round has not started, so the leaver only loses their seat.
        if ((boolean) SESSION.get(session).get("Active") == false) {
            if (BET_POS.containsKey(session) && BET_POS.get(session).containsKey(player)) {
                get_inventory(session).setItem(BET_POS.get(session).get(player), CustomItems.stavkaEmpty());
                // Resets the head slot above the bet slot, which is 9 slots lower, to a blank
                // head.
                get_inventory(session).setItem(BET_POS.get(session).get(player) - 9, CreateItem.create(CustomItems.head(), " ", new ArrayList<>(), false));
                BET_POS.get(session).remove(player);
                if (BET_STAVKA.containsKey(player)) {
                    player.getInventory().addItem(BET_STAVKA.get(player));
                }
                BET_STAVKA.remove(player);
            }
            // With two players, the leaver is removed and the session is unlocked so someone else
            // can join. The stream map has side effects, and collect is what makes it run.
            if (get_players(session).size() == 2) {
                SESSION.get(session).entrySet().stream().filter(f -> f.getKey().equals("Players")).map(v -> ((List<Player>) v.getValue()).remove(player)).collect(Collectors.toSet());
                SESSION.get(session).put("Moment", 0);
                SESSION.get(session).put("Active", false);
                SESSION.get(session).put("Locked", false);
                ZERO_CROSS_POS.remove(session);
            } else {
                BET_POS.remove(session);
                SESSION.remove(session);
                ZERO_CROSS_POS.remove(session);
            }
            // Stops pending timers, most of all the activation countdown, so a game cannot start
            // after someone has left.
            if (WAITING_GAME_ID.containsKey(session)) {
                Bukkit.getScheduler().cancelTask(WAITING_GAME_ID.get(session));
                WAITING_GAME_ID.remove(session);
            }
            if (ACTIVATE_GAME_ID.containsKey(session)) {
                Bukkit.getScheduler().cancelTask(ACTIVATE_GAME_ID.get(session));
                ACTIVATE_GAME_ID.remove(session);
            }
            return;
        }
        // Active round: the leaver forfeits. A TNT marker replaces their head, and all board state
        // is cleared at once.
        if ((boolean) SESSION.get(session).get("Active") == true) {
            ((Inventory) SESSION.get(session).get("Inventory")).setItem(BET_POS.get(session).get(player) - 9, CreateItem.create(Material.TNT, " ", new ArrayList<>(), false));
            if (WAITING_GAME_ID.containsKey(session)) {
                Bukkit.getScheduler().cancelTask(WAITING_GAME_ID.get(session));
                WAITING_GAME_ID.remove(session);
            }
            if (ACTIVATE_GAME_ID.containsKey(session)) {
                Bukkit.getScheduler().cancelTask(ACTIVATE_GAME_ID.get(session));
                ACTIVATE_GAME_ID.remove(session);
            }
            ZERO_CROSS_POS.remove(session);
            CROSS_ZERO_PLACES.remove(session);
            CLICKS_POS.remove(session);

            // Once the leaver's entry is removed, the only key left in BET_POS is the opponent,
            // who gets both the leaver's stake and their own.
            BET_POS.get(session).remove(player);
            ItemStack stavka = BET_STAVKA.get(player);
            SESSION.get(session).entrySet().stream().filter(f -> f.getKey().equals("Players")).map(v -> ((List<Player>) v.getValue()).remove(player)).collect(Collectors.toSet());

            Player another = BET_POS.containsKey(session) ? BET_POS.get(session).keySet().stream().map(Optional::ofNullable).findFirst().flatMap(Function.identity()).orElse(null) : null;
            if (another != null) {
                another.getInventory().addItem(stavka, BET_STAVKA.get(another));
            }
            BET_STAVKA.remove(player);

            Music.win(player);

            if (TIME_FOR_STEP_ID.containsKey(session)) {
                Bukkit.getScheduler().cancelTask(TIME_FOR_STEP_ID.get(session));
                TIME_FOR_STEP_ID.remove(session);
                TIME_FOR_STEP.remove(session);
            }

            // After 40 ticks (2 s) the session is reset to idle and unlocked, the remaining stakes
            // are forgotten because they were already paid, and the menu is redrawn for a new bet.
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                public void run() {
                    SESSION.get(session).put("Moment", 0);
                    SESSION.get(session).put("Active", false);
                    SESSION.get(session).put("Locked", false);
                    BET_POS.get(session).keySet().forEach(p -> {
                        BET_STAVKA.remove(p);
                    });
                    BET_POS.get(session).clear();
                    CLICKS_POS.remove(session);
                    CROSS_ZERO_PLACES.remove(session);
                    ZERO_CROSS_POS.remove(session);

                    set_new_head_and_bet(session, get_inventory(session));
                }
            }, 40l);
        }
    }

    /**
     * Scheduler task IDs and tick counters for the pre-game countdown of each session. They are
     * kept so the countdown can be cancelled when a bet is withdrawn or a player leaves.
     */
    private static Map<UUID, Integer> ACTIVATE_GAME_ID = new HashMap<>();
    private static Map<UUID, Integer> ACTIVATE_GAME_TIME = new HashMap<>();

    /**
     * Runs a repeating task every 10 ticks, starting at once. The counter reaches 3 on the third
     * run, about 20 ticks after the first, which then activates the game and cancels the task.
     */
    private static void activate_game(Inventory inv, UUID session) {
        ACTIVATE_GAME_TIME.put(session, 0);

        int id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {

            get_players(session).forEach(p -> Music.BLACKJACK_TIMER_SOUND(p));

            ACTIVATE_GAME_TIME.put(session, ACTIVATE_GAME_TIME.get(session) + 1);
            // On activation Moment becomes 1 so moves are accepted. Sides are assigned, and Cross
            // gets the first turn timer, in line with who_next returning "Cross" when no moves
            // exist.
            if (ACTIVATE_GAME_TIME.get(session) >= 3) {
                SESSION.get(session).put("Active", true);
                SESSION.get(session).put("Moment", 1);

                Bukkit.getScheduler().cancelTask(ACTIVATE_GAME_ID.get(session));
                ACTIVATE_GAME_ID.remove(session);

                set_side_for_player(session);

                set_time_for_step(session, ZERO_CROSS_POS.get(session).get("Cross"));

                get_players(session).forEach(p -> Music.timerStartRaces(p));
            }

        }, 0l, 10l);
        // The ID is stored right after scheduling, on the same tick, so it is present before the
        // third run reads it to cancel the task.
        ACTIVATE_GAME_ID.put(session, id);
    }

    /**
     * Picks one player by index through VegasEconomy.random(0, 2) to play Zero; the other plays
     * Cross. Each bet slot then shows its owner's symbol, while the stake stays recorded in
     * BET_STAVKA.
     */
    private static void set_side_for_player(UUID session) {
        Player player = get_players(session).get(VegasEconomy.random(0, 2));
        ZERO_CROSS_POS.put(session, new HashMap<String, Player>(){
            {
                put("Zero", player);
                put("Cross", get_another_player(player, session));
            }
        });
        get_inventory(session).setItem(BET_POS.get(session).get(player), ZERO());
        get_inventory(session).setItem(BET_POS.get(session).get(get_another_player(player, session)), CROSS());
    }

    /**
     * Stops the countdown and discards its counter, so a later activate_game starts again from
     * zero.
     */
    private static void remove_activation_of_game(UUID session) {
        if (ACTIVATE_GAME_ID.containsKey(session)) {
            Bukkit.getScheduler().cancelTask(ACTIVATE_GAME_ID.get(session));
            ACTIVATE_GAME_ID.remove(session);
        }
        if (ACTIVATE_GAME_TIME.containsKey(session)) {
            ACTIVATE_GAME_TIME.remove(session);
        }
    }

    /**
     * Bet slots 19 and 25 sit directly below head slots 10 and 16, so slot - 9 is the head slot.
     * go=true shows the player's named head; false restores the plain head.
     */
    private static void sethead(Player player, Inventory inv, int slot, boolean go) {
        inv.setItem(
                slot - 9 ,
                go ? CustomHeads.headOfPlayerOnServer(player, "&a" + player.getName(), new ArrayList<>()) : CustomItems.head()
        );
    }

    /**
     * Holds the delayed post-move task so closing the menu can cancel it.
     */
    private static Map<UUID, Integer> WAITING_GAME_ID = new HashMap<>();

    /**
     * After a 10-tick pause, moves are reopened and the move is judged. The player passed in is
     * the one who just moved.
     */
    private static void waiting_for_click(UUID session, Player player) {
        int id = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {

            SESSION.get(session).put("Moment", 1);

            check_win(session, player);

        }, 10);
        WAITING_GAME_ID.put(session, id);
    }

    /**
     * Seconds left in the current turn, and the repeating task that counts them down.
     */
    private static Map<UUID, Integer> TIME_FOR_STEP = new HashMap<>();
    private static Map<UUID, Integer> TIME_FOR_STEP_ID = new HashMap<>();

    /**
     * I_Move is the player whose turn it is. The task runs every 20 ticks starting at once, and
     * the first run already counts 8 down to 7. It reaches 0 on the eighth run, about 7 seconds
     * later, and the mover loses by timeout. Warning sounds go to the mover on the runs that leave
     * 2, 1 and 0.
     */
    private static void set_time_for_step(UUID session, Player I_Move) {
        TIME_FOR_STEP.put(session, 8);
        int id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            int times = TIME_FOR_STEP.get(session);
            times--;
            //for sound effects
            if (times < 3) {
                get_players(session).forEach(listener -> {
                    Music.timerPreStartRaces(I_Move);
                });
            }
            if (times == 0) {
                if (TIME_FOR_STEP_ID.containsKey(session)) {
                    Bukkit.getScheduler().cancelTask(TIME_FOR_STEP_ID.get(session));
                    TIME_FOR_STEP_ID.remove(session);
                    TIME_FOR_STEP.remove(session);

                    // On timeout the opponent wins both stakes. If the mover is alone in the
                    // session, they get their own stake back and no loss is played.
                    Player win = get_another_player(I_Move, session);
                    Player lose = I_Move;
                    if (win == null) {
                        win = I_Move;
                        lose = null;
                    }
                    Music.win(win);
                    if (lose != null) {
                        Music.lose(lose);
                    }

                    List<ItemStack> stavki = new ArrayList<>();
                    stavki.add(BET_STAVKA.get(win));
                    if (lose != null) {
                        stavki.add(BET_STAVKA.get(lose));
                    }

                    Player finalWin = win;
                    stavki.forEach(s -> {
                        if (s != null) {
                            finalWin.getInventory().addItem(s);
                        }
                    });

                    if (TIME_FOR_STEP_ID.containsKey(session)) {
                        Bukkit.getScheduler().cancelTask(TIME_FOR_STEP_ID.get(session));
                        TIME_FOR_STEP_ID.remove(session);
                        TIME_FOR_STEP.remove(session);
                    }
                    SESSION.get(session).put("Moment", 0);
                    SESSION.get(session).put("Active", false);

                    // The round ends but "Locked" is left unchanged, so the same pair stays seated
                    // and can bet again on the redrawn menu.
                    BET_POS.get(session).clear();
                    BET_STAVKA.remove(win);
                    BET_STAVKA.remove(lose);

                    CLICKS_POS.remove(session);
                    CROSS_ZERO_PLACES.remove(session);
                    ZERO_CROSS_POS.remove(session);

                    set_new_head_and_bet(session, get_inventory(session));
                }
            }
            TIME_FOR_STEP.put(session, times);
        }, 0l, 20l);
        TIME_FOR_STEP_ID.put(session, id);
    }

    /**
     * The eight winning lines on the board: three rows, three columns and two diagonals. Top-left
     * is 12, centre is 22 and bottom-right is 32.
     */
    private static int[] h_1 = new int[]{12,13,14};
    private static int[] h_2 = new int[]{21,22,23};
    private static int[] h_3 = new int[]{30,31,32};
    private static int[] v_1 = new int[]{12,21,30};
    private static int[] v_2 = new int[]{13,22,31};
    private static int[] v_3 = new int[]{14,23,32};
    private static int[] d_1 = new int[]{12,22,32};
    private static int[] d_2 = new int[]{14,22,30};

    /**
     * Judges the move just made. Fewer than three marks cannot form a line. A full line wins, five
     * marks with no line is a draw, and anything else passes the turn.
     */
    private static void check_win(UUID session, Player player) {
        // The side that just moved is the opposite of who_next. For example, after Cross's first
        // move the total is 1, who_next gives "Zero", so side is "Cross".
        String side = who_next(session).equals("Zero") ? "Cross" : "Zero";
        List<Integer> clicks = CLICKS_POS.containsKey(session) ? CLICKS_POS.get(session).get(side) : new ArrayList<>();

        if (clicks.size() < 3) {
            set_time_for_step(session, get_another_player(player, session));
            return;
        }
        // A line wins only when all three of its cells are in the mover's slot list.
        if (Arrays.stream(h_1).filter(c -> clicks.contains(c)).count() == 3 ||
        Arrays.stream(h_2).filter(c -> clicks.contains(c)).count() == 3 ||
        Arrays.stream(h_3).filter(c -> clicks.contains(c)).count() == 3 ||
        Arrays.stream(v_1).filter(c -> clicks.contains(c)).count() == 3 ||
        Arrays.stream(v_2).filter(c -> clicks.contains(c)).count() == 3 ||
        Arrays.stream(v_3).filter(c -> clicks.contains(c)).count() == 3 || 
        Arrays.stream(d_1).filter(c -> clicks.contains(c)).count() == 3 ||
        Arrays.stream(d_2).filter(c -> clicks.contains(c)).count() == 3) {

            // Finds which line matched, checking in the same order as above, so its cells can be
            // highlighted.
            int[] filters = checker_int_array(h_1, clicks) != null ? checker_int_array(h_1, clicks) :
                    checker_int_array(h_2, clicks) != null ? checker_int_array(h_2, clicks) :
                            checker_int_array(h_3, clicks) != null ? checker_int_array(h_3, clicks) :
                                    checker_int_array(v_1, clicks) != null ? checker_int_array(v_1, clicks) :
                                            checker_int_array(v_2, clicks) != null ? checker_int_array(v_2, clicks) :
                                                    checker_int_array(v_3, clicks) != null ? checker_int_array(v_3, clicks) :
                                                            checker_int_array(d_1, clicks) != null ? checker_int_array(d_1, clicks) :
                                                                    checker_int_array(d_2, clicks) != null ? checker_int_array(d_2, clicks) : null;

            int[] finalFilters = filters;
            // Only the cells of the winning line are swapped to the red variant of the mover's
            // symbol.
            clicks.forEach(c -> {
                if (Arrays.stream(finalFilters).filter(k -> k == c).count() == 1) {
                    get_inventory(session).setItem(c, side.equals("Cross") ? RED_CROSS() : RED_ZERO());
                }
            });
            get_players(session).forEach(p -> Music.step(p));

            // Pays out after 30 ticks so the highlighted line stays visible. The winner is the
            // player assigned to the moving side.
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                Player one = ZERO_CROSS_POS.get(session).get(side);
                Player two = get_another_player(one, session);

                Music.win(one);
                Music.lose(two);

                List<ItemStack> stavki = new ArrayList<ItemStack>(){
                    {
                        add(BET_STAVKA.get(one));
                        add(BET_STAVKA.get(two));
                    }
                };

                // player is the mover, who is the same player as one here, since only the side's
                // assigned player can move.
                SQLConnection.add_victory(player);

                stavki.forEach(s -> {
                    if (s != null) {
                        one.getInventory().addItem(s);
                    }
                    // The winner's recorded winnings add up the chip value of both stakes, their
                    // own included.
                    SQLConnection.add_victory_number(one, VegasEconomy.checkTotalPriceOfChips(s));
                });

                SQLConnection.add_lose(two);
                // The loser's stake is still in BET_STAVKA here because removal happens below;
                // that ordering is what makes the recorded loss amount correct.
                SQLConnection.add_lose_number(two, VegasEconomy.checkTotalPriceOfChips(BET_STAVKA.get(two)));

                if (TIME_FOR_STEP_ID.containsKey(session)) {
                    Bukkit.getScheduler().cancelTask(TIME_FOR_STEP_ID.get(session));
                    TIME_FOR_STEP_ID.remove(session);
                    TIME_FOR_STEP.remove(session);
                }
                SESSION.get(session).put("Moment", 0);
                SESSION.get(session).put("Active", false);

                BET_POS.get(session).clear();
                BET_STAVKA.remove(one);
                BET_STAVKA.remove(two);

                CLICKS_POS.remove(session);
                CROSS_ZERO_PLACES.remove(session);
                ZERO_CROSS_POS.remove(session);

                set_new_head_and_bet(session, get_inventory(session));

            }, 30l);
        } else if (clicks.size() == 5) {
            // Cross moves first, so it is the only side that can reach five marks, and that
            // happens on the ninth move when the board is full. Five marks with no line is
            // therefore a draw: the board fills with TNT and each player gets their own stake back
            // at once.
            Arrays.stream(new int[]{12, 14, 22, 30, 32, 13, 21, 23, 31}).forEach(s -> get_inventory(session).setItem(s, CreateItem.create(Material.TNT, " ", new ArrayList<>(), false)));
            get_players(session).forEach(p ->  {
                Music.creeper(p);
                p.getInventory().addItem(BET_STAVKA.get(p));
                BET_STAVKA.remove(p);
            });
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                if (TIME_FOR_STEP_ID.containsKey(session)) {
                    Bukkit.getScheduler().cancelTask(TIME_FOR_STEP_ID.get(session));
                    TIME_FOR_STEP_ID.remove(session);
                    TIME_FOR_STEP.remove(session);
                }
                SESSION.get(session).put("Moment", 0);
                SESSION.get(session).put("Active", false);

                BET_POS.get(session).clear();

                CLICKS_POS.remove(session);
                CROSS_ZERO_PLACES.remove(session);
                ZERO_CROSS_POS.remove(session);

                set_new_head_and_bet(session, get_inventory(session));
            }, 30l);
        } else {
            // No result yet: the other player's turn timer starts.
            set_time_for_step(session, get_another_player(player, session));
        }
    }

    /**
     * Returns the line itself when all three of its cells are in list, otherwise null.
     */
    private static int[] checker_int_array(int[] waited, List<Integer> list) {
        return Arrays.stream(waited).filter(c -> list.contains(c)).count() == 3 ? waited : null;
    }

    /**
     * Entry point for opening the game. It joins or creates a session, and the first player builds
     * the menu. The second player opens the same Inventory object, so both see and change one
     * shared board.
     */
    public static void OPEN_INVENTORY(Player player) {
        UUID session = add_player_session(player);

        if (get_inventory(session) == null) {
            new_inv(session, player);
            return;
        }
        player.openInventory(get_inventory(session));
    }

    /**
     * The title must be exactly the string the handlers compare against, or clicks and closes in
     * this menu would be ignored.
     */
    private static void new_inv(UUID session, Player player) {
        String name_title = MessageConfig.config.getString("TicTacToe Casino Title Menu");
        Inventory inv = Bukkit.createInventory(
                null,
                45,
                ColorAndText.getcolorTitle(name_title));

        set_new_head_and_bet(session, inv);

        SESSION.get(session).put("Inventory", inv);
        player.openInventory(inv);
    }

    /**
     * Redraws the idle layout: blank heads at 10 and 16, empty bet slots below them at 19 and 25,
     * slots 28 and 34 cleared, and the board drawn as a checkerboard with black corners and centre
     * and white edge cells.
     */
    private static void set_new_head_and_bet(UUID session, Inventory inv) {
        inv.setItem(
                10,
                CreateItem.create(CustomItems.head(), " ", new ArrayList<>(), false)
        );
        inv.setItem(
                19,
                    CustomItems.stavkaEmpty()
        );
        inv.setItem(
                16,
                CreateItem.create(CustomItems.head(), " ", new ArrayList<>(), false)
        );
        inv.setItem(
                25,
                CustomItems.stavkaEmpty()
        );

        Arrays.stream(new int[]{28, 34}).forEach(s ->
                inv.setItem(s, null)

        );

        Arrays.stream(new int[]{12, 14, 22, 30, 32}).forEach(s ->
                inv.setItem(s, CreateItem.create(MainVegas.getInter().black_block(), " ", new ArrayList<>(), false))
        );
        Arrays.stream(new int[]{13, 21, 23, 31}).forEach(s ->
                inv.setItem(s, CreateItem.create(MainVegas.getInter().white_block(), " ", new ArrayList<>(), false))
        );
    }

    /**
     * Each symbol factory builds a fresh stack from the material name in the config. The "final"
     * variants mark the winning line.
     */
    private static ItemStack CROSS() {
        return CustomItems.createItemWithMaterialCheck(
                ConfigVegas.config.getString("TicTacToe cross item"),
                " ",
                new ArrayList<>(),
                false);
    }

    private static ItemStack RED_CROSS() {
        return CustomItems.createItemWithMaterialCheck(
                ConfigVegas.config.getString("TicTacToe final cross item"),
                " ",
                new ArrayList<>(),
                false);
    }

    private static ItemStack ZERO() {
        return CustomItems.createItemWithMaterialCheck(
                ConfigVegas.config.getString("TicTacToe circle item"),
                " ",
                new ArrayList<>(),
                false);
    }

    private static ItemStack RED_ZERO() {
        return CustomItems.createItemWithMaterialCheck(
                ConfigVegas.config.getString("TicTacToe final circle item"),
                " ",
                new ArrayList<>(),
                false);
    }
}
