/*
 * Runs a lottery mini-game in a 54-slot chest menu: the player places a coin as a stake, starts
 * the round, then uncovers five of 28 gray grid cells, each drawn at random from a shared pool of
 * items. The highest multiplier uncovered decides the payout. Per-player state lives in three
 * static maps (stake, reveal count, best multiplier), filled by clicks and removed by clean on
 * close or reset. addMoreItems must run before any reveal, and setNew must have filled slots 48 to
 * 50 before clicks are checked.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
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

public class LotteryListener implements Listener {

	/**
	 * Static, so it is read once when the class loads; it supplies the gray block used both to
	 * fill the grid and to test whether a cell is still covered.
	 */
	public static VERSION_INTERFACE INTER = MainVegas.getInter();
	
	/**
	 * Stake held by each player for the round in progress; an entry exists only between pressing
	 * start and the reset, which closeInv relies on to decide whether to refund.
	 */
	private static Map<Player, ItemStack> stavka = new HashMap<>();
	/**
	 * Number of cells uncovered this round; it reaches 6 after the fifth reveal so that later grid
	 * clicks only trigger a reset.
	 */
	private static Map<Player, Integer> clicks = new HashMap<>();
	/**
	 * Highest multiplier uncovered so far this round; it stays 0 if every draw was a plain item.
	 */
	private static Map<Player, Double> coeffs = new HashMap<>();
	
	/**
	 * Draw pool; each entry is equally likely, so an item's odds are its copy count over the list
	 * size.
	 */
	private static List<ItemStack> materials = new ArrayList<>();
	private static MainVegas plugin;
	
	/**
	 * One call appends 345 entries: 100 plain items, 200 blue heads (x0.01 to x0.20), 40 green
	 * heads (x0.1 to x2) and 5 gold heads (x1 to x5). A second call doubles every entry, so the
	 * odds stay the same. For example, gold x5 is drawn with probability 1/345.
	 */
	public static void addMoreItems() {
		for (int i = 0; i < 20; i++) {
			materials.add(new ItemStack(Material.DIRT));
			materials.add(new ItemStack(Material.APPLE));
			materials.add(new ItemStack(Material.ANVIL));
			materials.add(new ItemStack(Material.REDSTONE));
			materials.add(new ItemStack(Material.PUMPKIN));
		}
		
		for (int i = 0; i < 10; i++) {
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE1.getUrl(), "&b&lx0.01", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE2.getUrl(), "&b&lx0.02", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE3.getUrl(), "&b&lx0.03", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE4.getUrl(), "&b&lx0.04", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE5.getUrl(), "&b&lx0.05", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE6.getUrl(), "&b&lx0.06", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE7.getUrl(), "&b&lx0.07", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE8.getUrl(), "&b&lx0.08", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE9.getUrl(), "&b&lx0.09", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE10.getUrl(), "&b&lx0.1", new ArrayList<String>(), false));
			
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE11.getUrl(), "&b&lx0.11", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE12.getUrl(), "&b&lx0.12", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE13.getUrl(), "&b&lx0.13", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE14.getUrl(), "&b&lx0.14", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE15.getUrl(), "&b&lx0.15", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE16.getUrl(), "&b&lx0.16", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE17.getUrl(), "&b&lx0.17", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE18.getUrl(), "&b&lx0.18", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE19.getUrl(), "&b&lx0.19", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.BLUE20.getUrl(), "&b&lx0.20", new ArrayList<String>(), false));
		}
		
		for (int i = 0; i < 2; i++) {
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN1.getUrl(), "&2&lx0.1", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN2.getUrl(), "&2&lx0.2", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN3.getUrl(), "&2&lx0.3", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN4.getUrl(), "&2&lx0.4", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN5.getUrl(), "&2&lx0.5", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN6.getUrl(), "&2&lx0.6", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN7.getUrl(), "&2&lx0.7", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN8.getUrl(), "&2&lx0.8", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN9.getUrl(), "&2&lx0.9", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN10.getUrl(), "&2&lx1", new ArrayList<String>(), false));
			
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN11.getUrl(), "&2&lx1.1", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN12.getUrl(), "&2&lx1.2", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN13.getUrl(), "&2&lx1.3", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN14.getUrl(), "&2&lx1.4", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN15.getUrl(), "&2&lx1.5", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN16.getUrl(), "&2&lx1.6", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN17.getUrl(), "&2&lx1.7", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN18.getUrl(), "&2&lx1.8", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN19.getUrl(), "&2&lx1.9", new ArrayList<String>(), false));
			materials.add(CustomHeads.getSkull(CustomHeads.heads.GREEN20.getUrl(), "&2&lx2", new ArrayList<String>(), false));
		}
		
		materials.add(CustomHeads.getSkull(CustomHeads.heads.GOLD1.getUrl(), "&6&lx1", new ArrayList<String>(), false));
		materials.add(CustomHeads.getSkull(CustomHeads.heads.GOLD2.getUrl(), "&6&lx2", new ArrayList<String>(), false));
		materials.add(CustomHeads.getSkull(CustomHeads.heads.GOLD3.getUrl(), "&6&lx3", new ArrayList<String>(), false));
		materials.add(CustomHeads.getSkull(CustomHeads.heads.GOLD4.getUrl(), "&6&lx4", new ArrayList<String>(), false));
		materials.add(CustomHeads.getSkull(CustomHeads.heads.GOLD5.getUrl(), "&6&lx5", new ArrayList<String>(), false));
		
	}
	
	/**
	 * Stores the plugin in a static field that the scheduling in stopLines and newGame needs, so
	 * an instance must be built before any round can finish.
	 */
	public LotteryListener(MainVegas plugin) {
		LotteryListener.plugin = plugin;
		
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * The title built here is the same string the two handlers compare against, which is how they
	 * recognise this menu.
	 */
	public static void OPEN_INVENTORY(Player player) {
		
		Inventory inventory = Bukkit.createInventory(null, 54, ColorAndText.getcolorTitle(MessageConfig.config.getString("Lottery Casino Title Menu")));
		
		setNew(inventory);
		
		player.openInventory(inventory);
	}
	
	
	@EventHandler
	public void closeInv(InventoryCloseEvent event) {
		// Ignores every other inventory; the size check below filters out a different menu that
		// happens to share the title.
		if (event.getView().getTitle() == null || !event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Lottery Casino Title Menu")))) return;
		if (event.getView().getTopInventory() == null || event.getView().getTopInventory().getSize() != 54) return;
		
		Player player = (Player) event.getPlayer();
		
		if (ConfigVegas.config.getBoolean("Refund tokens when inventory is closed")) {
			// Refunds only a coin that was placed but never started; once start is pressed, the
			// stake is in the map and slot 49 holds the empty marker, so nothing is returned.
			if (!stavka.containsKey(player) && event.getView().getTopInventory().getItem(49) != null && CustomItems.checkIfItCoin(event.getView().getTopInventory().getItem(49))) {
				// Adds the coin to the inventory if at least one storage slot is empty, otherwise
				// drops it at the player's feet.
				if (Arrays.stream(player.getInventory().getStorageContents()).filter(it -> it == null).count() > 0) player.getInventory().addItem(event.getView().getTopInventory().getItem(49));
				else player.getWorld().dropItemNaturally(player.getLocation(), event.getView().getTopInventory().getItem(49));
			}
		}
		
		
		// Clears state whether or not a refund happened, so reopening the menu always begins a
		// fresh round.
		clean(player);
	}
	
	@EventHandler
	public void checkClicks(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		if (event.getView().getTitle() == null || event.getRawSlot() < 0 || !event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Lottery Casino Title Menu")))) return;
		if (event.getView().getTopInventory() == null || event.getView().getTopInventory().getSize() != 54) return;
		
		Inventory topInventory = event.getView().getTopInventory();
		
		// While this owner check fails, every click in the view is cancelled, including clicks in
		// the player's own inventory.
		if (!CasinoBusiness.checkIfBalanceZeroOwner(player)) {event.setCancelled(true); return; }
		
		// True only for raw slots 0 to 53, the menu itself; clicks in the player's inventory fall
		// through uncancelled so coins can be picked up.
		if (IntStream.rangeClosed(0, 53).filter(it -> it == event.getRawSlot()).count() > 0) {
			ItemStack itemDurCursor = event.getCursor();
			
			// Accepts a coin from the cursor only when slot 49 shows the empty-stake marker and
			// start is inactive; the equals calls rely on setNew having filled slots 48 and 49.
			if (event.getRawSlot() == 49 && topInventory.getItem(49).equals(CustomItems.stavkaEmpty()) && event.getCursor() != null && CustomItems.checkIfItCoin(itemDurCursor) && topInventory.getItem(48).equals(CustomItems.startUnActive())) {
					TableCasinoListener.setNewStavka(player, event, 48, topInventory);
					topInventory.setItem(50, CustomItems.startActive());
					event.setCancelled(true);
			}
			
			// This local shadows the stavka field, which is why the field is written with its
			// class name below.
			ItemStack stavka = topInventory.getItem(49);
			// Right-clicking the placed coin gives it back, but only if VegasEconomy reports room
			// for it.
			if (event.getRawSlot() == 49 && CustomItems.checkIfItCoin(stavka) && event.isRightClick() && VegasEconomy.checkIfPlayerHaveFreeSlot(player, stavka)) {
				Music.give_bet(player);

				TableCasinoListener.resetStavka(player, event, stavka, topInventory, 49, 48);
				topInventory.setItem(50, CustomItems.startUnActive());
				event.setCancelled(true);
			}
				
			// Either start button begins the round, but only while slot 48 shows the active start
			// item. The stake is saved before slot 49 is cleared, and both buttons switch to
			// rolling, which is the state stopLines waits for.
			if ((event.getRawSlot() == 48 || event.getRawSlot() == 50) && topInventory.getItem(48).equals(CustomItems.startActive())) {
				LotteryListener.stavka.put(player, topInventory.getItem(49));
				topInventory.setItem(49, CustomItems.stavkaEmpty());
	
				topInventory.setItem(48, CustomItems.startRolling());
				topInventory.setItem(50, CustomItems.startRolling());
				
				Music.activate(player);
				
				event.setCancelled(true);
			}
				
			// Called for every menu click; its own checks make it act only on a covered grid cell
			// during a rolling round.
			stopLines(player, topInventory, event.getRawSlot(), event);
			
			// Every menu click is cancelled so no display item can be taken out.
			event.setCancelled(true);
		}
		
	}
	
	/**
	 * Uncovers one cell and, on the fifth, settles the round. The cell must be one of the 28 inner
	 * slots (rows 1 to 4, columns 1 to 7), and it must still hold the gray block, so each cell can
	 * be uncovered only once.
	 */
	private static void stopLines(Player player, Inventory inv, int slot, InventoryClickEvent event) {
		
		if (inv.getItem(48).equals(inv.getItem(50)) && inv.getItem(48).equals(CustomItems.startRolling()) && 
				inv.getItem(49).equals(CustomItems.stavkaEmpty()) && inv.getItem(slot) != null && 
				inv.getItem(slot).equals(CreateItem.create(INTER.gray_block(), " ", new ArrayList<>(), false)) &&
				Arrays.stream(new int[] {10, 11, 12, 13, 14, 15, 16, 19, 20, 21 , 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43}).filter(it -> it == slot).count() > 0
				) {
			
			// The first reveal of a round creates the counter and sets the best multiplier to 0.
			if (!clicks.containsKey(player)) {
				clicks.put(player, 0);
				coeffs.put(player, 0D);
			}
			
			
			if (clicks.get(player) < 5) {
				clicks.put(player, clicks.get(player) + 1);
				
				// Picks a uniform index into the pool; an empty pool makes get(0) throw, hence the
				// need to call addMoreItems first.
				ItemStack item = materials.get((int) Math.floor(Math.random() * materials.size()));
				if (!item.getType().equals(Material.DIRT) && !item.getType().equals(Material.APPLE) && !item.getType().equals(Material.ANVIL) && 
						!item.getType().equals(Material.REDSTONE) && !item.getType().equals(Material.PUMPKIN)) {
					
					// The head's display name, with colour and the letter x removed, is parsed as
					// its multiplier. Only the best is kept, so reveals x0.05, dirt, x1.3, x0.2,
					// apple leave 1.3.
					Double check = Double.parseDouble(ChatColor.stripColor(item.getItemMeta().getDisplayName()).replace("x", ""));
					coeffs.put(player, (coeffs.get(player) > check) ? coeffs.get(player) : check);
				}
				inv.setItem(slot, item);
				
				// Bumping the counter to 6 sends any later grid click of this round to the else
				// branch.
				if (clicks.get(player) == 5) {
					clicks.put(player, clicks.get(player) + 1);
					VegasEconomy.givePrize(player, stavka.get(player), coeffs.get(player));
					
					// For a multiplier below 1, the part of the stake not paid back goes to
					// CasinoBusiness. For example, chips worth 100 at x0.15 give mustGet 15, so 85
					// is passed. Both values are truncated to int.
					if (coeffs.get(player) < 1) {
						int total = (int) VegasEconomy.checkTotalPriceOfChips(stavka.get(player));
						int mustGet = (int) ((VegasEconomy.checkTotalPriceOfChips(stavka.get(player)) * (coeffs.get(player))));
						
						CasinoBusiness.PLAYER_WIN_BUSINESS(player, TableCasinoListener.getLockation(player), false, CustomItems.f4(total - mustGet));
					}
					
					// Exactly 0 only when all five draws were plain items, because the field is
					// otherwise only set from parsed multipliers. Exactly 1 counts as a little
					// win.
					if (coeffs.get(player) == 0) {
						Music.lose(player);
						
						SQLConnection.add_lose(player);
						SQLConnection.add_lose_number(player, VegasEconomy.checkTotalPriceOfChips(stavka.get(player)));
					} else if (coeffs.get(player) > 1) Music.win(player);
					else Music.little_win(player);
					
					
					// This 20-tick wait plus the 20 ticks inside newGame reset the board about 40
					// ticks after the fifth reveal.
					Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {

						@Override
						public void run() {
							newGame(inv, player);							
						}	
					}, 20L);
				}
				
			} else {
				// Grid clicks made after the fifth reveal but before the reset land here, and each
				// one schedules another reset.
				newGame(inv, player);				
			}
			
			event.setCancelled(true);
		}
	}
	
	/**
	 * Removes all three per-player entries; removing a missing player has no effect.
	 */
	private static void clean(Player player) {
		clicks.remove(player);
		coeffs.remove(player);
		stavka.remove(player);
	}
	
	/**
	 * After 20 ticks, redraws the board and then drops the player's state, on the inventory
	 * captured at call time.
	 */
	private static void newGame(Inventory inv, Player player) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
	
					@Override
					public void run() {
						setNew(inv);
						clean(player);
					}
			
			}, 20L);
	}
	
	/**
	 * Used both for a new menu and for every reset: it covers the 28 grid cells and sets the empty
	 * stake plus two inactive start buttons, the exact items the click checks compare against.
	 */
	public static void setNew(Inventory inventory) {
		
		Arrays.stream(new int[] {10, 11, 12, 13, 14,
								 15, 16, 19, 20, 21,
								 22, 23, 24, 25, 28, 
								 29, 30, 31, 32, 33, 
								 34, 37, 38, 39, 40, 
								 41, 42, 43}).forEach(it -> inventory.setItem(it, CreateItem.create(INTER.gray_block(), " ", new ArrayList<>(), false)));
		
		
		inventory.setItem(49, CustomItems.stavkaEmpty());
		inventory.setItem(48, CustomItems.startUnActive());
		inventory.setItem(50, CustomItems.startUnActive());
		
	}
	
}
