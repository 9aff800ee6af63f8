/*
 * Settles the outcome of a casino bet. Winnings are paid as chips, as balance or through console
 * commands, and each outcome plays sounds, can post Discord messages and records per-player
 * statistics and table business results. Both win paths, victory with a coefficient and
 * victoryChips with an explicit list of prize chips, end in setEndGameStat, as does lose;
 * setEndGameStat derives the net prize from the stake and the total. A jackpot roll can follow a
 * win and pays through giveChipsPrize, so it obeys the same command, balance and chip rules as a
 * normal win.
 */
package org.dorrenor.vegas.services

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round
import kotlin.math.roundToInt
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.FireworkEffect
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.FireworkMeta
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.controlls.TableBlockListener
import org.dorrenor.vegas.economy.CasinoBusiness

class VictoryUtil() {

    /**
     * Each VictoryUtil builds its own helper instances, while multiversionService is read from
     * Vegas when this object is constructed.
     */
    private val chipUtil = ChipUtil()
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()
    private val casinoBusiness = CasinoBusiness()
    private val multiversionService = Vegas.multiversionService
    private val numberUtil = NumberUtil()
    private val musicService = MusicService()
    private val inventoryUtil = InventoryUtil()

    /**
     * Returns without effect unless the item is a chip. The payout is the chip price times the
     * coefficient, e.g. 100 × 2.5 = 250, but the jackpot roll is based on the 100 stake, not the
     * 250.
     */
    fun victory(player: Player, item: ItemStack, coefficient: Double, isDefaultVictory: Boolean, jackpotEnable: Boolean) {
        if (!chipUtil.isChip(item)) return
        val price = chipUtil.getChipPrice(item)
        val totalPrice = price * coefficient
        giveChipsPrize(player, item, totalPrice)

        // A default victory gets the victory sound, a firework and the victory Discord list; any
        // other win gets the little-victory sound and list, with no firework.
        if (isDefaultVictory) {
            musicService.VICTORY(player)
            spawnFirework(player,  TableBlockListener.getLocation(player))
            if (ConfigData.SEND_DISCORD_VICTORY_MESSAGE()) {
                Vegas.discordService.sendMessage(player, totalPrice, ConfigData.DISCORD_VICTORY_MESSAGES())
            }
        } else {
            musicService.LITTLE_VICTORY(player)
            if (ConfigData.SEND_DISCORD_LITTLE_VICTORY_MESSAGE()) {
                Vegas.discordService.sendMessage(player, totalPrice, ConfigData.DISCORD_LITTLE_VICTORY_MESSAGES())
            }
        }

        if (ConfigData.SEND_VICTORY_MESSAGE()) player.sendMessage(colorUtil.colorText(ConfigData.VICTORY_MESSAGE().replace("%price%", numberUtil.getNumberWithoutPoint(totalPrice))))
        setEndGameStat(player, price, totalPrice, true, isDefaultVictory)

        if (jackpotEnable) getJackpot(player, item, price)
    }

    /**
     * Here the prize is the sum of the given chips' prices rather than a multiple of the stake.
     * Winning commands are dispatched here directly instead of through giveChipsPrize.
     */
    fun victoryChips(player: Player, item: ItemStack, price: List<ItemStack>, isDefaultVictory: Boolean, jackpotEnable: Boolean) {
        if (!chipUtil.isChip(item)) return
        val chipPrice = chipUtil.getChipPrice(item)
        var totalPrice = 0.0
        price.forEach {
            totalPrice += chipUtil.getChipPrice(it)
        }
        for (command in ConfigData.PROCESS_COMMANDS_WINNING()) {
            Bukkit.dispatchCommand(
                Bukkit.getConsoleSender(), command.replace("%player%", player.name)
                    .replace("%bet price%", chipPrice.toString())
                    .replace("%prize%", totalPrice.toString())
                    .replace("%bet price rounded%", round(chipPrice).toInt().toString())
                    .replace("%prize rounder%", round(totalPrice).toInt().toString())
            )
        }

        // With commands replacing chips nothing more is paid. Otherwise the total goes to the
        // balance, or the listed chip stacks are handed over exactly as given, without regrouping
        // into denominations.
        if (!ConfigData.USE_COMMANDS_INSTEAD_OF_CHIPS()) {
            if (ConfigData.TRANSFER_ALL_WINNING_MONEY_TO_BALANCE()) {
                Vegas.vegasEconomy.addBalance(player, totalPrice)
            } else {
                price.forEach {
                    inventoryUtil.getItemToInventory(player, it)
                }
            }
        }

        if (isDefaultVictory) {
            musicService.VICTORY(player)
            spawnFirework(player, TableBlockListener.getLocation(player))
            if (ConfigData.SEND_DISCORD_VICTORY_MESSAGE()) {
                Vegas.discordService.sendMessage(player, totalPrice, ConfigData.DISCORD_VICTORY_MESSAGES())
            }
        } else {
            musicService.LITTLE_VICTORY(player)
            if (ConfigData.SEND_DISCORD_LITTLE_VICTORY_MESSAGE()) {
                Vegas.discordService.sendMessage(player, totalPrice, ConfigData.DISCORD_LITTLE_VICTORY_MESSAGES())
            }
        }

        if (ConfigData.SEND_VICTORY_MESSAGE()) player.sendMessage(colorUtil.colorText(ConfigData.VICTORY_MESSAGE().replace("%price%", numberUtil.getNumberWithoutPoint(totalPrice))))
        setEndGameStat(player, chipPrice, totalPrice, true, isDefaultVictory)

        if (jackpotEnable) getJackpot(player, item, chipPrice)
    }

