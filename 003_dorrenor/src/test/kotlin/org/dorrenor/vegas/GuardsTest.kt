/*
 * Checks that chips handed out by "/casino give" stay out of blocks, containers, hoppers,
 * crafting, anvils, enchanting and creative copies, that a table's armor stand and blocks resist
 * damage, use and pistons, and that joining registers the player. Each test starts a fresh server
 * whose config forbids chips in chests and sends the support message to ops. Bukkit events are
 * built by hand, fired through the plugin manager on the main thread, and their cancelled flag is
 * read once that call returns.
 */
package org.dorrenor.vegas

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.block.BlockPistonExtendEvent
import org.bukkit.event.block.BlockPistonRetractEvent
import org.bukkit.event.enchantment.EnchantItemEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.inventory.InventoryCreativeEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.inventory.InventoryMoveItemEvent
import org.bukkit.event.inventory.InventoryPickupItemEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.event.inventory.PrepareItemCraftEvent
import org.bukkit.event.player.PlayerInteractAtEntityEvent
import org.bukkit.inventory.CraftingInventory
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

// DisableEvents and PlayerJoin, with chips kept out of containers
class GuardsTest {
    /**
     * Both keys matter: "false" is what makes the chest click below cancelled, and "true" is what
     * the join test relies on for the op message.
     */
    @BeforeEach
    fun start() { Casino.start(config = mapOf("Chips can be put in chests" to false, "Send message to op (discord support)" to true)) }

    private fun player(name: String) = Bukkit.getPlayer(name)!!
    // A player holding one chip of 10 in hotbar slot 0
    private fun withChip(): String {
        val p = Casino.newPlayer()
        // The player must have joined before the give command can put the chip into their hotbar.
        Casino.run("join $p", "/casino give $p 10 1")
        return p
    }
    private fun chip(p: String) = player(p).inventory.getItem(0)!!
    /**
     * Firing through the plugin manager runs every registered listener, so the result reflects the
     * plugin's guards, not the event's defaults.
     */
    private fun <E> cancelled(event: E): Boolean where E : Event, E : Cancellable {
        Casino.onMain { Bukkit.getPluginManager().callEvent(event) }
        return event.isCancelled
    }

    @Test
    fun `a chip cannot be placed as a block`() {
        val p = withChip()
        assertTrue(Casino.run("place $p 8 64 8").contains("* $p place SUNFLOWER at 8,64,8 (cancelled)"))
    }

    @Test
    fun `chips stay out of chests and cannot be shifted or dragged into a menu`() {
        val p = withChip()
        Casino.run("/casino create $p DICE")
        // With a 27-slot chest on top, raw slots 27..53 are the main inventory and 54..62 the
        // hotbar, so 54 is hotbar slot 0, which holds the chip, and 55 is the next hotbar slot.
        Casino.onMain { player(p).openInventory(Bukkit.createInventory(null, 27)) }
        val chest = Casino.run("click $p 54", "click $p 55")
        assertTrue(chest.contains("* $p click 54 LEFT PICKUP_ALL (cancelled)"), chest)
        // The trailing newline proves that no "(cancelled)" marker follows the click on the second
        // slot, so the guard is specific to chips.
        assertTrue(chest.contains("* $p click 55 LEFT PICKUP_ALL\n"), chest)
        Casino.onMain { player(p).openInventory(Bukkit.createInventory(null, InventoryType.SHULKER_BOX)) }
        // a whole stack spread by a drag leaves no cursor behind: the chip is the one the drag started with
        assertTrue(cancelled(InventoryDragEvent(player(p).openInventory, null, chip(p), false, mapOf(0 to chip(p)))))
        val op = Casino.newPlayer()
        Casino.run("close $p", "join $op op", "/casino give $op 10 1", "$op: /casino menu")
        // The casino menu has 54 slots, so raw slot 81 is hotbar slot 0, the chip, and
        // shift-clicking it would move it into the menu.
        assertTrue(Casino.run("click $op 81 shift").contains("* $op click 81 SHIFT_LEFT MOVE_TO_OTHER_INVENTORY (cancelled)"))
        // Raw slot 30 lies inside the 54-slot menu, so this drag tries to drop the chip into the
        // menu.
        assertTrue(cancelled(InventoryDragEvent(player(op).openInventory, null, chip(op), false, mapOf(30 to chip(op)))))
        Casino.run("close $op")
    }

    @Test
    fun `a chip cannot be copied in creative mode`() {
        val p = withChip()
        assertTrue(cancelled(InventoryCreativeEvent(player(p).openInventory, InventoryType.SlotType.QUICKBAR, 37, chip(p).clone())))
    }

