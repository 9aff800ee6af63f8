/*
 * Runs the particle effects and item drops for the casino tables defined in the config. Each
 * table's style string is turned into a call to the method with that exact name, and that method
 * starts one or two repeating scheduler tasks. The task ids are stored in IDS under the table's
 * location so disableParticles and reload can cancel them. Most styles keep their animation state
 * in a per-location map of named doubles, and every tick a task reads it and writes it back. Most
 * tasks also roll for dropItems, which spawns decorative items that cannot be picked up and
 * removes them again after 50 to 59 ticks.
 */
package org.dorrenor.vegas.services

import java.util.UUID
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Particle
import org.bukkit.World
import org.bukkit.entity.Item
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryPickupItemEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData

/**
 * The class registers itself as a Listener and starts all table particles in its init block, so
 * constructing it once both starts the effects and enables the hopper guard.
 */
class ParticleUtil : Listener {
    /**
     * The table config entry is read as a positional array. Index 5 holds the style, which must
     * match a method name declared in this class that takes a single Location.
     */
    fun createParticles(loc: Location, name: String) {
        // An unknown table name returns without starting anything.
        val array = ConfigData.CASINO_TABLES(name) ?: return
        val style = array[5] as String
        if (ConfigData.CASINO_TABLE_SPAWN_PARTICLES()) {
            // the table style is the name of the particle method to start
            val method = javaClass.getDeclaredMethod(style, Location::class.java)
            method.invoke(this, loc)
        }
    }

    /**
     * Cancels every scheduler task stored for this location. The IDS entry itself stays in place;
     * reload clears the whole map afterwards.
     */
    fun disableParticles(loc: Location) {
        IDS[loc]?.forEach { Bukkit.getScheduler().cancelTask(it) }
    }

    /**
     * These version flags are read once, when the object is built. They decide the particle names
     * below and the legacy branches in the effect methods.
     */
    private val isLegacy = Vegas.multiversionService.isLegacy
    private val is1_20_5_rework = Vegas.multiversionService.is1_20_5_rework
    private val numberUtil = NumberUtil()
    private val createItemUtil = CreateItemUtil()
    /**
     * Maps a table location to the scheduler task ids started for it. Each effect method replaces
     * the entry, so an older id list for the same location is overwritten.
     */
    private var IDS = HashMap<Location, List<Int>>()
    private val vegasTableConfig = Vegas.vegasTableConfig

    /*
        FIX OF THE PARTICLE NAME CHANGE IN 1.20.5
     */

    private val VILLAGER_HAPPY = if(is1_20_5_rework) Particle.valueOf("HAPPY_VILLAGER")  else Particle.valueOf("VILLAGER_HAPPY");
    /**
     * On newer servers the dust particle is called DUST and on older ones REDSTONE. Resolving it
     * by string through valueOf avoids a compile-time reference to a constant that only one side
     * has.
     */
    private val DUST = if(is1_20_5_rework) Particle.valueOf("DUST") else Particle.valueOf("REDSTONE")
    private val DRIP_WATER = if(is1_20_5_rework) Particle.valueOf("DRIPPING_WATER") else Particle.valueOf("DRIP_WATER")

    /*
        SHADOW CALL START ALL PARTICLES ON THE TABLES
     */

    fun startAllParticles() {
        // Each saved table must supply World as a String and X, Y, Z as Doubles, because the casts
        // below fail for any other type. Style is passed as the name that createParticles looks
        // up.
        vegasTableConfig.getTablesForSave().forEach { (_, value) ->
            createParticles(
                Location(
                    Bukkit.getWorld(value["World"] as String),
                    value["X"] as Double,
                    value["Y"] as Double,
                    value["Z"] as Double
                ),
                value["Style"] as String
            )
        }
    }

    /*
       START ALL PARTICLES CALL
    */

    /*
    =VOLCANIC=
     */

