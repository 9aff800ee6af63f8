/*
 * Sends every balance read, deposit and withdrawal either to a Vault economy provider or to the
 * plugin's own per-name user table, chosen once when the object is built. setupEconomy sets eco
 * and isVaultEconomy together, and each eco!! call sits behind that flag. Chip trading builds on
 * these calls: sellAllChipsInInventory and buyCoin price chips through ChipUtil, move money
 * between the player and a configured bank account name when one is set, and report the outcome
 * with configured messages. checkIfPlayerHaveFreeSlot gates left-click purchases.
 */
package org.dorrenor.vegas.economy

import net.milkbowl.vault.economy.Economy
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.services.ChipUtil
import org.dorrenor.vegas.services.ColorUtil
import org.dorrenor.vegas.services.CreateItemUtil
import org.dorrenor.vegas.services.NumberUtil

class  VegasEconomy {

    private val chipUtil    = ChipUtil()
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val numberUtil = NumberUtil()
    private val multiItems = MultiItems()

    /**
     * eco is non-null exactly when isVaultEconomy is true, because both are assigned only on the
     * last lines of setupEconomy.
     */
    private var eco: Economy? = null
    var isVaultEconomy = false
        private set


    init
    {
        setupEconomy()
    }


    /**
     * Leaves the user table in use in three cases: the own-economy option is on (no log line),
     * Vault is not loaded, or no Economy service is registered.
     */
    private fun setupEconomy() {

        if (ConfigData.USE_VEGAS_ECONOMY()) return

        if (Vegas.instance.server.pluginManager.getPlugin("Vault") == null) {
            Vegas.instance.server.logger.severe("[VEGAS] Vault not found! Initialization of the domestic economy!")
            return
        }

        // The service class is looked up by name, and getRegistration yields null when no provider
        // has registered for it.
        val rsp = Vegas.instance.server.servicesManager.getRegistration(Class.forName("net.milkbowl.vault.economy.Economy"))
        if (rsp == null) {
            Vegas.instance.server.logger.severe("[VEGAS] Economy plugin not found! Initialization of the domestic economy!")
            return
        }

        this.eco = rsp.provider as Economy
        this.isVaultEconomy = true
    }



    fun getBalance(player: Player): Double {
        if (isVaultEconomy) {
            return eco!!.getBalance(player)
        }
        val userTableConfig = Vegas.userTableConfig
        return userTableConfig.getBalance(player.name)
    }

    fun getBalance(player: String): Double {
        return if (isVaultEconomy)
            eco!!.getBalance(player)
        else
            Vegas.userTableConfig.getBalance(player)
    }


    /**
     * Both branches compare with >=, so an exact balance is enough: balance 10.0 and money 10.0
     * give true.
     */
    fun isEnoughMoneyOnBalance(player: Player, money: Double): Boolean {
        return if (isVaultEconomy)
            eco!!.getBalance(player) >= money
        else
            getBalance(player) >= money
    }


    fun addBalance(player: Player, money: Double) {
        if (isVaultEconomy)
            eco!!.depositPlayer(player, money)
        else {
            val userTableConfig = Vegas.userTableConfig
            userTableConfig.addBalance(player.name, money)
        }
    }


    fun addBalance(player: String, money: Double) {
        if (isVaultEconomy)
            eco!!.depositPlayer(player, money)
         else
            Vegas.userTableConfig.addBalance(player, money)
    }


    fun removeBalance(player: Player, money: Double) {
        if (isVaultEconomy)
            eco!!.withdrawPlayer(player, money)
        else {
            val userTableConfig = Vegas.userTableConfig
            // The user table has no withdraw call, so removing adds the negated amount: 5.0
            // becomes addBalance(name, -5.0).
            userTableConfig.addBalance(player.name, -money)
        }
    }


    fun removeBalance(player: String, money: Double) {
        if (isVaultEconomy)
            eco!!.withdrawPlayer(player, money)
        else
            Vegas.userTableConfig.addBalance(player, -money)
    }



    /**
     * Sells every chip in the player's inventory.
     * @param player the seller
     */
    fun sellAllChipsInInventory(player: Player) {

        // money holds the total price of chips removed so far.
        var money = 0.0
        val bank = ConfigData.BANK_ACCOUNT_NAME()

        for (i in player.inventory.storageContents) {
            if (i != null) {
                if (chipUtil.isChip(i)) {
                    // if bank is not empty, stop once it can't pay for more chips
                    if (bank.isNotEmpty()) {
                        val bankBal = getBalance(bank)
                        // The bank check uses the running total plus the next chip. With a bank of
                        // 100 and chips priced 60 then 50, the first passes (60 <= 100) but the
                        // second needs 110, so the loop stops and later chips stay in the
                        // inventory.
                        if (bankBal < (money + chipUtil.getChipPrice(i))) {
                            break
                        }
                    }
                    money += chipUtil.getChipPrice(i)
                    player.inventory.remove(i)
                }
            }
        }
        // take the payout from the bank account

        if (bank.isNotEmpty()) {
            // The bank is debited once with the whole total after the loop; when no chip was sold
            // this withdraws 0.
            removeBalance(bank, money)
        }

        // sell and add money
        if (money > 0) {
            addBalance(player, money)
            val text = colorUtil.colorText(ConfigData.COINS_SOLD().replace("%price%", numberUtil.getNumberWithoutPoint(money), false))
            player.sendMessage(text)
        } else
            player.sendMessage(colorUtil.colorText(ConfigData.YOU_HAVE_NO_CHIPS()))
    }


