/*
 * Moves a table's stake between the player and an account chosen from config: on a win (winOrLose
 * true) chipsPrice is withdrawn from that account, and on a loss it is deposited into it. The
 * account is the table owner at loc or the configured bank name. checkIfOwnerHasMoney can block a
 * win payout: it refuses an owner at their own table or an owner below the minimum balance, and
 * tells the player why and closes their inventory.
 */
package org.dorrenor.vegas.economy

import org.bukkit.Location
import org.bukkit.entity.Player
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.services.ColorUtil

class CasinoBusiness {

    private val colorUtil = ColorUtil()

    fun playerWinBusiness(player: Player, loc: Location, winOrLose: Boolean, chipsPrice: Double) {
        var bankName = ""

        // Owner mode with no bank name uses the table owner; if the table has no owner, bankName
        // stays empty and no money moves. If both settings are off, no branch matches and nothing
        // moves either.
        if (ConfigData.BUSINESS_LOSS_MONEY_TO_OWNER() && ConfigData.BANK_ACCOUNT_NAME().isEmpty()) {
            bankName = Vegas.vegasTableConfig.getOwner(loc)
        } else if (!ConfigData.BUSINESS_LOSS_MONEY_TO_OWNER() && ConfigData.BANK_ACCOUNT_NAME().isNotEmpty()) {
            bankName = ConfigData.BANK_ACCOUNT_NAME()
        } else if (ConfigData.BUSINESS_LOSS_MONEY_TO_OWNER() && ConfigData.BANK_ACCOUNT_NAME().isNotEmpty()) {
            val ownerName = Vegas.vegasTableConfig.getOwner(loc)

            // With both settings on, an ownerless table falls back to the bank, so the bank pays
            // or collects.
            bankName = ownerName.ifEmpty { ConfigData.BANK_ACCOUNT_NAME() }
        }

        if(bankName.isNotEmpty()) {
            if (winOrLose) {
                // The owner check runs only when the table has an owner; a false result skips the
                // withdrawal.
                if (Vegas.vegasTableConfig.getOwner(loc).isNotEmpty() && !checkIfOwnerHasMoney(player, loc)) return
                Vegas.vegasEconomy.removeBalance(bankName, chipsPrice)
            } else {
                Vegas.vegasEconomy.addBalance(bankName, chipsPrice)
            }
        }
    }

    /**
     * Returns true whenever owner mode is off or loc is null, so only owned tables can be refused.
     */
    fun checkIfOwnerHasMoney(player: Player, loc: Location?): Boolean {
        if (ConfigData.BUSINESS_LOSS_MONEY_TO_OWNER() && loc != null) {
            val ownerName = Vegas.vegasTableConfig.getOwner(loc)

            if (ownerName == player.name) {
                player.sendMessage(colorUtil.colorText(ConfigData.OWNER_CANT_PLAY_AT_OWN_TABLE()))
                player.closeInventory()
                return false
            }

            if (Vegas.vegasEconomy.getBalance(ownerName) < ConfigData.BUSINESS_MIN_BALANCE()) {
                player.sendMessage(colorUtil.colorText(ConfigData.OWNER_HASNT_MONEY()))
                player.closeInventory()
                return false
            }
        }
        return true
    }
}
