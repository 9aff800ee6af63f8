/*
 * Supplies item stacks, materials and particle effects for a server API that has a separate
 * material constant for each colour and head type. Most methods return a single-item stack of one
 * enum constant. The particle methods read a crate's centre, height and radius from a map keyed by
 * Location and draw points on circles around it, colouring REDSTONE dust with Particle.DustOptions
 * of size 1. getColor derives a colour word from the material name itself, not from any data
 * value.
 */
package org.dorrenor.VEGAS_VERSIONS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.inventory.ItemStack;
import org.dorrenor.vegas.MainVegas;

public class Vegas_1_13 implements VERSION_INTERFACE{

	/**
	 * Static, so constructing another instance replaces the value for all instances.
	 */
	private static MainVegas plugin;
	public Vegas_1_13(MainVegas p){
		plugin = p;
	}
	@Override
	public Material Sunflower() {
		return Material.SUNFLOWER;
	}

	@Override
	public byte[] BASE_64(String arg) {
		return  Base64.encodeBase64(
				String.format("{textures:{SKIN:{url:\"%s\"}}}", arg).getBytes());
	}

	@Override
	public ItemStack SKULL() {
		// SKULL still uses the legacy material with data 3, while PLAYER_HEAD and
		// PLAYER_HEAD_Material use the flattened PLAYER_HEAD constant.
		return new ItemStack(Material.LEGACY_SKULL_ITEM, 1, (short)3);
	}

	@Override
	public ItemStack PLAYER_HEAD() {
		return new ItemStack(Material.PLAYER_HEAD, 1);
	}

	@Override
	public ItemStack PLAYER_HEAD_Material() {
		return new ItemStack(Material.PLAYER_HEAD);
	}

	@Override
	public ItemStack ZOMBIE_HEAD_Material() {
		return new ItemStack(Material.ZOMBIE_HEAD);
	}
	
	@Override
	public ItemStack CREEPER_HEAD_Material() {
		return new ItemStack(Material.CREEPER_HEAD);
	}
	
	@Override
	public ItemStack SKELETON_HEAD_Material() {
		return new ItemStack(Material.SKELETON_SKULL);
	}
	
	@Override
	public ItemStack DRAGON_HEAD_Material() { return new ItemStack(Material.DRAGON_HEAD); }

	@Override
	public ItemStack red_block() {
		return new ItemStack(Material.RED_CONCRETE);
	}

	@Override
	public ItemStack black_block() {
		return new ItemStack(Material.BLACK_CONCRETE);
	}

	@Override
	public ItemStack yellow_block() {
		return new ItemStack(Material.YELLOW_CONCRETE);
	}

	@Override
	public ItemStack blue_block() {
		// Returns light-blue concrete, so getColor on this stack yields "LIGHT".
		return new ItemStack(Material.LIGHT_BLUE_CONCRETE);
	}

	@Override
	public ItemStack pink_block() {
		return new ItemStack(Material.PINK_CONCRETE);
	}

	@Override
	public ItemStack white_block() {
		return new ItemStack(Material.WHITE_CONCRETE);
	}

	@Override
	public ItemStack purple_block() {
		return new ItemStack(Material.PURPLE_CONCRETE);
	}

	@Override
	public ItemStack lime_block() {
		return new ItemStack(Material.LIME_CONCRETE);
	}

	@Override
	public ItemStack cyan_block() {
		return new ItemStack(Material.CYAN_CONCRETE);
	}

	@Override
	public ItemStack gray_block() {
		return new ItemStack(Material.GRAY_CONCRETE);
	}

	@Override
	public ItemStack carpet() {
		return new ItemStack(Material.LIME_CARPET);
	}

