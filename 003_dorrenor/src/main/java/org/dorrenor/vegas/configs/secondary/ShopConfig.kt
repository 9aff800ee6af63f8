/*
 * Stores shop entries in shop.yml in the plugin data folder, with each top-level key a slot
 * position holding an "Item" and a "Price". reload, run from init, creates the file if it is
 * absent and then loads it. addNewOne and removeOne change the loaded config and immediately
 * rewrite the whole file. The readers return entries as plain maps keyed by slot number.
 */
package org.dorrenor.vegas.configs.secondary

import java.io.File
import org.bukkit.configuration.MemorySection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas

class ShopConfig {

    private var config: YamlConfiguration? = null
    private var file: File? = null

    init {
        reload()
    }

    /**
     * A new file is given an empty config and saved first; in both cases the file is then loaded
     * from disk.
     */
    private fun createConfig() {
        file = File(Vegas.instance.dataFolder, "shop.yml")
        if (!file!!.exists()) {
            file!!.createNewFile()
            config = YamlConfiguration()
            save()
        }
        config = YamlConfiguration.loadConfiguration(file!!)
    }

    private fun save() {
        config!!.save(file!!)
    }

    /**
     * Replaces any entry already at pos.
     */
    fun addNewOne(pos: String, item: ItemStack, price: Double) {
        val data = HashMap<String, Any>()
        data["Item"] = item
        data["Price"] = price
        config!!.set(pos, data)
        save()
    }

    fun removeOne(pos: String) {
        config!!.set(pos, null)
        save()
    }

    /**
     * Parses every top-level key with toInt, so a non-numeric key throws NumberFormatException.
     */
    val shopItemsData: MutableMap<Int, MutableMap<String, Any>> get() {
        val list = mutableMapOf<Int, MutableMap<String, Any>>()
        config!!.getKeys(false).forEach {
            list[it.toInt()] = getShopItemData(it.toInt())!!
        }
        return list
    }

    @Suppress("UNCHECKED_CAST")
    fun getShopItemData(pos: Int): MutableMap<String, Any>? {
        val section = config!!.get(pos.toString())
        if (section != null) {
            if (section is MemorySection) {
                val list = mutableMapOf<String, Any>()
                section.getKeys(false).forEach {
                    list[it] = section[it] as Any
                }
                return list
            }
            return section as MutableMap<String, Any>
        }
        return null
    }

    fun reload() {
        createConfig()
    }
}
