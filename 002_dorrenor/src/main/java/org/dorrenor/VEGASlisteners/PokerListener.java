/*
 * Runs a shared four-seat poker table as a chest GUI. Every viewer gets their own 54-slot copy of
 * the table in INVENTORY, and each table change is written into all copies, so an owner sees their
 * own hole cards while everyone else sees paper. Players sit by clicking an empty seat, which adds
 * them to DATA; once two or more are seated, a five-second countdown deals two cards each plus
 * five board cards and opens betting with a forced minimal bet. Turns pass in DATA key order, each
 * guarded by an idle timer that folds the player, and the raise, call and fold buttons hand the
 * turn on after two seconds. When the turn returns to FIRST_PLAYER with equal bets, the next board
 * cards are revealed; after the fifth a showdown, or an earlier lone survivor, takes TOTAL_BET,
 * and clearData resets the hand.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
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
import org.dorrenor.VEGASdecorations.ColorAndText;
import org.dorrenor.VEGASdecorations.CreateItem;
import org.dorrenor.VEGASdecorations.CustomHeads;
import org.dorrenor.VEGASdecorations.CustomItems;
import org.dorrenor.VEGASdecorations.Music;
import org.dorrenor.vegas.MainVegas;

public class PokerListener implements Listener {
	
	/**
	 * Held statically because the static game methods and their scheduler tasks need it; each new
	 * listener instance overwrites it.
	 */
	private static MainVegas plugin;
	public PokerListener(MainVegas plugin) {
		this.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, this.plugin);
	}
	
	/**
	 * Each viewer's own copy of the table, keyed by viewer; spectators and seated players both
	 * have one, and checkClick only acts when the clicked top inventory is the clicker's copy.
	 */
	private static Map<Player, Inventory> INVENTORY = new HashMap<>();
	/**
	 * Board cards in reveal order: indexes 0 to 2 go to slots 29 to 31, index 3 to slot 32 and
	 * index 4 to slot 33.
	 */
	private static List<ItemStack> CARDS_5 = new ArrayList<>();
	/**
	 * Seated players only; each value holds Slot (the raw slot clicked to sit), Balance, Cards
	 * (hole cards), Active (in the current hand) and Bossbar. Key iteration order is the turn
	 * order used by swapPlayer and nextActivePlayer.
	 */
	public static Map<Player, Map<String, Object>> DATA = new HashMap<>();
	
	/**
	 * Reuses the viewer's existing copy if there is one; otherwise builds it, either from a seated
	 * owner's current copy or as a fresh empty table.
	 */
	public static void OPEN_INVENTORY(Player player) {
		
		if (!INVENTORY.containsKey(player)) {
			Inventory inv = Bukkit.createInventory(null, 6*9, ColorAndText.getcolorTitle(MessageConfig.config.getString("Poker Casino Title Menu")));
			
			if (DATA.size() > 0) {
				// Seats of players who are in a hand and already hold cards; their hole-card slots
				// get masked below.
				Set<Integer> slots = DATA.keySet().stream().filter((Player p) -> ((boolean) DATA.get(p).get("Active")) && ((List<ItemStack>) DATA.get(p).get("Cards")).size() > 0 ).map(p -> (Integer) DATA.get(p).get("Slot")).collect(Collectors.toSet());
				// Copies from each seated owner's copy in turn, so the last one iterated wins.
				// Slot 22 is cleared because raise writes a pending amount there only in the
				// raiser's copy.
				for (Map.Entry<Player, Inventory> entry : INVENTORY.entrySet()) {
                    if (DATA.keySet().contains(entry.getKey())) {
                        inv.setStorageContents(entry.getValue().getStorageContents());
                        inv.setItem(22, null);
                        // Hole cards sit below the seat: slot+9 and slot+10 for the left seats 9
                        // and 36, slot+9 and slot+8 for the right seats 17 and 44. For example,
                        // seat 17 masks 26 and 25.
                        slots.forEach(slot -> Arrays.stream(new int[]{slot + 9 , slot == 9 || slot == 4*9 ? slot + 10 : slot + 8}).forEach(p -> {
                            inv.setItem(p, CreateItem.create(Material.PAPER, " ", new ArrayList<>(), false));
                        }));
                    }
                }
			} else {
				// Reached only when nobody is seated, so the table is built from scratch: optional
				// letter heads on the top row, the three buttons on the bottom row and four empty
				// seats.
				if (ConfigVegas.config.getBoolean("Poker inscription")) {
					//p skull
					inv.setItem(2, CustomHeads.getSkull("c584dc7ecf36b4f044f8262527985718bf24a9daef012de92e1e76d4586d96", " ", new ArrayList<>(), false));
					//o skull
					inv.setItem(3, CustomHeads.getSkull("1c27235de3a55466b627459f1233596ab6a22c435cfc89a4454b47d32b199431", " ", new ArrayList<>(), false));
					//k skull
					inv.setItem(4, CustomHeads.getSkull("12bfeb246f649b86f212feea87a9c216a655565d4b7992e80326b3918d923bd", " ", new ArrayList<>(), false));
					//e skull
					inv.setItem(5, CustomHeads.getSkull("ced9f431a997fce0d8be1844f62090b1783ac569c9d2797528349d37c215fcc", " ", new ArrayList<>(), false));
					//r skull
					inv.setItem(6, CustomHeads.getSkull("3cb88225ee4ab39f7cbf581f22cbf08bdcc33884f1ff747689312841516c345", " ", new ArrayList<>(), false));
				}
				
				
				// Buttons sit at 48, 49 and 50; checkClick matches these exact slots for raise,
				// call and fold.
				inv.setItem(5*9 + 3, CustomItems.createItemWithMaterialCheck(ConfigVegas.config.getString("Poker raise icon"),
						MessageConfig.config.getString("Poker Raise text"),
						MessageConfig.config.getStringList("Poker Raise Lore"), false));

				inv.setItem(5*9 + 4, CustomItems.createItemWithMaterialCheck(ConfigVegas.config.getString("Poker call icon"),
						MessageConfig.config.getString("Poker Call text"),
						MessageConfig.config.getStringList("Poker Call Lore"), false));

				inv.setItem(5*9 + 5, CustomItems.createItemWithMaterialCheck(ConfigVegas.config.getString("Poker fold icon"),
						MessageConfig.config.getString("Poker Fold text"),
						MessageConfig.config.getStringList("Poker Fold Lore"), false));
				
				// Seat slots are the two ends of the second and fifth rows. The bet material marks
				// a seat as free, and checkClick lets a player take it.
				int[] slotsPlayers = new int[] {9, 17, 4*9, 4*9 + 8};
				
				Arrays.stream(slotsPlayers).forEach(slot -> inv.setItem(slot, CreateItem.create(Material.getMaterial(ConfigVegas.config.getString("Place for bet material")), MessageConfig.config.getString("Poker Empty Slot text"), MessageConfig.config.getStringList("Poker Empty Slot Lore"), false, ConfigVegas.config.getInt("Place for bet custom model data"))));
			}
			
			INVENTORY.put(player, inv);
		}
		
		player.openInventory( INVENTORY.get(player) );
	}
	
	/**
	 * Balance is read once at seating, while the betting code reads balances from VegasEconomy
	 * directly. Active starts false, so someone who sits mid-hand waits for the next deal.
	 */
	private void addNewPlayer(Player p, int slot) {
		Map<String, Object> dataPlayer = new HashMap<>();
		dataPlayer.put("Slot", slot);
		dataPlayer.put("Balance", VegasEconomy.getBalance(p));
		dataPlayer.put("Cards", new ArrayList<ItemStack>());
		dataPlayer.put("Active", false);
		dataPlayer.put("Bossbar", null);
		
		DATA.put(p, dataPlayer);
	}
	
	/**
	 * Null detaches the player from their stored bar and forgets it. A bar detaches the old one
	 * and stores the new one, without adding the player to it. Unseated players, and a null call
	 * with no stored bar, change nothing.
	 */
	public static void editBossbar(Player p, BossBar b) {
		if (!DATA.containsKey(p)) {return;}
		
		BossBar bar = (BossBar)DATA.get(p).get("Bossbar");
		Map<String, Object> pula = DATA.get(p);
		if (bar != null && b == null) {
			bar.removePlayer(p);
			pula.put("Bossbar", null);
			DATA.put(p, pula);
			return;
		}
		
		if (b != null) {
			if (bar != null) {
				bar.removePlayer(p);
			}
			pula.put("Bossbar", b);
			DATA.put(p, pula);
		}
	}
	
	/**
	 * Sets the in-hand flag for every seated player at once: true when cards are dealt, false on
	 * reset.
	 */
	private static void editActivePlayer(boolean status) {
		for (Player p : DATA.keySet()) {
			Map<String, Object> a = DATA.get(p);
			a.put("Active", status);
			DATA.put(p, a);
		}
	}
	
	@EventHandler 
	public void checkClick(InventoryClickEvent event) {
		Player player = (Player)event.getWhoClicked();
		// Acts only on clicks in the top 54 slots of a poker-titled view whose top inventory is
		// the clicker's own copy; every click reaching that inner block is cancelled, so no item
		// can be moved.
		if (event.getView().getTitle () != null && event.getRawSlot() >= 0 && event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Poker Casino Title Menu")))) {
			if (event.getView().getTopInventory() != null && event.getView().getTopInventory().getSize() == 6*9) {
				if (IntStream.rangeClosed(0, 6*9-1).filter(e -> e == event.getRawSlot()).count() > 0) {
					if (INVENTORY.get(player) != null && INVENTORY.get(player).equals(event.getView().getTopInventory())) {
						
						Inventory inv = INVENTORY.get(player);
						
						// A free seat is recognised by its bet material, and an already seated
						// player can't take a second seat.
						if (inv.getItem(event.getRawSlot()) != null && inv.getItem(event.getRawSlot()).getType().equals(Material.getMaterial(ConfigVegas.config.getString("Place for bet material"))) && !DATA.containsKey(player)) {
							
							// For example, with a start minimum of 100, a balance of 99 is refused
							// with a message.
							if (VegasEconomy.getBalance(player) < ConfigVegas.config.getDouble("Poker minimum amount to start")) {
								ColorAndText.sendColorConfigMessage(player, "Poker player dont have enough money");
								event.setCancelled(true);
								return;
							}
							addNewPlayer(player, event.getRawSlot());
							Music.set_bet(player);
							
							// Shows the new player's head, name and balance in that seat on every
							// copy.
							INVENTORY.values().forEach(inventory -> inventory.setItem(event.getRawSlot() , CustomHeads.headOfPlayerOnServer(player, 
									MessageConfig.config.getString("Poker player name text").replace("<player>", player.getName()), MessageConfig.config.getStringList("Poker player name lore").stream().map(e -> e.replace("<balance>", ColorAndText.getNumberWithoutPoint(VegasEconomy.getBalance(player)))).collect(Collectors.toList()))
									));
							
							// One more seated player may be enough to start the countdown.
							CHECK_INIT();
								
							event.setCancelled(true);
							return;
						} 
						
						// Buttons work only for the player whose turn it is and only while
						// player_pressed is false, which blocks a second action until the next
						// turn re-enables them.
						if (PLAYER_STEP != null && PLAYER_STEP.equals(player) && Arrays.stream(new int[] {5*9 + 3, 5*9 + 4, 5*9 + 5}).filter(e -> e == event.getRawSlot()).count() > 0) {
							if (DATA.containsKey(PLAYER_STEP) && (!player_pressed)) {
								Music.changeMode(player);
								if (event.getRawSlot() == 5*9 + 3) {
									// The click type picks the raise code: left 1, shift-left 2,
									// right 3, shift-right 4.
									int raise_amount = 1;
									if (event.isLeftClick() && (!event.isShiftClick())) {
										raise_amount = 1;
									} else if (event.isLeftClick() && event.isShiftClick()) {
										raise_amount = 2;
									} else if (event.isRightClick() && (!event.isShiftClick())) {
										raise_amount = 3;
									} else if (event.isRightClick() && event.isShiftClick()) {
										raise_amount = 4;
									}
									raise(player, raise_amount);
								}
								
								if (event.getRawSlot() == 5*9 + 4) {
									call(player);
								}
								
								if (event.getRawSlot() == 5*9 + 5) {
									fold(player);
								}
								
								event.setCancelled(true);
								return;
							}
						}
						
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler 
	public void checkLeave(InventoryCloseEvent event) {
		Player player = (Player)event.getPlayer();
		
		// Closing the poker view just drops a spectator's copy; a seated player also gives up the
		// seat and leaves the hand, which can end it.
		if (event.getView().getTitle () != null && event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Poker Casino Title Menu")))) {
			if (INVENTORY.containsKey(player)) {
				Map<String, Object> userData = DATA.get(player);
				if (userData == null) {INVENTORY.remove(player);return;}
				
				int slot = (int) userData.get("Slot");
				
				// Restores the empty-seat item and clears the chip slot beside the seat and both
				// hole-card slots below it in every copy, including the leaver's own copy before
				// it is removed.
				INVENTORY.values().forEach(inventory -> {
					inventory.setItem(slot, CreateItem.create(Material.getMaterial(ConfigVegas.config.getString("Place for bet material")), MessageConfig.config.getString("Poker Empty Slot text"), MessageConfig.config.getStringList("Poker Empty Slot Lore"), false, ConfigVegas.config.getInt("Place for bet custom model data")));
					if (slot == 9 || slot == 4*9) {
						Arrays.stream(new int[]{ slot + 1 , slot + 9 , slot + 10 }).forEach(e -> {
			    			inventory.setItem(e, null);
			    		});
		    		} else {
		    			Arrays.stream(new int[]{ slot - 1 , slot + 9 , slot + 8 }).forEach(e -> {
			    			inventory.setItem(e, null);
			    		});
		    		}
				});
				editBossbar(player, null);
				DATA.remove(player);
				BETS.remove(player);
				INVENTORY.remove(player);
				// With fewer than two left in the hand this settles it, and a single remaining
				// active player collects TOTAL_BET.
				checkEndOfGame(false);
				player.closeInventory();
				checkLeaveLastPlayer();
			}
		}
	}
	
	/**
	 * Keeps the seat but takes the player out of the hand: the seat shows a door and the chip and
	 * card slots are cleared. The bet entry is removed, so money already paid stays in TOTAL_BET
	 * but no longer counts in the call amount or the equal-bets check.
	 */
	private static void fold(Player p) {
	
		if (!DATA.containsKey(p)) {return;}
		
		int slot = (int) DATA.get(p).get("Slot");
		
		INVENTORY.keySet().forEach(player -> {
			
			Music.fold(player);
			ColorAndText.sendActionBar(player, MessageConfig.config.getString("Poker player fold title").replace("&", "§").replace("<player>", p.getName()));
			
		});
		
		INVENTORY.values().forEach(inventory -> {
			inventory.setItem(slot, CreateItem.create( Material.getMaterial( MainVegas.getVersion().equals("v1_12_R1") ? "WOODEN_DOOR" : "OAK_DOOR" ), MessageConfig.config.getString("Poker player name text fold").replace("<player>", p.getName()), MessageConfig.config.getStringList("Poker player name lore fold").stream().map(e -> e.replace("<balance>", ColorAndText.getNumberWithoutPoint( VegasEconomy.getBalance(p) )).replace("<player>", p.getName())).collect(Collectors.toList()) , false));  
			if (slot == 9 || slot == 4*9) {
				Arrays.stream(new int[]{ slot + 1 , slot + 9 , slot + 10 }).forEach(e -> {
	    			inventory.setItem(e, null);
	    		});
    		} else {
    			Arrays.stream(new int[]{ slot - 1 , slot + 9 , slot + 8 }).forEach(e -> {
	    			inventory.setItem(e, null);
	    		});
    		}
		});
		Map<String, Object> data = DATA.get(p);
		data.put("Active", false);
		DATA.put(p, data);
		// Moves FIRST_PLAYER on to an active player, since check_ready ends a betting round only
		// when the turn comes back to FIRST_PLAYER.
		if (p.equals(FIRST_PLAYER)) {
			FIRST_PLAYER = nextActivePlayer(p);
		}
		BETS.remove(p);
		player_pressed = true;
		editBossbar(p, null);
		// If one or no players remain active the hand is settled; otherwise the turn passes after
		// the usual delay.
		if (!checkEndOfGame(false)) {
			changePlayerTimer();
		}
	}
	
	private static void call(Player p) {
		if (!DATA.containsKey(p)) {return;}
		
		INVENTORY.keySet().forEach(player -> {
			
			Music.call(player);
			ColorAndText.sendActionBar(player, MessageConfig.config.getString("Poker player call title").replace("&", "§").replace("<player>", p.getName()));
			
		});
		
		// Pays the gap to the highest bet. Example: highest bet 30 and own bet 10, so 20 is taken
		// and the bet becomes 30. When the player already matches it, the cost is 0 and this acts
		// as a check.
		double pula = BETS.getOrDefault(p, 0d);
		double max = BETS.values().stream().mapToDouble(e -> e.doubleValue()).max().orElse(0);
		
		double nasrat = max - pula;
		BETS.put(p, max);
		
		VegasEconomy.removeBalance(p, nasrat);
		TOTAL_BET = TOTAL_BET + nasrat;
		
		// Redraws every chip stack and the pot head at slot 40 on all copies.
		INVENTORY.values().forEach(inventory -> setChipsUpdatedBet(inventory, max));
		
		player_pressed = true;
		editBossbar(p, null);
		changePlayerTimer();
	}
	
	/**
	 * Walks DATA keys forward from the one after `from`, wrapping round, and returns the first
	 * active player, or `from` when none is found. If `from` is not a key, indexOf gives -1 and
	 * the walk starts at index 0.
	 */
	private static Player nextActivePlayer(Player from) {
		List<Player> players = new ArrayList<>(DATA.keySet());
		int start = players.indexOf(from);
		for (int i = 1; i <= players.size(); i++) {
			Player next = players.get((start + i) % players.size());
			if ((boolean) DATA.get(next).get("Active")) {return next;}
		}
		return from;
	}
	
	/**
	 * Pending raise the current player builds with codes 1 to 3; it is shown at slot 22 of their
	 * copy, paid on confirm and reset by swapPlayer at every turn change.
	 */
	private static double RAISE_BALANCE = 0;
	
	//1 = raise by the minimal bet
	//2 = raise by five minimal bets
	//3 = reset the raise to the minimal bet
	//4 = confirm the raise
	private static void raise(Player p, int cuant) {
		if (!DATA.containsKey(p)) {return;}
		
		
		double max_current = BETS.values().stream().mapToDouble(e -> e.doubleValue()).max().orElse(0);
		// pula is what a confirm would cost: the gap to the highest bet plus the pending raise.
		double pula = max_current - BETS.getOrDefault(p, 0d);
		pula += RAISE_BALANCE;
		// Smallest balance among active players; a raise step is refused when the new table bet
		// would exceed it.
		double minimum_balance_on_server = DATA.entrySet().stream().filter(e -> ((boolean) e.getValue().get("Active"))).map(e -> VegasEconomy.getBalance(e.getKey())).mapToDouble(e -> e.doubleValue()).min().getAsDouble();
		
		if (cuant < 4) {
			double amount_of_raise = ConfigVegas.config.getDouble("Poker minimal bet");
			double minValue=0;
			switch (cuant) {
				case 1:
					minValue += amount_of_raise;
					break;
				case 2:
					minValue = amount_of_raise * 5;
					break;
				case 3:
					minValue = amount_of_raise;
					RAISE_BALANCE=0;
					break;
				default:
					break;
			}
			
			// Example with minimal bet 10, highest bet 30, own bet 10 and nothing pending: code 1
			// needs an own balance of at least 30 and every active balance of at least 40, then
			// RAISE_BALANCE becomes 10; code 2 would add 50 instead. After eight confirmed raises
			// in a hand every step is refused.
			if (VegasEconomy.getBalance(p) < pula + minValue || minimum_balance_on_server < max_current + RAISE_BALANCE + minValue || TOTAL_RAISES == 8) {
				Music.NotGameSlot(p);
				Music.cantTouch(p);
			} else {
				Music.BLACKJACK_HIT_BUTTON(p);
				RAISE_BALANCE = RAISE_BALANCE + minValue;
				// Only the raiser's copy shows the pending amount.
				INVENTORY.get(p).setItem(22, CreateItem.create(MainVegas.getInter().Sunflower(), "&6" + RAISE_BALANCE + "$", new ArrayList<>(), false));
			}
		} else {
			
			if (cuant == 4) {
				// Confirming with nothing pending, or after eight raises, falls back to a call.
				if (RAISE_BALANCE == 0 || TOTAL_RAISES == 8) {call(p); return;}
				
				INVENTORY.keySet().forEach(player -> {
					
					Music.raise(player);
					ColorAndText.sendActionBar(player, MessageConfig.config.getString("Poker player raise title").replace("&", "§").replace("<player>", p.getName()));
					
				});
				
				// Continuing the example with 60 pending: the bet becomes 90, and 80 (gap 20 plus
				// 60) is taken from the balance and added to TOTAL_BET.
				BETS.put(p, max_current + RAISE_BALANCE);
				
				VegasEconomy.removeBalance(p, pula);
				
				TOTAL_BET = TOTAL_BET + pula;
				TOTAL_RAISES++;
				
				INVENTORY.values().forEach(inventory -> setChipsUpdatedBet(inventory, max_current + RAISE_BALANCE));
				
				player_pressed = true;
				editBossbar(p, null);
				INVENTORY.get(p).setItem(22, null);
				
				changePlayerTimer();
				
			}
		}
		
	}
	
	/**
	 * Ends the current turn: stops its idle timer, then after 40 ticks moves to the next active
	 * player. If that closes the betting round, check_ready deals board cards instead; otherwise
	 * the buttons are re-enabled and a new idle timer starts.
	 */
	private static void changePlayerTimer() {
		if (WAIT_STEP_ID != -1) { 
			Bukkit.getScheduler().cancelTask(WAIT_STEP_ID); WAIT_STEP_ID = -1; WAIT_STEP_TIME = 0; 
		}
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
			
			swapPlayer();
			
			if (check_ready()) {
				return;
			}
			
			player_pressed = false;
			timer_10(PLAYER_STEP);
			
		}, 2*20);
		
	}
	
	private static void checkLeaveLastPlayer() {
		// An empty table resets all hand state.
		if (DATA.size() == 0) {
			clearData();
		}
		
	}
	
	/**
	 * Task id of the pre-game countdown, -1 when none runs; WAIT_TIMER counts its seconds down
	 * from 5.
	 */
	private static int PRESTART_ID = -1;
	private static int WAIT_TIMER = 5;
	/**
	 * Starts only with two or more seated, no countdown running and nobody active, so it never
	 * restarts during a hand. Heads 5 to 1 appear at slot 22 of every copy at ticks 0 to 80; at
	 * tick 100 the task stops, resets itself, activates everyone seated and deals.
	 */
	private static void CHECK_INIT() {
		
		if (DATA.size() > 1 && PRESTART_ID == -1  && WAIT_TIMER == 5 && DATA.entrySet().stream().filter(e -> ((boolean) e.getValue().get("Active"))).count() == 0) {
			PRESTART_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

				@Override
				public void run() {

					if (WAIT_TIMER == 0) {
						Bukkit.getScheduler().cancelTask(PRESTART_ID);
						PRESTART_ID = -1;
						WAIT_TIMER = 5;
						for (Player player : INVENTORY.keySet()) {
							Inventory inventory = INVENTORY.get(player);
			    			inventory.setItem(22, null);
			    			INVENTORY.put(player, inventory);
			            	Music.timerStartRaces(player);
			            }
						// Everyone seated at this moment joins the hand; later arrivals stay
						// inactive until the next one.
						editActivePlayer(true);
						fillCards();
						GIVES_CARDS();
						return;
					}
				
					for (Player player : INVENTORY.keySet()) {
						Inventory inventory = INVENTORY.get(player);
		    			inventory.setItem(22, CustomHeads.getSkull(CustomHeads.heads.valueOf("BLACKJACK_" + WAIT_TIMER).getUrl(), " ", new ArrayList<>(), false)); 
		    			INVENTORY.put(player, inventory);
		            }
					WAIT_TIMER--;
					INVENTORY.keySet().forEach(player -> {
						Music.timerPreStartRaces(player);
					});
					
				}
				
			}, 0L, 20L);
		}
		
	}
	
	//clubs - 1
	//diamonds - 2
	//hearts - 3
	//spades - 4
	private static List<ItemStack> CARDS_LIST = new ArrayList<>();
	/**
	 * Appends one card per suit and rank, 13 per suit and 52 in all, each tagged Card with a value
	 * such as hearts/Queen. The suit's colour prefix picks the CustomHeads entry, for example RED7
	 * for the seven of diamonds, and the deck is then shuffled.
	 */
	private static void fillCards() {
		for (int i = 1; i < 5; i++) {
			
			String colorName = "";
			switch (i) {
				case 1:
					colorName = "clubs";
					break;
				case 2:
					colorName = "diamonds";
					break;
				case 3:
					colorName = "hearts";
					break;
				case 4:
					colorName = "spades";
					break;
				default:
					break;
			}
			
			String znak = "BLACK";
			switch (colorName) {
				case "clubs":
					znak = "GRAY";
					break;
				case "spades":
					znak = "BLACK";
					break;
				case "diamonds":
					znak = "RED";
					break;
				case "hearts":
					znak = "PINK";
					break;
			}
			
			for (int a = 2; a <= 10; a++) {
				CARDS_LIST.add(
						CreateItem.createTag(
								CustomHeads.heads.valueOf(znak + a).getUrl(), 
								MessageConfig.config.getString("Poker " + colorName + " name").replace("<card name>", String.valueOf(a)),
								new ArrayList<>(), 
								false,
								"Card",
								colorName + "/" + a
						)
				);
			}
			
			CARDS_LIST.add(
					CreateItem.createTag(
							CustomHeads.heads.valueOf(znak + "Jack").getUrl(), 
							MessageConfig.config.getString("Poker " + colorName + " name").replace("<card name>", MessageConfig.config.getString("Poker card jack name")),
							new ArrayList<>(), 
							false,
							"Card",
							colorName + "/Jack"
					)
			);
			
			CARDS_LIST.add(
					CreateItem.createTag(
							CustomHeads.heads.valueOf(znak + "Queen").getUrl(), 
							MessageConfig.config.getString("Poker " + colorName + " name").replace("<card name>", MessageConfig.config.getString("Poker card queen name")),
							new ArrayList<>(), 
							false,
							"Card",
							colorName + "/Queen"
					)
			);
			
			CARDS_LIST.add(
					CreateItem.createTag(
							CustomHeads.heads.valueOf(znak + "King").getUrl(), 
							MessageConfig.config.getString("Poker " + colorName + " name").replace("<card name>", MessageConfig.config.getString("Poker card king name")),
							new ArrayList<>(), 
							false,
							"Card",
							colorName + "/King"
					)
			);
			
			CARDS_LIST.add(
					CreateItem.createTag(
							CustomHeads.heads.valueOf(znak + "Ace").getUrl(), 
							MessageConfig.config.getString("Poker " + colorName + " name").replace("<card name>", MessageConfig.config.getString("Poker card ace name")),
							new ArrayList<>(), 
							false,
							"Card",
							colorName + "/Ace"
					)
			);
			
		}
		
		Collections.shuffle(CARDS_LIST);
	}
	
	/**
	 * Position in the deal animation, shared by all its tasks.
	 */
	private static int check_id = 0;
	/**
	 * Each active player takes the top two cards of the deck. The active list is then doubled so
	 * the animation runs two passes, one task per entry 10 ticks apart, with the first half
	 * showing card 0 and the second half card 1. Example with three players: six tasks at ticks 0
	 * to 50, where check_id 0 to 2 reveal first cards and 3 to 5 second cards.
	 */
	private static void GIVES_CARDS() {
		for (Player p : DATA.keySet()) {
			Map<String, Object> player = DATA.get(p);
			if ((boolean)player.get("Active")) {
				List<ItemStack> cards = (List<ItemStack>) DATA.get(p).get("Cards");
				for (int i = 0; i < 2; i++) {
					cards.add(CARDS_LIST.get(0));
					CARDS_LIST.remove(0);
				}
				player.put("Cards", cards);
				DATA.put(p, player);
			}
		}
		
		List<Player> active_players = DATA.keySet().stream().filter(a -> (boolean)DATA.get(a).get("Active")).collect(Collectors.toList());
		List<Player> active_players_2 = new ArrayList<>();
		active_players_2.addAll(active_players);
		active_players_2.addAll(active_players);
		
		for (int i = 0; i < active_players_2.size(); i++) {
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				@Override
				public void run() {
					int which= 0;
			        if (active_players_2.size()/2 > check_id) {
						which = 0;
					} else {
						which = 1;
					}
					// A player who left or folded during the animation is skipped, but check_id
					// still advances.
					if (active_players_2.size()-1 >= check_id && DATA.containsKey(active_players_2.get(check_id)) && ((boolean)DATA.get(active_players_2.get(check_id)).get("Active"))) {
						INVENTORY.keySet().forEach(p -> {
							Music.givesCards(p);
						});
						int slot = (int)DATA.get(active_players_2.get(check_id)).get("Slot");
						for (Map.Entry<Player, Inventory> entry : INVENTORY.entrySet()) {
		                	if (entry.getKey().equals(active_players_2.get(check_id))) {
		                		// The owner's copy gets the real card and every other copy gets
		                		// paper. The first card goes to slot+9; once that is filled, the
		                		// second goes to slot+10 on left seats or slot+8 on right seats.
		                		entry.getValue().setItem(slot + (entry.getValue().getItem(slot + 9) == null ? 9 : ((slot == 9 || slot == 4*9) ? 10 : 8)) , ((List<ItemStack>)DATA.get(active_players_2.get(check_id)).get("Cards")).get(which));
		                	} else {
		                		entry.getValue().setItem(slot + (entry.getValue().getItem(slot + 9) == null ? 9 : ((slot == 9 || slot == 4*9) ? 10 : 8)) , CreateItem.create(Material.PAPER, " ", new ArrayList<>(), false));
		                	}
		                }
					}
		            check_id++;
		        }
		    }, 10*i);
		}
		
		//give 5 cards
		for (int i = 0; i < 5; i++) {
			// get(i) then remove(i) on a list that shrinks each pass takes the cards first at
			// positions 0, 2, 4, 6 and 8. Each is removed, so no board card repeats a hole card.
			CARDS_5.add(CARDS_LIST.get(i));
			CARDS_LIST.remove(i);
		}
		// Betting opens 20 ticks after the last deal task, for example 10*6 + 20 = 80 ticks for
		// three players.
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
			TIME_FOR_BET();
		}, 10*active_players_2.size() + 20);
		
		
	}
	
	/**
	 * Each player's total bet this hand; folding or leaving removes the entry.
	 */
	private static Map<Player, Double> BETS = new HashMap<>();
	/**
	 * Pot: every amount taken from balances this hand, paid out whole by givePrize.
	 */
	private static double TOTAL_BET = 0;
	private static int TOTAL_RAISES = 0;
	/**
	 * Player who paid the opening bet; a betting round ends when the turn reaches them with all
	 * bets equal.
	 */
	private static Player FIRST_PLAYER = null;
	private static Player PLAYER_STEP = null;
	private static int WAIT_STEP_ID = -1; //after 20 seconds of waiting the player folds
	private static int WAIT_STEP_TIME = 0;
	/**
	 * True while the buttons are locked: set by every action and between rounds, and cleared when
	 * a new turn starts.
	 */
	private static boolean player_pressed = true;
	/**
	 * Runs once per hand, guarded by an empty BETS. It puts DATA's entries into a new HashMap in
	 * shuffled order, then takes the minimal bet from the first active player, who becomes both
	 * PLAYER_STEP and FIRST_PLAYER. After 30 ticks the turn passes on with a fresh idle timer.
	 */
	private static void TIME_FOR_BET() {
		
		if (BETS.size() == 0) {
			
			Map<Player, Map<String, Object>> n_data = new HashMap<>();
			List<Player> getting_players = new ArrayList<>(DATA.keySet());
			Collections.shuffle(getting_players);
			
			for (Player player : getting_players) {
				n_data.put(player, DATA.get(player));
			}
			
			DATA = n_data;
			
			Player p = getFirstActivePlayer();
			
			PLAYER_STEP = p;
			FIRST_PLAYER = p;
			
			double minimal_bet = ConfigVegas.config.getDouble("Poker minimal bet");
			VegasEconomy.removeBalance(p, minimal_bet);
			BETS.put(p, minimal_bet);
			
			TOTAL_BET += minimal_bet;
			
			INVENTORY.keySet().forEach(player -> {
				
				Music.set_bet(player);		
		    	ColorAndText.sendActionBar(player, MessageConfig.config.getString("Poker bet title").replace("&", "§").replace("<player>", PLAYER_STEP.getName()).replace("<total bet>", ColorAndText.getNumberWithoutPoint(minimal_bet)));   	
				
			});
			
			INVENTORY.values().forEach(inventory -> {
				int slot = (int)DATA.get(PLAYER_STEP).get("Slot");
				// The chip stack sits beside the seat: slot+1 for seats 9 and 36, slot-1 for 17
				// and 44.
				inventory.setItem(slot == 9 || slot == 4*9 ? slot + 1 : slot - 1 , CreateItem.create(MainVegas.getInter().Sunflower(), MessageConfig.config.getString("Poker players bet text"), MessageConfig.config.getStringList("Poker players bet lore").stream().map(e-> e.replace("<bet>", ColorAndText.getNumberWithoutPoint(minimal_bet)).replace("<game bet>", ColorAndText.getNumberWithoutPoint(minimal_bet))).collect(Collectors.toList()), true));
				inventory.setItem(40 , CustomHeads.getSkull("f14efce4431e2afc63640b50f77fce1df8617557e4dbd6a61cd902922cd89d06", MessageConfig.config.getString("Poker game bet text"), MessageConfig.config.getStringList("Poker game bet lore").stream().map(e -> e.replace("<current bet>", ColorAndText.getNumberWithoutPoint(minimal_bet)).replace("<full bet>", ColorAndText.getNumberWithoutPoint(minimal_bet))).collect(Collectors.toList()) , false));
			});		
			
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
				
				swapPlayer();
				player_pressed = false;
				timer_10(PLAYER_STEP);
				
			}, 1*20 + 10);
		
		}
		
		
		
	}
	
	/**
	 * Counts seconds of p's turn, plays a warning sound to the current player from the 18th
	 * second, and at the 20th cancels itself and folds p. fold normally passes the turn on; when p
	 * is no longer seated fold returns at once, so this branch moves the turn itself.
	 */
	private static void timer_10(Player p) {
		
		WAIT_STEP_ID = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
			
			WAIT_STEP_TIME++;
			
			if (WAIT_STEP_TIME > 17) {
				Music.timerPreStartRaces(PLAYER_STEP);
			}
			
			if (WAIT_STEP_TIME >= 20) {
				Bukkit.getScheduler().cancelTask(WAIT_STEP_ID);
				WAIT_STEP_ID = -1;
				WAIT_STEP_TIME = 0;
				fold(p);
				if (!DATA.containsKey(p) && !checkEndOfGame(false)) {
					swapPlayer();
					if (check_ready()) {
						return;
					}
				}
			}
			
		}, 0L, 20L);
		
	}
	
	/**
	 * Advances PLAYER_STEP to the next DATA key, wrapping from last to first, and repeats until it
	 * lands on an active player. Example: keys A, B, C with C to play gives A; a PLAYER_STEP that
	 * is not a key moves to the first key.
	 */
	private static void swapPlayer() {
		
		RAISE_BALANCE = 0;
		
		INVENTORY.values().forEach(inventory -> {
			inventory.setItem(22, null);
		});
		
		List<Player> players = new ArrayList<>( DATA.keySet() );
		
		
		
		
		if (players.indexOf(PLAYER_STEP) + 1 == players.size()) {
			PLAYER_STEP = players.get(0);
		} else {
			PLAYER_STEP = players.get(players.indexOf(PLAYER_STEP) + 1);
		}
		
		if (!((boolean)DATA.get(PLAYER_STEP).get("Active"))) {
			swapPlayer();
			return;
		}
		
		INVENTORY.keySet().forEach(player -> {
			
			Music.timerPreStartRaces(player);
			ColorAndText.sendActionBar(player, MessageConfig.config.getString(  player.equals(PLAYER_STEP) ? "Poker next turn title (for active)" : "Poker next turn title (for all)"  ).replace("&", "§").replace("<player>", PLAYER_STEP.getName()));  
			
		});
		
	}
	
	/**
	 * Starts with the first key, then takes the first active player found among the first four
	 * keys, one per seat slot.
	 */
	private static Player getFirstActivePlayer() {
		List<Player> a = new ArrayList<>(DATA.keySet());
		Player p = a.get(0);
		for (int i = 0; i < 4; i++) {
			if ((boolean)DATA.get(a.get(i)).get("Active")) {p = a.get(i);break;}
		}
		
		return p;
	}
	
	/**
	 * A betting round can only end when the turn is back at FIRST_PLAYER. If FIRST_PLAYER has
	 * folded, the turn moves to the first active player and the check repeats, but false is
	 * returned whatever the repeat finds.
	 */
	private static boolean check_ready() {
		
		if (FIRST_PLAYER.equals(PLAYER_STEP) && (!(boolean)DATA.get(PLAYER_STEP).get("Active"))) {
			//if first player is not active
			PLAYER_STEP = getFirstActivePlayer();
			check_ready();
			return false;
		}
		
		if (FIRST_PLAYER.equals(PLAYER_STEP) && (boolean)DATA.get(PLAYER_STEP).get("Active")) {
			// One distinct bet value means the round is over: bets 30 and 30 pass, while 30 and 10
			// keep betting going.
			if (BETS.values().stream().distinct().collect(Collectors.toSet()).size() == 1) {
				//game all bets the same - next step
				player_pressed = true;
				
				DATA.keySet().forEach(p -> editBossbar(p, null));
				
				setCardToBoardMech();
				return true;
			} 
		}
		
		return false;
	}
	
	
	/**
	 * Each copy reveals its next board step based on which board slots are still empty: three
	 * cards, then one, then one. With all five shown, the showdown runs. board_step_pending lets
	 * only the first copy to finish pass the turn on, and makes the showdown run once.
	 */
	private static void setCardToBoardMech() {
		
		for (Player p : DATA.keySet()) {
			editBossbar(p, null);
		}
		board_step_pending = true;
		
			
		INVENTORY.entrySet().forEach(playerAndInventory -> {
			Inventory inv = playerAndInventory.getValue();
				if (inv.getItem(29) == null) {
					//set 0, 3
					setCardMech(playerAndInventory.getKey(), inv, 0, 3);
				} else if (inv.getItem(32) == null) {
					//set 3, 4
					setCardMech(playerAndInventory.getKey(), inv, 3, 4);
				} else if (inv.getItem(33) == null) {
					//set 4, 5
					setCardMech(playerAndInventory.getKey(), inv, 4, 5);
				} else if (!(inv.getItem(29) == null) && !(inv.getItem(33) == null)) {
					if (board_step_pending) {
						board_step_pending = false;
						checkEndOfGame(true);
					}
				}
		});
		
		
		
	}
	private static boolean board_step_pending = false;
	/**
	 * Schedules one task per card, 10 ticks apart, each placing CARDS_5[q] at slot 29+q; the flop
	 * (0 to 3) lands at ticks 10, 20 and 30. The step's last task starts the next player's turn if
	 * the flag is still set.
	 */
	private static void setCardMech(Player p, Inventory inventory, int start, int end) {
		
		
		for (int i = start; i < end; i++) {
			final int q = i;
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
				
				inventory.setItem(29 + q, CARDS_5.get(q));
				
				Music.givesCards(p);
				
				if (q + 1 == end && board_step_pending) {
					board_step_pending = false;
					swapPlayer();
					player_pressed = false;
					timer_10(PLAYER_STEP);
					
				}

	        }, 10*(i + 1 - start));
		}
		
		
	}
	
	/**
	 * Redraws the chip stack beside each active seat with that player's bet and the highest bet,
	 * and the pot head at slot 40 with newBet and TOTAL_BET. Folded players' chip slots stay
	 * empty.
	 */
	private static void setChipsUpdatedBet(Inventory inventory, double newBet) {
		DATA.keySet().forEach(p -> {
			int slot = (int)DATA.get(p).get("Slot");
			slot = (slot == 9 || slot == 4*9) ? slot + 1 : slot - 1;
			double max = BETS.values().stream().mapToDouble(e -> e.doubleValue()).max().getAsDouble();
			if ((boolean)DATA.get(p).get("Active")) {
				inventory.setItem(slot , CreateItem.create(MainVegas.getInter().Sunflower(), MessageConfig.config.getString("Poker players bet text"), MessageConfig.config.getStringList("Poker players bet lore").stream().map(e-> e.replace("<bet>", ColorAndText.getNumberWithoutPoint(BETS.getOrDefault(p, 0d))).replace("<game bet>", ColorAndText.getNumberWithoutPoint(max))).collect(Collectors.toList()), true));
			}
			inventory.setItem(40 , CustomHeads.getSkull("f14efce4431e2afc63640b50f77fce1df8617557e4dbd6a61cd902922cd89d06", MessageConfig.config.getString("Poker game bet text"), MessageConfig.config.getStringList("Poker game bet lore").stream().map(e -> e.replace("<current bet>", ColorAndText.getNumberWithoutPoint(newBet)).replace("<full bet>", ColorAndText.getNumberWithoutPoint(TOTAL_BET))).collect(Collectors.toList()) , false));
		});
	}
	
	/**
	 * With no active players the table is reset; with one, that player wins without a showdown (id
	 * -1). With two or more the hand goes on unless cards_on_table requests a showdown.
	 */
	private static boolean checkEndOfGame(boolean cards_on_table) {
		
		List<Player> player_active = DATA.entrySet().stream().filter(e -> ((boolean)e.getValue().get("Active"))).map(p -> p.getKey()).collect(Collectors.toList());
		
		if (player_active.size() < 2) {
			if (player_active.size() == 0) {
				clearData();
				return true;
			} else {
				givePrize(player_active.get(0), -1);
				return true;
			}
		} else {
				
			if (cards_on_table) {
				Player winner=null;
				int[] full_info_winner = null;
				// A lower first element from getPriority wins, and on a tie a higher second
				// element wins. On a further tie, the challenger replaces the leader only if
				// checkWinIfEquals returns true.
				for (Player p : player_active) {
					int[] full_info = CardsCombinations.getPriority((List<ItemStack>) DATA.get(p).get("Cards"), CARDS_5);
					if (full_info_winner == null) {
						winner = p;
						full_info_winner = full_info;
					} else {
						if (full_info_winner != null && !winner.equals(p)) {
							if (full_info_winner[0] > full_info[0]) {
								winner = p;full_info_winner = full_info;
							} else if (full_info_winner[0] == full_info[0]) {
								if (full_info_winner[1] < full_info[1]) {
									winner = p;full_info_winner = full_info;
								} else if (full_info_winner[1] == full_info[1]) {
									boolean win = CardsCombinations.checkWinIfEquals((List<ItemStack>) DATA.get(p).get("Cards"), (List<ItemStack>) DATA.get(winner).get("Cards"));
									if (win) {
										winner = p;full_info_winner = full_info;
									}
								}
							}
						}
					}
				}
				givePrize(winner, full_info_winner[0]);
				return true;
			} else {
				return false;
			}
		}
		
	}
	
	/**
	 * The message key is built from combination_id, for example Poker win 3 title, or Poker win
	 * default title for -1. The whole pot is paid at once, the winner is announced after 40 ticks
	 * and the table resets after 80.
	 */
	private static void givePrize(Player p, int combination_id) {
		INVENTORY.entrySet().forEach(e -> ColorAndText.sendActionBar(e.getKey(), MessageConfig.config.getString( "Poker win " + (combination_id==-1 ? "default" : combination_id) + " title" ).replace("&", "§").replace("<player>", p.getName())));
		VegasEconomy.addBalance(p, TOTAL_BET);
		TOTAL_BET = 0;
		
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
			INVENTORY.entrySet().forEach(e -> ColorAndText.sendActionBar(e.getKey(), MessageConfig.config.getString( "Poker winner title" ).replace("&", "§").replace("<player>", p.getName())));
		}, 2*20);
		
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
			clearData();
		}, 4*20);
		
		
	}
	
	/**
	 * Resets the hand but keeps the seats. It clears chip, hole-card, board, countdown and pot
	 * slots on every copy, empties hands, board and deck, cancels both timers and redraws each
	 * seated head with its current balance. It ends with CHECK_INIT, so a new countdown starts if
	 * two or more players are still seated.
	 */
	private static void clearData() {
		
		INVENTORY.entrySet().forEach(e -> {
			Arrays.stream(new int[]{10, 16, 4*9 + 1, 4*9 + 7, 18, 19, 25, 26, 45, 46, 52, 53, 29, 30, 31, 32, 33, 22, 40}).forEach(slot -> {
				e.getValue().setItem(slot, null);
			});
		});
		
		for (Player p_ : DATA.keySet()) {
			editBossbar(p_, null);
			Map<String, Object> tmp = DATA.get(p_);
			tmp.put("Cards", new ArrayList<ItemStack>());
			DATA.put(p_, tmp);
		}
		editActivePlayer(false);
		CARDS_5.clear();
		
		RAISE_BALANCE = 0;
		
		if (PRESTART_ID != -1) {
			Bukkit.getScheduler().cancelTask(PRESTART_ID);
			PRESTART_ID = -1;
			WAIT_TIMER = 5;
		}
		
		CARDS_LIST.clear();
		
		if (WAIT_STEP_ID != -1) {
			Bukkit.getScheduler().cancelTask(WAIT_STEP_ID);
			WAIT_STEP_ID = -1;
			WAIT_STEP_TIME = 0;
		}
		
		DATA.entrySet().forEach(p -> {
			INVENTORY.values().forEach(inventory -> {
				inventory.setItem((int) p.getValue().get("Slot"), CustomHeads.headOfPlayerOnServer(p.getKey(), 
						MessageConfig.config.getString("Poker player name text").replace("<player>", p.getKey().getName()), MessageConfig.config.getStringList("Poker player name lore").stream().map(e -> e.replace("<balance>", ColorAndText.getNumberWithoutPoint(VegasEconomy.getBalance(p.getKey())))).collect(Collectors.toList()))
						);
			});
		});
		
		
		BETS.clear();
		TOTAL_RAISES = 0;
		FIRST_PLAYER = null;
		PLAYER_STEP = null;
		player_pressed = true;
		// check_id must return to 0 so the next deal animation starts at the first entry.
		check_id = 0;
		TOTAL_BET = 0;
		
		
		CHECK_INIT();
	}
	
}
