/*
 * Settles the end of a casino round for a player by paying chip winnings, recording statistics and
 * playing win or loss effects. victory and victoryChips pay the prize and then call
 * setEndGameStat, while lose pays nothing and calls it with every flag false. setEndGameStat
 * reports to CasinoBusiness when the player has a table location, updates MySQL when enabled and
 * always updates the user table config. A default victory may also roll the jackpot, which pays
 * out through giveChipsPrize again, and fireworks are sent as packets to the winning player alone.
 */
package org.dorrenor.vegas.services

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
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.nms.NMS
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

class VictoryUtil {

    private val chipUtil = ChipUtil()
    private val colorUtil = ColorUtil()
    private val createItemUtil = CreateItemUtil()

    private val casinoBusiness = CasinoBusiness()
    /**
     * Shared store from Vegas, used only when ConfigData.MYSQL_ENABLE() is true.
     */
    private val sqlConnection = Vegas.sqlConfig

    private val multiversionService = Vegas.multiversionService

    private val numberUtil = NumberUtil()

    private val musicService = MusicService()

    private val multiItems = MultiItems()
    private val inventoryUtil = InventoryUtil()
    private val nms = NMS()

    fun victory(player: Player, item: ItemStack, coefficient: Double, isDefaultVictory: Boolean, extraVictory: Boolean) {
        if(!chipUtil.isChip(item)) return

        val itemPrice = chipUtil.getChipPrice(item)
        // The prize includes the stake: a chip priced 10 with coefficient 2.5 gives 25.
        val price = itemPrice * coefficient

        giveChipsPrize(player, item, price)
        setEndGameStat(player, item, itemPrice, price, true, isDefaultVictory, extraVictory)
    }

    /**
     * Each chip in the price list is handed over unchanged, and their summed price is recorded as
     * the prize.
     */
    fun victoryChips(player: Player, item: ItemStack, price: List<ItemStack>, isDefaultVictory: Boolean, extraVictory: Boolean) {
        if(!chipUtil.isChip(item)) return

        val price1 = chipUtil.getChipPrice(item)
        var price2 = 0.0
        for(item1 in price) price2 += chipUtil.getChipPrice(item1)

        for(i in price){
            inventoryUtil.getItemToInventory(player, i)
        }

        setEndGameStat(player, item, price1, price2, true, isDefaultVictory, extraVictory)
    }

    private fun setEndGameStat(player: Player, item: ItemStack, chipsPrice: Double, prize: Double, victory: Boolean, isDefaultVictory: Boolean, extraVictory: Boolean){
        // Net gain of the round, for example a prize of 25 on a stake of 10 gives 15; lose passes
        // the same value twice, so it is 0 there.
        val predictedTotalPrice = prize - chipsPrice

        val tableLoc = TableBlockListener.getLocation(player)
        // A win reports the absolute net gain and a loss reports the stake; nothing is reported
        // when the player has no table location.
        if(tableLoc != null) casinoBusiness.playerWinBusiness(player, TableBlockListener.getLocation(player)!!, victory, if(victory) Math.abs(predictedTotalPrice) else chipsPrice)

        if(ConfigData.MYSQL_ENABLE()){
            sqlConnection.addTotalGames(player)
            // Only a call with all three flags false counts as a loss; any other call goes to the
            // win branch, where isDefaultVictory selects the full score and otherwise victory
            // selects the little one.
            if(!victory && !isDefaultVictory && !extraVictory) sqlConnection.addLoseNumber(player, chipsPrice)
            else {
                sqlConnection.addVictoryBalance(player, predictedTotalPrice)
                if(isDefaultVictory) sqlConnection.addVictoryScore(player)
                else if(victory) sqlConnection.addLittleVictoryScore(player)
            }
        }

        Vegas.userTableConfig.addTotalGame(player.name)
        // Uses the same loss condition as the MySQL block, so both stores agree on which rounds
        // were lost.
        if(!victory && !isDefaultVictory && !extraVictory) {
            Vegas.userTableConfig.addLostBalance(player.name, chipsPrice)

            if (ConfigData.SEND_DISCORD_DEFEAT_MESSAGE())
                Vegas.discordService.sendMessage(player, chipsPrice, ConfigData.DISCORD_DEFEAT_MESSAGES())
        }else{
            Vegas.userTableConfig.addWonBalance(player.name, predictedTotalPrice)
            if(isDefaultVictory) {
                Vegas.userTableConfig.addVictory(player.name)

                //JACKPOT!
                getJackpot(player, item, chipsPrice)

                if(ConfigData.SEND_VICTORY_MESSAGE()) player.sendMessage(colorUtil.colorText(ConfigData.VICTORY_MESSAGE().replace("%price%", numberUtil.getNumberWithoutPoint(prize))))
                // The location is looked up again after the null check on tableLoc, and
                // spawnFirework falls back to the player position if that lookup returns null.
                if(ConfigData.SPAWN_FIREWORKS() && tableLoc != null) spawnFirework(player, TableBlockListener.getLocation(player))

                // An extra victory plays the victory tune and the victory Discord message, and a
                // plain default victory plays the jackpot tune and the jackpot message.
                if(extraVictory) {
                    musicService.VICTORY(player)

                    if(ConfigData.SEND_DISCORD_VICTORY_MESSAGE())
                        Vegas.discordService.sendMessage(player, prize, ConfigData.DISCORD_VICTORY_MESSAGES())
                }else {
                    musicService.JACKPOT(player)

                    if (ConfigData.SEND_DISCORD_JACKPOT_MESSAGE())
                        Vegas.discordService.sendMessage(player, prize, ConfigData.DISCORD_JACKPOT_MESSAGES())
                }
            }else {
                Vegas.userTableConfig.addLittleVictory(player.name)

                musicService.LITTLE_VICTORY(player)

                if(ConfigData.SEND_DISCORD_LITTLE_VICTORY_MESSAGE())
                    Vegas.discordService.sendMessage(player, prize, ConfigData.DISCORD_LITTLE_VICTORY_MESSAGES())
            }
        }
    }

