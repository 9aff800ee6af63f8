/*
 * After each drum win, stakes priced above chip 1 get a random jackpot roll. A hit pays a share of
 * the stored jackpot balance that grows with the stake's price up to the chip 3 price, announces
 * it to every online player and resets the balance.
 */
package org.dorrenor.VEGASlisteners;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.dorrenor.VEGAS_Economy.VegasEconomy;
import org.dorrenor.VEGAS_VERSIONS.VERSION_INTERFACE;
import org.dorrenor.VEGASconfigs.ConfigVegas;
import org.dorrenor.VEGASconfigs.MessageConfig;
import org.dorrenor.VEGASconfigs.ParamConfig;
import org.dorrenor.VEGASdecorations.ColorAndText;
import org.dorrenor.VEGASdecorations.Music;
import org.dorrenor.VEGASdecorations.VegasParticles;
import org.dorrenor.vegas.MainVegas;

public class Jackpot {

	public static VERSION_INTERFACE INTER = MainVegas.getInter();
	
	public static void getJackpot(Player p, ItemStack stavka)
	{
		if(!ConfigVegas.config.getBoolean("Jackpot enable")) return;
		
		double CHIP1PRICE = ConfigVegas.config.getDouble("Chip 1 price");
		double CHIP3PRICE = ConfigVegas.config.getDouble("Chip 3 price");
		
		double STAVKAPRICE = VegasEconomy.getChipPriceByItem(stavka);
		
		if(STAVKAPRICE > CHIP1PRICE)
		{
			if(Math.random() <= ConfigVegas.config.getDouble("Jackpot chance"))
			{
				// The share is the squared stake-to-chip-3 ratio capped at 1. With balance 1000,
				// chip 3 at 100 and stake 50, the ratio is 0.5 and result is 1000 × 0.25 = 250.
				// givePrize then gets 250 / 50 = 5 as multiplier. The balance is cut to an int
				// first.
				double toVAL = (STAVKAPRICE/CHIP3PRICE > 1) ? 1 : STAVKAPRICE/CHIP3PRICE;
				
				double result = ((int)ParamConfig.getJackpotBalance() * Math.pow(toVAL, 2)) * 100.00 / 100.00;
				
				Bukkit.getOnlinePlayers().forEach(player -> {
					MessageConfig.config.getStringList("Jackpot message").forEach(st -> {
						player.sendMessage(ColorAndText.getcolor(st.replace("<player>", p.getName()).replace("<prize>", ColorAndText.getNumberWithoutPoint(result))));
						// Other players hear the toast sound once per message line.
						if(!player.equals(p)) player.playSound(player.getLocation(), Sound.UI_TOAST_IN, 1, 1);
					});
				});
				
				Music.jackpot(p);
				
				VegasParticles.dropItem(new Location(p.getWorld(), p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ()), new ArrayList<ItemStack>() {{add(new ItemStack(Material.GOLD_BLOCK));add(new ItemStack(Material.GOLD_NUGGET));add(new ItemStack(INTER.Sunflower()));}});
				
				VegasEconomy.givePrize(p, stavka, result/STAVKAPRICE);
				ParamConfig.resetJackpotValue();
			}
		}
	}
	
}