    /**
     * prize is the net gain: a stake of 100 and a total of 250 give 150. The table business is
     * told abs(prize) on a win and the stake on a loss, and only when the player has a table
     * location.
     */
    private fun setEndGameStat(player: Player, chipsPrice: Double, totalPrice: Double, victory: Boolean, isDefaultVictory: Boolean) {
        val prize = totalPrice - chipsPrice
        val loc =  TableBlockListener.getLocation(player)
        if (loc != null) casinoBusiness.playerWinBusiness(player, loc, victory, if (victory) abs(prize) else chipsPrice)
        if (ConfigData.USE_STATISTICS()) {
            Vegas.userTableConfig.addTotalGame(player.name)
            if (victory || isDefaultVictory) {
                // A total below the stake, e.g. 60 on 100, gives prize -40, which records 60 won
                // and 100 lost. A prize of exactly 0 records neither.
                if (prize > 0) {
                    Vegas.userTableConfig.addWonBalance(player.name, prize)
                } else if(prize < 0) {
                    Vegas.userTableConfig.addWonBalance(player.name, totalPrice)
                    Vegas.userTableConfig.addLostBalance(player.name, chipsPrice)
                }
                if (isDefaultVictory) {
                    Vegas.userTableConfig.addVictory(player.name)
                } else if (victory) {
                    Vegas.userTableConfig.addLittleVictory(player.name)
                }
            } else {
                // lose passes the stake as the total, so prize is 0 and this branch alone records
                // the loss.
                Vegas.userTableConfig.addDefeat(player.name)
                Vegas.userTableConfig.addLostBalance(player.name, chipsPrice)
            }

        }
    }

    /**
     * Only runs the losing commands, the sound, Discord and statistics. Only the bet price
     * placeholders are replaced, since no prize exists here.
     */
    fun lose(player: Player, item: ItemStack) {
        if (!chipUtil.isChip(item)) return
        val price = chipUtil.getChipPrice(item)
        for (command in ConfigData.PROCESS_COMMANDS_LOSING()) {
            Bukkit.dispatchCommand(
                Bukkit.getConsoleSender(), command.replace("%player%", player.name)
                    .replace("%bet price%", price.toString())
                    .replace("%bet price rounded%", round(price).toInt().toString())
            )
        }

        musicService.LOST(player)
        if (ConfigData.SEND_DISCORD_DEFEAT_MESSAGE()) {
            Vegas.discordService.sendMessage(player, price, ConfigData.DISCORD_DEFEAT_MESSAGES())
        }
        setEndGameStat(player, price, price, false, false)
    }

    /**
     * The material name depends on the server being legacy or not. The rocket is centred on the
     * table block with a 0.5 offset, or spawned at the player's own position when no table
     * location is known.
     */
    fun spawnFirework(player: Player, loc: Location?) {
        if (!ConfigData.SPAWN_FIREWORKS()) return
        val type: Material = Material.getMaterial(if (multiversionService.isLegacy) "FIREWORK" else "FIREWORK_ROCKET")!!
        val itemStack = ItemStack(type, 1)
        val fireworkMeta = itemStack.itemMeta as FireworkMeta
        val effect: FireworkEffect =
            FireworkEffect.builder().flicker(false).withColor(Color.YELLOW).withColor(Color.RED).withColor(Color.PURPLE)
                .with(FireworkEffect.Type.BALL_LARGE).build()
        fireworkMeta.addEffect(effect)
        fireworkMeta.setPower(3)
        itemStack.itemMeta = fireworkMeta
        if (loc == null) multiversionService.versionInstance.createFireWork(player, player.location.clone(), itemStack)
        else multiversionService.versionInstance.createFireWork(player, loc.clone().add(0.5, 0.0, 0.5 ), itemStack)
    }