    /**
     * check if player has space and then give him that chip (LMC)
     * or sell that chip and give player the value of that chip
     *
     * @param player
     * @param chip
     * @param e
     */
    fun buyCoin(player: Player, chip: ItemStack?, e: InventoryClickEvent) {

        // Clicks on anything that is not a chip are cancelled so the item is not moved.
        if (chip == null || !chipUtil.isChip(chip)) {
            e.isCancelled = true
            return
        }

        val price = chipUtil.getChipPrice(chip)

        // Purchase happens only on left click with a free slot.
        if (e.isLeftClick && checkIfPlayerHaveFreeSlot(player, chip)) {

            // The balance is checked only after the free-slot test passes; with no room, control
            // falls through to the sell branch.
            if (getBalance(player) < price) {
                val text = colorUtil.colorText(ConfigData.NOT_ENOUGH_MONEY())
                player.sendMessage(text)
                e.isCancelled = true
                return
            }

            // Give a fresh chip of this price.
            player.inventory.addItem(chipUtil.getChip(price))
            // The chip is handed over before the price is withdrawn. The same price then goes to
            // the bank account when one is configured.
            removeBalance(player, price)

            if (ConfigData.BANK_ACCOUNT_NAME().isNotEmpty())
                addBalance(ConfigData.BANK_ACCOUNT_NAME(), price)

            if (ConfigData.BUYING_COINS().isNotEmpty()) {
                val text = colorUtil.colorText(ConfigData.BUYING_COINS().replace("%price%", numberUtil.getNumberWithoutPoint(price), false))
                player.sendMessage(text)
            }
            e.isCancelled = true
            return
        }

        // Sell on right click only for items of the chip material.
        val slot = e.view.topInventory.getItem(e.rawSlot)
        val cursor = e.cursor

        // Selling needs a right click, a clicked top-inventory item of the configured chip
        // material (or the SUNFLOWER item type when that name resolves to no material), and a chip
        // on the cursor with the same price as the clicked one.
        if (e.isRightClick && slot != null && slot.type == (Material.getMaterial(ConfigData.CHIP_MATERIAL()) ?: multiItems.SUNFLOWER().type)
            && cursor != null && cursor.amount > 0 && chipUtil.isChip(cursor) && chipUtil.getChipPrice(cursor) == price) {

            // Bank gate: no payout if the casino bank lacks funds.
            if (ConfigData.BANK_ACCOUNT_NAME().isNotEmpty()) {
                val balance = getBalance(ConfigData.BANK_ACCOUNT_NAME())

                if (balance < price) {
                    val text = colorUtil.colorText(ConfigData.BANK_HAVENT_MONEY())
                    player.sendMessage(text)
                    return
                } else
                    removeBalance(ConfigData.BANK_ACCOUNT_NAME(), price)
            }

            // The player is paid one price for the click whether or not a bank account is
            // configured.
            addBalance(player, price)

            val text = colorUtil.colorText(ConfigData.COINS_SOLD().replace("%price%", numberUtil.getNumberWithoutPoint(price), false))

            player.sendMessage(text)
            // Setting the cursor amount to 0 takes the sold chip off the cursor.
            e.cursor?.amount = 0
            e.isCancelled = true
        }
    }

    /**
     * Scans storage slots in order and returns true at the first empty slot, or at the first stack
     * equal to the coin after getClone that holds fewer than 64 items and at least coin.amount.
     * Example: a coin of amount 1 and a matching stack of 10 give true; a matching stack of 64 is
     * skipped.
     */
    fun checkIfPlayerHaveFreeSlot(player: Player, coin: ItemStack): Boolean {
        // Both sides go through getClone before ==, so clones are compared rather than the raw
        // stacks.
        val coinClone = createItemUtil.getClone(coin)

        for (stack in player.inventory.storageContents) {
            if (stack == null) return true
            if (createItemUtil.getClone(stack) == coinClone) {
                if (stack.amount < 64) {
                    if (coin.amount <= stack.amount) {
                        return true
                    }
                }
            }
        }
        return false
    }



}