	@Override
	public List<ItemStack> dropVolcano() {
		// Builds a fresh five-item list on each call via an anonymous ArrayList subclass, with
		// magma block first, followed by the same four materials as the older list.
		return new ArrayList<ItemStack>(){{
			add(new ItemStack(Material.MAGMA_BLOCK));
			add(new ItemStack(Material.OBSIDIAN));
			add(new ItemStack(Material.COBBLESTONE));
			add(new ItemStack(Material.DIAMOND_ORE));
			add(new ItemStack(Material.GOLD_ORE));
		}};
	}

	@Override
	public List<ItemStack> dropFlowers() {
		// Returns eight single-item stacks, one per constant, in a new list on each call.
		return new ArrayList<ItemStack>(){{
			add(new ItemStack(Material.POPPY));
			add(new ItemStack(Material.RED_TULIP));
			add(new ItemStack(Material.ORANGE_TULIP));
			add(new ItemStack(Material.WHITE_TULIP));
			add(new ItemStack(Material.RED_MUSHROOM_BLOCK));
			add(new ItemStack(Material.ROSE_BUSH));
			add(new ItemStack(Material.PEONY));
			add(new ItemStack(Material.LARGE_FERN));
		}};
	}

	@Override
	public void lime_crate(Location Key, double Time, double Pi, double Pi_origin, double radX, Map<Location, Map<String, Double>> map) {
		// The point lies at angle radX on a circle of the map's "Radius" around (Time, Pi_origin),
		// at height "Y". With radX π/2 and Radius 2 it is at (Time, Y, Pi_origin+2). Colour comes
		// from the DustOptions (purple, size 1), not from the zero offsets. A missing Key or entry
		// throws a NullPointerException when the value is unboxed.
		Key.getWorld()
				.spawnParticle(Particle.REDSTONE,
						Time + (Math.cos(radX)) * map.get(Key).get("Radius"),
						map.get(Key).get("Y"),
						Pi_origin + (Math.sin(radX)) * map.get(Key).get("Radius"), 0, 0, 0, 0,
						new Particle.DustOptions(Color.PURPLE,
								1));
	}

	@Override
	public void pink_crate(Location Key, double First_Angle, double Second_Angle, double Third_Angle,
						   Map<Location, Map<String, Double>> map) {
		// Plots purple dust at each of three angles on a 0.6-radius circle around the map's
		// "X"/"Z" centre. For Third_Angle π the point is (X-0.6, Y, Z).
		Key.getWorld()
				.spawnParticle(Particle.REDSTONE,
						map.get(Key).get("X")+(Math.cos(First_Angle)) * 0.6, map.get(Key).get("Y"),
						map.get(Key).get("Z")+(Math.sin(First_Angle)) * 0.6, 0, 0,0,0,
						new Particle.DustOptions(Color.PURPLE,
								1));
		// A flame 0.2 below each dust point pairs with it. FLAME takes no DustOptions, so it uses
		// the plain overload.
		Key.getWorld().spawnParticle(Particle.FLAME,
				map.get(Key).get("X")+(Math.cos(First_Angle)) * 0.6, map.get(Key).get("Y")-0.2,
				map.get(Key).get("Z")+(Math.sin(First_Angle)) * 0.6, 0, 0,0,0);


		Key.getWorld()
				.spawnParticle(Particle.REDSTONE,
						map.get(Key).get("X")+(Math.cos(Second_Angle)) * 0.6, map.get(Key).get("Y"),
						map.get(Key).get("Z")+(Math.sin(Second_Angle)) * 0.6, 0, 0,0,0,
						new Particle.DustOptions(Color.PURPLE,
								1));
		Key.getWorld().spawnParticle(Particle.FLAME,
				map.get(Key).get("X")+(Math.cos(Second_Angle)) * 0.6, map.get(Key).get("Y")-0.2,
				map.get(Key).get("Z")+(Math.sin(Second_Angle)) * 0.6, 0, 0,0,0);

		Key.getWorld()
				.spawnParticle(Particle.REDSTONE,
						map.get(Key).get("X")+(Math.cos(Third_Angle)) * 0.6, map.get(Key).get("Y"),
						map.get(Key).get("Z")+(Math.sin(Third_Angle)) * 0.6, 0, 0,0,0,
						new Particle.DustOptions(Color.PURPLE,
								1));
		Key.getWorld().spawnParticle(Particle.FLAME,
				map.get(Key).get("X")+(Math.cos(Third_Angle)) * 0.6, map.get(Key).get("Y")-0.2,
				map.get(Key).get("Z")+(Math.sin(Third_Angle)) * 0.6, 0, 0,0,0);

	}

