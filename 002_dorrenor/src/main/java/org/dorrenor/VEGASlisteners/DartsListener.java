/*
 * Runs a darts mini-game in a 45-slot chest menu. OPEN_INVENTORY draws the board, and checkClicks
 * handles putting a coin bet into slot 25, taking it back, and pressing start in slot 16. Pressing
 * start makes DartsMech schedule a repeating task whose movePos drops a random item from the
 * setItems pool onto one of 25 board slots. Hitting five player, skeleton or zombie heads, or one
 * dragon head, pays a prize. Clicking elsewhere on the board, or on a creeper head, TNT or a plain
 * item, loses the bet. Per-player game state lives in static maps keyed by Player, which are
 * cleared when a game ends and by closeInv.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

public class DartsListener implements Listener {

	/**
	 * Version adapter that supplies the head and block materials used for the pool, the board and
	 * every item comparison.
	 */
	public static VERSION_INTERFACE INTER = MainVegas.getInter();

	/**
	 * Shared pool that movePos picks from uniformly, so each entry's count sets its odds; after
	 * one setItems call it holds 76 items and the single dragon head appears with chance 1/76 per
	 * step.
	 */
	private static List<ItemStack> items = new ArrayList<>();
	/**
	 * Board slot that holds the current target for each player in a game; closeInv also treats its
	 * presence as a running game.
	 */
	private static Map<Player, Integer> posInterval = new HashMap<>();
	/**
	 * Scheduler task id of each player's running movePos loop, used to cancel it when the game
	 * ends or the menu closes.
	 */
	private static Map<Player, Integer> dartsid = new HashMap<>();
	/**
	 * Number of player, skeleton or zombie heads hit in the current game; the fifth hit pays out.
	 */
	private static Map<Player, Integer> countheads = new HashMap<>();
	/**
	 * Coin stack taken from slot 25 at start, kept so the prize, the loss records and the jackpot
	 * can use it after the slot is reset.
	 */
	private static Map<Player, ItemStack> stavka = new HashMap<>();

	/**
	 * Set by the constructor; DartsMech needs it to schedule the task, so a DartsListener must be
	 * built before any game starts.
	 */
	private static MainVegas plugin;

	/**
	 * Registers this listener with the server so closeInv and checkClicks receive events.
	 */
	public DartsListener(MainVegas plugin) {
		this.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Builds a fresh menu on each call, so every player gets their own board; the add-bet check in
	 * checkClicks requires slot 16 to still show the inactive start button set here.
	 */
	public static void OPEN_INVENTORY(Player player) {

		Inventory OH6_CHIMAERAN_DARTS = Bukkit.createInventory(null, 9*5,
				ColorAndText.getcolorTitle(MessageConfig.config.getString("Darts Casino Title Menu")));

		setCircle(OH6_CHIMAERAN_DARTS);

		OH6_CHIMAERAN_DARTS.setItem(25, CustomItems.stavkaEmpty());

		OH6_CHIMAERAN_DARTS.setItem(16, CustomItems.startUnActive());

		player.openInventory(OH6_CHIMAERAN_DARTS);
	}

	@EventHandler
	public void closeInv(InventoryCloseEvent event) {

		// Both the coloured title from the message config and the 45-slot size must match before
		// the view is treated as the darts board.
		if (event.getView().getTitle() == null) {
			return;
		}

		if (!event.getView().getTitle()
				.equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Darts Casino Title Menu")))) {
			return;
		}

		if (event.getView().getTopInventory() == null || event.getView().getTopInventory().getSize() != 9 * 5) {
			return;
		}

		Player player = (Player) event.getPlayer();

		// Refunds the bet only when the config allows it and no game is running; during a game
		// slot 25 already holds the empty placeholder, because the stake was moved into stavka at
		// start.
		if (ConfigVegas.config.getBoolean("Refund tokens when inventory is closed") && !dartsid.containsKey(player)
				&& !posInterval.containsKey(player) && (event.getView().getTopInventory().getItem(25) != null)
				&& (CustomItems.checkIfItCoin(event.getView().getTopInventory().getItem(25)))) {
			// if player closed menu

			boolean IFFreeSlot = Arrays.stream(player.getInventory().getStorageContents()).filter(Objects::isNull).count() > 0;

			// A null entry in the storage contents means an empty slot, so the stack fits;
			// otherwise it is dropped at the player's feet.
			if (IFFreeSlot) {
				player.getInventory().addItem(event.getView().getTopInventory().getItem(25));
			} else {
				player.getWorld().dropItemNaturally(player.getLocation(), event.getView().getTopInventory().getItem(25));
			}
		}

		if (posInterval.containsKey(player)) {
			posInterval.remove(player);
		}

		// Cancelling the task stops movePos from redrawing a board that is no longer open.
		if (dartsid.containsKey(player)) {
			Bukkit.getScheduler().cancelTask(dartsid.get(player));
			dartsid.remove(player);
			countheads.remove(player);
		}

	}

	@EventHandler
	public void checkClicks(InventoryClickEvent event) {

		Player player = (Player) event.getWhoClicked();

		if (event.getView().getTitle() == null) {
			return;
		}

		// Negative raw slots are clicks outside the window, which are ignored.
		if (event.getRawSlot() < 0) {
			return;
		}

		if (!event.getView().getTitle()
				.equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Darts Casino Title Menu")))) {
			return;
		}

		if (event.getView().getTopInventory() == null || (event.getView().getTopInventory().getSize() != 9 * 5)) {
			return;
		}

		Inventory OH6_CHIMAERAN_DARTS = event.getView().getTopInventory();

		// When this balance check fails every click is cancelled, so the menu can't be used at
		// all.
		if (!CasinoBusiness.checkIfBalanceZeroOwner(player)) {
			event.setCancelled(true);
			return;
		}

		// Raw slots 0 to 44 are the board; higher ones are the player's own inventory, left
		// uncancelled so coins can be moved there freely.
		boolean isNumberIsSlot = IntStream.rangeClosed(0, 44)
				.filter(number -> number == event.getRawSlot())
				.count() > 0;
		
		if (!isNumberIsSlot) {
			return;
		}

		ItemStack AddofcursorItem = event.getCursor();

		/**
		 * CLICKS ON STAVKA
		 */

		// ADD STAVKA

		if (event.getRawSlot() == 25 && (OH6_CHIMAERAN_DARTS.getItem(25).getType()
				.equals(Material.getMaterial(ConfigVegas.config.getString("Place for bet material"))))
				&& (event.getCursor() != null && CustomItems.checkIfItCoin(AddofcursorItem)
						&& (OH6_CHIMAERAN_DARTS.getItem(16).equals(CustomItems.startUnActive())))) {
			// A bet is accepted only when slot 25 still shows the configured placeholder material,
			// the cursor holds a coin and slot 16 is the inactive button.
			TableCasinoListener.setNewStavka(player, event, 16, OH6_CHIMAERAN_DARTS);
			event.setCancelled(true);
		}

		// REMOVE STAVKA

		ItemStack STAVKA = OH6_CHIMAERAN_DARTS.getItem(25);

		// Right-click withdraws the bet, but only if VegasEconomy finds room in the player's
		// inventory; otherwise the click falls through and is cancelled below.
		if (event.getRawSlot() == 25 && (CustomItems.checkIfItCoin(STAVKA) && event.isRightClick())
				&& VegasEconomy.checkIfPlayerHaveFreeSlot(player, STAVKA)) { // only if player has a free slot in inventory

			Music.give_bet(player);

			TableCasinoListener.resetStavka(player, event, STAVKA, OH6_CHIMAERAN_DARTS, 25, 16);
			event.setCancelled(true);
		}

		ItemStack stava = OH6_CHIMAERAN_DARTS.getItem(25);

		// Pressing the active start button moves the stake into stavka and empties slot 25 before
		// the loop begins, so closing the menu mid-game gives no refund through closeInv.
		if (event.getRawSlot() == 16 && OH6_CHIMAERAN_DARTS.getItem(16).equals(CustomItems.startActive())) {

			stavka.put(player, stava);
			OH6_CHIMAERAN_DARTS.setItem(25, CustomItems.stavkaEmpty());
			OH6_CHIMAERAN_DARTS.setItem(16, CustomItems.startRolling());
			Music.activate(player);
			DartsMech(player, stava, OH6_CHIMAERAN_DARTS);
			event.setCancelled(true);
		}

		/**
		 * CLICKS ON DARTS MANEN
		 */

		if (!OH6_CHIMAERAN_DARTS.contains((CustomItems.startRolling()))) {
			event.setCancelled(true);
			return;
		}

		// Same 25 slots, in the same order, as in movePos and setCircle: the 16-slot outer ring,
		// then the inner ring, then centre slot 21.
		int[] keys = new int[] { 1, 2, 3, 4, 5, 14, 23, 32, 41, 40, 39, 38, 37, 28, 19, 10, 11, 13, 29, 31, 12, 30, 20,
				22, 21 };
		
		/**
		 * IF PLAYER CLICK OUTSIDE THE DART CIRCLE
		 */

		boolean isNumberIsSlot2 = Arrays.stream(keys)
				.filter(number -> number == event.getRawSlot())
				.count() > 0;
		
		// Clicks off the board are blocked but don't cost the bet.
		if (!isNumberIsSlot2) {
			event.setCancelled(true);
			return;
		}

		// MISSED THE TARGET OR HIT A CREEPER HEAD / TNT: BET IS LOST
		if (event.getRawSlot() == posInterval.get(player) && (!OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
				.equals(CreateItem.create(INTER.CREEPER_HEAD_Material(), " ", new ArrayList<>(), false)))
				&& (!OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
						.equals(CreateItem.create(INTER.PLAYER_HEAD_Material(), " ", new ArrayList<>(), false)))
				&& (!OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
						.equals(CreateItem.create(INTER.SKELETON_HEAD_Material(), " ", new ArrayList<>(), false)))
				&& (!OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
						.equals(CreateItem.create(INTER.ZOMBIE_HEAD_Material(), " ", new ArrayList<>(), false)))
				&& (!OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
						.equals(CreateItem.create(INTER.DRAGON_HEAD_Material(), " ", new ArrayList<>(), true)))
				|| event.getRawSlot() != posInterval.get(player)
				|| event.getRawSlot() == posInterval.get(player)
						&& OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
						.equals(CreateItem.create(INTER.CREEPER_HEAD_Material(), " ", new ArrayList<>(), false))
				|| OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot()).getType().equals(Material.TNT)) {

			// The test above is a loss, and since && binds tighter than || it holds in four cases:
			// the click misses the target slot, the target holds no head, the target holds a
			// creeper head, or the clicked slot holds TNT. For example, clicking slot 3 while
			// posInterval holds 14 loses at once. Creeper heads and TNT get their own sound.
			if (!OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
					.equals(CreateItem.create(INTER.CREEPER_HEAD_Material(), " ", new ArrayList<>(), false))
					&& !OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot()).getType().equals(Material.TNT)) {
				Music.lose(player);
			} else {
				Music.creeper(player);
			}

			// The moving target stops first, then the stake goes to
			// CasinoBusiness.PLAYER_WIN_BUSINESS with false, and the loss and its chip value are
			// recorded in the database.
			Bukkit.getScheduler().cancelTask(dartsid.get(player));
			CasinoBusiness.PLAYER_WIN_BUSINESS(player, TableCasinoListener.getLockation(player),false, stavka.get(player));
			SQLConnection.add_lose(player);
			SQLConnection.add_lose_number(player, VegasEconomy.checkTotalPriceOfChips(stavka.get(player)));

			// Clearing all three maps ends the game state; closeInv refunds only when both dartsid
			// and posInterval lack the player.
			dartsid.remove(player);
			posInterval.remove(player);
			countheads.remove(player);

			// Redrawing the board and resetting slots 25 and 16 lets the player bet again without
			// reopening the menu.
			setCircle(OH6_CHIMAERAN_DARTS);
			OH6_CHIMAERAN_DARTS.setItem(25, CustomItems.stavkaEmpty());
			OH6_CHIMAERAN_DARTS.setItem(16, CustomItems.startUnActive());
			event.setCancelled(true);
			return;

		}

		// HIT THE DRAGON HEAD
		if (event.getRawSlot() == posInterval.get(player)
				&& OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
				.equals(CreateItem.create(INTER.DRAGON_HEAD_Material(), " ", new ArrayList<>(), true))) {

			// A dragon head at the target wins at once, paid with the config value Darts dragon
			// drop X.
			ItemStack STAVKA1 = stavka.get(player);

			VegasEconomy.givePrize(player, STAVKA1, ConfigVegas.config.getInt("Darts dragon drop X"));
			Music.win(player);

			Bukkit.getScheduler().cancelTask(dartsid.get(player));

			SQLConnection.add_victory(player);

			Jackpot.getJackpot(player, STAVKA1);

			dartsid.remove(player);
			posInterval.remove(player);
			countheads.remove(player);

			setCircle(OH6_CHIMAERAN_DARTS);
			OH6_CHIMAERAN_DARTS.setItem(25, CustomItems.stavkaEmpty());
			OH6_CHIMAERAN_DARTS.setItem(16, CustomItems.startUnActive());

			event.setCancelled(true);
			return;
		}

		if (event.getRawSlot() == posInterval.get(player)
				&& (OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
						.equals(CreateItem.create(INTER.PLAYER_HEAD_Material(), " ", new ArrayList<>(), false))
								|| OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
										.equals(CreateItem.create(INTER.SKELETON_HEAD_Material(), " ", new ArrayList<>(), false))
								|| OH6_CHIMAERAN_DARTS.getItem(event.getRawSlot())
										.equals(CreateItem.create(INTER.ZOMBIE_HEAD_Material(), " ", new ArrayList<>(), false)))) {

			// Each hit on a player, skeleton or zombie head at the target adds one; hits 1 to 4
			// only play a sound and the game keeps running.
			countheads.put(player, countheads.get(player) + 1);

			if (countheads.get(player) < 5) { // if to hit-win or just hit
				Music.hit(player);
				event.setCancelled(true);
				return;
			}
			if (countheads.get(player) == 5) { // if to hit-win or just hit

				// The fifth hit pays with Darts drop X and ends the game the same way a dragon win
				// does.
				ItemStack STAVKA1 = stavka.get(player);

				VegasEconomy.givePrize(player, STAVKA1, ConfigVegas.config.getInt("Darts drop X"));
				Music.win(player);

				Bukkit.getScheduler().cancelTask(dartsid.get(player));

				SQLConnection.add_victory(player);

				Jackpot.getJackpot(player, STAVKA1);

				dartsid.remove(player);
				posInterval.remove(player);
				countheads.remove(player);

				setCircle(OH6_CHIMAERAN_DARTS);
				OH6_CHIMAERAN_DARTS.setItem(25, CustomItems.stavkaEmpty());
				OH6_CHIMAERAN_DARTS.setItem(16, CustomItems.startUnActive());

				event.setCancelled(true);
				return;
			}
		}
		// Any remaining click is cancelled so no board item can be taken.
		event.setCancelled(true);
	}

	/**
	 * Sets the hit count to zero and the target to slot 0, which is off the board, so no click
	 * matches until the task's first run places a target. The task starts with no delay and
	 * repeats every Darts Speed ticks.
	 */
	private static void DartsMech(Player player, ItemStack stavka2, Inventory DartsM) {
		countheads.put(player, 0);
		posInterval.put(player, 0);

		final int[] dartsidINsect = new int[1]; // массив в 1 ячейку

		dartsidINsect[0] = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

			@Override

			public void run() {
				// Each run moves the target and plays a step sound.
				movePos(player, DartsM);
				Music.step(player);
			}
		}, 0L, (long) ConfigVegas.config.getInt("Darts Speed"));

		dartsid.put(player, dartsidINsect[0]);
	}

	/**
	 * Здесь установка новой позиции круга
	 *
	 * @param player
	 * @param DartsM
	 */
	private static void movePos(Player player, Inventory DartsM) {

		// Same order as the keys in checkClicks, so keys[i] is the same slot in both.
		int[] keys = { 1, 2, 3, 4, 5, 14, 23, 32, 41, 40, 39, 38, 37, 28, 19, 10, 11, 13, 29, 31, 12, 30, 20, 22, 21 };

		// Math.random() stays below 1, so rand1 runs from 0 to 23 and keys[24], centre slot 21, is
		// never chosen; for example 0.99 gives 23, which is slot 22.
		int rand1 = (int) (Math.random() * 24.0);

		// Clearing the board first leaves only one target visible at a time.
		setCircle(DartsM);

		// setItems must fill the pool before a game, since on an empty list the index is 0 and
		// get(0) throws.
		DartsM.setItem(keys[rand1], items.get((int) (Math.random() * items.size())));

		posInterval.put(player, keys[rand1]);
	}

	/**
	 * Set items that spawn on dart circle
	 */
	public static void setItems() {

		// Each call appends, so one call gives 15 items times 5 copies plus one dragon head, 76
		// entries, and the three winning head types together have a 15 in 76 chance per step.
		for (int i = 0; i < 5; i++) { // five copies of each common item
			items.add(CreateItem.create(Material.DIRT, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(Material.APPLE, " ", new ArrayList<>(), false));

			items.add(CreateItem.create(Material.BEETROOT, " ", new ArrayList<>(), false));

			items.add(CreateItem.create(Material.ENDER_CHEST, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(Material.DIAMOND, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(INTER.CREEPER_HEAD_Material(), " ", new ArrayList<>(), false));
			items.add(CreateItem.create(Material.PUMPKIN, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(Material.TNT, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(Material.COBBLESTONE, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(Material.CACTUS, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(Material.ANVIL, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(Material.BOW, " ", new ArrayList<>(), false));
			items.add(CreateItem.create(INTER.PLAYER_HEAD_Material(), " ", new ArrayList<>(), false));
			items.add(CreateItem.create(INTER.SKELETON_HEAD_Material(), " ", new ArrayList<>(), false));
			items.add(CreateItem.create(INTER.ZOMBIE_HEAD_Material(), " ", new ArrayList<>(), false));
		}

		// The lone dragon head is built with the true flag; checkClicks compares against items
		// built with the same arguments, so both sides must change together.
		items.add(CreateItem.create(INTER.DRAGON_HEAD_Material(), " ", new ArrayList<>(), true));
	}

	/**
	 * Set gray circle of darts.
	 *
	 * @param DartsM
	 */
	public static void setCircle(Inventory DartsM) { // GRAY BLOCK SET

		// Paints 16 outer slots gray, 8 inner-ring slots white and centre slot 21 red, the 25
		// slots of the keys arrays, so each redraw wipes any target.
		int[] keys = new int[] { 1, 2, 3, 4, 5, 14, 23, 32, 41, 40, 39, 38, 37, 28, 19, 10 };

		 Arrays.stream(keys)
			.forEach(key -> DartsM.setItem(key, CreateItem.create(INTER.gray_block(), " ", new ArrayList<>(), false)));

		int[] keys1 = new int[] { 11, 13, 29, 31 };

		Arrays.stream(keys1)
		 .forEach(key -> DartsM.setItem(key, CreateItem.create(INTER.white_block(), " ", new ArrayList<>(), false)));

		int[] keys2 = { 12, 30, 20, 22 };

		Arrays.stream(keys2)
		.forEach(key -> DartsM.setItem(key, CreateItem.create(INTER.white_block(), " ", new ArrayList<>(), false)));

		DartsM.setItem(21, CreateItem.create(INTER.red_block(), " ", new ArrayList<>(), false));
	}
}
