/*
 * Routes every balance read and change either to a Vault economy provider or to the plugin's own
 * user table, and uses chip sales and purchases to move money between the player and the
 * configured bank account. setupEconomy picks the backend on construction and again on each
 * reload. It sets ecoVault and isVaultEconomy together, and every balance method branches on the
 * flag. buyCoin and sellAllChipsInInventory use those methods and ChipUtil prices to settle each
 * trade.
 */
package org.dorrenor.vegas.economy

import net.milkbowl.vault.economy.Economy
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.RegisteredServiceProvider
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.NumberUtil

class VegasEconomy {

    private val chipUtil = ChipUtil()
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val numberUtil = NumberUtil()

    private val multiItems = MultiItems()

    /**
     * Non-null exactly when isVaultEconomy is true, which the !! calls below rely on.
     */
    private var ecoVault: Economy? = null
    var isVaultEconomy = false
        private set

    init {
        reload()
    }

    private fun setupEconomy() {
        // Resetting first means a reload that ends at any early return leaves the internal economy
        // active and no stale provider behind.
        isVaultEconomy = false
        ecoVault = null
        // A config that forces the internal economy skips the Vault lookup entirely.
        if(ConfigData.USE_VEGAS_ECONOMY()) return

        if(Vegas.instance.server.pluginManager.getPlugin("Vault") == null) {
            Vegas.instance.server.logger.severe("[VEGAS] Vault not found! Initialization of the domestic economy!")
            return
        }
        val rsp: RegisteredServiceProvider<*>? = Vegas.instance.server.servicesManager.getRegistration(Class.forName("net.milkbowl.vault.economy.Economy"))
        if (rsp == null) {
            Vegas.instance.server.logger.severe("[VEGAS] Economy plugin not found! Initialization of the domestic economy!")
            return
        }
        ecoVault = rsp.provider as Economy
        isVaultEconomy = true
    }

    fun getBalance(player: Player): Double {
        return if (isVaultEconomy) ecoVault!!.getBalance(player) else Vegas.userTableConfig.getBalance(player.name)
    }

    fun getBalance(player: String): Double {
        return if (isVaultEconomy) ecoVault!!.getBalance(player) else Vegas.userTableConfig.getBalance(player)
    }

    fun isEnoughMoneyOnBalance(player: Player, money: Double): Boolean {
        return if (isVaultEconomy) ecoVault!!.getBalance(player) >= money else getBalance(player) >= money
    }

    fun addBalance(player: Player, money: Double) {
        if (isVaultEconomy) {
            ecoVault!!.depositPlayer(player, money)
        } else {
            Vegas.userTableConfig.addBalance(player.name, money)
        }
    }

    fun addBalance(player: String, money: Double) {
        if (isVaultEconomy) {
            ecoVault!!.depositPlayer(player, money)
        } else {
            Vegas.userTableConfig.addBalance(player, money)
        }
    }

    fun removeBalance(player: Player, money: Double) {
        if (isVaultEconomy) {
            ecoVault!!.withdrawPlayer(player, money)
        } else {
            // The internal table has no subtract call, so a withdrawal is a deposit of the negated
            // amount; removing 50 adds -50.
            Vegas.userTableConfig.addBalance(player.name, -money)
        }
    }

    fun removeBalance(player: String, money: Double) {
        if (isVaultEconomy) {
            ecoVault!!.withdrawPlayer(player, money)
        } else {
            Vegas.userTableConfig.addBalance(player, -money)
        }
    }

    /**
     * Sells chips until the bank can no longer cover the running total. The bank balance is not
     * reduced until the end, so each chip is checked against the full balance. With 100 in the
     * bank and a sum of 80, a chip worth 30 gives 110, the loop breaks and later slots stay
     * unsold.
     */
    fun sellAllChipsInInventory(player: Player) {
        var sum = 0.0
        val bankName = ConfigData.BANK_ACCOUNT_NAME()

        //items
        for (item in player.inventory.storageContents) {
            if (item != null) {
                if (chipUtil.isChip(item)) {
                    // With no bank name set, the bank check is skipped and every chip is sold.
                    if (bankName.isNotEmpty() && getBalance(bankName) < (sum + chipUtil.getChipPrice(item))) {
                        break
                    }
                    sum = sum.plus(chipUtil.getChipPrice(item))
                    player.inventory.remove(item)
                }
            }
        }

        //items in off hand
        val offHandItem: ItemStack = player.inventory.itemInOffHand
        val coin: ItemStack = offHandItem
        // The off-hand chip is checked even after the loop broke. In the example, an off-hand chip
        // worth 10 brings the total to 90 and is still sold.
        if(chipUtil.isChip(coin)) {
            var saleAllowed = true
            if (bankName.isNotEmpty() && getBalance(bankName) < (sum + chipUtil.getChipPrice(coin))) {
                saleAllowed = false
            }
            if (saleAllowed) {
                sum = sum.plus(chipUtil.getChipPrice(coin))
                player.inventory.setItemInOffHand(null)
            }
        }

        if (bankName.isNotEmpty()) {
            // The bank is debited once with the whole total, after all items are chosen.
            removeBalance(bankName, sum)
        }

        if (sum > 0.0) {
            addBalance(player, sum)
            player.sendMessage(colorUtil.colorText(ConfigData.COINS_SOLD().replace("%price%", numberUtil.getNumberWithoutPoint(sum), false)))
        } else {
            player.sendMessage(colorUtil.colorText(ConfigData.YOU_HAVE_NO_CHIPS()))
        }
    }

