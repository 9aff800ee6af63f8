/*
 * Supplies item stacks, materials and particle effects for a server API where colour and head
 * variants share one material and are told apart by a numeric data value. Variant materials are
 * looked up by name string at run time. The particle methods read a crate's centre, height and
 * radius from a map keyed by the crate's Location and draw points on circles around it. They
 * colour REDSTONE dust through the three offset arguments, with a particle count of 0. getColor
 * reads those data values back into colour names, so the glass methods and getColor use the same
 * number scheme.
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

public class Vegas_1_12 implements VERSION_INTERFACE{

	/**
	 * Static, so each new instance overwrites the value that every instance sees.
	 */
	private static MainVegas plugin;
	public Vegas_1_12(MainVegas p){
		plugin = p;
	}
	@Override
	public Material Sunflower() {
		// getMaterial resolves the name at run time and returns null if this server has no
		// material with that name.
		return Material.getMaterial("DOUBLE_PLANT");
	}

	@Override
	public byte[] BASE_64(String arg) {
		// Wraps the argument in a texture JSON snippet and Base64-encodes its bytes, using the
		// platform default charset of the no-argument getBytes. For arg "abc" the encoded text is
		// {textures:{SKIN:{url:"abc"}}}.
		return  Base64.encodeBase64(
				String.format("{textures:{SKIN:{url:\"%s\"}}}", arg).getBytes());
	}

	@Override
	public ItemStack SKULL() {
		// SKULL, PLAYER_HEAD and PLAYER_HEAD_Material all return an equal stack: one SKULL_ITEM
		// with data 3. The other head methods differ from it only in the data value.
		return new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short)3);
	}

	@Override
	public ItemStack PLAYER_HEAD() {
		return new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short)3);
	}

	@Override
	public ItemStack PLAYER_HEAD_Material() {
		return new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short)3);
	}

	@Override
	public ItemStack ZOMBIE_HEAD_Material() {
		return new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short)2);
	}
	
	public ItemStack CREEPER_HEAD_Material() {
		return new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short)4);
	}
	
	public ItemStack SKELETON_HEAD_Material() {
		return new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short)0);
	}
	
	@Override
	public ItemStack DRAGON_HEAD_Material() {
		return new ItemStack(Material.getMaterial("SKULL_ITEM"), 1, (short)5);
	}

	@Override
	public List<ItemStack> dropVolcano() {
		// Double-brace initialisation builds an anonymous ArrayList subclass holding fresh stacks
		// on each call, so a caller may modify the returned list without affecting later calls.
		return new ArrayList<ItemStack>(){{
			add(new ItemStack(Material.OBSIDIAN));
			add(new ItemStack(Material.COBBLESTONE));
			add(new ItemStack(Material.DIAMOND_ORE));
			add(new ItemStack(Material.GOLD_ORE));
		}};
	}

	@Override
	public List<ItemStack> dropFlowers() {
		return new ArrayList<ItemStack>(){{
			// The two DOUBLE_PLANT entries, and likewise the two SAPLING entries, differ only by
			// data value. An entry with no data argument gets the default value.
			add(new ItemStack(Material.getMaterial("DOUBLE_PLANT"), 1, (short)4));
			add(new ItemStack(Material.getMaterial("DOUBLE_PLANT"), 1, (short)5));
			add(new ItemStack(Material.getMaterial("SAPLING"), 1));
			add(new ItemStack(Material.getMaterial("SAPLING"), 1 ,(short)1));
			add(new ItemStack(Material.getMaterial("YELLOW_FLOWER"), 1));
			add(new ItemStack(Material.getMaterial("MELON"), 1));
		}};
	}

	@Override
	public void lime_crate(Location Key, double Time, double Pi, double Pi_origin, double radX, Map<Location, Map<String, Double>> map) {
			// Plots one dust point at angle radX on a circle of the map's "Radius" around (Time,
			// Pi_origin), at the map's "Y" height. For radX 0 and Radius 1 the point is (Time+1,
			// Y, Pi_origin). Key must be present in map with both entries, or the lookup or
			// unboxing throws a NullPointerException.
			Key.getWorld()
					.spawnParticle(Particle.REDSTONE,
							Time + (Math.cos(radX)) * map.get(Key).get("Radius"),
							map.get(Key).get("Y"),
							Pi_origin + (Math.sin(radX)) * map.get(Key).get("Radius"), 0, 0, 0, 0);

	}

	@Override
	public void pink_crate(Location Key, double First_Angle, double Second_Angle, double Third_Angle, Map<Location, Map<String, Double>> map) {
		// Draws three points at the given angles on a circle of radius 0.6 around the map's
		// "X"/"Z" centre. Each point gets a dust particle with offsets 128,0,128 and a flame
		// particle. For First_Angle 0 the first point is (X+0.6, Y, Z). The map must hold "X", "Y"
		// and "Z" for Key.
		Key.getWorld()
				.spawnParticle(Particle.REDSTONE,
				map.get(Key).get("X")+(Math.cos(First_Angle)) * 0.6, map.get(Key).get("Y"),
						map.get(Key).get("Z")+(Math.sin(First_Angle)) * 0.6, 0, 128,0,128);
		// The flame sits 0.2 below the dust at the same horizontal position, so each angle yields
		// a dust-over-flame pair.
		Key.getWorld().spawnParticle(Particle.FLAME,
				map.get(Key).get("X")+(Math.cos(First_Angle)) * 0.6, map.get(Key).get("Y")-0.2,
				map.get(Key).get("Z")+(Math.sin(First_Angle)) * 0.6, 0, 0,0,0);


		Key.getWorld()
				.spawnParticle(Particle.REDSTONE,
						map.get(Key).get("X")+(Math.cos(Second_Angle)) * 0.6, map.get(Key).get("Y"),
						map.get(Key).get("Z")+(Math.sin(Second_Angle)) * 0.6, 0, 128,0,128);
		Key.getWorld().spawnParticle(Particle.FLAME,
				map.get(Key).get("X")+(Math.cos(Second_Angle)) * 0.6, map.get(Key).get("Y")-0.2,
				map.get(Key).get("Z")+(Math.sin(Second_Angle)) * 0.6, 0, 0,0,0);

		Key.getWorld()
				.spawnParticle(Particle.REDSTONE,
						map.get(Key).get("X")+(Math.cos(Third_Angle)) * 0.6, map.get(Key).get("Y"),
						map.get(Key).get("Z")+(Math.sin(Third_Angle)) * 0.6, 0, 128,0,128);
		Key.getWorld().spawnParticle(Particle.FLAME,
				map.get(Key).get("X")+(Math.cos(Third_Angle)) * 0.6, map.get(Key).get("Y")-0.2,
				map.get(Key).get("Z")+(Math.sin(Third_Angle)) * 0.6, 0, 0,0,0);

	}

	@Override
	public void purple_crate(Location Key, double Random, Color colour, Map<Location, Map<String, Double>> map) {
		// Centres on the block at Key by adding 0.5 to X and Z and 2.5 to Y. The point moves 0.7
		// horizontally, 0.7 vertically and 0.6 along Z as Random changes. Color.ORANGE gives dust
		// offsets 255,0,165, and any other colour gives 128,0,128. For Random π/2 this point is at
		// (X+0.5, Y+1.8, Z-0.1).
		Key.getWorld()
				.spawnParticle(Particle.REDSTONE, Key.getX()+0.5 + (Math.cos(Random)) * 0.7, Key.getY()+2.5 - (Math.sin(Random)*0.7)
						, Key.getZ()+0.5 - (Math.sin(Random)) * 0.6, 0, colour.equals(Color.ORANGE) ? 255 : 128,0,colour.equals(Color.ORANGE) ? 165 : 128);

		// Mirror of the previous point across the block's Z centre: it adds the sine term instead
		// of subtracting it. At Random π/2 that puts it at Z+1.1.
		Key.getWorld()
				.spawnParticle(Particle.REDSTONE, Key.getX()+0.5 + (Math.cos(Random)) * 0.7, Key.getY()+2.5 - (Math.sin(Random)*0.7)
						, Key.getZ()+0.5 + (Math.sin(Random)) * 0.6, 0, colour.equals(Color.ORANGE) ? 255 : 128,0,colour.equals(Color.ORANGE) ? 165 : 128);
	}

	@Override
	public ItemStack conduit() {
		return new ItemStack(Material.STONE_BUTTON);
	}

	@Override
	public ItemStack red_glass() {
		// Each pane colour is the same STAINED_GLASS_PANE material with a different data value.
		// getColor maps the value back, so this 14 is read as "RED".
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)14);
	}

	@Override
	public ItemStack blue_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)11);
	}

	@Override
	public ItemStack white_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)0);
	}

	@Override
	public ItemStack orange_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)1);
	}

	@Override
	public ItemStack magenta_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)2);
	}

	@Override
	public ItemStack lime_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)5);
	}

	@Override
	public ItemStack gray_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)7);
	}

	@Override
	public ItemStack black_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)15);
	}

	@Override
	public ItemStack purple_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)10);
	}

	@Override
	public ItemStack green_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)13);
	}

	@Override
	public ItemStack cyan_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)9);
	}

	@Override
	public ItemStack brown_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)12);
	}

	@Override
	public ItemStack light_blue_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)3);
	}

	@Override
	public ItemStack light_gray_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)8);
	}

	@Override
	public ItemStack default_glass() {
		// Uses the plain THIN_GLASS material rather than a stained pane. getColor would still read
		// its data 0 as "WHITE".
		return new ItemStack(Material.getMaterial("THIN_GLASS"), 1, (short)0);
	}

	@Override
	public ItemStack pink_glass() {
		return new ItemStack(Material.getMaterial("STAINED_GLASS_PANE"), 1, (short)6);
	}

	@Override
	public Material leather_horse() {
		// Enum valueOf throws IllegalArgumentException when the name is absent, unlike
		// getMaterial, which returns null.
		return Material.valueOf("DIAMOND_BARDING");
	}

	@Override
	public Material iron_horse() {
		return Material.valueOf("IRON_BARDING");
	}

	@Override
	public Material gold_horse() {
		return Material.valueOf("GOLD_BARDING");
	}

	@Override
	public Material diamond_horse() {
		return Material.valueOf("DIAMOND_BARDING");
	}

	@Override
	public String getColor(ItemStack stack) {
		// Switches on the legacy data byte of the stack's MaterialData. The values 0–15 are the
		// ones the glass and concrete methods assign, for example 3 from light_blue_glass, which
		// gives "LIGHT".
		switch (stack.getData().getData()){
			case 0:
				return "WHITE";
			case 1:
				return "ORANGE";
			case 2:
				return "MAGENTA";
			case 3:
				return "LIGHT";
			case 4:
				return "YELLOW";
			case 5:
				return "LIME";
			case 6:
				return "PINK";
			case 7:
				return "GRAY";
			case 8:
				return "CYAN";
			case 9:
				return "CYAN";
			case 10:
				return "PURPLE";
			case 11:
				return "BLUE";
			case 12:
				return "BROWN";
			case 13:
				return "GREEN";
			case 14:
		return "RED";
			case 15:
				return "BLACK";
		}
		// Reached for any data value outside 0–15, so unknown values fall back to "WHITE" instead
		// of null.
		return "WHITE";
	}

	@Override
	public ItemStack red_block() {
		// Concrete uses the same data numbering as the panes, so getColor maps 14 here to "RED" as
		// well.
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)14);
	}

	@Override
	public ItemStack black_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)15);
	}

	@Override
	public ItemStack yellow_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)4);
	}

	@Override
	public ItemStack blue_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)11);
	}

	@Override
	public ItemStack pink_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)6);
	}

	@Override
	public ItemStack white_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)0);
	}

	@Override
	public ItemStack purple_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)10);
	}

	@Override
	public ItemStack lime_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)5);
	}

	@Override
	public ItemStack cyan_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)9);
	}

	@Override
	public ItemStack gray_block() {
		return new ItemStack(Material.getMaterial("CONCRETE"), 1, (short)7);
	}

	@Override
	public ItemStack carpet() {
		// One CARPET with data 5, the same value lime_glass and lime_block use.
		return new ItemStack(Material.getMaterial("CARPET"), 1, (short) 5);
	}
}
