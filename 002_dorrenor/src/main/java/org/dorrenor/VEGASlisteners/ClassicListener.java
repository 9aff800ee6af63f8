/*
 * Runs a shared betting game in one 54-slot chest menu. Players drop coin items onto one of seven
 * bet slots. Once two or more bets are placed, a ten-second countdown starts, then a row of
 * shuffled player heads scrolls, and the head left in slot 13 wins every staked chip. All state is
 * static and shared by the single inventory: SLOT, CHIPS and BET_BALANCE are keyed by player and
 * are filled and cleared together, while active, run_id and waiting_id mark the running phase.
 * FIRST_LAUNCH must run before OPEN_INVENTORY or any click, and gameover's delayed reset calls it
 * again to redraw the board.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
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

public class ClassicListener implements Listener{
	
	/**
	 * Supplies the glass and block materials used for the panes and the spin row.
	 */
	public static VERSION_INTERFACE INTER = MainVegas.getInter();
	
	//--------------BASIC CLASSIC VARIABLES AND FUNC---------------------
	private static MainVegas plugin;
	
	/**
	 * The plugin is kept in a static field because the static scheduling methods need it, so this
	 * constructor must run before FIRST_LAUNCH.
	 */
	public ClassicListener (MainVegas plugin) {
		this.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	
	private static Inventory inventory = null;
	private static ItemStack[] COLOR_PANES = null;
	
	/**
	 * The inventory and panes are built only on the first call; later calls, such as the reset
	 * after a game, only repaint the spin row 10-16, the bet row 37-43 and the two status levers
	 * at slots 4 and 22.
	 */
	public static void FIRST_LAUNCH () {
		if (inventory == null) {
			inventory = Bukkit.createInventory(null, 54,ColorAndText.getcolorTitle(MessageConfig.config.getString("Classic Casino Title Menu")));
			
		    // Thirteen panes in a fixed order; the border animation indexes into this array by
		    // offset.
		    COLOR_PANES = new ItemStack[] {
					CreateItem.create(INTER.white_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.orange_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.magenta_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.lime_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.blue_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.gray_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.red_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.black_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.purple_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.green_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.cyan_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.brown_glass(), " ", new ArrayList(), false),
					CreateItem.create(INTER.pink_glass(), " ", new ArrayList(), false) };
			
			// Started only inside the null check, so resets never add a second animation task.
			changeColorAnimation();
		}

		Arrays.stream(new int[]{10,11,12,13,14,15,16}).forEach(i -> inventory.setItem(i, CreateItem.create(INTER.red_block(), " ", new ArrayList(), false)));
		Arrays.stream(new int[]{37,38,39,40,41,42,43}).forEach(i -> inventory.setItem(i, CustomItems.stavkaEmpty()));
		
		// Lore lines holding <chances> are dropped here because no bets exist yet; the others show
		// 10 seconds.
		Arrays.stream(new int[] {4,22}).forEach(i -> inventory.setItem(i, CreateItem.create(Material.LEVER, MessageConfig.config.getString("Classic Waiting")
				.replace("<time>", "10"), MessageConfig.getClassicWaitingList().stream()
				.filter(s -> !s.contains("<chances>")).map(s -> s
				.replace("<chances>", "").replace("<time>", "10"))
				.collect(Collectors.toList()) , false)));	
	}
	
	/**
	 * Offset into COLOR_PANES for the border animation, kept in 0..12.
	 */
	private static int pos = 0;
	/**
	 * Every 4 ticks, paints four mirrored slot groups in rows 0 and 2 with consecutive panes, so
	 * colours move inward from both edges; slots 4 and 22 are left for the levers.
	 */
	private static void changeColorAnimation () {
		Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable () {
			public void run () {
				//1+2 pos = 0,18,8,26
				Arrays.stream(new int[] {0, 18, 8, 26}).forEach(i -> inventory.setItem(i, COLOR_PANES[checkPos(pos+0)]));
				//1 pos = 1,19,7,25
				Arrays.stream(new int[] {1, 19, 7, 25}).forEach(i -> inventory.setItem(i, COLOR_PANES[checkPos(pos+1)]));
				//1 pos = 2,20,6,24
				Arrays.stream(new int[] {2, 20, 6, 24}).forEach(i -> inventory.setItem(i, COLOR_PANES[checkPos(pos+2)]));
				//1 pos = 3,21,5,23
				Arrays.stream(new int[] {3, 21, 5, 23}).forEach(i -> inventory.setItem(i, COLOR_PANES[checkPos(pos+3)]));
				// Wraps after 12, so pos+3 is at most 15 and checkPos can bring it back into
				// range.
				pos = pos == 12 ? 0 : pos+1;
			}
		}, 0L, 4L);
	}
	
	/**
	 * Wraps an index once by subtracting the array length, for example 11+3 = 14 becomes 14-13 =
	 * 1; this is enough because inputs never exceed 15.
	 */
	private static int checkPos (int i) {
		if (i+0 >= COLOR_PANES.length) {
			return i-COLOR_PANES.length;
		}
		return i;
	}
	
	/**
	 * Every player opens the same inventory object, so all viewers see the same bets and
	 * animation.
	 */
	public static void OPEN_INVENTORY(Player player) {
		player.openInventory(inventory);
	}
	
	//---------------CLICKS AND BALANCES--------------------
	
	private static boolean active = false;
	/**
	 * -1 means no spin is running; otherwise it holds the scheduler id of the spin task.
	 */
	private static int run_id = -1;
	
	private static Map<Player, Integer> SLOT = new HashMap<>();
	private static Map<Player, ItemStack> CHIPS = new HashMap<>();
	private static Map<Player, Double> BET_BALANCE = new HashMap<>();
	
	@EventHandler
	public void checkClicks (InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		
		// A negative raw slot means the click was outside the window.
		if (event.getView().getTitle() != null && event.getRawSlot() >= 0) {
			if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Classic Casino Title Menu")))) {
				if (event.getView().getTopInventory() != null) {
					Inventory inv = event.getView().getTopInventory();
					if (inv.getSize() == 54) {
						// Raw slots 0-53 belong to the menu; clicks in the player's own inventory
						// are not cancelled, so coins can still be picked up there.
						if (IntStream.rangeClosed(0, 53).filter(i -> i == event.getRawSlot()).count() > 0) {
							//CHIPS BET
							if (IntStream.rangeClosed(0, 53).filter(i -> i == event.getRawSlot()).count() > 0) {
								ItemStack item;
								if (true) {
									item = event.getCursor();
									
									int count = (int) Arrays.stream(new int[] {37,38,39,40,41,42,43})
											.filter(i -> event.getRawSlot() == i).count();
									
									if (count > 0) {
										// Only a slot still showing the empty bet-place material
										// accepts a stake, so a slot already holding chips cannot
										// be taken.
										if (inv.getItem(event.getRawSlot()).getType().equals
												(Material.getMaterial(ConfigVegas.config.getString("Place for bet material")))) {
											if (event.getCursor() != null) {
												
												if (CustomItems.checkIfItCoin(item)) {
													
													// A bet is placed only when no spin is running, the
													// player has no bet yet and no spin task id is set.
													if (!active) {
														if (!SLOT.containsKey(player)) {
															if (run_id == -1) {
																
																// A clone is stored because the cursor stack is
																// emptied below; this copy is what gameover pays
																// out.
																CHIPS.put(player, item.clone());
																SLOT.put(player, event.getRawSlot());
																// The chips' total price becomes this player's
																// weight in WinningChance.
																BET_BALANCE.put(player, VegasEconomy.checkTotalPriceOfChips(event.getCursor()));
																checkIfEnoughtPlayers();
																Music.set_bet(player);
																
																inv.setItem(event.getRawSlot(), event.getCursor());
																event.getCursor().setAmount(0);
																event.setCancelled(true);
																// Returning here skips the withdrawal branch, so the
																// same click cannot place a bet and take it back.
																return;
															}
														}
													}
												}
											}
										}
									}
								}
								
								if (true) {
									
									int count = (int) Arrays.stream(new int[] {37,38,39,40,41,42,43})
											.filter(i -> event.getRawSlot() == i).count();
									
									// Looks at the player's own bet slot if they have one,
									// otherwise at the clicked slot.
									item = inv.getItem(SLOT.containsKey(player) ? SLOT.get(player) : event.getRawSlot());
									if (count > 0) {
										if (CustomItems.checkIfItCoin(item)) {
											if (VegasEconomy.checkIfPlayerHaveFreeSlot(player, item)) {
											
												if (SLOT.containsKey(player)) {
													// A bet is withdrawn only by clicking one's own
													// slot, and only when the player has inventory room
													// and no spin is running.
													if (event.getRawSlot() == SLOT.get(player)) {
														if(!active){
															if (run_id == -1) {
																ItemStack item2 = inv.getItem(event.getRawSlot());
		
			
																Music.give_bet(player);
				
																player.getInventory().addItem(item2);
																inv.setItem(event.getRawSlot(), CustomItems.stavkaEmpty());
																
																// All three maps are cleared together so they stay
																// in step; the recount below may stop the countdown
																// if fewer than two bets remain.
																CHIPS.remove(player);
																SLOT.remove(player);
																BET_BALANCE.remove(player);
																
																checkIfEnoughtPlayers();
																
																event.setCancelled(true);
															}
														}
													}
												}
											}
										}
									}
									// Every other click in the menu is cancelled, so items cannot
									// be dragged around the board.
									event.setCancelled(true);
								}
							}
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
	
	private static int waiting_id = -1; 
	private static int time = 10;
	/**
	 * With two or more bets, a countdown task runs every 20 ticks if none is running; with fewer,
	 * any countdown is cancelled and time returns to 10. The levers are always redrawn with the
	 * current time and chances.
	 */
	private static void checkIfEnoughtPlayers () {
		if (SLOT.size() >= 2) {
			//START
			if (waiting_id == -1) {
				waiting_id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable () {
					public void run () {
						if (time > 0) {
							Arrays.stream(new int[] {4,22}).forEach(i -> inventory.setItem(i, 
									CreateItem.create(Material.LEVER, 
									MessageConfig.config.getString("Classic Waiting")
									.replace("<time>", String.valueOf(time)), 
									transformStats(MessageConfig.getClassicWaitingList(), time), false)));
							// The levers show 10 down to 1; on the run where time reaches 0 the
							// spin starts and the countdown resets.
							time--;
						} else {
							ClassicFunc();
							Bukkit.getScheduler().cancelTask(waiting_id);
							waiting_id = -1;
							time = 10;
						}
					}
				}, 0L, 20L);
			}
		} else {
			//STOP
			if (waiting_id != -1) {
				Bukkit.getScheduler().cancelTask(waiting_id);
				waiting_id = -1;
				time = 10;
			}
		}
		
		Arrays.stream(new int[] {4,22})
		.forEach(i -> inventory.setItem(i, CreateItem
				.create(Material.LEVER, MessageConfig.config
				.getString("Classic Waiting")
				.replace("<time>", String.valueOf(time)), 
				transformStats(MessageConfig.getClassicWaitingList(), time), false)));	
	}
	
	/**
	 * Gives each bettor's share of the total stake as a percentage rounded to two decimals, for
	 * example stakes 30 and 10 give 75.0 and 25.0. The comma replace covers locales where
	 * String.format writes a decimal comma, which parseDouble would reject.
	 */
	private static Map<Player, Double> WinningChance () {
		double total = 0;
		for (Map.Entry<Player, Double> r : BET_BALANCE.entrySet()) {
			total += r.getValue();
		}
		Map<Player, Double> player = new HashMap<>();
		for (Map.Entry<Player, Double> r : BET_BALANCE.entrySet()) {
			player.put(r.getKey(), Double.parseDouble((String.format("%.2f", 
					(r.getValue()/total)*100)).replace(",", ".")));
		}
		return player;
	}
	
	/**
	 * Each <chances> line expands into one line per bettor and plays the pre-start sound for that
	 * bettor. Since the countdown calls this every second, the sound repeats each tick.
	 */
	private static List<String> transformStats (List<String> lore, int time) {
		List<String> string = new ArrayList<>();
		for (String s : lore) {
			if (s.contains("<chances>")) {
				for (Map.Entry<Player, Double> r : 
						WinningChance().entrySet()) {
					
					string.add(MessageConfig.config.getString("Classic Chances Text Lore")
							.replace("<player>", r.getKey().getName())
							.replace("<procent>", String.valueOf(r.getValue())));
					
					Music.timerPreStartRaces(r.getKey());
				}
			} else {
				string.add(s.replace("<time>", String.valueOf(time)));
			}
		}
		return string;
	}
	
	//--------------RANDOM CLICKS ANIMATION---------------
	
	private static int pos_spinning = 0;
	
	/**
	 * Setting active blocks new bets and withdrawals until the reset after gameover.
	 */
	private static void ClassicFunc () {
		
		Arrays.stream(new int[] {4,22}).forEach(i -> inventory.setItem(i, 
				CreateItem.create(Material.LEVER, 
				MessageConfig.config.getString("Classic Spinning")
				.replace("<time>", String.valueOf(time)), 
				transformStats(MessageConfig.getClassicSpinningList(), time), false)));
		
		active = true;
		
		//FILL
		List<ItemStack> heads = new ArrayList<>();
		for (Map.Entry<Player, Double> r : WinningChance().entrySet()) {
			// Each player gets ceil(percent) heads, so 75.0 gives 75 and 33.33 gives 34, and the
			// list length is about 100 in proportion to the stakes.
			for (int i = 0; i < Math.ceil(r.getValue()); i++) {
				heads.add(CustomHeads.headOfPlayerOnServer(r.getKey(), 
						MessageConfig.config.getString("Classic Icon Name")
						.replace("<player>", r.getKey().getName()), 
						MessageConfig.getClassicIconList().stream().map(s -> s
						.replace("<procent>", String.valueOf(r.getValue())))
						.collect(Collectors.toList())));
			}
		}
		// Shuffling makes the head that ends in slot 13 random, weighted by head counts.
		Collections.shuffle(heads);
		//STARTED to spin
		run_id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable () {
			public void run () {
				inventory.setItem(10, heads.get(pos_spinning+0));
				inventory.setItem(11, heads.get(pos_spinning+1));
				inventory.setItem(12, heads.get(pos_spinning+2));
				inventory.setItem(13, heads.get(pos_spinning+3));
				inventory.setItem(14, heads.get(pos_spinning+4));
				inventory.setItem(15, heads.get(pos_spinning+5));
				inventory.setItem(16, heads.get(pos_spinning+6));
				
				// Stops when pos_spinning reaches size-9. With 100 heads it stops at 91, the
				// highest index shown is 97, and slot 13 holds index 94.
				if (pos_spinning >= heads.size()-9) {
					pos_spinning = 0;
					Bukkit.getScheduler().cancelTask(run_id);
					// The winner is read from the name on the head in slot 13. If Bukkit.getPlayer
					// finds no one by that name, the bettors are searched by name.
					String owner = ((SkullMeta) heads.get(heads.size()-9+3).getItemMeta()).getOwner();
					Player player = Bukkit.getPlayer(owner);
					if (player == null) {
						player = CHIPS.keySet().stream().filter(p -> p.getName().equals(owner)).findFirst().orElse(null);
					}
					gameover(player);
				} else {
					pos_spinning++;
				}
			}
		}, 5L, 2L);
	}
	
	/**
	 * Shows the winner on the levers, records a win or loss for each bettor, then gives the winner
	 * every stake, including their own.
	 */
	private static void gameover (Player player) {
		Arrays.stream(new int[] {4,22}).forEach(i -> inventory.setItem(i, 
				CreateItem.create(Material.LEVER, 
				MessageConfig.config.getString("Classic Game Over")
				.replace("<time>", String.valueOf(time)), 
				MessageConfig.getClassicGameOverList().stream()
				.map(s -> s.replace("<player>", player.getName()))
				.collect(Collectors.toList()), false)));
		List<ItemStack> chips = new ArrayList<>();
		for (Map.Entry<Player, ItemStack> r : CHIPS.entrySet()) { 
			
			if (r.getKey().equals(player)) {
				Music.win(player);
				SQLConnection.add_victory(player);
			} else {
				Music.lose(r.getKey());
				SQLConnection.add_lose(r.getKey());
				// A loser's recorded loss is the total price of the chips they staked.
				SQLConnection.add_lose_number(r.getKey(), VegasEconomy.checkTotalPriceOfChips(CHIPS.get(r.getKey())));
			}
			
			chips.add(r.getValue());
		}
		// The value of each stake, the winner's own included, is added to the winner's recorded
		// winnings.
		chips.stream().forEach(r -> {
			player.getInventory().addItem(r);
			SQLConnection.add_victory_number(player, 
					VegasEconomy.checkTotalPriceOfChips(r));
		});

		//RESET TO START
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable () {
			public void run () {
				active = false;
				run_id = -1;
				CHIPS.clear();
				BET_BALANCE.clear();
				pos_spinning = 0;
				waiting_id = -1;
				time = 10;
				BET_BALANCE.clear();
				SLOT.clear();
				FIRST_LAUNCH();
			}
		}, 80L);
	
	}
	
}
