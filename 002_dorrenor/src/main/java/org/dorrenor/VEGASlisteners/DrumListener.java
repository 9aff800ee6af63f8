/*
 * Runs a 5x5 slot-machine menu. OPEN_INVENTORY fills a 54-slot chest whose grid takes columns 2 to
 * 6 of rows 0 to 4, with the bet slot at 49 and start buttons at 48 and 50. checkClicks takes a
 * coin into slot 49, returns it on right-click, and on a start click launches DrumMech. DrumMech
 * scrolls reels built by setDrum for 40 steps, then runs five win checks that pay every match
 * through VegasEconomy and Jackpot. Per-player state lives in static maps keyed by Player;
 * closeInv stops a running spin and may refund an unspun bet.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
import org.dorrenor.VEGASdecorations.CustomItems;
import org.dorrenor.VEGASdecorations.Music;
import org.dorrenor.vegas.MainVegas;

public class DrumListener implements Listener {
	
	/**
	 * Version adapter, used here only for the dragon head symbol: it supplies that ItemStack when
	 * the pool is built and its type when payouts are multiplied.
	 */
	public static VERSION_INTERFACE INTER = MainVegas.getInter();
	
	/**
	 * Shared symbol pool: 35 each of four materials (140 entries) plus the configured number of
	 * dragon heads. shaffle reorders it in place and setDrum copies it per reel, so every reel is
	 * a permutation of the same pool.
	 */
	private static List<ItemStack> items = new ArrayList<ItemStack>();
	/**
	 * Step counter of a running spin, from 0 to 40; its presence also marks a spin as in progress
	 * for the refund check in closeInv.
	 */
	private static Map<Player,Integer> posInterval = new HashMap<Player,Integer>();
	/**
	 * Scheduler task id of each player's running spin, needed to cancel the repeating task.
	 */
	private static Map<Player,Integer> dartsid = new HashMap<Player,Integer>();
	/**
	 * Per-player reels: five lists, one per grid column, each a shuffled copy of items.
	 */
	private static Map<Player,List<List<ItemStack>>> rollInvs = new HashMap<Player,List<List<ItemStack>>>();
	/**
	 * Coin stack last placed as a bet; set on placement and removed on right-click return.
	 */
	private static Map<Player,ItemStack> stavka = new HashMap<Player,ItemStack>();
	/**
	 * Reel offset: row x of column i shows reel element x + offset, so raising it by one scrolls
	 * every column by one row.
	 */
	private static Map<Player,Integer> firstPos = new HashMap<Player,Integer>();
	private static MainVegas plugin;
	
	public DrumListener(MainVegas plugin){
		DrumListener.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * The title and the size of 54 are what closeInv and checkClicks match on, so changing either
	 * here needs the same change there. Fresh reels fill the grid, then the row below gets the
	 * empty bet marker and two inactive start buttons.
	 */
	public static void OPEN_INVENTORY(Player p){
		Inventory INV = Bukkit.createInventory(null, 54, ColorAndText.getcolorTitle(MessageConfig.config.getString("Drums Casino Title Menu")));
		DrumListener.setDrum(p, INV);
		INV.setItem(49, CustomItems.stavkaEmpty());
		INV.setItem(48, CustomItems.startUnActive());
		INV.setItem(50, CustomItems.startUnActive());
		p.openInventory(INV);
	}
	
	@EventHandler
	public void closeInv(InventoryCloseEvent e){
		if(e.getView().getTitle() == null) return;
		if(!e.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Drums Casino Title Menu")))) return;
		if(e.getView().getTopInventory() == null) return;
		if(!(e.getView().getTopInventory().getSize() == 54)) return;
		Player p = (Player) e.getPlayer();
		// A refund applies only when no spin is running (no task id, no step counter) and slot 49
		// holds a coin; a spin resets slot 49 to the empty marker when it starts.
		if(ConfigVegas.config.getBoolean("Refund tokens when inventory is closed")){
			if(!dartsid.containsKey(p) && !posInterval.containsKey(p)){
				if(e.getView().getTopInventory().getItem(49) != null){
					if(CustomItems.checkIfItCoin(e.getView().getTopInventory().getItem(49))){
						// A null storage slot means there is room for addItem; otherwise the coin
						// is dropped at the player's feet.
						if(Arrays.stream(p.getInventory().getStorageContents()).filter(item -> item == null).count() > 0) {
							p.getInventory().addItem(e.getView().getTopInventory().getItem(49));
							}
						else p.getWorld().dropItemNaturally(p.getLocation(), e.getView().getTopInventory().getItem(49));
					}
				}
			}
		}
		
		// Clearing the counter and cancelling the task stops a spin before its evaluation step, so
		// neither win nor loss handling runs for that spin.
		if(posInterval.containsKey(p)) posInterval.remove(p);
		if(dartsid.containsKey(p)){
			  Bukkit.getScheduler().cancelTask(dartsid.get(p));
			  dartsid.remove(p);
		}
	}
	
	@EventHandler
	public void checkClicks(InventoryClickEvent e){
		Player p = (Player) e.getWhoClicked();
		if(e.getView().getTitle() == null) return;
		if(e.getRawSlot() < 0) return;
		if(!e.getView().getTitle().equals(ColorAndText.getcolorTitle(MessageConfig.config.getString("Drums Casino Title Menu")))) return;
		if(e.getView().getTopInventory() == null) return;
		if(!(e.getView().getTopInventory().getSize() == 54)) return;
		Inventory TOPINV = e.getView().getTopInventory();
		
		// When CasinoBusiness.checkIfBalanceZeroOwner returns false, every click in the menu is
		// cancelled and nothing else is processed.
		if(!CasinoBusiness.checkIfBalanceZeroOwner(p)){
			e.setCancelled(true);
			return;
		}
		
		// Only raw slots 0 to 53 belong to the chest. Clicks in the player's own inventory return
		// here without being cancelled, so coins can still be moved there.
		if(!(IntStream.rangeClosed(0, 53)
				.filter(i -> i == e.getRawSlot())
					.count() > 0)) return; 
		ItemStack drop = e.getCursor();
		// A bet is taken only while slot 49 shows the configured bet-place material, the cursor
		// holds a coin and both buttons are inactive (no spin armed or running). Slot 50 is then
		// armed and the cursor stack is remembered.
		if(e.getRawSlot() == 49 
				&&    TOPINV.getItem(49).getType().equals(Material.getMaterial(ConfigVegas.config.getString("Place for bet material"))) 
				&& e.getCursor() != null 
				&& CustomItems.checkIfItCoin(drop)
				&& TOPINV.getItem(48).equals(CustomItems.startUnActive())
				&& TOPINV.getItem(50).equals(CustomItems.startUnActive()) ){
				TableCasinoListener.setNewStavka(p, e, 48, TOPINV);
				TOPINV.setItem(50, CustomItems.startActive());
				stavka.put(p, e.getCursor());
				e.setCancelled(true);
		}
		 
		ItemStack poped = TOPINV.getItem(49);
			// Right-clicking a coin in slot 49 returns it when VegasEconomy reports room, then
			// resets the bet slot and both buttons to their idle items.
			if(e.getRawSlot() == 49 && CustomItems.checkIfItCoin(poped)  && e.isRightClick()){
			if(VegasEconomy.checkIfPlayerHaveFreeSlot(p, poped)){
				ItemStack removeChip = TOPINV.getItem(49);
				
				Music.give_bet(p);
				p.getInventory().addItem(removeChip);
				
				TOPINV.setItem(49, CustomItems.stavkaEmpty());
				TOPINV.setItem(48, CustomItems.startUnActive());
				TOPINV.setItem(50, CustomItems.startUnActive());
				stavka.remove(p);
				
				e.setCancelled(true);
				}
			}
		 
			// A spin starts only when slot 48 holds the active start item. The stake is lifted out
			// of slot 49 first, and both buttons show rolling, which blocks new bets until the
			// spin ends.
			if(e.getRawSlot() == 48 || e.getRawSlot() == 50){
				if(TOPINV.getItem(48).equals(CustomItems.startActive())){
					ItemStack place = TOPINV.getItem(49);
					TOPINV.setItem(49, CustomItems.stavkaEmpty());
					TOPINV.setItem(48, CustomItems.startRolling());
					TOPINV.setItem(50, CustomItems.startRolling());
					Music.activate(p);
					DrumMech(p, place, TOPINV);
					e.setCancelled(true);
				}
			}
			
			// Every click inside the chest ends up cancelled, so the menu's items change only
			// through the code above.
			e.setCancelled(true);
	}
	
	/**
	 * Rebuilds the reels, resets the counters and starts a repeating task every 3 ticks with no
	 * initial delay. Runs 1 to 40 each scroll one row, and the 41st run, seeing 40, evaluates the
	 * grid, so a spin lasts 120 ticks (about 6 seconds at 20 ticks per second).
	 */
	private static void DrumMech(Player p, ItemStack stavka, Inventory inv){
		setDrum(p,inv);
		posInterval.put(p, 0);
		firstPos.put(p, 0);
		int id = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
			@Override
			public void run() {
				if(posInterval.get(p) == 40) {
					// All five checks run even after a win, and each pays its own matches, so one
					// grid can pay many times; the summed 0/1 results only decide whether the loss
					// path runs. A grid of one symbol pays 16 squares, 5 rows, 5 columns, the
					// cross, both diagonals and the full prize.
					int gotToPlayerWinMoney = 0;
					gotToPlayerWinMoney += checkLinesCUBE(p,inv, stavka);
					gotToPlayerWinMoney += checkLinesHorizontLine(p,inv, stavka);
					gotToPlayerWinMoney += checkLinesVerticalLine(p,inv, stavka);
					gotToPlayerWinMoney += checkLinesThroughLines(p,inv, stavka);
					gotToPlayerWinMoney += checkFull(p,inv, stavka);
					if(gotToPlayerWinMoney == 0) {
						Music.DRUM_LOSE(p);
						// With no win, the stake goes through CasinoBusiness as a loss at the
						// table location from TableCasinoListener, and the loss and the stake's
						// chip value are recorded.
						CasinoBusiness.PLAYER_WIN_BUSINESS(p, TableCasinoListener.getLockation(p), false, stavka);
						SQLConnection.add_lose(p);
						SQLConnection.add_lose_number(p, VegasEconomy.checkTotalPriceOfChips(stavka));
					}
					// The id is stored only after scheduleSyncRepeatingTask returns; it is first
					// read here, on the 41st run, so it is already present.
					Bukkit.getScheduler().cancelTask(dartsid.get(p));
					inv.setItem(49, CustomItems.stavkaEmpty());
					inv.setItem(48, CustomItems.startUnActive());
					inv.setItem(50, CustomItems.startUnActive());
					dartsid.remove(p);
					posInterval.remove(p);
				}else{
				movePos(p, inv);
				Music.step(p);
				posInterval.put(p, posInterval.get(p) + 1 );
				}
				}
			}, 0L, 3L);
		 dartsid.put(p, id);
	}
	
	/**
	 * Scrolls the grid by one row. With offset o, column i at row x (x = 0 is the bottom row, slot
	 * 38 + i) shows reel element x + o. After 40 steps o is 40 and the top row reads index 44,
	 * within the 140 fixed pool entries.
	 */
	private static void movePos(Player p, Inventory inv){
		firstPos.put(p, firstPos.get(p) + 1);
		for(int i = 0; i < 5; i++){
			  for(int x = 0; x < 5; x++){
				  inv.setItem((38 + i) - 9*x, rollInvs.get(p).get(i).get( x + firstPos.get(p)));
			  }
		}
	}
	
	/**
	 * Appends to the pool rather than replacing it, so each call adds another 140 fixed entries
	 * plus the dragon heads. With 10 heads configured, 10 of 150 entries are dragons. The pool
	 * must be filled before setDrum indexes into it.
	 */
	public static void setItems(){
		for(int i = 0; i < 35; i++){
			items.add(CreateItem.create(Material.GOLD_BLOCK, " ", new ArrayList<String>(), false));
			items.add(CreateItem.create(Material.GOLDEN_APPLE, " ", new ArrayList<String>(), false));
			items.add(CreateItem.create(Material.GOLD_INGOT, " ", new ArrayList<String>(), false));
			items.add(CreateItem.create(Material.EMERALD, " ", new ArrayList<String>(), false));
		}
		
		for(int i = 0; i < ConfigVegas.config.getInt("Drum amount of the dragon heads"); i++){
			items.add(CreateItem.create(INTER.DRAGON_HEAD_Material(), " ", new ArrayList<String>(), false));
		}
	}
	
	/**
	 * Shuffles the shared pool before each reel copy, so the five columns differ. The reels are
	 * stored per player for movePos, and each reel's first five elements fill its column from the
	 * bottom (slot 38 + column) to the top (slot 2 + column).
	 */
	public static void setDrum(Player p, Inventory inv){
		List<List<ItemStack>> rollInv = new ArrayList<List<ItemStack>>();
		for(int linev = 0; linev < 5; linev++){
			shaffle();
			rollInv.add(new ArrayList<ItemStack>(items));
		}
		rollInvs.put(p, rollInv);
		for(int line = 0; line < 5; line++){
			  for(int linev = 0; linev < 5; linev++){
				  inv.setItem((38 + line) - 9*linev, rollInv.get(line).get(linev));
			  }
		}
	}
	
	/**
	 * Swaps every position with a randomly chosen index, in place. The pool is shared and never
	 * reset, so each shuffle starts from the previous order.
	 */
	private static void shaffle(){
		for(int i = 0; i < items.size(); i++){
			int rIntex = (int) (Math.random()*items.size());
			ItemStack savedItem = items.get(i);
			items.set(i, items.get(rIntex));
			items.set(rIntex, savedItem);
		}
	}
	
	private static int checkLinesCUBE(Player p, Inventory inv,ItemStack stavka){
		int amountOfWins = 0;
		for(int line = 0; line < 4; line++) {
		for(int linev = 0; linev < 4; linev++){
				  //							   LEFT DOWN
				  int slot1 = (38 + line) - 9*linev;
				  //							   RIGHT DOWN
				  int slot2 = (38 + line + 1) - 9*linev;
				  //							   RIGHT UP		
				  int slot3 = (38 + line + 1) - 9*(linev + 1);
				  //	     					   LEFT UP
				  int slot4 = (38 + line) - 9*(linev + 1);
				  
				  if(inv.getItem(slot1).getType().equals(inv.getItem(slot2).getType())
						  && inv.getItem(slot1).getType().equals(inv.getItem(slot3).getType())
						  && inv.getItem(slot1).getType().equals(inv.getItem(slot4).getType())){
					  amountOfWins++;
					  ItemStack SAVEITEM = inv.getItem(slot1);
					  inv.setItem(slot1, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
					  inv.setItem(slot2, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
					  inv.setItem(slot3, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
					  inv.setItem(slot4, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
					  Music.CUBE(p);
					  VegasEconomy.givePrize(p, stavka, SAVEITEM.getType().equals(INTER.DRAGON_HEAD_Material().getType()) ? ConfigVegas.config.getDouble("Drum Dragon drop X") * ConfigVegas.config.getDouble("Drum CUBE drop X") : ConfigVegas.config.getDouble("Drum CUBE drop X"));
					  SQLConnection.add_victory(p);
					  Jackpot.getJackpot(p, stavka);
				  }
			  }
		}
		return amountOfWins >= 1 ? 1: 0;
	}
	
	private static int checkLinesHorizontLine(Player p, Inventory inv,ItemStack stavka){
		int amountOfWins = 0;
		for(int line = 0; line < 5; line++){
			int firstslot = 38 - 9*line;
			  if(inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 1).getType())
					  && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 2).getType())
					  && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 3).getType())
					  && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 4).getType())){
				  amountOfWins++;
				  ItemStack SAVEITEM = inv.getItem(firstslot);
				  inv.setItem(firstslot, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  inv.setItem(firstslot + 1, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  inv.setItem(firstslot + 2, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  inv.setItem(firstslot + 3, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  inv.setItem(firstslot + 4, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  if(line == 2){
					  Music.LINE_CENTER(p);
					  VegasEconomy.givePrize(p, stavka, SAVEITEM.getType().equals(INTER.DRAGON_HEAD_Material().getType()) ? ConfigVegas.config.getDouble("Drum Dragon drop X") * ConfigVegas.config.getDouble("Drum Horizontal Center Line drop X") : ConfigVegas.config.getDouble("Drum Horizontal Center Line drop X"));
					  SQLConnection.add_victory(p);
					  Jackpot.getJackpot(p, stavka);
				  }
				  else{
					  Music.LINE_NOT_CENTER(p);
					  VegasEconomy.givePrize(p, stavka, SAVEITEM.getType().equals(INTER.DRAGON_HEAD_Material().getType()) ? ConfigVegas.config.getDouble("Drum Dragon drop X") * ConfigVegas.config.getDouble("Drum Horizontal Line drop X") : ConfigVegas.config.getDouble("Drum Horizontal Line drop X"));
					  SQLConnection.add_victory(p);
					  Jackpot.getJackpot(p, stavka);
				  }
			  }
		}
		return amountOfWins >= 1 ? 1 : 0;
	}
	
	/**
	 * Checks the five columns from bottom slot 38 + linev up in steps of 9 to slot 2 + linev.
	 * Every column uses the vertical-line factor and the center-line sound.
	 */
	private static int checkLinesVerticalLine(Player p, Inventory inv,ItemStack stavka){
		int amountOfWins = 0;
		for(int linev = 0; linev < 5; linev++){
			int firstslot = 38 + linev;
			  if(inv.getItem(firstslot).getType().equals(inv.getItem(firstslot - 9).getType())
					  && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot - 18).getType())
					  && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot - 27).getType())
					  && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot - 36).getType())){
				  amountOfWins++;
				  ItemStack SAVEITEM = inv.getItem(firstslot);
				  inv.setItem(firstslot, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  inv.setItem(firstslot - 9, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  inv.setItem(firstslot - 18, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  inv.setItem(firstslot - 27, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  inv.setItem(firstslot - 36, CreateItem.create(SAVEITEM, " ", new ArrayList<String>(), true));
				  Music.LINE_CENTER(p);
				  VegasEconomy.givePrize(p, stavka, SAVEITEM.getType().equals(INTER.DRAGON_HEAD_Material().getType()) ? ConfigVegas.config.getDouble("Drum Dragon drop X") * ConfigVegas.config.getDouble("Drum Vertical Line drop X") : ConfigVegas.config.getDouble("Drum Vertical Line drop X"));
				  SQLConnection.add_victory(p);
				  Jackpot.getJackpot(p, stavka);
			  }
		}
		return amountOfWins >= 1 ? 1 : 0;
	}
	
	/**
	 * The rising diagonal is 38, 30, 22, 14, 6 and the falling one is 42, 32, 22, 12, 2. When both
	 * match the cross is paid, and the two single-diagonal checks below still run, so a cross also
	 * earns two diagonal prizes. Both diagonals share slot 22, so in a cross they have one type,
	 * and the dragon test on SAVEITEM1 covers both.
	 */
	private static int checkLinesThroughLines(Player p, Inventory inv,ItemStack stavka){
		int amountOfWins = 0;
		int firstslot = 38;
		int lastslot = 42;
		// These are captured before any cell is replaced, so the copies are built from the
		// original items.
		ItemStack SAVEITEM1 = inv.getItem(firstslot);
		ItemStack SAVEITEM2 = inv.getItem(lastslot);
		  if((inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 1 - 9).getType())
				  && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 2 - 18).getType())
				  		   && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 3 - 27).getType())
				  				   && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 4 - 36).getType()))
				  	&& (inv.getItem(lastslot).getType().equals(inv.getItem(lastslot - 1 - 9).getType())
				  		   && inv.getItem(lastslot).getType().equals(inv.getItem(lastslot - 2 - 18).getType())
				  		  		   && inv.getItem(lastslot).getType().equals(inv.getItem(lastslot - 3 - 27).getType())					  	
				  				   && inv.getItem(lastslot).getType().equals(inv.getItem(lastslot - 4 - 36).getType())) ){
			  for(int i = 0; i < 5; i++){
				  inv.setItem((38 + i) - 9*i, CreateItem.create(SAVEITEM1, " ", new ArrayList<String>(), true));
				  inv.setItem((42 - i) - 9*i, CreateItem.create(SAVEITEM2, " ", new ArrayList<String>(), true));
			  }
			  
				amountOfWins++;
				Music.LINE_CENTER(p);
				VegasEconomy.givePrize(p, stavka, SAVEITEM1.getType().equals(INTER.DRAGON_HEAD_Material().getType()) ? ConfigVegas.config.getDouble("Drum Dragon drop X") * ConfigVegas.config.getDouble("Drum 2 Obliquely Lines (Cross) drop X") : ConfigVegas.config.getDouble("Drum 2 Obliquely Lines (Cross) drop X"));
				SQLConnection.add_victory(p);
				Jackpot.getJackpot(p, stavka);
		 }
		
		  if(inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 1 - 9).getType())
				  && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 2 - 18).getType())
					  		   && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 3 - 27).getType())
					  				   && inv.getItem(firstslot).getType().equals(inv.getItem(firstslot + 4 - 36).getType())){
			  for(int i = 0; i < 5; i++){
				  inv.setItem((38 + i) - 9*i, CreateItem.create(SAVEITEM1, " ", new ArrayList<String>(), true));					  
			  }
			  
			  amountOfWins++;
			  Music.LINE_CENTER(p);
			  VegasEconomy.givePrize(p, stavka, SAVEITEM1.getType().equals(INTER.DRAGON_HEAD_Material().getType()) ? ConfigVegas.config.getDouble("Drum Dragon drop X") * ConfigVegas.config.getDouble("Drum Obliquely Line drop X") : ConfigVegas.config.getDouble("Drum Obliquely Line drop X"));
			  SQLConnection.add_victory(p);
			  Jackpot.getJackpot(p, stavka);
		 }
		  
		  	if(inv.getItem(lastslot).getType().equals(inv.getItem(lastslot - 1 - 9).getType())
			  				   && inv.getItem(lastslot).getType().equals(inv.getItem(lastslot - 2 - 18).getType())
				  		  		   && inv.getItem(lastslot).getType().equals(inv.getItem(lastslot - 3 - 27).getType())					  	
				  				   		&& inv.getItem(lastslot).getType().equals(inv.getItem(lastslot - 4 - 36).getType())){
		  for(int i = 0; i < 5; i++){
			  inv.setItem((42 - i) - 9*i, CreateItem.create(SAVEITEM2, " ", new ArrayList<String>(), true));
		  }
		  
		  amountOfWins++;
		  Music.LINE_CENTER(p);
		  VegasEconomy.givePrize(p, stavka, SAVEITEM2.getType().equals(INTER.DRAGON_HEAD_Material().getType()) ? ConfigVegas.config.getDouble("Drum Dragon drop X") * ConfigVegas.config.getDouble("Drum Obliquely Line drop X") : ConfigVegas.config.getDouble("Drum Obliquely Line drop X"));
		  SQLConnection.add_victory(p);
		  Jackpot.getJackpot(p, stavka);
		  }
		
		return amountOfWins >= 1 ? 1 : 0;
	}
	
	/**
	 * Counts grid slots whose type equals slot 38's. The count reaches 25 only when all 25 grid
	 * slots match, and then the full-grid factor is paid.
	 */
	private static int checkFull(Player p, Inventory inv, ItemStack stavka){
		int amountOfWins = 0;
		ItemStack saveItem = inv.getItem(38);
		  if(Arrays.stream(new int[]{2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 20, 21, 22, 23, 24, 29, 30, 31, 32, 33, 38, 39, 40, 41, 42}).filter(slot -> inv.getItem(38).getType().equals(inv.getItem(slot).getType())).count() >= 25) {
			  Arrays.stream(new int[]{2, 3, 4, 5, 6, 11, 12, 13, 14, 15, 20, 21, 22, 23, 24, 29, 30, 31, 32, 33, 38, 39, 40, 41, 42}).forEach( slot -> {
				 inv.setItem(slot, CreateItem.create(saveItem, " ", new ArrayList<String>(), true)); 
			  });
			  amountOfWins++;
			  Music.DRUM25(p);
			  VegasEconomy.givePrize(p, stavka, saveItem.getType().equals(INTER.DRAGON_HEAD_Material().getType()) ? ConfigVegas.config.getDouble("Drum Dragon drop X") * ConfigVegas.config.getDouble("Drum Full 25 drop X") : ConfigVegas.config.getDouble("Drum Full 25 drop X"));
			  SQLConnection.add_victory(p);
			  Jackpot.getJackpot(p, stavka);
		  }
		return amountOfWins >= 1 ? 1: 0;
	}
}