    @Test
    fun `chips yield no crafting or anvil result and take no enchantment`() {
        val p = withChip()
        val chip = chip(p)
        val crafting = player(p).openInventory
        Casino.onMain {
            // A STONE result is set in advance so that the null asserted afterwards can only come
            // from a listener clearing it.
            crafting.topInventory.setItem(1, chip)
            (crafting.topInventory as CraftingInventory).result = ItemStack(Material.STONE)
            Bukkit.getPluginManager().callEvent(PrepareItemCraftEvent(crafting.topInventory as CraftingInventory, crafting, false))
        }
        assertNull((crafting.topInventory as CraftingInventory).result)
        // The chip is removed from the crafting grid before the anvil is opened.
        Casino.onMain { crafting.topInventory.setItem(1, null); player(p).openInventory(Bukkit.createInventory(null, InventoryType.ANVIL)) }
        val anvil = player(p).openInventory
        anvil.topInventory.setItem(0, chip)
        // The event starts with a STONE result, so a null result shows that the guard removed it.
        val prepared = PrepareAnvilEvent(anvil, ItemStack(Material.STONE))
        Casino.onMain { Bukkit.getPluginManager().callEvent(prepared) }
        assertNull(prepared.result)
        // The chip is offered for enchanting at level 1 with no enchantments listed; only the
        // cancellation is checked.
        assertTrue(cancelled(EnchantItemEvent(player(p), anvil, player(p).world.getBlockAt(0, 64, 0), chip, 1, mutableMapOf(), 0)))
        Casino.run("close $p")
    }

    @Test
    fun `hoppers can neither move nor pick up chips`() {
        val p = withChip()
        val hopper = Bukkit.createInventory(null, InventoryType.HOPPER)
        assertTrue(cancelled(InventoryMoveItemEvent(Bukkit.createInventory(null, 27), chip(p), hopper, true)))
        // Plain stone must still pass into the hopper, so the guard does not block every hopper
        // move.
        assertFalse(cancelled(InventoryMoveItemEvent(Bukkit.createInventory(null, 27), ItemStack(Material.STONE), hopper, true)))
        lateinit var event: InventoryPickupItemEvent
        // Dropping an item entity has to happen on the main thread, so the event is built there
        // and fired afterwards.
        Casino.onMain { event = InventoryPickupItemEvent(hopper, player(p).world.dropItem(Location(player(p).world, 8.0, 64.0, 8.0), chip(p))) }
        assertTrue(cancelled(event))
    }

    @Test
    fun `table stands cannot be hurt or used`() {
        val p = Casino.newPlayer()
        Casino.run("join $p", "/casino create $p DICE", "place $p 8 64 -8")
        // The table placed at 8,64,-8 is found through its armor stand, whose custom name begins
        // with those coordinates.
        val stand = player(p).world.entities.filterIsInstance<ArmorStand>().first { it.customName == "8/64/-8/zz895" }
        assertTrue(cancelled(EntityDamageByEntityEvent(player(p), stand, DamageCause.ENTITY_ATTACK, 1.0)))
        assertTrue(cancelled(PlayerInteractAtEntityEvent(player(p), stand, Vector(), EquipmentSlot.HAND)))
        // Breaking the table removes it, leaving nothing behind for the next test.
        Casino.run("break $p 8 64 -8")
    }

    @Test
    fun `pistons cannot push into or pull a table`() {
        val p = Casino.newPlayer()
        Casino.run("join $p", "/casino create $p DICE", "place $p 8 64 -6")
        val world = player(p).world
        val pushed = world.getBlockAt(7, 64, -6)
        // The piston at x=6 pushes the block at x=7 east, into the table at x=8, so the push must
        // be cancelled; pushing west moves it away and is allowed.
        assertTrue(cancelled(BlockPistonExtendEvent(world.getBlockAt(6, 64, -6), listOf(pushed), BlockFace.EAST)))
        assertFalse(cancelled(BlockPistonExtendEvent(world.getBlockAt(6, 64, -6), listOf(pushed), BlockFace.WEST)))
        // The piston at z=-4 retracting south pulls the table block at z=-6 itself, which must be
        // refused.
        assertTrue(cancelled(BlockPistonRetractEvent(world.getBlockAt(8, 64, -4), listOf(world.getBlockAt(8, 64, -6)), BlockFace.SOUTH)))
        Casino.run("break $p 8 64 -6")
    }

    @Test
    fun `joining registers the player and tells an op where support is`() {
        val op = Casino.newPlayer()
        val p = Casino.newPlayer()
        val out = Casino.run("join $op op", "join $p")
        assertTrue(out.contains("[$op] §aVegas Discord support:"), out)
        assertFalse(out.contains("[$p] §aVegas Discord support:"), out)
        // Joining writes a per-player YAML file named after the player under Users in the plugin's
        // data folder.
        assertTrue(File(Casino.dataFolder, "Users/$p.yml").isFile)
    }
}
