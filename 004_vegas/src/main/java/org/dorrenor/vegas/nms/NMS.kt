/*
 * Reads and writes string NBT tags on items, spawns firework entities and sends entity packets to
 * players, all through reflection on server internals. Every method switches on the version string
 * read once when the instance is built, and each branch picks the class, field or method names for
 * that version. getNMSclass resolves those names, so the other methods rely on it. Item calls run
 * a fixed chain: getItemStack converts the Bukkit stack, getAllItemTagsOrCreate and setTag edit
 * the compound, and getItemBack wraps the result. Entity helpers feed each other: create_entity
 * builds the object, addEntity and the packet builders take it, and sendPacket delivers a packet.
 */
package org.dorrenor.vegas.nms

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.dorrenor.vegas.Vegas

class NMS {

    /**
     * Read only once, so the instance stays tied to the version known at construction; any version
     * not named in a branch falls to the else cases that use short class names.
     */
    private val version: String? = Vegas.multiversionService.version

    /**
     * Converts the item to its internal stack, gets or makes its tag compound, stores the string
     * and attaches the compound, then wraps the internal stack again; callers must use the
     * returned ItemStack.
     */
    fun setNBTTag(item: ItemStack, tag: String, value: String): ItemStack {

        val nbt_item = getItemStack(item);
        val comp = getAllItemTagsOrCreate(nbt_item)
        setTag(comp, tag, value)
        setTag(nbt_item, comp)

        return getItemBack(nbt_item)
    }

    /**
     * Returns null when the converted item has no tag compound; otherwise whatever
     * getTagValueByKey reads for the key.
     */
    fun getNBTValueByTag(item: ItemStack, tag:String): String? {
        val nbt_item = getItemStack(item)
        return getTagValueByKey(nbt_item, tag)
    }

    // Versions 1.12 - 1.16 keep NMS classes in a versioned package
    @Throws(ClassNotFoundException::class)
    fun getNMSclass(param_name: String): Class<*>? {


        // Strips "v1_" and the last three characters to get the minor number, for example
        // "v1_16_R3" becomes "16", which is in range so the name is prefixed, while "v1_17_R1"
        // gives 17 and the name is used as given. A null version throws NullPointerException here.
        return if(version!!.replace("(?:v1_)".toRegex(), "").replace(".{3}$".toRegex(), "").toInt() in 12..16){

            // Callers pass a short name such as "Entity" for these versions, for example giving
            // net.minecraft.server.v1_16_R3.Entity.
            Class.forName("net.minecraft.server." + version + "." + param_name)
        }else{

            // Newer branches pass fully qualified names, including non-server ones such as
            // java.util.List or the versioned CraftItemStack, which resolve unchanged here.
            Class.forName(param_name)
        }

    }


    @Throws(ClassNotFoundException::class)
    fun getCraftBukkitclass(param_name: String): Class<*>? {

        // Only the inventory package is covered, for example
        // "org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack".
        return Class.forName("org.bukkit.craftbukkit.$version.inventory.$param_name")
    }

    /**
     * Reads the entity's numeric id straight from a declared field whose name depends on the
     * version; the value is cast to Int.
     */
    fun getEntityId(entity: Any?): Int {
        val f: Field

        when (version) {
            "v1_17_R1" -> {
                f = getNMSclass("net.minecraft.world.entity.Entity")!!.getDeclaredField("as")
            }
            "v1_18_R1", "v1_18_R2", "v1_19_R1", "v1_19_R2" -> {
                f = getNMSclass("net.minecraft.world.entity.Entity")!!.getDeclaredField("at")
            }
            "v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" -> {
                f = getNMSclass("net.minecraft.world.entity.Entity")!!.getDeclaredField("q")
            }
            else -> {
                f = getNMSclass("Entity")!!.getDeclaredField("id");
            }
        }

        // Needed because getDeclaredField can return a field that is not public, and get would
        // otherwise throw IllegalAccessException.
        f.setAccessible(true)

        return f.get(entity) as Int
    }