    /**
     * Records the loss score and defeat count here, then calls setEndGameStat with prize equal to
     * stake, so the net balance change is zero and the stake is logged as lost.
     */
    fun lose(player: Player, item: ItemStack){
        if(!chipUtil.isChip(item)) return

        val price = chipUtil.getChipPrice(item)

        if(ConfigData.MYSQL_ENABLE()){
            sqlConnection.addLossScore(player)
        }

        musicService.LOST(player)
        Vegas.userTableConfig.addDefeat(player.name)

        setEndGameStat(player, item, price, price, false, false, false)
    }

    private fun salut(): ItemStack{
        // Legacy servers name the material differently, and the !! throws if neither name
        // resolves.
        val itemStack = ItemStack(Material.getMaterial(if(multiversionService.isLegacy()) "FIREWORK" else "FIREWORK_ROCKET")!!, 1)

        return itemStack
    }

    fun spawnFirework(player: Player, loc: Location?) {
        //create firework
        val firework = salut()

        //create firework meta
        val fireworkMeta = firework.itemMeta as FireworkMeta

        //create firework effect
        val fireworkEffect = FireworkEffect
            .builder()
            .flicker(false)
            .withColor(Color.YELLOW)
            .withColor(Color.RED)
            .withColor(Color.PURPLE)
            .with(FireworkEffect.Type.BALL_LARGE)
            .build()

        //apply
        fireworkMeta.addEffect(fireworkEffect)
        fireworkMeta.power = 3
        firework.itemMeta = fireworkMeta

        //spawn firework
        val location = if(loc == null) player.location.clone()
        else loc.clone().add(0.5, 0.0, 0.5)

        // The entity is made through NMS and is only announced to this player by the packets
        // below.
        val entity = nms.create_entity(location, firework)

        //send packet
        var packet = nms.PacketSpawn(entity)
        // Spawn must reach the client before the metadata, status and destroy packets, since each
        // refers to the entity id sent here.
        nms.sendPacket(player, packet)
        nms.set_lifecycle(entity)
        packet = nms.PacketPlayOutEntityMetadata(entity, nms.getDataWatcher(entity))
        nms.sendPacket(player, packet)

        //packet2 - animation
        packet = nms.PacketStatus(entity, 17.toByte())
        nms.sendPacket(player, packet)

        //packet3 - destroy
        packet = nms.PacketDestroy(nms.getEntityId(entity))
        // Destroying right after the status packet removes the client-side entity so it does not
        // linger.
        nms.sendPacket(player, packet)
    }

    fun giveChipsPrize(player: Player, chip: ItemStack, totalPrice: Double){
        val chipStack = createItemUtil.getClone(chip)

        val finalChip = chip.clone()
        // Whole chips of the same kind: a total of 25 with a chip priced 10 gives an amount of 2.
        finalChip.amount = floor(totalPrice / chipUtil.getChipPrice(chipStack)).toInt()

        // The magnitude of whatever the stacked chips do not cover is paid as one extra chip built
        // for that price.
        val finaltotalPrice = abs((totalPrice - chipUtil.getChipPrice(finalChip)) * 100.00) / 100.00

        // A zero amount yields no stacked chips, so only the remainder chip is given.
        if(chipUtil.getChipPrice(finalChip) > 0.0) inventoryUtil.getItemToInventory(player, finalChip)
        if(finaltotalPrice > 0.0) inventoryUtil.getItemToInventory(player, chipUtil.getChip(finaltotalPrice))
    }

    fun getJackpot(player: Player, chip: ItemStack, chipPrice: Double){
        if(!ConfigData.JACKPOT_ENABLE()) return

        if(numberUtil.getChancePercent(ConfigData.JACKPOT_CHANCE())){
            // The stake is multiplied by a random coefficient and rounded to two decimals, for
            // example 10 × 3.456 gives 34.56.
            val jackpotPrice = (chipPrice * numberUtil.random(ConfigData.JACKPOT_MIN_COEFF(), ConfigData.JACKPOT_MAX_COEFF()) * 100.00).roundToInt() / 100.00

            // Every online player gets each configured line, and every player except the winner
            // hears a sound once per line.
            for(i in Bukkit.getOnlinePlayers()){
                for(l in ConfigData.JACKPOT_MESSAGE()) {
                    i.sendMessage(colorUtil.colorText(l.replace("%player%", player.name).replace("%prize%", numberUtil.getNumberWithoutPoint(jackpotPrice))))

                    if(i != player) i.playSound(i.location, Sound.UI_TOAST_IN, 1f, 1f)
                }
            }

            musicService.JACKPOT(player)

            giveChipsPrize(player, chip, jackpotPrice)

            Vegas.particleUtil.dropItem(
                Location(player.world, player.location.x, player.location.y, player.location.z),
                listOf("SUNFLOWER", "GOLD_NUGGET", "GOLD_INGOT").map { ItemStack(Material.getMaterial(it) ?: Material.APPLE) }
            )
        }
    }
}
