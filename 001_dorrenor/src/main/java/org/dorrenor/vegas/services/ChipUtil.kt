/*
 * Creates chip items that carry their value in an NBT tag, reads that value back, and matches or
 * removes chip stacks in inventories by unit value. The stack value is the tagged per-item price
 * multiplied by the stack amount, and the comparison and removal methods divide by the amount
 * again to get the unit price. Chip entries from the config are untyped lists read by index.
 */
package org.dorrenor.vegas.services

import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.nms.IVersion
import kotlin.math.max
import kotlin.math.min

class ChipUtil {
    private val nms: IVersion = Vegas.multiversionService.versionInstance
    private val createItemUtil = CreateItemUtil()
    private val numberUtil = NumberUtil()

    private val TAG = "ChipPrice"

    fun getChipListByPrice(value: Double): List<Any> {
        var tempPrice: Double = 0.0
        var item: List<Any> = listOf()
        ConfigData.CHIPS_MATERIALS().forEach { list ->
            if (value >= tempPrice && list[1] as Double <= value) {
                tempPrice = list[1] as Double
                item = list
            }
        }
        return item
    }

    fun getChip(cost: Double): ItemStack {
        val chip = getChipListByPrice(cost)
        // Reads the chip entry by index, with the material at 0 and the values at 2 and 3 passed
        // to create, and stores the requested cost in the tag rather than the entry's price.
        return nms.setNBTTag(createItemUtil.create(chip[0] as String, ConfigData.CHIP_NAME().replace("%price%", numberUtil.getNumberWithoutPoint(cost), false), ConfigData.CHIP_LORE().map { it.replace("%price%", numberUtil.getNumberWithoutPoint(cost), false) }, chip[2] as Boolean, chip[3] as Int), TAG, cost.toString())
    }
    fun getChipShop(list: List<Any>): ItemStack {
        val price = list[2] as Double
        // Shop entries are shifted by one compared with CHIPS_MATERIALS entries, with the material
        // at 1, the price at 2, and the values at 3 and 4 passed to create.
        return nms.setNBTTag(createItemUtil.create(list[1] as String, ConfigData.CHIP_SHOP_NAME().replace("%price%", numberUtil.getNumberWithoutPoint(price), false), ConfigData.CHIP_SHOP_LORE().map { it.replace("%price%", numberUtil.getNumberWithoutPoint(price), false) }, list[3] as Boolean, list[4] as Int), TAG, price.toString())
    }

    fun getChipPrice(item: ItemStack): Double {
        if(item.type != Material.AIR && item.amount > 0) {
            val itemClone = item.clone()
            itemClone.amount = 1
            // Reads the tag from a one-item copy, so the caller's stack is not modified.
            val response = nms.getNBTValueByTag(itemClone, TAG)
            return if(response != null) {
                // Multiplies by the stack amount; for example, a tag of 25.0 on a stack of 4 gives
                // 100.0, and a missing tag gives -1.0.
                response.toDouble() * item.amount
            } else -1.0
        }
        return -1.0
    }
    fun isChip(item: ItemStack): Boolean {
        if(item.type == Material.AIR) return false
        val response = nms.getNBTValueByTag(createItemUtil.getClone(item), TAG)
        return response != null && response.isNotEmpty()
    }
    fun checkIfEqualsPrice(item1: ItemStack, item2: ItemStack): Boolean {
        return if(isChip(item1) && isChip(item2)) {
            val price1 = getChipPrice(item1)
            val price2 = getChipPrice(item2)
            ((max(price1, price2) / min(price1, price2) - 1) * 100) <= ConfigData.MAX_BET_DIFF_FOR_SOME_GAMES()
        } else false
    }

    fun checkIfHaveSomeChipsInInventory(item: ItemStack, inv: Inventory): Boolean {
        var dropCount = item.amount
        // Gets the unit price of the requested stack, and inventory stacks match only when their
        // own unit price is exactly equal.
        val chip = getChipPrice(item) / dropCount
        inv.storageContents.forEach { content ->
            if(content != null && content.type != Material.AIR) {
                if(isChip(content) && (getChipPrice(content) / content.amount) == chip) {
                    dropCount -= content.amount
                    // Returns true as soon as the matching stacks add up to the requested amount;
                    // for example, 5 chips are satisfied by stacks of 3 and 2.
                    if(dropCount <= 0) return true
                }
            }
        }
        return false
    }

    fun removeChipsInInventoryBySameItem(item: ItemStack, inv: Inventory) {
        var dropCount = item.amount
        val chip = getChipPrice(item) / dropCount
        inv.storageContents.forEach { content ->
            if(content != null && content.type != Material.AIR) {
                if(isChip(content) && (getChipPrice(content) / content.amount) == chip) {
                    // Takes chips from each matching stack in storage order until the request is
                    // met; for example, a request for 5 against stacks of 3 and 4 empties the
                    // first stack and leaves 2 in the second.
                    if(content.amount > dropCount) {
                        content.amount = content.amount - dropCount
                        return
                    } else if(content.amount == dropCount) {
                        content.amount = 0
                        return
                    } else if(content.amount < dropCount) {
                        dropCount -= content.amount
                        content.amount = 0
                    }
                    if(dropCount <= 0) return
                }
            }
        }
    }
}