    /**
     * Winning commands always run first, even when the payout afterwards goes to balance or chips.
     * Then the first matching mode wins: commands only, whole amount to balance, denomination
     * split, or same-type chips plus a remainder chip.
     */
    fun giveChipsPrize(player: Player, chip: ItemStack, totalPrice: Double) {
        val clonedChip = createItemUtil.getClone(chip)
        val priceChip = chipUtil.getChipPrice(clonedChip)
        for (command in ConfigData.PROCESS_COMMANDS_WINNING()) {
            Bukkit.dispatchCommand(
                Bukkit.getConsoleSender(), command.replace("%player%", player.name)
                    .replace("%bet price%", priceChip.toString())
                    .replace("%prize%", totalPrice.toString())
                    .replace("%bet price rounded%", round(priceChip).toInt().toString())
                    .replace("%prize rounder%", round(totalPrice).toInt().toString())
            )
        }

        if (ConfigData.USE_COMMANDS_INSTEAD_OF_CHIPS()) return
        if (ConfigData.TRANSFER_ALL_WINNING_MONEY_TO_BALANCE()) {
            Vegas.vegasEconomy.addBalance(player, totalPrice)
            return
        }

        if (ConfigData.CHIP_DENOMINATIONS_ENABLE()) {
            var prizeLeft = totalPrice

            // Pay out with the largest denominations first
            for (denomination in ConfigData.CHIP_DENOMINATIONS().sorted().reversed()) {
                if (prizeLeft >= denomination) {
                    // Greedy split: with denominations 10, 50 and 100 and a prize of 275, this
                    // gives 2×100, 1×50 and 2×10, leaving 5.
                    val chipCount = floor(prizeLeft / denomination).roundToInt()
                    val newChip = chipUtil.getChip(denomination)
                    newChip.amount = chipCount
                    inventoryUtil.getItemToInventory(player, newChip)
                    prizeLeft -= chipCount * denomination
                    if (prizeLeft <= 0.0) break
                }
            }
            // A leftover smaller than every denomination goes to the balance only when that option
            // is on; otherwise it is not paid.
            if (ConfigData.CHIP_DENOMINATIONS_ADD_MONEY_TO_THE_BALANCE() && prizeLeft > 0.0) {
                Vegas.vegasEconomy.addBalance(player, prizeLeft)
            }
            return

        } else {
            val chipClone = chip.clone()
            // The count is the whole number of bet-sized chips that fit in the total, e.g.
            // floor(250 / 100) = 2.
            chipClone.amount = floor(totalPrice / priceChip).toInt()
            var left = chipUtil.getChipPrice(chipClone)
            // A -1.0 price from getChipPrice is counted as zero value.
            if (left == -1.0) left = 0.0
            // The remainder is rounded to two decimals, e.g. 0.3333 becomes 0.33, before a single
            // chip of that value is created.
            val balance = round(abs(totalPrice - left) * 100) / 100.0
            if (left > 0) {
                inventoryUtil.getItemToInventory(player, chipClone)
            }
            if (balance > 0) {
                inventoryUtil.getItemToInventory(player, chipUtil.getChip(balance))
            }
        }
    }

    /**
     * Two gates come first: the config switch and a percent-chance roll. The prize is the stake
     * times a random coefficient between the configured bounds, rounded to two decimals, e.g. 100
     * × 3.4567 gives 345.67.
     */
    fun getJackpot(player: Player, chip: ItemStack, chipPrice: Double) {
        if (!ConfigData.JACKPOT_ENABLE()) return
        if (!numberUtil.getChancePercent(ConfigData.JACKPOT_CHANCE())) return
        val prize = (chipPrice * numberUtil.random(ConfigData.JACKPOT_MIN_COEFF(), ConfigData.JACKPOT_MAX_COEFF()) * 100.0).roundToInt() / 100.0
        val messages = ConfigData.JACKPOT_MESSAGE().map {
            colorUtil.colorText(it.replace("%player%", player.name).replace("%prize%", numberUtil.getNumberWithoutPoint(prize)))
        }
        Bukkit.getOnlinePlayers().forEach {
            messages.forEach { message ->
                it.sendMessage(message)
            }
            // Other players get a toast sound; the winner is left out because JACKPOT music plays
            // for them next.
            if (it != player) it.playSound(it.location, Sound.UI_TOAST_IN, 1f, 1f)
        }
        musicService.JACKPOT(player)
        if (ConfigData.SEND_DISCORD_JACKPOT_MESSAGE()) {
            Vegas.discordService.sendMessage(player, prize, ConfigData.DISCORD_JACKPOT_MESSAGES())
        }
        // Paying through giveChipsPrize runs the winning commands a second time, now with the
        // jackpot amount as the prize.
        giveChipsPrize(player, chip, prize)
        // Each decorative item falls back to APPLE when its material name does not exist on the
        // running server version.
        Vegas.particleUtil.dropItem(
            Location(
                player.world,
                player.location.x,
                player.location.y,
                player.location.z
            ),listOf(
                    ItemStack(Material.getMaterial("SUNFLOWER") ?: Material.APPLE),
                    ItemStack(Material.getMaterial("GOLD_NUGGET") ?: Material.APPLE),
                    ItemStack(Material.getMaterial("GOLD_INGOT") ?: Material.APPLE),
                )
        )

    }

}