	@Override
	public void purple_crate(Location Key, double Random, Color colour, Map<Location, Map<String, Double>> map) {
		// Same geometry as the older version: block centre plus 0.5 in X and Z, 2.5 up, and swings
		// of 0.7 in X and Y and 0.6 in Z. The caller's colour passes straight into DustOptions, so
		// any Color works, not just two fixed choices.
		Key.getWorld()
				.spawnParticle(Particle.REDSTONE, Key.getX()+0.5 + (Math.cos(Random)) * 0.7, Key.getY()+2.5 - (Math.sin(Random)*0.7)
						, Key.getZ()+0.5 - (Math.sin(Random)) * 0.6, 0, 0,0,0,
						new Particle.DustOptions(colour,
								1));

		// Subtracting versus adding the sine term makes the two points mirror images across the
		// block's Z centre. At Random 0 both coincide at (X+1.2, Y+2.5, Z+0.5).
		Key.getWorld()
				.spawnParticle(Particle.REDSTONE, Key.getX()+0.5 + (Math.cos(Random)) * 0.7, Key.getY()+2.5 - (Math.sin(Random)*0.7)
						, Key.getZ()+0.5 + (Math.sin(Random)) * 0.6, 0, 0,0,0,
						new Particle.DustOptions(colour,
								1));
	}

	@Override
	public ItemStack conduit() {
		return new ItemStack(Material.STONE_BUTTON);
	}

	@Override
	public ItemStack red_glass() {
		// Each pane is its own constant, so getColor recovers the colour from the name's first
		// word.
		return new ItemStack(Material.RED_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack blue_glass() {
		return new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack white_glass() {
		return new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack orange_glass() {
		return new ItemStack(Material.ORANGE_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack magenta_glass() {
		return new ItemStack(Material.MAGENTA_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack lime_glass() {
		return new ItemStack(Material.LIME_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack gray_glass() {
		return new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack black_glass() {
		return new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack purple_glass() {
		return new ItemStack(Material.PURPLE_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack green_glass() {
		return new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack cyan_glass() {
		return new ItemStack(Material.CYAN_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack brown_glass() {
		return new ItemStack(Material.BROWN_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack light_blue_glass() {
		return new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack light_gray_glass() {
		return new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
	}

	@Override
	public ItemStack default_glass() {
		// Plain GLASS_PANE, for which getColor returns "GLASS".
		return new ItemStack(Material.GLASS_PANE);
	}

	@Override
	public ItemStack pink_glass() {
		return new ItemStack(Material.PINK_STAINED_GLASS_PANE);
	}

	@Override
	public Material leather_horse() {
		// Compile-time constants here, so no name lookup happens at run time.
		return Material.DIAMOND_HORSE_ARMOR;
	}

	@Override
	public Material iron_horse() {
		return Material.IRON_HORSE_ARMOR;
	}

	@Override
	public Material gold_horse() {
		return Material.GOLDEN_HORSE_ARMOR;
	}

	@Override
	public Material diamond_horse() {
		return Material.DIAMOND_HORSE_ARMOR;
	}

	@Override
	public String getColor(ItemStack stack) {
		// Returns the text before the first underscore of the material's enum name. For example
		// RED_STAINED_GLASS_PANE gives "RED" and LIGHT_GRAY_STAINED_GLASS_PANE gives "LIGHT". A
		// name with no underscore, such as GLASS, comes back whole.
		return stack.getType().name().split("_")[0];
	}
}
