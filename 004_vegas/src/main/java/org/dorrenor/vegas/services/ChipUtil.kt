/*
 * Builds chip items whose value is stored in a "ChipPrice" NBT tag, then reads, compares and
 * removes chips by that value. getChip and getChipShop put the formatted price into the configured
 * name and lore, and write cost.toString() under the tag. getChipPrice turns the tag back into a
 * number multiplied by the stack size, while isChip only checks that the tag is present. The
 * inventory methods compare per-unit values, meaning total price divided by amount, so stacks of
 * different sizes match when each chip is worth the same.
 */
package org.dorrenor.vegas.services

import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.nms.NMS

class ChipUtil {
    private val nms = NMS()
    private val createItemUtil = CreateItemUtil()
    private val multiItems = MultiItems()
    private val numberUtil = NumberUtil()

    /**
     * NBT key shared by every write and read here; items tagged under any other key are not
     * recognised as chips.
     */
    private val TAG = "ChipPrice"

    fun getChip(cost: Double): ItemStack {
        val material = ConfigData.CHIP_MATERIAL()
        val name = ConfigData.CHIP_NAME().replace(
            "%price%",
            numberUtil.getNumberWithoutPoint(cost)
        )
        val lore = ArrayList<String>()
        for (s in ConfigData.CHIP_LORE()) {
            lore.add(s.replace("%price%", numberUtil.getNumberWithoutPoint(cost)))
        }
        // The tag holds the unformatted per-chip cost, so the price reads back exactly even when
        // the display name shows it rounded to two decimals.
        return nms.setNBTTag(createItemUtil.create(material, name, lore, ConfigData.CHIP_ENCHANT(), ConfigData.CHIP_MODEL_DATA()), TAG, cost.toString())
    }

    /**
     * Builds the same item and tag as getChip; only the name and lore come from the shop config
     * entries.
     */
    fun getChipShop(cost: Double): ItemStack {
        val material = ConfigData.CHIP_MATERIAL()
        val name = ConfigData.CHIP_SHOP_NAME().replace(
            "%price%",
            numberUtil.getNumberWithoutPoint(cost)
        )
        val lore = ArrayList<String>()
        for (s in ConfigData.CHIP_SHOP_LORE()) {
            lore.add(s.replace("%price%", numberUtil.getNumberWithoutPoint(cost)))
        }
        return nms.setNBTTag(
            createItemUtil.create(
                material,
                name,
                lore,
                ConfigData.CHIP_ENCHANT(),
                ConfigData.CHIP_MODEL_DATA()
            ), TAG, cost.toString()
        )
    }

    /**
     * Returns the tag value times the amount, e.g. tag "50.0" on a stack of 3 gives 150.0. Air,
     * empty stacks and untagged items give -1.0. The tag is read from a one-item clone.
     */
    fun getChipPrice(item: ItemStack) : Double {
        return if(item.type != Material.AIR && item.amount > 0) {
            val clone = item.clone()
            clone.amount = 1
            val nbtTag = nms.getNBTValueByTag(clone, TAG)
            if(nbtTag != null) nbtTag.toDouble() * item.amount  else -1.0
        } else {
            -1.0
        }
    }

    fun isChip(item: ItemStack) : Boolean {
        return if(item.type != Material.AIR) {
            val nbtTag = nms.getNBTValueByTag(createItemUtil.getClone(item), TAG)
            nbtTag != null && nbtTag.isNotEmpty()
        } else false
    }

    fun checkIfEqualsPrice(item1: ItemStack, item2: ItemStack): Boolean {
        if(isChip(item1) && isChip(item2)) {
            val first = getChipPrice(item1)
            val second = getChipPrice(item2)
            // Percent gap between the two totals: 100 and 110 give (1.1 - 1) * 100 = 10, which is
            // accepted when it is within the configured maximum.
            if((Math.max(first, second) / Math.min(first, second) - 1) * 100 <= ConfigData.MAX_BET_DIFF_FOR_SOME_GAMES()) return true
        }
        return false
    }

    fun checkIfHaveSomeChipsInInventory(item: ItemStack, inv: Inventory) : Boolean {
        val contents = inv.storageContents
        var amount = item.amount
        val price = getChipPrice(item)
        for(itemStack in contents) {
            if(itemStack != null && itemStack.type != Material.AIR && isChip(itemStack)) {
                val chipPackPrice = getChipPrice(itemStack)
                // Per-unit match: a request for 5 chips worth 250 is 50 each, so stacks of 3 and 2
                // chips at 150 and 100 together satisfy it.
                if((chipPackPrice / itemStack.amount) == (price / item.amount)) {
                    amount -= itemStack.amount
                    if(amount <= 0) return true
                }
            }
        }
        return false
    }

    /**
     * Takes the requested count from matching stacks in storage order and stops once the count is
     * met; whether enough exist is answered separately by checkIfHaveSomeChipsInInventory. Needing
     * 5 with stacks of 3 then 4 zeroes the first stack, leaving 2 to take, and cuts the second
     * stack to 2.
     */
    fun removeChipsInInventoryBySameItem(item: ItemStack, inv: Inventory) {
        val contents = inv.storageContents
        var amount = item.amount
        val price = getChipPrice(item)
        for(itemStack in contents) {
            if(itemStack != null && itemStack.type != Material.AIR && isChip(itemStack)) {
                val chipPackPrice = getChipPrice(itemStack)
                if((chipPackPrice / itemStack.amount) == (price / item.amount)) {
                    when {
                        itemStack.amount > amount -> {
                            itemStack.amount -= amount
                            break
                        }
                        itemStack.amount == amount -> {
                            itemStack.amount = 0
                            break
                        }
                        else -> {
                            if (itemStack.amount < amount) {
                                amount -= itemStack.amount
                                itemStack.amount = 0
                            }
                            if (amount <= 0) break
                        }
                    }
                }
            }
        }
    }
}
