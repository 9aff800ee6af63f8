/*
 * Builds display items from a config material value, a head texture id or an existing stack, then
 * applies a coloured name and lore, an optional glint and hidden flags. create resolves the source
 * item and then sets its meta; the overload adds custom model data except on legacy servers.
 * getSkull chooses between reflection on the old head meta and the Bukkit player profile API,
 * based on MultiversionService. getClone and same let callers compare items while ignoring stack
 * size.
 */
package org.dorrenor.vegas.services

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import org.apache.commons.codec.binary.Base64
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.profile.PlayerTextures
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.nms.MultiItems
import org.dorrenor.vegas.nms.NMS
import java.lang.reflect.Field
import java.net.URL
import java.util.UUID

class CreateItemUtil {
    private val colorUnit = ColorUtil()
    private val multiItem = MultiItems()
    private val multiversionService = Vegas.multiversionService

    private val nms = NMS()

    /**
     * Strings longer than 30 characters are taken as head texture ids and shorter ones as material
     * names; on a legacy server an unknown name goes to the legacy name lookup. A Material makes a
     * new stack, and anything else is cast to ItemStack and edited in place.
     */
    fun create(material: Any, name: String, lore: List<String>, enchant: Boolean) : ItemStack {
        var item = if(material is String && material.length > 30) {
            getSkull(material)
        } else if(material is String && material.length < 30) {
            val getMaterial = Material.getMaterial(material)
            if(getMaterial == null && multiversionService.isLegacy()) multiItem.getItemByName(material)
            else ItemStack(getMaterial!!)

        } else if(material is Material) {
            ItemStack(material)
        } else {
            material as ItemStack
        }
        val itemMeta = item.itemMeta
        itemMeta?.setDisplayName(colorUnit.colorText(name))
        itemMeta?.lore = colorUnit.colorList(lore)
        // Knockback 1 only provides the glint; adding every ItemFlag next hides its tooltip text
        // along with attributes and other details.
        if(enchant) itemMeta?.addEnchant(Enchantment.KNOCKBACK, 1, true)
        itemMeta?.addItemFlags(*ItemFlag.values())
        item.itemMeta = itemMeta
        return item
    }
    fun create(material: Any, name: String, lore: List<String>, enchant: Boolean, data: Int) : ItemStack {
        val item = create(material, name, lore, enchant)
        // On legacy servers the item is returned without custom model data.
        if(multiversionService.isLegacy()) return item
        val itemMeta = item.itemMeta!!
        itemMeta.setCustomModelData(data)
        item.itemMeta = itemMeta
        return item
    }
    /**
     * The argument is the texture id appended to the texture server path. When isHeadMetaUpdated
     * is false, a GameProfile carrying a Base64 textures JSON is written into the meta's private
     * profile field by reflection; otherwise the Bukkit player profile API sets the skin. Each
     * call uses a random UUID and an empty name.
     */
    private fun getSkull(url: String): ItemStack {
        if(!multiversionService.isHeadMetaUpdated()) {
            val urlSkull = "http://textures.minecraft.net/texture/$url"
            val head: ItemStack = multiItem.PLAYER_HEAD()
            val headMeta = head.itemMeta as SkullMeta
            val profile: GameProfile = GameProfile(UUID.randomUUID(), "")
            val encodedData: ByteArray = Base64.encodeBase64(String.format("{textures:{SKIN:{url:\"%s\"}}}", urlSkull).toByteArray())
            profile.getProperties().put("textures", Property("textures", String(encodedData)))
            val mtd: Field
            if (!multiversionService.isHeadMetaUpdated()) {
                mtd = headMeta.javaClass.getDeclaredField("profile")
            } else {
                mtd = headMeta.javaClass.getField("value")
            }
            mtd.setAccessible(true)
            mtd.set(headMeta, profile)
            head.setItemMeta(headMeta)
            return head
        } else {
            val urlSkull = "http://textures.minecraft.net/texture/$url"
            val playerProfile = Bukkit.getServer().createPlayerProfile(UUID.randomUUID(), "")
            val textures: PlayerTextures = playerProfile.getTextures()
            textures.setSkin(URL(urlSkull))
            val head: ItemStack = ItemStack(Material.PLAYER_HEAD)
            val skullMeta: SkullMeta = head.itemMeta as SkullMeta
            skullMeta.setOwnerProfile(playerProfile)
            head.itemMeta = skullMeta
            return head
        }
    }
    fun headOfPlayerOnServer(player: Player, name: String, lore: List<String>): ItemStack {
        val playerHead = multiItem.PLAYER_HEAD()
        val skullMeta = playerHead.itemMeta as SkullMeta
        skullMeta.setDisplayName(colorUnit.colorText(name))
        skullMeta.lore?.clear()
        skullMeta.lore = colorUnit.colorList(lore)
        // The owner is looked up by UUID, so the head shows that player's skin.
        skullMeta.owningPlayer = Bukkit.getOfflinePlayer(player.uniqueId)
        playerHead.itemMeta = skullMeta
        return playerHead
    }

    /**
     * Makes a one-item copy so that comparisons and NBT reads do not depend on stack size.
     */
    fun getClone(item: ItemStack): ItemStack {
        val clone = item.clone()
        clone.amount = 1
        return clone
    }

    /**
     * With a tag, two items count as the same when both carry that tag with equal values, read
     * from the originals. Without a tag, one-item clones are compared, so stack sizes are ignored.
     * Null items or an air first item give false.
     */
    fun same(item1: ItemStack?, item2: ItemStack?, tag: String?): Boolean {
        return if(item1 != null && item2 != null && item1.type != Material.AIR) {
            val firstClone = getClone(item1)
            val secondClone = getClone(item2)
            return if(tag != null) {
                val nbtValueFromItem1 = nms.getNBTValueByTag(item1, tag)
                val nbtValueFromItem2 = nms.getNBTValueByTag(item2, tag)
                (nbtValueFromItem1 != null && nbtValueFromItem2 != null && nbtValueFromItem1 == nbtValueFromItem2)
            } else firstClone == secondClone
        } else false
    }
}
