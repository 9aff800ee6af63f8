/*
 * Builds and opens the casino menu chest inventories for a player, and lets a player into each
 * game's own screen only with the right permission. The arrays GAMES, TITLES and RAW_GAMES are
 * parallel, one index per game, and the 1-based game number passed between methods is that index
 * plus one. GAMES supplies config keys for icons and positions, TITLES supplies message keys, and
 * RAW_GAMES supplies permission nodes. openMainInv lays out every game icon in a 45-slot menu, and
 * openMainInvForGame lays out one game in a 36-slot menu; both then add panes and chips from
 * config. When "Change Color in Menus" is on, icon placement is handed to RunnableEdit instead.
 */
package org.dorrenor.VEGASinventorys;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.dorrenor.VEGAS_VERSIONS.VERSION_INTERFACE;
import org.dorrenor.VEGASconfigs.ConfigVegas;
import org.dorrenor.VEGASconfigs.MessageConfig;
import org.dorrenor.VEGASdecorations.ColorAndText;
import org.dorrenor.VEGASdecorations.CreateItem;
import org.dorrenor.VEGASdecorations.CustomHeads;
import org.dorrenor.VEGASlisteners.BlackJackListener;
import org.dorrenor.VEGASlisteners.ClassicListener;
import org.dorrenor.VEGASlisteners.CrashListener;
import org.dorrenor.VEGASlisteners.DartsListener;
import org.dorrenor.VEGASlisteners.DeadMansChest;
import org.dorrenor.VEGASlisteners.DrumListener;
import org.dorrenor.VEGASlisteners.LotteryListener;
import org.dorrenor.VEGASlisteners.PokerListener;
import org.dorrenor.VEGASlisteners.PyramidListener;
import org.dorrenor.VEGASlisteners.RaceListener;
import org.dorrenor.VEGASlisteners.RockPaperScissors;
import org.dorrenor.VEGASlisteners.RoulletteListener;
import org.dorrenor.VEGASlisteners.RunnableEdit;
import org.dorrenor.VEGASlisteners.StairsListener;
import org.dorrenor.VEGASlisteners.TicTacToeListener;
import org.dorrenor.vegas.MainVegas;

public class VegasInventorys {

    /**
     * Read once when the class is first loaded; supplies version-dependent materials such as the
     * sunflower and the red glass.
     */
    public static VERSION_INTERFACE INTER = MainVegas.getInter();

    /**
     * True only when the hide key exists in the config. Hiding needs this and HIDE_OR_NOT
     * together, and both are read once at class load, so later config changes do not affect them.
     */
    private static boolean CHECK_IF_ENABLE_HIDE = ConfigVegas.config.get("Hide the game icon in the menu when no " +
            "access rights are available") != null;

    private static boolean HIDE_OR_NOT = ConfigVegas.config.getBoolean("Hide the game icon in the menu when no " +
            "access rights are available");

    /**
     * Order defines the game number, which is index + 1. Names build config keys such as "<name>
     * position", "<name> icon" and "<name> icon head allow".
     */
    public static String[] GAMES = {
            "Roulette", "Darts", "Drum", "Races", "Pyramid", "Stairs", "Lottery", "Crash", "Classic", "BlackJack",
            "RockPaperScissors", "TicTacToe", "DeadMansChest", "Poker"
    };

    /**
     * Same order as GAMES; builds message keys "<title> Block Title Menu" and "<title> Block
     * Description" and the config key "<title> icon custom model data". Spellings differ from
     * GAMES in places, so the two arrays are not interchangeable.
     */
    public static String[] TITLES = {
            "Roullette", "Darts", "Drums", "Races", "Pyramid", "Stairs", "Lottery", "Crash", "Classic",
            "BlackJack", "RockPaperScissors", "TicTacToe", "DeadMansChest", "Poker"
    };
    /**
     * Same order as GAMES; each entry forms the permission "casino.<id>" and is the id that
     * openMainInvForGame matches against.
     */
    public static String[] RAW_GAMES = {
            "roulette", "darts", "drums", "races", "pyramid", "stairs", "lottery", "crash", "classic",
            "blackjack", "rockpaperscissors", "tictactoe", "deadmanschest", "poker"
    };
    public static String[] COLOR_TYPES = {
            "VOLCANIC",
            "THUNDER",
            "LEPRECHAUN",
            "TRENT",
            "MYSTICAL",
            "ETHEREUM"
    };

