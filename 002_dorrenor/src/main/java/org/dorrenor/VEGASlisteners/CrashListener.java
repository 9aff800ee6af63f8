/*
 * Runs one shared crash-style betting round in a single 54-slot menu that every player opens.
 * OPEN_INVENTORY starts a ten-second countdown on the scheduler when nobody is viewing and no
 * countdown is running. At zero, mainFunc draws a crash point with randomize, and a per-tick task
 * raises the shown multiplier by 0.01 until it reaches that point. Players place chips in slots
 * 37–43 before the round and cash out by clicking the lever in slot 4 or 22 while it runs; anyone
 * still holding a chip at the crash loses it, and otkat then resets the board and restarts the
 * countdown. All state is static and shared, and checkLeave wipes it whenever the menu has no
 * viewers.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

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

public class CrashListener implements Listener {
	public static VERSION_INTERFACE INTER = MainVegas.getInter();
	/**
	 * Set by the constructor and passed to every scheduler call, so the listener must be
	 * constructed before any timer starts.
	 */
	private static MainVegas plugin;
	
	public CrashListener(MainVegas plugin) {
		CrashListener.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, CrashListener.plugin);
	}
	
	private static Inventory inventory = null;
	private static int wait_id = -1;
	private static int wait_time = 10;
	/**
	 * Crash point in hundredths of the multiplier: 250 means the round ends at 2.50.
	 */
	private static int bet = 0;
	private static boolean active = false;
	/**
	 * Starts at 0 rather than -1, so the checks for run_id == -1 that allow betting pass only
	 * after FIRST_LAUNCH or checkLeave has set it.
	 */
	private static int run_id ;
	/**
	 * Counts down from bet during a round, so bet - run_time is the current multiplier in
	 * hundredths.
	 */
	private static int run_time = -1;
	
	
	
	
	/**
	 * Creates the shared menu on first use, then restores the idle board: empties the lever rows,
	 * puts a placeholder in each bet slot, clears all bets and shows the multiplier strip in slots
	 * 10–16.
	 */
	public static void FIRST_LAUNCH() {
		if(inventory == null) {
			inventory = Bukkit.createInventory(null, 54, ColorAndText.getcolorTitle(MessageConfig.config.getString("Crash Casino Title Menu")));
		}
		active = false;
		run_id=-1;
		wait_time = 10;
		bet = 0;
		SLOT.clear();
		Arrays.stream(new int[] {1, 2, 3, 4, 19, 20, 21, 22}).forEach(i -> inventory.setItem(i, null));
		Arrays.stream(new int[] {37, 38, 39, 40, 41, 42, 43}).forEach(i -> inventory.setItem(i, CustomItems.stavkaEmpty()));
		for (int i = 0; i < 7; i++) {
			// With bet at 0, the strip reads 0.00 through 0.06.
			inventory.setItem(10 + i, CreateItem.create(INTER.lime_block(), colorKoeff(bet + i), new ArrayList<>(), false));
		}
	}
	
	/**
	 * Reads inventory before anything else, so FIRST_LAUNCH must have run once before the first
	 * call. A new countdown starts only for the first viewer and only when none is already
	 * scheduled.
	 */
	public static void OPEN_INVENTORY(Player player) {
		if(inventory.getViewers().size() == 0 && wait_id == -1) {
			FIRST_LAUNCH();
			WAIT_TIMER();
		}
		player.openInventory(inventory);
	}
	
	private static void WAIT_TIMER() {
		// Runs every 20 ticks after a 1-tick delay. Each run decrements wait_time from 10, so the
		// lever label goes "0:09" down to "0:00"; at "0:00" the task cancels itself and the round
		// starts.
		wait_id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
			checkLeave();
			wait_time--;
			if(inventory.getViewers().size() == 0) {
				checkLeave();
				return;
			}
			Arrays.stream(new int[] {1, 19}).forEach(i -> inventory.setItem(i, CreateItem.create(Material.LEVER, MessageConfig.config.getString("Crash Waiting"), new ArrayList<String>() {{add("&7" + "0:0" + wait_time);}}, true)));
			inventory.getViewers().forEach(entity -> Music.timerPreStartRaces((Player) entity));
			if(wait_time==0) {
				Bukkit.getScheduler().cancelTask(wait_id);
				wait_id = -1;
				mainFunc();
			}
		}, 1L, 20L);
		
	}

	private static void mainFunc() {
		randomize();
		run_time = bet;
        active = true;
        // With no viewers, this resets the state, and the run task scheduled just after cancels
        // itself on its first tick through the same viewer check.
        checkLeave();
		run_id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
			run_time--;
			if(inventory.getViewers().size() == 0) {
				checkLeave();
				return;
			}
			// Holds only for the first three ticks, when elapsed is 1 to 3, moving the lever
			// across slots 2–4 and 20–22.
			if(run_time + 4 > bet) {
				Arrays.stream(new int[] {1, 2, 3, 4, 19, 20, 21, 22}).forEach(i -> inventory.setItem(i, null));
				Arrays.stream(new int[] {1 + (bet - run_time), 19 + (bet - run_time)})
						.forEach(i -> inventory.setItem(i, CreateItem.create(Material.LEVER, MessageConfig.config.getString("Crash Spinning"), MessageConfig.getCrashSpinningList().stream().map(s -> s.replace("{bet text}", colorKoeff(bet - run_time))).collect(Collectors.toList()), true)));
			}
			// Slot 10 shows the current value and slot 16 the value six ticks earlier. Values
			// below zero get a lime block and an empty name.
			for (int i = 0; i < 7; i++) {
				inventory.setItem(10 + i, CreateItem.create(BlockKoeff(bet - (run_time + i)), colorKoeff(bet - (run_time + i)), new ArrayList<>(), false));
			}
			Arrays.stream(new int[] {4, 22})
					.forEach(i -> inventory.setItem(i, CreateItem.create(Material.LEVER, MessageConfig.config.getString("Crash Spinning"), MessageConfig.getCrashSpinningList().stream().map(s -> s.replace("{bet text}", colorKoeff(bet - run_time))).collect(Collectors.toList()), true)));
			if(run_time<=0) {
				Bukkit.getScheduler().cancelTask(run_id);
				run_id = -1;
				// a bettor who closed the menu during the round loses too
				Stream.concat(inventory.getViewers().stream(), SLOT.keySet().stream()).distinct().forEach(entity -> {
					Music.CRASH_STOP((Player) entity);
					// Players who cashed out were removed from SLOT, so SLOT.get returns null for
					// them and they record no loss here.
					if(SLOT.get((Player) entity) != null && inventory.getItem(SLOT.get((Player) entity)) != null) {
						ItemStack item = inventory.getItem(SLOT.get((Player) entity));
						SQLConnection.add_lose((Player) entity);
						SQLConnection.add_lose_number((Player) entity, VegasEconomy.checkTotalPriceOfChips(item));
						CasinoBusiness.PLAYER_WIN_BUSINESS((Player) entity, TableCasinoListener.getLockation((Player) entity), false, inventory.getItem(SLOT.get((Player) entity)));
					}
				});
			    // Starts the game-over animation 40 ticks after the crash. active stays true until
			    // that animation ends, which keeps new bets out meanwhile.
			    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> otkat(), 40L);
			}
		}, 10L,1L);
	}
	
	
	/**
	 * Formats a hundredths value as a two-decimal multiplier, using the message tier for its
	 * range. For example, 150 gives "1.50" from "Crash Bet Text 2". Negative input returns an
	 * empty string.
	 */
	private static String colorKoeff(int i) {
		if(i>=0 && i < 100) {
			return MessageConfig.config.getString("Crash Bet Text 1").replace("{bet}", String.format("%.2f", 0.01 * i));
		}
		if(i>=100 && i < 200) {
			return MessageConfig.config.getString("Crash Bet Text 2").replace("{bet}", String.format("%.2f", 0.01 * i));
		}
		if(i>=200 && i < 500) {
			return MessageConfig.config.getString("Crash Bet Text 3").replace("{bet}", String.format("%.2f", 0.01 * i));
		}
		if(i>=500 && i < 1000) {
			return MessageConfig.config.getString("Crash Bet Text 4").replace("{bet}", String.format("%.2f", 0.01 * i));
		}
		if(i>=1000 && i < 2000) {
			return MessageConfig.config.getString("Crash Bet Text 5").replace("{bet}", String.format("%.2f", 0.01 * i));
		}
		if(i>=2000) {
			return MessageConfig.config.getString("Crash Bet Text 6").replace("{bet}", String.format("%.2f", 0.01 * i));
		}
		return "";
	}
	
	/**
	 * Uses the same ranges as colorKoeff so block colour and text tier match; negative values fall
	 * through to lime.
	 */
	private static ItemStack BlockKoeff(int i) {
		if(i>=0 && i < 100) {
			return INTER.lime_block();
		}
		if(i>=100 && i < 200) {
			return INTER.cyan_block();
		}
		if(i>=200 && i < 500) {
			return INTER.yellow_block();
		}
		if(i>=500 && i < 1000) {
			return INTER.purple_block();
		}
		if(i>=1000 && i < 2000) {
			return INTER.red_block();
		}
		if(i>=2000) {
			return INTER.black_block();
		}
		return INTER.lime_block();
	}

	/**
	 * Schedules four frames at 10, 12, 14 and 16 ticks that step the "Game Over" lever back from
	 * slot 4 to slot 1. Only the last frame resets the board and restarts the countdown.
	 */
	private static void otkat() {
		Arrays.stream(new int[]{0,1,2,3}).forEach(p -> Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			@Override
			public void run() {
				Arrays.stream(new int[] {1, 2, 3, 4, 19, 20, 21, 22}).forEach(i -> inventory.setItem(i, null));
				Arrays.stream(new int[] {4 - p, 22 - p}).forEach(i -> inventory.setItem(i, CreateItem.create(Material.LEVER, MessageConfig.config.getString("Crash Game Over"), new ArrayList<String>(), false)));
				if(p == 3) {
					active = false;
					FIRST_LAUNCH();
					WAIT_TIMER();
				}
			}
		}, 10 + 2*p));
	}
	
	/**
	 * Each "Crash drop" entry is a list of chance, min and max, and the first entry whose chance
	 * check passes sets the range. Min 1.0 and max 2.5 give random(100, 250). If none passes, the
	 * last entry is used, so the list must not be empty. Each value must load as a Double (1.0,
	 * not 1) or the cast fails.
	 */
	private static void randomize() {
		List<?> list = ConfigVegas.config.getList("Crash drop");
		for(int i = 0; i < list.size(); i++) {
			if(VegasEconomy.getChancePercent((Double) ((List<?>)list.get(i)).get(0))) {
				bet = VegasEconomy.random((int) ((Double) ((List<?>)list.get(i)).get(1) * 100), (int) ((Double) ((List<?>)list.get(i)).get(2) * 100));
				return;
			}
		}
		bet = VegasEconomy.random((int) ((Double) ((List<?>)list.get(list.size() - 1)).get(1) * 100), (int) ((Double) ((List<?>)list.get(list.size() - 1)).get(2) * 100));
	}
	
	
	/**
	 * Refunds the closing player's chip only when the refund option is on and no round is running
	 * or ending. The chip goes to the player's inventory if a storage slot is empty, and is
	 * otherwise dropped at their feet.
	 */
	@EventHandler
	public void closeInv(InventoryCloseEvent event) {
		if(event.getView().getTitle() != null) {
			if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Crash Casino Title Menu")))) {
				if(event.getView().getTopInventory() != null && event.getView().getTopInventory().getSize() == 54 ) {
					Player player = (Player) event.getPlayer();
					ItemStack stack = SLOT.containsKey(player) ? event.getView().getTopInventory().getItem(SLOT.get(player)) : null;
					if(ConfigVegas.config.getBoolean("Refund tokens when inventory is closed") && stack != null  && CustomItems.checkIfItCoin(stack) && VegasEconomy.checkIfPlayerHaveFreeSlot(player, stack) && !active && run_id == -1) {
						if(Arrays.stream(player.getInventory().getStorageContents()).filter(stack1 -> stack1 == null).count() > 0) {
							player.getInventory().addItem(stack);
						} else {
							player.getWorld().dropItemNaturally(player.getLocation(), stack);
						}
						event.getView().getTopInventory().setItem(SLOT.get(player), CustomItems.stavkaEmpty());
						SLOT.remove(player);
					}
				}
			}
		}
	}
	
	/**
	 * Maps each bettor to the menu slot holding their chip; it allows one bet per player.
	 */
	private static Map<Player, Integer> SLOT = new HashMap<Player, Integer>();
	
	/**
	 * Every click inside the menu's top 54 slots ends cancelled. The handled cases are placing a
	 * chip, taking it back, and cashing out.
	 */
	@EventHandler
	public void checkClicks(InventoryClickEvent event) {
		Player whoClicked = (Player) event.getWhoClicked();
		if(event.getView().getTitle() != null && event.getRawSlot() >= 0) {
			if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Crash Casino Title Menu")))) {
				if(event.getView().getTopInventory() != null && event.getView().getTopInventory().getSize() == 54 && IntStream.rangeClosed(0, 53).filter(i -> i == event.getRawSlot()).count() > 0) {
					Inventory topInventory = event.getView().getTopInventory();
					// When this check fails, all clicks are blocked before any bet handling.
					if(!CasinoBusiness.checkIfBalanceZeroOwner(whoClicked)) {
						event.setCancelled(true);
						return;
					}
					if(IntStream.rangeClosed(0, 53).filter(i -> i == event.getRawSlot()).count() > 0) {
						ItemStack cursor = event.getCursor();
						if(Arrays.stream(new int[] {37, 38, 39, 40, 41, 42, 43}).filter(i -> event.getRawSlot() == i).count() > 0) {
							if(topInventory.getItem(event.getRawSlot()).getType().equals(Material.getMaterial(ConfigVegas.config.getString("Place for bet material")))) {
								// A chip can be placed only on a placeholder slot, by a player
								// with no bet, and only while neither a round nor its game-over
								// animation is running. The cursor stack moves into the slot and
								// is then emptied.
								if(event.getCursor() != null && CustomItems.checkIfItCoin(cursor) && !active && !SLOT.containsKey(whoClicked) && run_id == -1) {
									topInventory.setItem(event.getRawSlot(), event.getCursor());
									event.getCursor().setAmount(0);
									SLOT.put(whoClicked, event.getRawSlot());
									Music.set_bet(whoClicked);
									
									event.setCancelled(true);
									return;
								}
							}
						}
						// Uses the player's own bet chip if they have one, otherwise whatever is
						// in the clicked slot; the take-back and cash-out checks below test this
						// item.
						ItemStack item = topInventory.getItem(SLOT.containsKey(whoClicked) ? SLOT.get(whoClicked) : event.getRawSlot());
						if(Arrays.stream(new int[] {37, 38, 39, 40, 41, 42, 43}).filter(i -> event.getRawSlot() == i).count() > 0) {
							if(CustomItems.checkIfItCoin(item) && VegasEconomy.checkIfPlayerHaveFreeSlot(whoClicked, item) && (SLOT.containsKey(whoClicked) && event.getRawSlot() == SLOT.get(whoClicked)) && !active && run_id == -1) {
								ItemStack item1 = topInventory.getItem(event.getRawSlot());
								Music.give_bet(whoClicked);
								whoClicked.getInventory().addItem(item1);
								topInventory.setItem(event.getRawSlot(), CustomItems.stavkaEmpty());
								SLOT.remove(whoClicked);
								
								event.setCancelled(true);
								return;
							}
						}
						if(Arrays.stream(new int[] {4, 22}).filter(i -> event.getRawSlot() == i).count() > 0) {
							if(inventory.getItem(event.getRawSlot()) != null && inventory.getItem(event.getRawSlot()).getType().equals(Material.LEVER)) {
								// Cash-out needs a live round (run_id set). After the crash run_id
								// is -1, so a late click pays nothing. The prize multiplier is the
								// current value, for example 0.01 * 137 = 1.37.
								if(CustomItems.checkIfItCoin(item) && VegasEconomy.checkIfPlayerHaveFreeSlot(whoClicked, item) && SLOT.containsKey(whoClicked) && active && run_id != -1) {
									VegasEconomy.givePrize(whoClicked, topInventory.getItem(SLOT.get(whoClicked)), 0.01 * (bet - run_time));
									topInventory.setItem(event.getRawSlot(), CustomItems.stavkaEmpty());
									Music.win(whoClicked);
									SQLConnection.add_victory(whoClicked);
									inventory.setItem(SLOT.get(whoClicked), CustomItems.stavkaEmpty());
									SLOT.remove(whoClicked);
									
									event.setCancelled(true);
									return;
								}
							}
						}
						event.setCancelled(true);
					}
					event.setCancelled(true);
				}
			}
		}
	}
	
	
	
	
	/**
	 * Does nothing while anyone is viewing. Otherwise it cancels both tasks and resets every field
	 * to idle, including all recorded bets.
	 */
	private static void checkLeave() {
		if(inventory == null || inventory.getViewers().size() == 0) {
			if(wait_id != -1)
				Bukkit.getScheduler().cancelTask(wait_id);
			if(run_id != -1)
				Bukkit.getScheduler().cancelTask(run_id);
			run_id = -1;
			run_time = -1;
			wait_id = -1;
			wait_time = 10;
            bet = 0;
			active = false;
			SLOT.clear();
		}
	}
}