    fun VOLCANIC(loc: Location) {
        // The table's block corner is shifted by 0.5 on X and Z so that effects are centred on the
        // block. For example, x=10.0 gives centerX=10.5.
        val centerX = loc.x + 0.5
        val centerY = loc.y
        val centerZ = loc.z + 0.5

        // Runs every 10 ticks. One lava particle rises at Y+0.5 each run, and when dropItems
        // succeeds a burst of 15 lava particles is added at Y+1.
        val scheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            if(dropItems(loc.world!!, centerX, centerY, centerZ, "VOLCANIC"))
                for(i in 0..14) {
                    loc.world!!.spawnParticle(Particle.LAVA, centerX,centerY+1,centerZ,0,0.0,0.0,0.0)
                }
            loc.world!!.spawnParticle(Particle.LAVA, centerX,centerY+0.5,centerZ,0,0.0,0.0,0.0)
        }, 0L, 10L);

        IDS[loc] = listOf(scheduler)
    }

    /**
     * Per-location TRENT state holds the current height, angle, a 0 to 19 step counter and the
     * spiral radius. The state is changed in place every tick.
     */
    private var ANGLES_TRENT = mutableMapOf<Location, HashMap<String, Double>>()

    /*
    =TRENT=
     */

    fun TRENT(loc: Location){
        val centerX = loc.x + 0.5
        val centerY = loc.y
        val centerZ = loc.z + 0.5

        val newData = HashMap<String, Double>()

        newData["X"] = centerX
        newData["Y"] = centerY
        newData["Z"] = centerZ
        newData["Angle"] = 0.0
        newData["Pos"] = 0.0
        newData["Radius"] = 0.6

        ANGLES_TRENT[loc] = newData

        // Runs every 2 ticks. It draws three points 120 degrees apart on a circle around the
        // centre, giving a rotating triple spiral. Each point gets a happy-villager particle and a
        // dust particle.
        val scheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            dropItems(loc.world!!, centerX, centerY, centerZ, "TRENT")
            for (i in 0 until 3) {
                // i / 3.0 places the points at 0, 120 and 240 degrees past the current angle.
                val angle = ANGLES_TRENT[loc]?.get("Angle")!! + (i / 3.0) * 360.0
                val radians = Math.toRadians(angle)

                loc.world!!.spawnParticle(
                        VILLAGER_HAPPY,
                    centerX + Math.cos(radians) * ANGLES_TRENT[loc]?.get("Radius")!!,
                    ANGLES_TRENT[loc]?.get("Y")!!,
                    centerZ + Math.sin(radians) * ANGLES_TRENT[loc]?.get("Radius")!!,
                    0, 0.0, 0.0, 0.0)
                // Only newer servers accept DustOptions for colour. The legacy call passes no
                // colour data, so the dust shows in its default colour.
                if(!isLegacy) {
                    loc.world!!.spawnParticle(
                        DUST,
                        centerX + Math.cos(radians) * ANGLES_TRENT[loc]?.get("Radius")!!,
                        ANGLES_TRENT[loc]?.get("Y")!!,
                        centerZ + Math.sin(radians) * ANGLES_TRENT[loc]?.get("Radius")!!,
                        0, 0.0, 0.0, 0.0, Particle.DustOptions(Color.PURPLE, 1f)
                    )
                } else {
                    loc.world!!.spawnParticle(
                        DUST,
                        centerX + Math.cos(radians) * ANGLES_TRENT[loc]?.get("Radius")!!,
                        ANGLES_TRENT[loc]?.get("Y")!!,
                        centerZ + Math.sin(radians) * ANGLES_TRENT[loc]?.get("Radius")!!,
                        0, 0.0, 0.0, 0.0
                    )
                }
            }

            // Pos counts 0 to 19 and then wraps to 0, so one cycle takes 20 runs, or 40 ticks. Y
            // rises 0.1 for 10 runs and falls 0.1 for 10, ending where it started. The radius
            // check uses the Pos value already advanced. It therefore grows on 9 runs from 0.6 to
            // 1.05, shrinks on 10 to 0.55, and the wrap run brings it back to 0.6. The angle grows
            // by 10 degrees on every run and is never reduced.
            ANGLES_TRENT[loc] = ANGLES_TRENT[loc]!!.apply {
                // change Y position
                this["Y"] = this.get("Y")!! + if (this["Pos"]!! < 10.0) 0.1 else -0.1
                // change angle
                this["Angle"] = this["Angle"]?.plus(10.0)!!
                // change position
                this["Pos"] = if (this["Pos"] != 19.0) this["Pos"]!! + 1 else 0.0
                // change radius
                this["Radius"] = this["Radius"]!! + if (this["Pos"]!! < 10.0) 0.05 else -0.05
            }; return@Runnable
        }, 0L, 2L);

        IDS[loc] = listOf(scheduler)
    }

    /*
    =LEPRECHAUN=
     */

    private var ANGLES_LEPRECHAUN = mutableMapOf<Location, MutableMap<String, Double>>()
    /**
     * Works like TRENT with flame particles, a radius that starts at 0 and a 40-step cycle. Every
     * 2 ticks it draws three flames 120 degrees apart at the stored centre, height and radius.
     */
    fun LEPRECHAUN(loc: Location){
        val centerX = loc.x + 0.5
        val centerY = loc.y
        val centerZ = loc.z + 0.5

        val newData = HashMap<String, Double>()

        newData["X"] = centerX
        newData["Y"] = centerY
        newData["Z"] = centerZ
        newData["Angle"] = 0.0
        newData["Pos"] = 0.0
        newData["Radius"] = 0.0

        ANGLES_LEPRECHAUN[loc] = newData

        val scheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            dropItems(loc.world!!, centerX, centerY, centerZ, "LEPRECHAUN")
            for (i in 0 until 3) {
                loc.world!!.spawnParticle(Particle.FLAME,
                    ANGLES_LEPRECHAUN[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_LEPRECHAUN[loc]?.get("Angle")!! + (i * 120))) * ANGLES_LEPRECHAUN[loc]?.get("Radius")!!,
                    ANGLES_LEPRECHAUN[loc]?.get("Y")!!,
                    ANGLES_LEPRECHAUN[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_LEPRECHAUN[loc]?.get("Angle")!! + (i * 120))) * ANGLES_LEPRECHAUN[loc]?.get("Radius")!!,
                    0, 0.0, 0.0, 0.0)
            }

            // The state is copied with toMutableMap and stored back as a new map. Pos runs 0 to
            // 39, and Y climbs 0.1 for 20 runs and then drops 0.1 for 20. Because the radius test
            // uses the already advanced Pos, the radius climbs to 1.9, falls through 0 to -0.1,
            // and the wrap run returns it to 0. A negative radius simply mirrors the points across
            // the centre.
            ANGLES_LEPRECHAUN[loc] = ANGLES_LEPRECHAUN[loc]!!.toMutableMap().apply {
                // change Y position
                this["Y"] = this.get("Y")!! + if (this["Pos"]!! < 20.0) 0.1 else -0.1
                // change angle
                this["Angle"] = this["Angle"]?.plus(10.0)!!
                // change position
                this["Pos"] = if (this["Pos"] != 39.0) this["Pos"]!! + 1 else 0.0
                // change radius
                this["Radius"] = this["Radius"]!! + if (this["Pos"]!! < 20.0) 0.1 else -0.1
            }; return@Runnable
        }, 0L, 2L);

        IDS[loc] = listOf(scheduler)
    }

    /*
    =THUNDER=
     */

    fun THUNDER(loc: Location) {
        val centerX = loc.x + 0.5
        val centerY = loc.y
        val centerZ = loc.z + 0.5

        // Every 5 ticks it draws a cloud: one particle at the centre 2.5 above the table, plus six
        // directions 60 degrees apart on two rings. The inner ring has radius 0.4 at height 2.5
        // and the outer ring radius 0.5 at height 2.7.
        val scheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            loc.world!!.spawnParticle(Particle.CLOUD, centerX,centerY+2.5,centerZ,0,0.0,0.0,0.0)
            for(i in 0 until 6) {
                for(j in 0 until 2) {
                    loc.world!!.spawnParticle(Particle.CLOUD,
                        centerX + Math.cos(Math.toRadians(i / 6.0 * 360.0)) * (0.4 + j * 0.1),
                        centerY + 2.5 + j * 0.2,
                        centerZ + Math.sin(Math.toRadians(i / 6.0 * 360.0)) * (0.4 + j * 0.1),
                        0,0.0,0.0,0.0
                    )
                }
            }
        }, 0L, 5L);

        // Every 4 ticks each of the six directions has a 13 percent chance to schedule a drip. The
        // drip falls from a ring of radius 0.3 under the cloud, after a random delay taken from
        // numberUtil.random(0, 10).
        val scheduler2 = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            for(i in 0 until 6) {
                if(numberUtil.getChancePercent(13.0)) {
                    // The loop index is copied to a val so that the delayed lambda keeps the index
                    // from this iteration.
                    val current = i;
                    Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                        loc.world!!.spawnParticle(DRIP_WATER,
                            centerX + Math.cos(Math.toRadians(current / 6.0 * 360.0)) * 0.3,
                            centerY + 2.6,
                            centerZ + Math.sin(Math.toRadians(current / 6.0 * 360.0)) * 0.3,
                            0, 0.0, 0.0, 0.0
                        )
                        // Each drip also rolls the drop chance. When items drop, a flame bolt is
                        // drawn down from the cloud's height.
                        if(dropItems(loc.world!!, centerX, centerY, centerZ, "THUNDER")){
                            drop_thunder(loc.world!!,centerX,centerY+2.5,centerZ)
                        }
                    },numberUtil.random(0, 10).toLong());
                }
            }
        }, 0L, 4L);

        // THUNDER is the only style with two tasks. Both ids are stored so that disableParticles
        // cancels the cloud and the rain together.
        IDS[loc] = listOf(scheduler, scheduler2)
    }

    /*
   =MYSTICAL=
    */

    private val ANGLES_MYSTICAL = mutableMapOf<Location, MutableMap<String, Double>>()
    /**
     * A private member, reachable through createParticles, which finds it by name with
     * getDeclaredMethod. Every 2 ticks it draws three flames 120 degrees apart on a circle of
     * radius 0.6, each with a dust particle 0.2 above it, while the ring climbs and sinks.
     */
    private fun MYSTICAL(loc: Location) {
        val centerX = loc.x + 0.5
        val centerY = loc.y
        val centerZ = loc.z + 0.5

        val newData = HashMap<String, Double>()

        newData["X"] = centerX
        newData["Y"] = centerY
        newData["Z"] = centerZ
        newData["Angle"] = 0.0
        newData["Pos"] = 0.0
        ANGLES_MYSTICAL[loc] = newData

        val scheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            dropItems(loc.world!!, centerX, centerY, centerZ, "MYSTICAL")
            loc.world!!.spawnParticle(Particle.FLAME,
                ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!!)) * 0.6,
                ANGLES_MYSTICAL[loc]?.get("Y")!! - 0.2,
                ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!!)) * 0.6,
                0, 0.0, 0.0, 0.0)

            loc.world!!.spawnParticle(Particle.FLAME,
                ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 120)) * 0.6,
                ANGLES_MYSTICAL[loc]?.get("Y")!! - 0.2,
                ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 120)) * 0.6,
                0, 0.0, 0.0, 0.0)

            loc.world!!.spawnParticle(Particle.FLAME,
                ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 240)) * 0.6,
                ANGLES_MYSTICAL[loc]?.get("Y")!! - 0.2,
                ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 240)) * 0.6,
                0, 0.0, 0.0, 0.0)
            // On legacy servers the dust colour is not given as DustOptions. It is carried instead
            // by the three offset values, which are passed with a count of 0.
            if(!isLegacy) {
                loc.world!!.spawnParticle(
                    DUST,
                    ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!!)) * 0.6,
                    ANGLES_MYSTICAL[loc]?.get("Y")!!,
                    ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!!)) * 0.6,
                    0, 0.0, 0.0, 0.0, Particle.DustOptions(Color.PURPLE, 1f)
                )

                loc.world!!.spawnParticle(
                    DUST,
                    ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 120)) * 0.6,
                    ANGLES_MYSTICAL[loc]?.get("Y")!!,
                    ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 120)) * 0.6,
                    0, 0.0, 0.0, 0.0, Particle.DustOptions(Color.PURPLE, 1f)
                )

                loc.world!!.spawnParticle(
                    DUST,
                    ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 240)) * 0.6,
                    ANGLES_MYSTICAL[loc]?.get("Y")!!,
                    ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 240)) * 0.6,
                    0, 0.0, 0.0, 0.0, Particle.DustOptions(Color.PURPLE, 1f)
                )
            } else {
                loc.world!!.spawnParticle(
                    DUST,
                    ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!!)) * 0.6,
                    ANGLES_MYSTICAL[loc]?.get("Y")!!,
                    ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!!)) * 0.6,
                    0, 128.0, 0.0, 128.0
                )

                loc.world!!.spawnParticle(
                    DUST,
                    ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 120)) * 0.6,
                    ANGLES_MYSTICAL[loc]?.get("Y")!!,
                    ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 120)) * 0.6,
                    0, 128.0, 0.0, 128.0
                )

                loc.world!!.spawnParticle(
                    DUST,
                    ANGLES_MYSTICAL[loc]?.get("X")!! + cos(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 240)) * 0.6,
                    ANGLES_MYSTICAL[loc]?.get("Y")!!,
                    ANGLES_MYSTICAL[loc]?.get("Z")!! + sin(Math.toRadians(ANGLES_MYSTICAL[loc]?.get("Angle")!! + 240)) * 0.6,
                    0, 128.0, 0.0, 128.0
                )
            }

            // Pos runs 0 to 39. Y rises 0.2 per run for 20 runs, reaching 4.0 above the start, and
            // then drops 0.2 for 20 runs. Each cycle therefore lasts 40 runs, or 80 ticks. The
            // angle grows by 10 degrees every run.
            ANGLES_MYSTICAL[loc] = ANGLES_MYSTICAL[loc]!!.toMutableMap().apply {
                // change Y position
                this["Y"] = this.get("Y")!! + if (this["Pos"]!! < 20.0) 0.2 else -0.2
                // change angle
                this["Angle"] = this["Angle"]?.plus(10.0)!!
                // change position
                this["Pos"] = if (this["Pos"] != 39.0) this["Pos"]!! + 1 else 0.0
            }
            return@Runnable
        }, 0L, 2L);
        IDS[loc] = listOf(scheduler)
    }

    /*
    =ETHEREUM=
     */

    private val ANGLES_ETHEREUM = mutableMapOf<Location, MutableMap<String, Double>>()
    /**
     * Also private and started by name through createParticles. Every 3 ticks it draws two purple
     * rings and moves orange points around them. The rings are centred 2.5 above the table and are
     * tilted by giving Z plus or minus sin times 0.6.
     */
    private fun ETHEREUM(loc: Location) {
        val centerX = loc.x + 0.5
        val centerY = loc.y
        val centerZ = loc.z + 0.5

        val newData = HashMap<String, Double>()

        newData["X"] = centerX
        newData["Y"] = centerY + 2
        newData["Z"] = centerZ
        newData["Angle"] = 0.0
        newData["Pos"] = 0.0
        newData["AngleMove"] = 0.0
        newData["PosMove"] = 0.0
        newData["Stage"] = 0.0
        ANGLES_ETHEREUM[loc] = newData

        val scheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(Vegas.instance, Runnable {
            dropItems(loc.world!!, centerX, centerY, centerZ, "ETHEREUM")
            // Sixteen points spaced 22.5 degrees apart, offset by the stored Angle. The two calls
            // differ only in the sign of the Z term, which produces two crossing tilted circles.
            for (i in 0 until 16) {
                val radians = Math.toRadians(ANGLES_ETHEREUM[loc]?.get("Angle")!! + (i / 16.0) * 360.0)
                if(!isLegacy) {
                    loc.world!!.spawnParticle(
                        DUST,
                        loc.x + 0.5 + cos(radians)*0.7,
                        loc.y + 2.5 - sin(radians)*0.7,
                        loc.z + 0.5 - sin(radians)*0.6,
                        0, 0.0,0.0,0.0, Particle.DustOptions(Color.PURPLE, 1f)
                    )
                    loc.world!!.spawnParticle(
                        DUST,
                        loc.x + 0.5 + cos(radians)*0.7,
                        loc.y + 2.5 - sin(radians)*0.7,
                        loc.z + 0.5 + sin(radians)*0.6,
                        0, 0.0,0.0,0.0, Particle.DustOptions(Color.PURPLE, 1f)
                    )
                } else {
                    loc.world!!.spawnParticle(
                        DUST,
                        loc.x + 0.5 + cos(radians)*0.7,
                        loc.y + 2.5 - sin(radians)*0.7,
                        loc.z + 0.5 - sin(radians)*0.6,
                        0, 128.0,0.0,128.0
                    )
                    loc.world!!.spawnParticle(
                        DUST,
                        loc.x + 0.5 + cos(radians)*0.7,
                        loc.y + 2.5 - sin(radians)*0.7,
                        loc.z + 0.5 + sin(radians)*0.6,
                        0, 128.0,0.0,128.0
                    )
                }
            }

            loc.world!!.apply {
                // Stage / 16 * 360 moves the orange points 22.5 degrees per stage. For example,
                // stage 4 with AngleMove 0 gives 90 degrees. The second point trails the first by
                // a fixed 60 degrees and lies on the other ring.
                val radians: Double = Math.toRadians((ANGLES_ETHEREUM[loc]?.get("Stage")!! / 16.0 * 360) + ANGLES_ETHEREUM[loc]?.get("AngleMove")!!)
                val radians2: Double = Math.toRadians((ANGLES_ETHEREUM[loc]?.get("Stage")!! / 16.0 * 360) + 60 + ANGLES_ETHEREUM[loc]?.get("AngleMove")!!)
                for (i in 0 until 3) {
                    if(!isLegacy) {
                        this.spawnParticle(
                            DUST,
                            loc.x + 0.5 + cos(radians) * 0.7,
                            loc.y + 2.5 - sin(radians) * 0.7,
                            loc.z + 0.5 - sin(radians) * 0.6,
                            0, 0.0, 0.0, 0.0, Particle.DustOptions(Color.ORANGE, 1f)
                        )
                        this.spawnParticle(
                            DUST,
                            loc.x + 0.5 + cos(radians2) * 0.7,
                            loc.y + 2.5 - sin(radians2) * 0.7,
                            loc.z + 0.5 + sin(radians2) * 0.6,
                            0, 0.0, 0.0, 0.0, Particle.DustOptions(Color.ORANGE, 1f)
                        )
                    } else {
                        this.spawnParticle(
                            DUST,
                            loc.x + 0.5 + cos(radians) * 0.7,
                            loc.y + 2.5 - sin(radians) * 0.7,
                            loc.z + 0.5 - sin(radians) * 0.6,
                            0, 255.0, 0.0, 165.0
                        )
                        this.spawnParticle(
                            DUST,
                            loc.x + 0.5 + cos(radians2) * 0.7,
                            loc.y + 2.5 - sin(radians2) * 0.7,
                            loc.z + 0.5 + sin(radians2) * 0.6,
                            0, 255.0, 0.0, 165.0
                        )
                    }
                }
            }
            // Pos and PosMove count 0 to 10, so Angle and AngleMove grow by 10 degrees only on
            // every eleventh run. Stage counts 0 to 105 and then wraps, so the orange points
            // circle the ring 6.6 times before jumping back to the start.
            ANGLES_ETHEREUM[loc] = ANGLES_ETHEREUM[loc]!!.toMutableMap().apply {// change angle
                this["Angle"] =   this["Angle"]?.plus(if(this["Pos"] == 10.0) 10.0 else 0.0)!!
                // change position
                this["Pos"] = if (this["Pos"] == 10.0) 0.0 else this["Pos"]!! + 1
                this["AngleMove"] =   this["AngleMove"]?.plus(if(this["PosMove"] == 10.0) 10.0 else 0.0)!!
                // change position
                this["PosMove"] = if (this["PosMove"] == 10.0) 0.0 else this["PosMove"]!! + 1
                // change stage
                this["Stage"] = if (this["Stage"] == 105.0) 0.0 else this["Stage"]!! + 1
            }
        }, 0L, 3L);
        IDS[loc] = listOf(scheduler)
    }

    /**
     * Holds every dropped item that is still alive, so removeItems can delete any that outlive a
     * reload. Entries are added in dropItem and removed by each item's own delayed removal task.
     */
    private val DROP_ENTITIES = ArrayList<Item?>()

    /**
     * Removes each tracked item entity from the world and then empties the list.
     */
    fun removeItems() {
        DROP_ENTITIES?.let {
            for (i in 0..< DROP_ENTITIES.size){
                var item = DROP_ENTITIES[i]
                item?.remove()
                DROP_ENTITIES[i] = null
            }
        }
        DROP_ENTITIES.clear()
    }

    /**
     * Does nothing when drops are disabled in the config or the item list is empty. Otherwise it
     * drops the configured number of items, each chosen from the list with numberUtil.random(0,
     * list.size).
     */
    fun dropItem(loc: Location, list: List<ItemStack>) {
        if(ConfigData.CASINO_TABLE_SPAWN_DROP() && list.isNotEmpty()) {
            for(i in 1..ConfigData.CASINO_TABLE_NUMBER_DROPPED_ITEMS()) {
                // The fixed prefix in the item's name is what checkHopper looks for. The random
                // UUID gives each drop its own name.
                val ent = loc.world!!.dropItemNaturally(loc.clone().add(0 + checkCenter(), 0.5, 0 + checkCenter()), createItemUtil.create(list[numberUtil.random(0, list.size)], "poZ199yi" + UUID.randomUUID(), listOf(), false, false));
                // A pickup delay of 32500 ticks is far longer than the item's 50 to 59 tick life,
                // so players cannot pick the item up.
                ent.pickupDelay = 32500
                ent.customName = "poZ199yi" + UUID.randomUUID()
                ent.isCustomNameVisible = false
                // Horizontal speed is random in the range -0.2 to 0.2 on X and Z, with a fixed 0.3
                // upward, so the items scatter.
                ent.velocity = Vector(0.2 - Math.random() * 0.4, 0.3, 0.2 - Math.random() * 0.4)
                DROP_ENTITIES.add(ent);

                // floor(Math.random() * 10) adds 0 to 9 ticks, so each item is removed 50 to 59
                // ticks after it drops.
                Bukkit.getScheduler().scheduleSyncDelayedTask(Vegas.instance, {
                    ent.remove()
                    DROP_ENTITIES.remove(ent)
                }, 50 + floor(Math.random() * 10).toLong())
            }
        }
    }

    /**
     * Hoppers and other inventories cannot collect the decorative drops. Any item whose custom
     * name contains the drop prefix has its pickup event cancelled.
     */
    @EventHandler
    fun checkHopper(e: InventoryPickupItemEvent){
        if(e.item.customName?.contains("poZ199yi") == true) {
            e.setCancelled(true);
        }
    }

    /**
     * Rolls the configured drop chance. On success it drops the items of the first table whose
     * style (index 5) equals name and returns true. Otherwise it returns false, and VOLCANIC and
     * THUNDER use that result to add their extra effects.
     */
    private fun dropItems(world: World, x: Double, y: Double, z: Double, name: String): Boolean {
        if(numberUtil.getChancePercent(ConfigData.CASINO_TABLE_DROP_CHANCE())) {
            var loc = Location(world, x, y, z)
            // first throws NoSuchElementException when no configured table has this style. The
            // return inside apply leaves dropItems itself.
            ConfigData.CASINO_TABLES().first { true == (it as List<*>)[5]?.equals(name) }.apply {
                val array = this as List<Any>
                // Index 6 holds material names. A name that Material.getMaterial does not
                // recognise becomes an apple instead of failing.
                dropItem(loc, (array[6] as List<String>).map { ItemStack(Material.getMaterial(it)?: Material.APPLE) })
                return true
            }
        }
        return false
    }

    /**
     * Draws a zigzag bolt of 16 flame particles in one of four directions chosen at random. For
     * the first 5 steps it moves 0.05 outward and 0.15 down, for the next 5 it moves 0.1 back, and
     * for the last 6 it moves 0.07 outward and 0.15 down. In total it moves 0.17 sideways and 1.65
     * down. Starting at Y+2.5, it ends 0.85 above the table.
     */
    private fun drop_thunder(world: World, x1: Double, y1: Double, z1: Double) {
        val moveX: Double = x1
        val moveZ: Double = z1
        val moveY: Double = y1

        var x = moveX
        var z = moveZ
        var y = moveY
        // pos is 0 to 3, which picks the +Z, -Z, +X or -X direction for the whole bolt.
        val pos = floor(Math.random() * 4).toInt()

        for (i in 0..15) {
            if (i < 5) {
                when (pos) {
                    0 -> z += 0.05
                    1 -> z -= 0.05
                    2 -> x += 0.05
                    3 -> x -= 0.05
                }

                y -= 0.15
            }
            if (i in 5..9) {
                when (pos) {
                    0 -> z -= 0.1
                    1 -> z += 0.1
                    2 -> x -= 0.1
                    3 -> x += 0.1
                }
            }

            if (i >= 10) {
                when (pos) {
                    0 -> z += 0.07
                    1 -> z -= 0.07
                    2 -> x += 0.07
                    3 -> x -= 0.07
                }

                y -= 0.15
            }

            world.spawnParticle(
                Particle.FLAME, x, y, z, 0, 0.0, 0.0, 0.0
            )
        }
    }

    /**
     * Corrects the drop position on X and Z. For a table at x=10, dropItems passes 10.5, so newer
     * servers drop at 10.0 and legacy servers at 10.5.
     */
    private fun checkCenter() : Double{
        if(isLegacy) return 0.0 else return -0.5
    }

    /**
     * This block runs after all property initializers above it. The state maps, IDS and
     * DROP_ENTITIES therefore already exist when startAllParticles starts tasks that use them.
     * Moving it higher would run those tasks against uninitialised fields.
     */
    init {
        Bukkit.getPluginManager().registerEvents(this, Vegas.instance)
        startAllParticles()
    }

    /**
     * Tasks are cancelled before the state maps are cleared. Their runnables use !! on the map
     * entries, so a task still running after the clear would throw. Leftover items are removed,
     * and then every table is started again from the saved config.
     */
    fun reload() {
        IDS.keys.forEach { disableParticles(it) }
        IDS.clear()
        ANGLES_TRENT.clear()
        ANGLES_LEPRECHAUN.clear()
        ANGLES_MYSTICAL.clear()
        ANGLES_ETHEREUM.clear()
        removeItems()
        startAllParticles()
    }
}
