/*
 * Bukkit event listener that turns placed blocks of a configured material into casino tables,
 * opens the casino menus when a registered table is right-clicked, and keeps casino chips from
 * being copied, crafted, enchanted, stored in shulker boxes or pulled out of the menus. Placing a
 * table registers it in VegasTableConfig with its decoration and optional owner, and breaking it
 * unregisters it and drops the matching casino block item. A right-click stores the table location
 * per player in clickLocs; the single-game menu reads it to pick the game, and closing a game menu
 * clears it. Menus are recognized only by comparing the view title with colored titles from
 * MessageConfig.
 */
package org.dorrenor.VEGASlisteners;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.dorrenor.VEGAS_Economy.VegasEconomy;
import org.dorrenor.VEGAS_NMS.NMS_GUI;
import org.dorrenor.VEGAS_VERSIONS.VERSION_INTERFACE;
import org.dorrenor.VEGASconfigs.ConfigVegas;
import org.dorrenor.VEGASconfigs.MessageConfig;
import org.dorrenor.VEGASconfigs.VegasTableConfig;
import org.dorrenor.VEGASdecorations.ColorAndText;
import org.dorrenor.VEGASdecorations.CustomItems;
import org.dorrenor.VEGASdecorations.Music;
import org.dorrenor.VEGASdecorations.VegasParticles;
import org.dorrenor.VEGASdecorations.tableDecoration;
import org.dorrenor.VEGASinventorys.VegasInventorys;
import org.dorrenor.vegas.MainVegas;

public class TableCasinoListener implements Listener {

	/**
	 * Taken from the plugin once, when the class loads; here it only supplies the sunflower
	 * material for the block-placement check.
	 */
	public static VERSION_INTERFACE INTER = MainVegas.getInter();
	/**
	 * Table location each player last opened a menu from: written by a table right-click or
	 * addLocation, read by getLockation and the single-game menu click, removed when a game menu
	 * closes. It is static, so every instance shares it, and it is keyed by the Player object.
	 */
	private static Map<Player, Location> clickLocs = new HashMap<Player, Location>();
	/**
	 * Static and set by the constructor; the delayed inventory resync tasks are scheduled against
	 * it, so an instance must be built before any handler fires.
	 */
	private static MainVegas plugin;
	
	/**
	 * Replaces any location already stored for the player.
	 */
	public static void addLocation(Player player, Location loc) {
		clickLocs.put(player, loc);
	}
	
	/**
	 * Returns null when the player has no stored table.
	 */
	public static Location getLockation(Player player) {
		return clickLocs.get(player);
	}
	