    /**
     * Places the stack unless the slot is -1, or hiding is enabled and the player lacks both
     * "casino.<id>" and "casino.all" for game number GAME. For example, GAME 2 maps to index 1,
     * "darts". Only these two permissions are checked here, not operator status.
     */
    public static void setItemPos(Player p, Inventory inv, int slot, ItemStack stack, int GAME) {
        if (slot == -1) return;
        if (CHECK_IF_ENABLE_HIDE && HIDE_OR_NOT) {
            // Finds the RAW_GAMES entry whose index + 1 equals GAME; a count above zero means that
            // game's icon is withheld.
            if (Arrays.stream(RAW_GAMES).filter(s -> !p.hasPermission("casino." + s) &&
                    !p.hasPermission("casino.all") &&
                    GAME == Arrays.asList(RAW_GAMES).indexOf(s) + 1).count() > 0) {
                return;
            }
        }
        inv.setItem(slot, stack);
    }

    /**
     * Puts up to three chip items into the inventory. Chip i is named by
     * ColorAndText.getPriceInt(i) and uses the shared chip description. Its slot key is "Chip i
     * slot", plus " one game" for the single-game menu (e.g. "Chip 2 slot one game"), and -1 skips
     * that chip.
     */
    private static void setChips(Inventory inventory, boolean ONE_GAME) {
        List<String> chip_desc = MessageConfig.getChipDesc();

        for (int i = 1; i <= 3; i++) {
            String slot = "Chip " + i + " slot" + (ONE_GAME ? " one game" : "");
            if (ConfigVegas.config.getInt(slot) != -1) {
                inventory.setItem(
                        ConfigVegas.config.getInt(slot),
                        CreateItem.create(
                                INTER.Sunflower(),
                                ColorAndText.getPriceInt(i),
                                chip_desc,
                                true,
                                ConfigVegas.config.getInt("Chip custom model data")
                        )
                );
            }
        }


    }