    /**
     * A left click with a free slot buys the chip's price. Otherwise the else branch runs, but
     * only a right click on a chip material sells, so a left click without room does nothing.
     */
    fun buyCoin(player: Player, chip: ItemStack?, e: InventoryClickEvent) {
        if (chip == null || !chipUtil.isChip(chip)) {
            e.isCancelled = true
            return
        }
        val price = chipUtil.getChipPrice(chip)

        // The free-slot check runs before the balance check, so a player with a full inventory
        // never reaches the purchase.
        if (e.isLeftClick && checkIfPlayerHaveFreeSlot(player, chip)) {
            if (getBalance(player) < price) {
                player.sendMessage(colorUtil.colorText(ConfigData.NOT_ENOUGH_MONEY()))

                //anulowanie eventu ruchu chipa itemka
                e.isCancelled = true
            } else { //kupno coina
                // The chip is given before the player is debited; the bank is credited only when
                // one is configured.
                Vegas.inventoryUtil.getItemToInventory(player, chipUtil.getChip(price))
                removeBalance(player, price)
                if (ConfigData.BANK_ACCOUNT_NAME().isNotEmpty())
                    addBalance(ConfigData.BANK_ACCOUNT_NAME(), price)
                if (ConfigData.BUYING_COINS().isNotEmpty())
                    player.sendMessage(colorUtil.colorText(ConfigData.BUYING_COINS().replace("%price%", numberUtil.getNumberWithoutPoint(price), false)))
                //anulowanie eventu ruchu chipa itemka
                e.isCancelled = true
            }
        } else { //sprzedaz coina
            //pobieranie item-a w danym z slocie topInv
            val coin = Vegas.multiversionService.invHandler.getTopInventory(e).getItem(e.rawSlot)

            if (e.isRightClick && coin != null) {
                var yes = false
                for (chips in ConfigData.CHIPS_MATERIALS()) {
                    // The first element of each CHIPS_MATERIALS entry is compared with the clicked
                    // item's material name; a sunflower also counts.
                    if (chips[0] == coin.type.toString()) {
                        yes = true
                        break
                    }
                }
                if (yes || coin.type.toString() == multiItems.SUNFLOWER().type.toString()) {
                    //sprawdzanie banku
                    if (ConfigData.BANK_ACCOUNT_NAME().isNotEmpty()) {
                        // The bank must cover the full price. If it cannot, the method returns
                        // before the player is credited.
                        if (getBalance(ConfigData.BANK_ACCOUNT_NAME()) >= price) {
                            removeBalance(ConfigData.BANK_ACCOUNT_NAME(), price)
                        } else {
                            player.sendMessage(colorUtil.colorText(ConfigData.BANK_HAVENT_MONEY()))
                            return
                        }
                    }

                    //dodawanie pieniedzy
                    addBalance(player, price)
                    player.sendMessage(colorUtil.colorText(ConfigData.COINS_SOLD().replace("%price%", numberUtil.getNumberWithoutPoint(price), false)))

                    val cursor = e.cursor
                    //usuwanie z kursora
                    cursor?.amount = 0

                    e.isCancelled = true
                }
            }
        }
    }

    /**
     * Returns true at the first empty storage slot. It also returns true at a stack that matches
     * the coin after getClone, is under 64 and holds at least coin.amount. A coin of 1 beside a
     * matching stack of 10 passes, and a full stack of 64 never does.
     */
    fun checkIfPlayerHaveFreeSlot(player: Player, coin: ItemStack): Boolean {
        val clone = createItemUtil.getClone(coin)

        for (slot in player.inventory.storageContents) {
            if (slot == null) return true

            if (createItemUtil.getClone(slot) == clone && slot.amount < 64 && coin.amount <= slot.amount) {
                return true
            }
        }
        return false
    }

    fun reload() {
        // Re-running setup lets a changed USE_VEGAS_ECONOMY or a newly present Vault take effect.
        setupEconomy()
    }

}