	/**
	 * Stores the plugin in the static field and registers this instance for events; building a
	 * second instance would register its handlers again.
	 */
	public TableCasinoListener(MainVegas plugin) {
		TableCasinoListener.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, TableCasinoListener.plugin);
	};
	
	/**
	 * HIGHEST priority with ignoreCancelled, so it runs after lower-priority listeners and never
	 * registers a table for a placement that is already cancelled.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void checkTablePlace(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		Block b = event.getBlock();
		ItemStack item = player.getInventory().getItemInMainHand();
		
		// The table material comes from "Casino block" and falls back to ENDER_CHEST only when
		// that key is missing; an unknown name makes Material.getMaterial return null, and then no
		// block matches.
		if(b.getType().equals(ConfigVegas.config.getString("Casino block") == null ? Material.ENDER_CHEST : Material.getMaterial(ConfigVegas.config.getString("Casino block")))) {
			if(item != null) {
				// The placer becomes the owner only when the config routes lost money to the table
				// setter; otherwise the table is saved with a null owner.
				Player owner = ConfigVegas.config.getBoolean("Loss money goes to whoever set the table") ? player : null;
				
				// The plain casino block item gives a table with an empty decoration type that
				// offers every game ("ALL").
				if(CustomItems.same(item, CustomItems.getCasinoBlock()))
				{
			    	VegasTableConfig.addNewOne(b.getLocation(), tableDecoration.createDecor(player, b, ""), "ALL", owner);
					return;
				}
				
				// Each colored variant is tried in turn, and the one whose item matches is
				// registered with that color type as its decoration.
				Arrays.stream(VegasInventorys.COLOR_TYPES).forEach(t -> {
					if(CustomItems.same(item, CustomItems.getCasinoBlock(t))) {
						VegasTableConfig.addNewOne(b.getLocation(), tableDecoration.createDecor(player, b, t), "ALL", owner);
						return;
					}
				});
			}
					
		}
		
		
		// A sunflower that is a casino coin may not be placed as a block, so the chip stays an
		// item.
		if(b.getType().equals(INTER.Sunflower())) {
			if(item != null) {
				if (CustomItems.checkIfItCoin(item)) {
					event.setCancelled(true);
				}
			}
		}

	}
	
	/**
	 * Uses the same material test as placement, but acts only on locations that were registered as
	 * tables.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void checkTableBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		Block b = event.getBlock();
		
		if(b.getType().equals(ConfigVegas.config.getString("Casino block") == null ? Material.ENDER_CHEST : Material.getMaterial(ConfigVegas.config.getString("Casino block")))) {
			// Blocks of the table material that were never registered break normally with their
			// vanilla drops.
			if(VegasTableConfig.getTables().contains(b.getLocation())) {
				VegasParticles.disableParticles(b.getLocation());
				player.sendMessage(ColorAndText.getcolor(MessageConfig.config.getString("Table removed")));
				tableDecoration.removeDecoration(b);
				// Turns off the vanilla drop, so the only item left behind is the casino block
				// dropped below.
				event.setDropItems(false);
		        // Scans the saved table records for the one at this block. Each record is read as
		        // World, X, Y, Z and Color, and the casts require the coordinates to be stored as
		        // doubles.
		        for (Map<String, Map<String, Object>> chip : VegasTableConfig.getTablesForSave()) {
		            for (Map.Entry<String, Map<String, Object>> oneT : chip.entrySet()) {
		                Location locT = new Location(Bukkit.getWorld((String)oneT.getValue().get("World")),
		                		(double)oneT.getValue().get("X"),
		                		(double)oneT.getValue().get("Y"),
		                		(double)oneT.getValue().get("Z"));
		                
		                // Location.equals also compares yaw and pitch; both are zero here for the
		                // block location and for the rebuilt one.
		                if (locT.equals(b.getLocation())) {
		                	// Maps the saved color back to the item that placed it, for example
		                	// RED gives the VOLCANIC block and PINK the ETHEREUM block; any other
		                	// color gives the plain casino block.
		                	b.getWorld().dropItemNaturally(b.getLocation(), oneT.getValue().get("Color").equals("RED") ? CustomItems.getCasinoBlock("VOLCANIC") : 
		                		oneT.getValue().get("Color").equals("LIGHT") ? CustomItems.getCasinoBlock("THUNDER") :
		                			oneT.getValue().get("Color").equals("YELLOW") ? CustomItems.getCasinoBlock("LEPRECHAUN") : 
		                				oneT.getValue().get("Color").equals("LIME") ? CustomItems.getCasinoBlock("TRENT") :
		                					oneT.getValue().get("Color").equals("PURPLE") ? CustomItems.getCasinoBlock("MYSTICAL") : 
		                						oneT.getValue().get("Color").equals("PINK") ? CustomItems.getCasinoBlock("ETHEREUM") : CustomItems.getCasinoBlock());
		                }
		            }
		        }
				// Removal comes after the scan, so the saved record is still there to read the
				// color from.
				VegasTableConfig.removeOne(b.getLocation());
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void checkTableClick(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		Block b = event.getClickedBlock();
		
			// The clicked block is null for clicks into the air.
			if(b != null) {
				
			if(b.getType().equals(ConfigVegas.config.getString("Casino block") == null ? Material.ENDER_CHEST : Material.getMaterial(ConfigVegas.config.getString("Casino block")))) {
				if(VegasTableConfig.getTables().contains(b.getLocation())) {
					if(event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
						// Interact events fire once per hand; accepting only the main hand keeps
						// the menu from opening twice.
						if(event.getHand().equals(EquipmentSlot.HAND)) {
							
							// The owner checks apply only when tables have owners; in that mode a
							// table with a null owner skips both checks.
							if(ConfigVegas.config.getBoolean("Loss money goes to whoever set the table")) {
								if(VegasTableConfig.getOwner(b.getLocation()) != null) {
									// The owner is stored and compared by player name.
									if(VegasTableConfig.getOwner(b.getLocation()).equals(player.getName())) {
								        player.sendMessage(ColorAndText.getcolor(MessageConfig.config.getString("The owner cannot play at his desk")));
								        event.setCancelled(true);
										return;
									}
								}
								
								if(VegasTableConfig.getOwner(b.getLocation()) != null) {
									// Blocks play when the owner's balance is below the configured
									// minimum, for example a minimum of 1000 against a balance of
									// 999.5; a balance of exactly 1000 is allowed.
									if(VegasEconomy.getEco().getBalance(VegasTableConfig.getOwner(b.getLocation())) < ConfigVegas.config.getDouble("Minimal balance of owner to start play")) {
								        player.sendMessage(ColorAndText.getcolor(MessageConfig.config.getString("The owner hasnt enough money")));
								        event.setCancelled(true);
										return;
									}
								}
							}
							
							// "ALL" opens the menu listing every game, and any other value opens
							// the menu for that single game. Both branches store the table
							// location, which the single-game menu later needs to know which game
							// to start.
							if(VegasTableConfig.getGame(b.getLocation()).equals("ALL")) {
								VegasInventorys.openMainInv(player);
								clickLocs.put(player, b.getLocation());
							} else {
								VegasInventorys.openMainInvForGame(player, VegasTableConfig.getGame(b.getLocation()));
								clickLocs.put(player, b.getLocation());
							}
							// Cancelling stops the block's own use, such as an ender chest
							// opening, from running next to the casino menu.
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void checkTableClose(InventoryCloseEvent event) {
		Player player = (Player) event.getPlayer();
		
		if(event.getView().getTitle() != null)
		{
		// Matches either a game menu title (from TITLES) or the main menu title.
		if(Arrays.stream(VegasInventorys.TITLES).filter(s -> event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString(s + " Casino Title Menu")))).count() > 0
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu")))) {
			// Drops the player's entry from RunnableEdit when one is present.
			if(RunnableEdit.pos.containsKey(player)) {
				RunnableEdit.remove_player(player);
			}
			
			// Resends the player's inventory to the client two ticks later, after the close has
			// gone through, so cancelled clicks leave no wrong items on screen.
			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> player.updateInventory(), 2L);
		}
		
		if(event.getView().getTitle() != null)
		{
		// Only a game menu clears the stored table, not the main menu; opening a game from the
		// main menu closes the main menu, and the location has to survive that step.
		if(Arrays.stream(VegasInventorys.TITLES).filter(s -> event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString(s + " Casino Title Menu")))).count() > 0) {
			clickLocs.remove(player);
			}
		}
		
		}

	}
	
	/**
	 * In creative mode a middle-click clone of a chip is cancelled when the config option is on.
	 */
	@EventHandler
	public void checkCreative(InventoryCreativeEvent event) {
		if(ConfigVegas.config.getBoolean("Disable copy chips in creative")) {
			if(event.getClick().equals(ClickType.MIDDLE)) {
				if (CustomItems.checkIfItCoin(event.getCursor())) {
					event.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Handles every inventory click: it first blocks chip copying and shulker storage, then sends
	 * casino menu clicks to games and chip buying or selling, and last stops items from being
	 * moved into or out of the menus.
	 */
	@EventHandler
	public void checkTableClick(InventoryClickEvent event) {
		// The cast assumes the clicking entity is a player.
		Player player = (Player) event.getWhoClicked();
		
		// Blocks a creative middle-click while a chip is on the cursor, and ends handling at once.
		if(ConfigVegas.config.getBoolean("Disable copy chips in creative")) {
			if(player.getGameMode().equals(GameMode.CREATIVE)) {
				if(event.getClick().equals(ClickType.MIDDLE)) {
					if (CustomItems.checkIfItCoin(event.getCursor())) {
						event.setCancelled(true);
						return;
					}
				}
			}
		}
		
		if(ConfigVegas.config.getBoolean("Disable copy chips in creative")) {
			if(player.getGameMode().equals(GameMode.CREATIVE)) {
				// && binds tighter than ||, so this cancels either a middle-click on any sunflower
				// item or, while only the player's own inventory (top type CRAFTING) is open, any
				// click holding a coin sunflower on the cursor.
				if(event.getClick().equals(ClickType.MIDDLE) && event.getCurrentItem() != null && event.getCurrentItem().getType().equals(CustomItems.sunflower().getType())
					|| event.getView().getTopInventory() != null && event.getView().getTopInventory().getType().equals(InventoryType.CRAFTING) && event.getCursor() != null && event.getCursor().getType().equals(CustomItems.sunflower().getType()) && CustomItems.checkIfItCoin(event.getCursor())) {
					event.setCancelled(true);
				}
			}
		}
		
		
		// In a shulker box view, any click on a chip is cancelled and handling stops, so chips
		// can't be moved into or out of the box that way.
		if (event.getCurrentItem() != null && event.getView().getTopInventory().getType().equals(InventoryType.SHULKER_BOX)) {
			if (CustomItems.checkIfItCoin(event.getCurrentItem())) {
				if(event.getAction().equals(InventoryAction.COLLECT_TO_CURSOR) || event.getAction().equals(InventoryAction.values())) {
					event.setCancelled(true);
				}
				

				// A shift-click also gets a delayed resync so the client shows the unchanged
				// inventory again.
				if(event.isShiftClick()) {
					Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						@Override
						public void run() {
							player.updateInventory();
						}
					}, 2L);
					event.setCancelled(true);
				}

				event.setCancelled(true);
				return;
			}
		}
		
		// Negative raw slots are clicks outside the window; they skip all menu routing.
		if(event.getView().getTitle() != null) {
		if(event.getRawSlot() >= 0) {
        // Compares titles with color codes stripped, while the later checks compare the colored
        // titles.
        if (ChatColor.stripColor(event.getView().getTitle()).equals(ChatColor.stripColor(ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu"))))) {
            // The 45-slot main menu is the all-games menu; the 36-slot version with the same title
            // is handled further down.
            if (event.getView().getTopInventory() != null && event.getView().getTopInventory().getSize() == 45) {
                // Only clicks in the menu's own slots, raw 0 to 44, are routed; clicks in the
                // player's inventory below are not.
                if (IntStream.rangeClosed(0, 44).filter(i -> event.getRawSlot() == i).count() > 0) {
	                // Each game's slot comes from the config and needs casino.all, that game's
	                // permission or op. A permitted click opens the game; an unpermitted one falls
	                // through to the cancel at the end.
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Roulette position") && (player.hasPermission("casino.all") || player.hasPermission("casino.roulette") || player.isOp())) {
	                	VegasInventorys.openRouletteInv(player);
	                	event.setCancelled(true);
	                }
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Darts position") && (player.hasPermission("casino.all") || player.hasPermission("casino.darts") || player.isOp())) {
	                	VegasInventorys.openDartsInv(player);
	                	event.setCancelled(true);
	                }
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Drum position") && (player.hasPermission("casino.all") || player.hasPermission("casino.drums") || player.isOp())) {
	                	VegasInventorys.openDrumInv(player);
	                	event.setCancelled(true);
	                }
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Races position") && (player.hasPermission("casino.all") || player.hasPermission("casino.races") || player.isOp())) {
	                	VegasInventorys.openRaceInv(player);
	                	event.setCancelled(true);
	                }
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Pyramid position") && (player.hasPermission("casino.all") || player.hasPermission("casino.pyramid") || player.isOp())) {
	                	VegasInventorys.openPyramidInv(player);
	                	event.setCancelled(true);
	                }
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Stairs position") && (player.hasPermission("casino.all") || player.hasPermission("casino.stairs") || player.isOp())) {
	                	VegasInventorys.openStairsInv(player);
	                	event.setCancelled(true);
	                }
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Lottery position") && (player.hasPermission("casino.all") || player.hasPermission("casino.lottery") || player.isOp())) {
	                	VegasInventorys.openLotteryInv(player);
	                	event.setCancelled(true);
	                }
	        		if(event.getRawSlot() == ConfigVegas.config.getInt("Crash position") && (player.hasPermission("casino.all") || player.hasPermission("casino.crash") || player.isOp())) {
	                	VegasInventorys.openCrashInv(player);
	                	event.setCancelled(true);
	                }
	        		if(event.getRawSlot() == ConfigVegas.config.getInt("Classic position") && (player.hasPermission("casino.all") || player.hasPermission("casino.classic") || player.isOp())) {
	                	VegasInventorys.openClassicInv(player);
	                	event.setCancelled(true);
	                }
	        		if(event.getRawSlot() == ConfigVegas.config.getInt("BlackJack position") && (player.hasPermission("casino.all") || player.hasPermission("casino.blackjack") || player.isOp())) {
	                	VegasInventorys.openBlackJackInv(player);
	                	event.setCancelled(true);
	                }
	        		if(event.getRawSlot() == ConfigVegas.config.getInt("RockPaperScissors position") && (player.hasPermission("casino.all") || player.hasPermission("casino.rockpaperscissors") || player.isOp())) {
	                	VegasInventorys.openRockPaperScissorsInv(player);
	                	event.setCancelled(true);
	                }
	        		if(event.getRawSlot() == ConfigVegas.config.getInt("TicTacToe position") && (player.hasPermission("casino.all") || player.hasPermission("casino.tictactoe") || player.isOp())) {
	                	VegasInventorys.openTicTacToe(player);
	                	event.setCancelled(true);
	                }
	        		if(event.getRawSlot() == ConfigVegas.config.getInt("DeadMansChest position") && (player.hasPermission("casino.all") || player.hasPermission("casino.deadmanschest") || player.isOp())) {
	                	VegasInventorys.openDeadMansChest(player);
	                	event.setCancelled(true);
	                }
	        		
	        		if(event.getRawSlot() == ConfigVegas.config.getInt("Poker position") && (player.hasPermission("casino.all") || player.hasPermission("casino.poker") || player.isOp())) {
	        			VegasInventorys.openPoker(player);
	                	event.setCancelled(true);
	                }
	        		
	                VegasEconomy.getBalance(player);
	                ItemStack curs = event.getCursor();
	                // The three chip slots buy chips of tier 1, 2 or 3; the cursor and event go
	                // along so the purchase can work with what the player is holding.
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Chip 1 slot")) {
	                	VegasEconomy.buyCoin(player, 1, curs, event);
	                }
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Chip 2 slot")) {
	                	VegasEconomy.buyCoin(player, 2, curs, event);
	                }
	                if (event.getRawSlot() == ConfigVegas.config.getInt("Chip 3 slot")) {
	                	VegasEconomy.buyCoin(player, 3, curs, event);
	                }
	                   
	            	// Every click in the top 45 slots is cancelled after routing, so menu icons
	            	// can't be taken.
	            	event.setCancelled(true);
                }
            }
        }
	        
		// Single-game menu opened from a table set to one game; here the colored title must match
		// exactly.
		if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu")))) {
            if (event.getView().getTopInventory() != null && event.getView().getTopInventory().getSize() == 36) {
                if (IntStream.rangeClosed(0, 35).filter(i -> event.getRawSlot() == i).count() > 0) {
                	
	   	                // The permission is built from the table's game name, for example "darts"
	   	                // needs casino.darts, and the table comes from clickLocs. Unlike the
	   	                // all-games menu, op alone is not accepted.
	   	                if (event.getRawSlot() == ConfigVegas.config.getInt("Game slot one game") && (player.hasPermission("casino.all") || player.hasPermission("casino." + VegasTableConfig.getGame(clickLocs.get(player)) + ""))) {
		                    // Game names are compared as lowercase strings; a name with no case
		                    // opens nothing, but the click is still cancelled.
		                    switch (VegasTableConfig.getGame(clickLocs.get(player))) {                    
		                        case "roulette":
		                            VegasInventorys.openRouletteInv(player);
		                        break;

		                        case "darts":
		                            VegasInventorys.openDartsInv(player);
		                        break;

		                        case "drums":
		                            VegasInventorys.openDrumInv(player);
		                        break;

		                        case "races":
		                            VegasInventorys.openRaceInv(player);
		                        break;

		                        case "pyramid":
		                            VegasInventorys.openPyramidInv(player);
		                        break;

		                        case "stairs":
		                            VegasInventorys.openStairsInv(player);
		                        break; 

		                        case "lottery":
		                            VegasInventorys.openLotteryInv(player);
		                        break; 

		                        case "crash":
		                            VegasInventorys.openCrashInv(player);
		                        break;
		                        
		                        case "classic":
		                            VegasInventorys.openClassicInv(player);
		                        break;
		                        
		                        case "blackjack":
		                            VegasInventorys.openBlackJackInv(player);
		                        break;
		                        
		                        case "rockpaperscissors":
		                            VegasInventorys.openRockPaperScissorsInv(player);
		                        break;
		                        
		                        case "tictactoe":
		                        	VegasInventorys.openTicTacToe(player);
		                        break;
		                        
		                        case "deadmanschest":
		                        	VegasInventorys.openDeadMansChest(player);
		                        break;
		                        
		                        case "poker":
		                        	VegasInventorys.openPoker(player);
		                        break;

		                    }
		                    
		                	event.setCancelled(true);
		                }
		                
		                VegasEconomy.getBalance(player);
		                ItemStack cursorOne = event.getCursor();

		                // This menu uses its own set of configured chip slots, separate from the
		                // all-games menu.
		                if (event.getRawSlot() == ConfigVegas.config.getInt("Chip 1 slot one game")) {
		                	VegasEconomy.buyCoin(player, 1, cursorOne, event);
		                }
		                if (event.getRawSlot() == ConfigVegas.config.getInt("Chip 2 slot one game")) {
		                	VegasEconomy.buyCoin(player, 2, cursorOne, event);
		                }
		                if (event.getRawSlot() == ConfigVegas.config.getInt("Chip 3 slot one game")) {
		                	VegasEconomy.buyCoin(player, 3, cursorOne, event);
		                }
		                
						event.setCancelled(true);
            	}
        	 }
		} 
		}
		
		
	        // In the 45-slot main menu, raw slots 45 to 80 are the player's 36 inventory slots;
	        // when selling with a right click is enabled, a click there lets VegasEconomy sell
	        // chips.
	        if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu")))) {
	            if (event.getView().getTopInventory().getSize() == 45) {
	                // Selling runs only when top slots 0 and 18 hold equal items.
	                if (event.getView().getTopInventory() != null && event.getView().getTopInventory().getItem(0).equals(event.getView().getTopInventory().getItem(18))) {
	                    if (IntStream.rangeClosed(45, 80).filter(i -> event.getRawSlot() == i).count() > 0) {
	                    	if(ConfigVegas.config.getBoolean("Sell chips with a right click")) {
	                            if (IntStream.rangeClosed(45, 80).filter(i -> event.getRawSlot() == i).count() > 0) {
	                            	VegasEconomy.sellCoinInInventory(player, event);
	                            }
	                    	}
	                    }
	                }
	            } 
	        }

			// Same as the step above for the 36-slot menu, where the player's inventory starts at
			// raw slot 36, so 36 + 35 = 71 is the last slot.
			if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu")))) {
	            if (event.getView().getTopInventory().getSize() == 36) {
	                if (event.getView().getTopInventory() != null && event.getView().getTopInventory().getItem(0).equals(event.getView().getTopInventory().getItem(18))) {
	                    if (IntStream.rangeClosed(36, 71).filter(i -> event.getRawSlot() == i).count() > 0) {
	                    	if(ConfigVegas.config.getBoolean("Sell chips with a right click")) {
	                            if (IntStream.rangeClosed(36, 71).filter(i -> event.getRawSlot() == i).count() > 0) {
	                            	VegasEconomy.sellCoinInInventory(player, event);
	                            }
	                    	}
	                    }
	                } 
            }
        }
		
		// In any casino menu, gathering with a double-click (COLLECT_TO_CURSOR) is cancelled, and
		// shift-clicks are cancelled and then resynced.
		if (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu"))) || Arrays.stream(VegasInventorys.TITLES).filter(s -> event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString(s + " Casino Title Menu")))).count() > 0) {
			if(event.getAction().equals(InventoryAction.COLLECT_TO_CURSOR) || event.getAction().equals(InventoryAction.values())) {
				event.setCancelled(true);
			}

			if(event.isShiftClick()) {
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
					@Override
					public void run() {
						player.updateInventory();
					}
				}, 2L);
				event.setCancelled(true);
			}
		}
		
		
		// In the main, darts and tic-tac-toe menus, a shift-click or a click on an empty slot
		// among raw slots 0 to 44 is cancelled, so nothing can be put into the menu.
		if(event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Darts Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("TicTacToe Casino Title Menu")))) {
			
					if (IntStream.rangeClosed(0, 44).filter(i -> event.getRawSlot() == i).count() > 0) {
						if(event.isShiftClick() || event.getView().getItem(event.getRawSlot()) == null || event.getView().getItem(event.getRawSlot()).getType().equals(Material.AIR)) {
							event.setCancelled(true);	
						}
					}
				}
		
		
		
		
		// The other game menus get the same guard over raw slots 0 to 53; config keys are used
		// exactly as spelled, including "Roullette".
		if(event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Drums Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Lottery Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Pyramid Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Races Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Roullette Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Stairs Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Crash Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Classic Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("BlackJack Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("RockPaperScissors Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("DeadMansChest Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Poker Casino Title Menu")))
				) {

				if (IntStream.rangeClosed(0, 53).filter(i -> event.getRawSlot() == i).count() > 0) {
					if(event.isShiftClick() || event.getView().getItem(event.getRawSlot()) == null || event.getView().getItem(event.getRawSlot()).getType().equals(Material.AIR)) {
						event.setCancelled(true);	
					}
				}
			}
	
		}
	}
	
	/**
	 * Gives drags the same protection that clicks get.
	 */
	@EventHandler
	public void checkBug(InventoryDragEvent event) {
		if(ConfigVegas.config.getBoolean("Disable copy chips in creative")) {
			if(event.getWhoClicked().getGameMode().equals(GameMode.CREATIVE)) {
				// The old cursor is the stack being dragged; in creative mode a chip drag is
				// cancelled and handling stops.
				if (CustomItems.checkIfItCoin(event.getOldCursor())) {
					event.setCancelled(true);	
					return;
				}
			}
		}
		// A chip may not be dragged while a shulker box is open, wherever the drag lands.
		if (event.getView().getTopInventory().getType().equals(InventoryType.SHULKER_BOX) && CustomItems.checkIfItCoin(event.getOldCursor())) {
			event.setCancelled(true);		
		}
		
		if(event.getView().getTitle() != null && (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Main Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Darts Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("TicTacToe Casino Title Menu"))))) {
			
					// A drag is cancelled if it touches any raw slot 0 to 44 of these menus; a
					// drag that stays in the player's inventory goes through.
					if (IntStream.rangeClosed(0, 44).filter(i -> event.getRawSlots().contains(i)).count() > 0) {
						event.setCancelled(true);	
					}
				}
		
		
		if(event.getView().getTitle() != null && (event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Drums Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Lottery Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Pyramid Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Races Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Roullette Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Stairs Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Crash Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Classic Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("BlackJack Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("RockPaperScissors Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("DeadMansChest Casino Title Menu")))
				|| event.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Poker Casino Title Menu")))
				)) {

				// Same rule for the other game menus over raw slots 0 to 53.
				if (IntStream.rangeClosed(0, 53).filter(i -> event.getRawSlots().contains(i)).count() > 0) {
					event.setCancelled(true);	
				}
			}
	}
	
	/**
	 * Places the cursor stack as the bet in the clicked slot, switches the start button to its
	 * active item, then empties the cursor by setting its amount to zero. The raw slot is used as
	 * an index into inv, so inv must be the top inventory, and the cursor must not be null.
	 */
	public static void setNewStavka(Player player, InventoryClickEvent event, int startActiveSlot, Inventory inv) {
		inv.setItem(event.getRawSlot(), event.getCursor());
		inv.setItem(startActiveSlot, CustomItems.startActive());
		event.getCursor().setAmount(0);
        Music.set_bet(player);
	}
	
	/**
	 * Gives the bet item back to the player, then resets the bet slot to its empty marker and the
	 * start button to inactive.
	 */
	public static void resetStavka(Player player, InventoryClickEvent event, ItemStack item, Inventory inv, int stavkaEmptySlot, int startUnActiveSlot) {
		player.getInventory().addItem(item);
		inv.setItem(stavkaEmptySlot, CustomItems.stavkaEmpty());
		inv.setItem(startUnActiveSlot, CustomItems.startUnActive());
	}
	
    /**
     * Vanilla crafting turns a single sunflower into dye; this blocks that for chips.
     */
    @EventHandler
    public void checkCraftMaterial(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        ItemStack[] matrix = inv.getMatrix();
        
        // Acts only when exactly one matrix slot holds an item.
        if(Arrays.stream(matrix).filter(m -> m != null).count() == 1) {
	        // A sunflower whose NMS double tag is non-zero counts as a chip here; finding one
	        // clears the crafting result, so the chip can't be turned into dye.
	        if(Arrays.stream(matrix).filter(m -> m != null)
	        		.filter(m -> m.getType().equals(CustomItems.sunflower().getType()))
	        		.map(m -> NMS_GUI.getItemStack(m))
	        		.map(m -> NMS_GUI.getTagTag_double(m))
	        		.filter(n -> n != 0).count() > 0) {
	            inv.setResult(null);
	            return;
	        }
        }
    } 
    
    /**
     * Stops chips from being enchanted on an enchanting table.
     */
    @EventHandler
    public void disableEnchant(EnchantItemEvent event) {
    	ItemStack item = event.getItem();
    	if(item != null) {
    		if(CustomItems.checkIfItCoin(item)) {
    			event.setCancelled(true);
    		}
    	}
    }
    
    @EventHandler
    public void disableEnchant(PrepareAnvilEvent event) {
    	// Storage slot 0 is the anvil's first input; a chip there gets a null result, so the anvil
    	// produces nothing from it.
    	ItemStack item = event.getInventory().getStorageContents()[0];
    	if(item != null) {
    		if(CustomItems.checkIfItCoin(item)) {
    			event.setResult(null);
    		}
    	}
    }
}
