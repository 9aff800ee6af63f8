/*
 * Builds casino chip items and reads their value back, storing each chip's per-item price as a
 * text NBT tag under one key. Chip looks come from config entries, either picked by price or
 * passed in as a shop entry. Reading multiplies the tagged price by the stack size. Inventory
 * matching compares per-item prices across storage slots in order; removal does not check totals
 * itself, so only a prior successful check guarantees the full amount gets taken.
 */
package org.dorrenor.vegas.services

import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData

class ChipUtil {

    private val createItemUtil: CreateItemUtil
    private val numberUtil: NumberUtil

    /**
     * NBT key written by getChip and getChipShop and read by getChipPrice and isChip.
     */
    private val TAG = "ChipPrice"

    init {
        createItemUtil = CreateItemUtil()
        numberUtil = NumberUtil()
    }

    //GET ALL INFO FOR CHIP
    fun getChipListByPrice(value: Double): List<Any> {
        // Entry index 1 holds a price threshold. Since maxValue never exceeds value once assigned,
        // the result is the last config entry whose threshold is at most value. With thresholds
        // 10, 50, 100 listed ascending and value 75, that is the 50 entry. If no entry qualifies,
        // the list stays empty.
        var maxValue = 0.0
        var chipBestMaterialsList: List<Any> = listOf()
        for (chipMaterialsList in ConfigData.CHIPS_MATERIALS()) {
            if (value >= maxValue && (chipMaterialsList[1] as Double) <= value) {
                maxValue = chipMaterialsList[1] as Double
                chipBestMaterialsList = chipMaterialsList
            }
        }
        return chipBestMaterialsList
    }

    //CREATE CHIP ITEMSTACK
    fun getChip(cost: Double): ItemStack {
        // Index 0 is passed as the material name, indexes 2 and 3 as the last create arguments.
        val chipInfo = getChipListByPrice(cost)
        val itemStack: ItemStack =
            createItemUtil.create(
                chipInfo[0] as String,
                ConfigData.CHIP_NAME().replace("%price%", numberUtil.getNumberWithoutPoint(cost), false),
                ConfigData.CHIP_LORE().map { it.replace("%price%", numberUtil.getNumberWithoutPoint(cost), false) },
                chipInfo[2] as Boolean,
                chipInfo[3] as Int,
                false
            )
        // The tag holds the cost as a Double string, for example "25.0".
        return Vegas.multiversionService.versionInstance.setNBTTag(itemStack, TAG, cost.toString())
    }

    //CREATE SHOP ITEM
    fun getChipShop(list: List<Any>): ItemStack {
        // Shop entries are shifted by one against chip entries: material at 1, price at 2, then 3
        // and 4.
        val chipPrice = list[2] as Double
        val itemStack: ItemStack =
            createItemUtil.create(
                list[1] as String,
                ConfigData.CHIP_SHOP_NAME().replace("%price%", numberUtil.getNumberWithoutPoint(chipPrice), false),
                ConfigData.CHIP_SHOP_LORE().map { it.replace("%price%", numberUtil.getNumberWithoutPoint(chipPrice), false) },
                list[3] as Boolean,
                list[4] as Int,
                false
            )
        return Vegas.multiversionService.versionInstance.setNBTTag(itemStack, TAG, chipPrice.toString())
    }

    //READS ITEMSTACK PRICE
    fun getChipPrice(item: ItemStack): Double {
        // -1.0 marks air, empty stacks and items without a numeric tag.
        if (item.type == Material.AIR || item.amount <= 0) return -1.0
        val onlyOneItemStack = item.clone()
        onlyOneItemStack.amount = 1
        val chipValue = Vegas.multiversionService.versionInstance.getNBTValueByTag(onlyOneItemStack, TAG)
        // A tag of "25.0" on a stack of 4 yields 100.0.
        return (if (chipValue != null && numberUtil.isNumber(chipValue))
            chipValue.toDouble() * item.amount
        else -1.0)
    }

    //CHECK IF CLONE ITEMSTACK IS CHIP
    fun isChip(item: ItemStack): Boolean {
        if (item.type == Material.AIR) return false
        val itemStackClone = createItemUtil.getClone(item)
        val chipValue = Vegas.multiversionService.versionInstance.getNBTValueByTag(itemStackClone, TAG)
        return (chipValue != null && chipValue.isNotEmpty())
    }

    //CHECK IF CHIP1 IS EQUALS +- CHIP2 PRICE
    fun checkIfEqualsPrice(item1: ItemStack, item2: ItemStack): Boolean {
        if (isChip(item1) && isChip(item2)) {
            val price1 = getChipPrice(item1)
            val price2 = getChipPrice(item2)
            // Percent by which the larger stack total exceeds the smaller: 110 against 100 gives
            // 10, accepted when the config limit is at least 10.
            return (maxOf(price1, price2) / minOf(price1, price2) - 1) * 100 <= ConfigData.MAX_BET_DIFF_FOR_SOME_GAMES()
        } else return false
    }

    //CHECK IF INVENTORY HAVE SOME check_if_equals_price CHIP ITEMS
    fun checkIfHaveSomeChipsInInventory(item: ItemStack, inv: Inventory): Boolean {
        val inventoryContents: Array<ItemStack?> = inv.storageContents
        var amount: Int = item.amount
        // Per-item price, matched against each slot with exact equality.
        val singleChipPrice: Double = getChipPrice(item) / amount
        for (itemStack in inventoryContents) {
            // Matching stacks count down the needed amount: needing 5 with stacks of 3 and 4 gives
            // 2, then -2, so true.
            if (itemStack != null && itemStack.type != Material.AIR && isChip(itemStack) && getChipPrice(itemStack) / itemStack.amount == singleChipPrice) {
                amount -= itemStack.amount
                if (amount <= 0) return true
            }
        }
        return false
    }

    //REMOVE SOME CHIP ITEMS FROM INVENTORY
    fun removeChipsInInventoryBySameItem(item: ItemStack, inv: Inventory) {
        val inventoryContents = inv.storageContents
        var amount = item.amount
        val singleChipPrice = getChipPrice(item) / amount
        for (itemStack in inventoryContents) {
            if (itemStack != null && itemStack.type != Material.AIR && isChip(itemStack) && getChipPrice(itemStack) / itemStack.amount == singleChipPrice) {
                // Slots are drained in order until the amount is covered: needing 5 from stacks of
                // 3 and 4 zeroes the first and leaves 2 in the second.
                if (itemStack.amount > amount) {
                    itemStack.amount -= amount
                    return
                } else if (itemStack.amount == amount) {
                    itemStack.amount = 0
                    return
                } else if (itemStack.amount < amount) {
                    amount -= itemStack.amount
                    itemStack.amount = 0
                }
                if (amount <= 0) return
            }
        }
    }
}