    public static void openMainInv(Player p) {
        // Closes whatever view is open so the new menu replaces it.
        if (p.getOpenInventory() != null) {
            p.getOpenInventory().close();
        }


        // Five rows; the bottom row is slots 36–44, and the border below fills 36–38 and 42–44 but
        // leaves 39–41 free.
        Inventory inv = Bukkit.createInventory(null, 45, ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu")));

        if (ConfigVegas.config.getBoolean("Change Color in Menus")) {
            // In colour mode the border starts as red glass and the icons are placed by
            // RunnableEdit rather than by the loop in the else branch.
            Arrays.stream(new int[]{36, 37, 38, 42, 43, 44}).forEach(
                    (i) -> inv.setItem(i, new ItemStack(INTER.red_glass()))
            );


            changeColor(inv, p, true, "all");
        } else {


            // Game number i + 1 for each entry; a "<Game> position" of -1 leaves that icon out.
            for (int i = 0; i < GAMES.length; i++) {

                setItemPos(p, inv, ConfigVegas.config.getInt(GAMES[i] + " position"), getTexture(i + 1), i + 1);
            }

            Arrays.stream(new int[]{36, 37, 38, 42, 43, 44}).forEach(
                    (i) -> inv.setItem(i, ColorAndText.getColorPane(ConfigVegas.config.getString("Pane 2 color")))
            );

        }
        // "Pane slots" is a comma-separated list of slot numbers, or "-1" to disable. For example,
        // "0,8" puts the Pane 1 colour in slots 0 and 8. Each entry must be a plain integer, since
        // Integer.parseInt throws on anything else, including spaces.
        if (!ConfigVegas.config.getString("Pane slots").equals("-1")) {
            String pane_slots = ConfigVegas.config.getString("Pane slots");
            Arrays.stream(Arrays.stream(pane_slots.split(",")).mapToInt(Integer::parseInt).toArray())
                    .forEach(
                            (i) -> inv.setItem(i, ColorAndText.getColorPane(ConfigVegas.config.getString("Pane 1 color")))
                    );
        }

        // Runs after the panes, so a chip overwrites any pane configured for the same slot.
        setChips(inv, false);

        p.openInventory(inv)
        ;
    }

    /**
     * Needs "casino.menu". The player argument is compared with RAW_GAMES, so it holds a game id
     * such as "poker"; an id not in the list places no icon.
     */
    public static void openMainInvForGame(Player p, String player) {
        if (!p.hasPermission("casino.menu")) return;
        if (p.getOpenInventory() != null) {
            p.getOpenInventory().close();
        }

        // Four rows; the bottom row is slots 27–35, with the border at 27–29 and 33–35.
        Inventory inv = Bukkit.createInventory(null, 36, ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu")));

        if (ConfigVegas.config.getBoolean("Change Color in Menus")) {
            Arrays.stream(new int[]{27, 28, 29, 33, 34, 35}).forEach(
                    (i) -> inv.setItem(i, new ItemStack(INTER.red_glass()))
            );

            changeColor(inv, p, false, player);
        } else {
            // At most one entry can match. Its icon goes to the single "Game slot one game" slot
            // with the matching game number.
            Arrays.stream(RAW_GAMES).filter(
                    (g) -> g.equals(player)
            ).forEach(
                    (g) -> setItemPos(p, inv, ConfigVegas.config.getInt("Game slot one game"), getTexture(Arrays.asList(RAW_GAMES).indexOf(g) + 1), Arrays.asList(RAW_GAMES).indexOf(g) + 1)
            );

            Arrays.stream(new int[]{27, 28, 29, 33, 34, 35}).forEach(
                    (i) -> inv.setItem(i, ColorAndText.getColorPane(ConfigVegas.config.getString("Pane 2 color")))
            );

        }
        // Same format and rule as "Pane slots" in openMainInv.
        if (!ConfigVegas.config.getString("Pane slots one game").equals("-1")) {
            String pane_slots = ConfigVegas.config.getString("Pane slots one game");
            Arrays.stream(Arrays.stream(pane_slots.split(",")).mapToInt(Integer::parseInt).toArray())
                    .forEach(
                            (i) -> inv.setItem(i, ColorAndText.getColorPane(ConfigVegas.config.getString("Pane 1 color")))
                    );
        }

        setChips(inv, true);

        p.openInventory(inv);
    }

    /**
     * Each open method below requires "casino.<id>", "casino.all" or operator status, and does
     * nothing at all otherwise.
     */
    public static void openRouletteInv(Player p) {

        if (p.hasPermission("casino.roulette") || p.hasPermission("casino.all") || p.isOp()) {
            RoulletteListener.OPEN_INVENTORY(p);
        }


    }

    public static void openDartsInv(Player p) {

        if (p.hasPermission("casino.darts") || p.hasPermission("casino.all") || p.isOp()) {
            DartsListener.OPEN_INVENTORY(p);
        }
    }

    public static void openDrumInv(Player p) {
        if (p.hasPermission("casino.drums") || p.hasPermission("casino.all") || p.isOp()) {
            DrumListener.OPEN_INVENTORY(p);
        }
    }

    public static void openRaceInv(Player p) {
        if (p.hasPermission("casino.races") || p.hasPermission("casino.all") || p.isOp()) {
            RaceListener.OPEN_INVENTORY(p);
        }

    }

    public static void openPyramidInv(Player p) {
        if (p.hasPermission("casino.pyramid") || p.hasPermission("casino.all") || p.isOp()) {
            PyramidListener.OPEN_INVENTORY(p);
        }

    }

    public static void openStairsInv(Player p) {
        if (p.hasPermission("casino.stairs") || p.hasPermission("casino.all") || p.isOp()) {
            StairsListener.OPEN_INVENTORY(p);
        }

    }

    public static void openLotteryInv(Player p) {
        if (p.hasPermission("casino.lottery") || p.hasPermission("casino.all") || p.isOp()) {
            LotteryListener.OPEN_INVENTORY(p);
        }

    }

    public static void openCrashInv(Player p) {

        if (p.hasPermission("casino.crash") || p.hasPermission("casino.all") || p.isOp()) {
            CrashListener.OPEN_INVENTORY(p);
        }

    }

    public static void openClassicInv(Player p) {
        if (p.hasPermission("casino.classic") || p.hasPermission("casino.all") || p.isOp()) {
            ClassicListener.OPEN_INVENTORY(p);
        }
    }

    public static void openBlackJackInv(Player p) {

        if (p.hasPermission("casino.blackjack") || p.hasPermission("casino.all") || p.isOp()) {
            BlackJackListener.OPEN_INVENTORY(p);
        }
    }

    public static void openRockPaperScissorsInv(Player p) {
        if (p.hasPermission("casino.rockpaperscissors") || p.hasPermission("casino.all") || p.isOp()) {
            RockPaperScissors.OPEN_INVENTORY(p);
        }
    }

    public static void openTicTacToe(Player p) {

        if (p.hasPermission("casino.tictactoe") || p.hasPermission("casino.all") || p.isOp()) {
            TicTacToeListener.OPEN_INVENTORY(p);
        }
    }

    public static void openDeadMansChest(Player p) {
        if (p.hasPermission("casino.deadmanschest") || p.hasPermission("casino.all") || p.isOp()) {
            DeadMansChest.OPEN_INVENTORY(p);
        }
    }

    public static void openPoker(Player p) {
        if (p.hasPermission("casino.poker") || p.hasPermission("casino.all") || p.isOp()) {
            PokerListener.OPEN_INVENTORY(p);
        }
    }

    /**
     * Builds the menu icon for 1-based game number i; values outside 1–14 throw
     * ArrayIndexOutOfBoundsException. If "<Game> icon head allow" is true, a skull is built from
     * "<Game> icon head". Otherwise Material.getMaterial resolves "<Game> icon", returning null
     * for an unknown name. For i = 1 the keys are "Roulette icon" but "Roullette Block Title
     * Menu".
     */
    public static ItemStack getTexture(int i) {
        String game = GAMES[i - 1];
        List<String> desc = MessageConfig.config.getStringList(TITLES[i - 1] + " Block Description");
        int custom_model_data = ConfigVegas.config.getInt(TITLES[i - 1] + " icon custom model data");
        if (ConfigVegas.config.getBoolean(game + " icon head allow")) {
            return CustomHeads.getSkull(ConfigVegas.config.getString(game + " icon head"),
                    MessageConfig.config.getString(TITLES[i - 1] + " Block Title Menu"), desc
                    , true);
        } else {
            return CreateItem.create(Material.getMaterial(ConfigVegas.config.getString(game + " icon")),
                    MessageConfig.config.getString(TITLES[i - 1] + " Block Title Menu"),
                    desc,
                    true, custom_model_data);
        }
    }

    /**
     * Same as getTexture, except str is prepended to the configured title.
     */
    public static ItemStack getTextureColor(int i, String str) {
        String game = GAMES[i - 1];
        List<String> desc = MessageConfig.config.getStringList(TITLES[i - 1] + " Block Description");
        int custom_model_data = ConfigVegas.config.getInt(TITLES[i - 1] + " icon custom model data");
        if (ConfigVegas.config.getBoolean(game + " icon head allow")) {
            return CustomHeads.getSkull(ConfigVegas.config.getString(game + " icon head"),
                    str + MessageConfig.config.getString(TITLES[i - 1] + " Block Title Menu"), desc
                    , true);
        } else {
            return CreateItem.create(Material.getMaterial(ConfigVegas.config.getString(game + " icon")),
                    str + MessageConfig.config.getString(TITLES[i - 1] + " Block Title Menu"),
                    desc,
                    true, custom_model_data);
        }
    }

    /**
     * Passes the player, the full-menu flag (true from openMainInv) and the game id to
     * RunnableEdit.run_inventory.
     */
    private static void changeColor(Inventory inventory, Player p, boolean sel, String player) {
        RunnableEdit.run_inventory(p, sel, player);


    }


}
