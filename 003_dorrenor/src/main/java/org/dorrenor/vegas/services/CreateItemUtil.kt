/*
 * Builds ItemStacks from a loosely typed material. Strings over 30 characters become textured
 * player heads, and shorter strings name a Material, falling back to MultiItems on legacy servers.
 * Material and ItemStack values pass through. The base create applies the colored name and lore,
 * an optional enchant glint and every item flag. The overloads then add custom model data and
 * tooltip hiding on top. All version checks use Vegas.multiversionService, read once when the
 * object is built.
 */
package org.dorrenor.vegas.services

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import java.net.URL
import java.util.UUID
import org.apache.commons.codec.binary.Base64
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.nms.MultiItems

class CreateItemUtil {
    private val colorUnit = ColorUtil()
    private val multiItem = MultiItems()
    private val multiversionService = Vegas.multiversionService

    fun create(
        material: Any,
        name: String,
        lore: List<String>,
        enchant: Boolean
    ): ItemStack {
        // A string longer than 30 characters is treated as a texture id on textures.minecraft.net.
        var item: ItemStack = if (material is String && material.length > 30) {
            getSkull(material)

        } else {
            if (material is String && material.length < 30) {

                // Looks up the material by its name, e.g. "DIAMOND". A null result falls back to
                // MultiItems on legacy servers.
                val material1 = Material.getMaterial(material)

                if (material1 != null)
                {
                    ItemStack(material1)
                }
                else{
                    if (multiversionService.isLegacy) {
                        multiItem.getItemByName(material)
                    }
                    else{
                        ItemStack(material1 as Material)
                    }
                }

            } else {

                // An ItemStack argument is used as is, not copied, so the meta changes below land
                // on the caller's stack.
                if (material is Material) ItemStack(material)
                else material as ItemStack
            }
        }
        // itemMeta can be null, which is why every meta step uses a safe call.
        val meta = item.itemMeta

        meta?.setDisplayName(colorUnit.colorText(name))
        meta?.lore = colorUnit.colorList(lore)


        if (enchant && meta != null)
            // Level-1 knockback only adds the glint, and ignoreLevelRestriction is true. The
            // enchant is hidden by the flags below.
            meta.addEnchant(Enchantment.KNOCKBACK, 1, true)

        // Adding every ItemFlag hides enchants, attributes and the other tooltip lines.
        meta?.addItemFlags(*ItemFlag.values())

        item.itemMeta = meta

        return item
    }

    fun create(
        material: Any,
        name: String,
        lore: List<String>,
        enchant: Boolean,
        data: Int
    ): ItemStack {
        val item = create(material, name, lore, enchant)
        // Legacy servers get no custom model data, and the item is returned as the base create
        // built it.
        if (multiversionService.isLegacy) return item

        val meta = item.itemMeta!!

        meta.setCustomModelData(data)
        item.itemMeta = meta

        return item

    }

    fun create(
        material: Any,
        name: String,
        lore: List<String>,
        enchant: Boolean,
        data: Int,
        hideAttributes: Boolean
    ): ItemStack {
        // Model data is applied before the tooltip is hidden. Both changes go through itemMeta.
        return hideTooltip(create(material, name, lore, enchant, data), hideAttributes)
    }

    fun create(
        material: Any,
        name: String,
        lore: List<String>,
        enchant: Boolean,
        hideAttributes: Boolean
    ): ItemStack {
        return hideTooltip(create(material, name, lore, enchant), hideAttributes)
    }

    // Fillers and decorations show no tooltip at all where the server can hide it (1.20.5+)
    private fun hideTooltip(item: ItemStack, hideAttributes: Boolean): ItemStack {
        if (hideAttributes && multiversionService.is1_20_5_rework) {
            val meta = item.itemMeta!!
            meta.isHideTooltip = true
            item.itemMeta = meta
        }
        return item
    }

    private fun getSkull(url: String): ItemStack {
        // Servers up to v1_20_R1 take the reflection path, and later ones use the Bukkit
        // PlayerProfile API.
        if(!multiversionService.isHeadMetaUpdated) {
            // Older servers: inject a GameProfile with the texture into the skull meta via reflection
            val image = "http://textures.minecraft.net/texture/$url"
            val head = multiItem.PLAYER_HEAD()
            val meta = head.itemMeta as SkullMeta
            val headProfile = GameProfile(UUID.randomUUID(), "")
            // The skin URL is wrapped in textures JSON and Base64-encoded, the form a skull
            // profile property expects.
            val encodedImage = Base64.encodeBase64(
                java.lang.String.format(
                    "{textures:{SKIN:{url:\"%s\"}}}",
                    image
                ).toByteArray(charset("utf-8"))
            )
            headProfile.properties.put("textures", Property("textures", String(encodedImage, charset("utf-8"))))
            val headField = if (!multiversionService.isHeadMetaUpdated) {
                meta.javaClass.getDeclaredField("profile")
            }
            else {
                meta.javaClass.getField("value")
            }


            // The profile field is not public, so it must be made accessible before it is written.
            headField.isAccessible = true
            headField[meta] = headProfile
            head.itemMeta = meta

            return head
        }
        else{
            val image = "http://textures.minecraft.net/texture/$url"

            val hexUUID = UUID.randomUUID()


            // A random UUID and an empty name give a throwaway profile whose only purpose is to
            // carry the skin URL.
            val profile = Bukkit.getServer().createPlayerProfile(hexUUID, "")

            val textures = profile.textures
            textures.skin = URL(image)

            val head = ItemStack(Material.PLAYER_HEAD)
            val headMeta = head.itemMeta as SkullMeta
            headMeta.ownerProfile = profile

            head.itemMeta = headMeta
            return head
        }
    }

    fun headOfPlayerOnServer(
        player: Player,
        name: String,
        lore: List<String>
    ): ItemStack {
        val stack = multiItem.PLAYER_HEAD()
        val skull = stack.itemMeta as SkullMeta

        skull.setDisplayName(colorUnit.colorText(name))

        if (skull.lore != null)
            skull.lore!!.clear()

        skull.lore = colorUnit.colorList(lore)



        // Binds the head to the player's UUID, so the client shows that player's skin.
        skull.owningPlayer = Bukkit.getOfflinePlayer(player.uniqueId)
        stack.itemMeta = skull
        return stack
    }

    /**
     * Returns a copy with amount 1, so comparisons ignore stack size.
     */
    fun getClone(item: ItemStack): ItemStack{
        val item1 = item.clone()
        item1.amount = 1
        return item1
    }

    fun same(item1: ItemStack?, item2: ItemStack?, tag:String?): Boolean{
        if (item1 == null || item2 == null || item1.type == Material.AIR)
            return false

        val newItem1 = getClone(item1)
        val newItem2 = getClone(item2)

        // With a tag, only the NBT values under that tag on the original items are compared. Both
        // must be present and equal.
        if(tag != null){
            val itemMarked1 = multiversionService.versionInstance.getNBTValueByTag(item1, tag)
            val itemMarked2 = multiversionService.versionInstance.getNBTValueByTag(item2, tag)

            return itemMarked1 != null && itemMarked2 != null && itemMarked1 == itemMarked2
        }

        // Without a tag, whole stacks are compared at amount 1, e.g. 5 diamonds match 1 identical
        // diamond.
        return newItem1 == newItem2
    }
}