    fun getWorld(loc: Location): Any? {
        // Calls getHandle on the world's runtime class to reach its internal world object;
        // loc.world must be non-null.
        return loc.world!!.javaClass.getMethod("getHandle").invoke(loc.world);
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun addEntity(loc: Location, entity: Any?): Any? {

        var nmes: Any? = null;
        when (version) {
            "v1_17_R1" -> {
                nmes = getNMSclass("net.minecraft.server.level.WorldServer")!!.getMethod("addEntity", getNMSclass("net.minecraft.world.entity.Entity")).invoke(getWorld(loc), entity)
            }
            "v1_18_R1" -> {
                nmes = getNMSclass("net.minecraft.server.level.WorldServer")!!.getMethod("addFreshEntity", getNMSclass("net.minecraft.world.entity.Entity")).invoke(getWorld(loc), entity)
            }
            "v1_18_R2","v1_19_R1","v1_19_R2","v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" -> {
                nmes = getNMSclass("net.minecraft.server.level.WorldServer")!!.getMethod("b", getNMSclass("net.minecraft.world.entity.Entity")).invoke(getWorld(loc), entity)
            }
            else -> {
                nmes = getNMSclass("WorldServer")!!.getMethod("addEntity", getNMSclass("Entity")).invoke(getWorld(loc), entity);
            }
        }

        return nmes;

    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getEntityBack(entity: Any): Any {

        val o: Any

        when (version) {
            "v1_17_R1","v1_18_R1","v1_18_R2","v1_19_R1","v1_19_R2","v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" -> {
                o = getNMSclass("net.minecraft.world.entity.Entity")!!.getMethod("getBukkitEntity").invoke(entity);
            }
            else -> {
                o = getNMSclass("Entity")!!.getMethod("getBukkitEntity").invoke(entity);
            }
        }
        return o;
    }

    /**
     * Builds an internal firework entity at the location's coordinates using the constructor
     * (world, x, y, z, internal item stack); the entity is not added to the world here.
     */
    fun create_entity(loc: Location, firework: ItemStack): Any {
        val obj: Any
        when(version){
            "v1_17_R1","v1_18_R1", "v1_18_R2","v1_19_R1", "v1_19_R2", "v1_19_R3", "v1_20_R1", "v1_20_R2", "v1_20_R3" ->{

                obj = getNMSclass("net.minecraft.world.entity.projectile.EntityFireworks")!!.getConstructor(
                    getNMSclass("net.minecraft.world.level.World"),
                    Double::class.java, Double::class.java, Double::class.java, getNMSclass("net.minecraft.world.item.ItemStack")).newInstance(getWorld(loc), loc.x,loc.y,loc.z,getItemStack(firework))
            }
            else -> {
                obj = getNMSclass("EntityFireworks")!!.getConstructor(
                    getNMSclass("World"),
                    Double::class.java, Double::class.java, Double::class.java, getNMSclass("ItemStack")).newInstance(getWorld(loc), loc.x,loc.y,loc.z,getItemStack(firework))
            }
        }

        return obj
    }

    /**
     * Writes 0 into an int field of the firework object; the field name comes from the version.
     */
    fun set_lifecycle(firework: Any) {

        when (version) {
            "v1_17_R1","v1_18_R1", "v1_18_R2","v1_19_R1", "v1_19_R2", "v1_19_R3", "v1_20_R1", "v1_20_R2", "v1_20_R3" -> {
                val f = getNMSclass("net.minecraft.world.entity.projectile.EntityFireworks")!!.getDeclaredField("f");with(f) { this.setInt(firework, 0) }
            }
            else -> {
                getNMSclass("EntityFireworks")!!.getDeclaredField("expectedLifespan").setInt(firework, 0);
            }
        }
    }

    fun sendPacket(player: Player, packet: Any) {

        // The player's internal handle comes from CraftPlayer.getHandle; every branch below first
        // reads the connection field from it and then calls that version's send method.
        val handle = Class.forName("org.bukkit.craftbukkit." + version + ".entity.CraftPlayer").getMethod("getHandle").invoke(player);
        when(version){
            "v1_17_R1" ->{
                val pc = handle.javaClass.getField("b").get(handle)
                getNMSclass("net.minecraft.server.network.PlayerConnection")!!.getMethod("sendPacket",getNMSclass("net.minecraft.network.protocol.Packet")).invoke(pc, packet);
            }
            "v1_18_R1","v1_18_R2","v1_19_R1","v1_19_R2","v1_19_R3" ->{
                val pc = handle.javaClass.getField("b").get(handle)
                getNMSclass("net.minecraft.server.network.PlayerConnection")!!.getMethod("a",getNMSclass("net.minecraft.network.protocol.Packet")).invoke(pc, packet);
            }
            "v1_20_R1" ->{
                val pc = handle.javaClass.getField("c").get(handle)
                getNMSclass("net.minecraft.server.network.PlayerConnection")!!.getMethod("a",getNMSclass("net.minecraft.network.protocol.Packet")).invoke(pc, packet);
            }
            "v1_20_R2","v1_20_R3" -> {
                val pc = handle.javaClass.getField("c").get(handle)
                // In these versions the send method is taken from ServerCommonPacketListenerImpl
                // and takes a second listener argument, which is passed as null.
                getNMSclass("net.minecraft.server.network.ServerCommonPacketListenerImpl")!!.getMethod("a",getNMSclass("net.minecraft.network.protocol.Packet"),getNMSclass("net.minecraft.network.PacketSendListener")).invoke(pc, packet,null);
            }

            else ->{
                val pc = handle.javaClass.getField("playerConnection").get(handle)
                getNMSclass("PlayerConnection")!!.getMethod("sendPacket",getNMSclass("Packet")).invoke(pc, packet);
            }
        }
    }

    /**
     * Builds a destroy packet for a single id by passing a one-element int array to the
     * constructor.
     */
    fun PacketDestroy(id: Int): Any {
        val obj: Any
        when(version){
            "v1_17_R1", "v1_18_R1", "v1_18_R2", "v1_19_R1","v1_19_R2","v1_19_R3", "v1_20_R1","v1_20_R2","v1_20_R3" ->{

                obj = getNMSclass("net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy")!!.getConstructor(IntArray::class.java).newInstance(intArrayOf(id));

            }
            else -> {
                obj = getNMSclass("PacketPlayOutEntityDestroy")!!.getConstructor(IntArray::class.java).newInstance(intArrayOf(id));

            }
        }
        return obj;
    }

    /**
     * Builds a status packet from an internal entity and a byte value; the constructor is looked
     * up with the primitive byte type so the boxed Byte argument matches.
     */
    fun PacketStatus(obj: Any, num: Byte): Any {

        val packet: Any

        when(version) {
            "v1_17_R1", "v1_18_R1", "v1_18_R2", "v1_19_R1","v1_19_R2","v1_19_R3", "v1_20_R1","v1_20_R2","v1_20_R3" ->{
                packet =
                    getNMSclass("net.minecraft.network.protocol.game.PacketPlayOutEntityStatus")!!.getConstructor(
                        getNMSclass("net.minecraft.world.entity.Entity"), java.lang.Byte.TYPE
                    ).newInstance(obj, num);

            }
            else -> {
                packet = getNMSclass("PacketPlayOutEntityStatus")!!.getConstructor(
                    getNMSclass("Entity"), java.lang.Byte.TYPE
                ).newInstance(obj, num);
            }
        }
            return packet
    }

    /**
     * Builds a spawn packet for an internal entity; only the three oldest listed versions use the
     * two-argument constructor, with 76 as the int.
     */
    fun PacketSpawn(obj: Any): Any {

        return when(version) {
            "v1_12_R1", "v1_13_R1", "v1_13_R2" -> {
                getNMSclass("PacketPlayOutSpawnEntity")!!.getConstructor(getNMSclass("Entity"), Int::class.javaPrimitiveType)
                    .newInstance(obj, 76);

            }
            "v1_17_R1", "v1_18_R1", "v1_18_R2", "v1_19_R1", "v1_19_R2","v1_19_R3", "v1_20_R1", "v1_20_R2","v1_20_R3" -> {
                getNMSclass("net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity")!!.getConstructor(
                    getNMSclass("net.minecraft.world.entity.Entity")).newInstance(obj);
            }
            else -> getNMSclass("PacketPlayOutSpawnEntity")!!.getConstructor(getNMSclass("Entity")).newInstance(obj);

        }
    }




    /**
     * Builds a metadata packet for the entity's id; the id comes from getEntityId, so that method
     * must support the version too.
     */
    fun PacketPlayOutEntityMetadata(entity:Any, watcher:Any): Any {

        return when(version) {
            "v1_17_R1","v1_18_R1","v1_18_R2","v1_19_R1" -> {
                getNMSclass("net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata")!!
                    .getConstructor(Int::class.java,getNMSclass("net.minecraft.network.syncher.DataWatcher"),Boolean::class.java)
                    .newInstance(getEntityId(entity),watcher, false)
            }
            "v1_19_R2","v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" ->{
                // From these versions on, the packet takes a list instead of the watcher, so
                // method "b" on the watcher is called to get that list.
                val dataWatcher = getNMSclass("net.minecraft.network.syncher.DataWatcher")!!.getMethod("b")
                    .invoke(watcher)
                getNMSclass("net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata")!!
                    .getConstructor(
                            Int::class.java,
                            getNMSclass("java.util.List")
                        )
                        .newInstance(getEntityId(entity),dataWatcher)
            }
            else -> {
                getNMSclass("PacketPlayOutEntityMetadata")!!
                    .getConstructor(Int::class.java,getNMSclass("DataWatcher"),Boolean::class.java)
                    .newInstance(getEntityId(entity),watcher, false)
            }
        }
    }


    /**
     * Calls the static asNMSCopy with a null receiver; both branches reach the same CraftItemStack
     * class, by full name through getNMSclass or through getCraftBukkitclass.
     */
    fun getItemStack(item : Any): Any {

        return when(version) {
            "v1_18_R1","v1_18_R2","v1_19_R1","v1_19_R2","v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" -> {
                getNMSclass("org.bukkit.craftbukkit.$version.inventory.CraftItemStack")!!.getMethod("asNMSCopy", ItemStack::class.java).invoke(null,item)
            }
            else -> {
                getCraftBukkitclass("CraftItemStack")!!.getMethod("asNMSCopy", ItemStack::class.java).invoke(null,item)
            }
        }
    }

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getAllItemTags(item: Any): Any? {

        return when(version) {
            "v1_17_R1" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("getTag").invoke(item)
            }
            "v1_18_R1" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("s").invoke(item)
            }
            "v1_18_R2" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("t").invoke(item)
            }
            "v1_19_R1","v1_19_R2","v1_19_R3" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("u").invoke(item)
            }
            "v1_20_R1","v1_20_R2","v1_20_R3" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("v").invoke(item)
            }
            else -> {
                getNMSclass("ItemStack")!!.getMethod("getTag").invoke(item)
            }
        }
    }

    fun getTagValueByKey(item: Any, tagname: String):String? {

        val comp = getAllItemTags(item) ?: return null

        return when(version) {

            "v1_17_R1" -> {
                // The result is turned into a String with toString, so any object returned by the
                // lookup becomes text.
                getNMSclass("net.minecraft.nbt.NBTTagCompound")!!.getMethod("getString", String::class.java).invoke(comp, tagname).toString()
            }
            "v1_18_R1","v1_18_R2","v1_19_R1","v1_19_R2","v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" -> {
                getNMSclass("net.minecraft.nbt.NBTTagCompound")!!.getMethod("l", String::class.java).invoke(comp, tagname).toString()
            }
            else -> {
                getNMSclass("NBTTagCompound")!!.getMethod("getString", String::class.java).invoke(comp, tagname).toString()
            }
        }
    }

    /**
     * Unlike getAllItemTags, this aims to always return a compound for the caller to write into.
     */
    fun getAllItemTagsOrCreate(item: Any): Any{

        return when(version){
            "v1_12_R1" ->{
               var comp = getNMSclass("ItemStack")!!.getMethod("getTag").invoke(item)
                // Here a missing compound is created but not attached to the item; setNBTTag
                // attaches it afterwards through setTag(item, comp).
                if (comp == null){
                    val compoundtag = getNMSclass("NBTTagCompound")!!
                    comp = compoundtag.getConstructor().newInstance()
                }
                comp
            }
            "v1_17_R1" ->{
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("getOrCreateTag").invoke(item)
            }
            "v1_18_R1" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("t").invoke(item)
            }
            "v1_18_R2" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("u").invoke(item)
            }
            "v1_19_R1","v1_19_R2","v1_19_R3" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("v").invoke(item)
            }
            "v1_20_R1","v1_20_R2","v1_20_R3" -> {
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("w").invoke(item)
            }
            else -> {
                getNMSclass("ItemStack")!!.getMethod("getOrCreateTag").invoke(item)
            }
        }


    }

    /**
     * Stores a string value under the key in the given compound.
     */
    fun setTag(nbt : Any, tagname: String, tag: String): Any?{

     return when(version){
            "v1_17_R1" ->{
                getNMSclass("net.minecraft.nbt.NBTTagCompound")!!.getMethod("setString", String::class.java, String::class.java).invoke(nbt, tagname, tag)
            }
         "v1_18_R1", "v1_18_R2","v1_19_R1","v1_19_R2","v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" ->{
             getNMSclass("net.minecraft.nbt.NBTTagCompound")!!.getMethod("a", String::class.java, String::class.java).invoke(nbt, tagname, tag)
         }
            else ->{
                getNMSclass("NBTTagCompound")!!.getMethod("setString", String::class.java, String::class.java).invoke(nbt, tagname, tag)
            }
        }

    }
    /**
     * Attaches the compound to the internal item stack, so edits made to a newly created compound
     * reach the item.
     */
    fun setTag(item : Any, comp : Any): Any?{

        return when(version){
            "v1_17_R1" ->{
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("setTag",
                    getNMSclass("net.minecraft.nbt.NBTTagCompound")).invoke(item,comp)
            }
            "v1_18_R1", "v1_18_R2","v1_19_R1","v1_19_R2","v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" ->{
                getNMSclass("net.minecraft.world.item.ItemStack")!!.getMethod("c",
                    getNMSclass("net.minecraft.nbt.NBTTagCompound")).invoke(item,comp)
            }
            else ->{
                getNMSclass("ItemStack")!!.getMethod("setTag",
                    getNMSclass("NBTTagCompound")).invoke(item,comp)
            }
        }
    }

    /**
     * Wraps an internal item stack as a Bukkit ItemStack through the static asCraftMirror; the two
     * version groups differ only in how CraftItemStack is found.
     */
    fun getItemBack(item: Any): ItemStack{

        return when(version){
            "v1_17_R1", "v1_18_R1"-> {
                getCraftBukkitclass("CraftItemStack")!!.getMethod("asCraftMirror", getNMSclass("net.minecraft.world.item.ItemStack")).invoke(
                    null, item) as ItemStack
            }

            "v1_18_R2","v1_19_R1","v1_19_R2","v1_19_R3","v1_20_R1","v1_20_R2","v1_20_R3" -> {
                getNMSclass("org.bukkit.craftbukkit.$version.inventory.CraftItemStack")!!.getMethod("asCraftMirror", getNMSclass("net.minecraft.world.item.ItemStack")).invoke(
                    null, item) as ItemStack
            }
            else -> {
                getCraftBukkitclass("CraftItemStack")!!.getMethod("asCraftMirror", getNMSclass("ItemStack")).invoke(
                    null, item) as ItemStack
            }
        }
    }

    /**
     * Returns the entity's data watcher, either by reading a declared field named per version or,
     * for unlisted versions, by calling getDataWatcher.
     */
    fun getDataWatcher(stand: Any): Any {

        var d : Field? = null

        when (version) {
            "v1_17_R1","v1_18_R2","v1_19_R1","v1_19_R2" ->
                d = getNMSclass("net.minecraft.world.entity.Entity")!!.getDeclaredField("Y")
            "v1_18_R1" ->
                d = getNMSclass("net.minecraft.world.entity.Entity")!!.getDeclaredField("Z")
            "v1_19_R3","v1_20_R1" ->
                d = getNMSclass("net.minecraft.world.entity.Entity")!!.getDeclaredField("am")
            "v1_20_R2","v1_20_R3" ->
                d = getNMSclass("net.minecraft.world.entity.Entity")!!.getDeclaredField("an")
            else -> {

            }
        }
        return if (d != null) {
            d.setAccessible(true)
            d.get(stand)
        } else getNMSclass("Entity")!!.getMethod("getDataWatcher").invoke(stand)
    }
}
