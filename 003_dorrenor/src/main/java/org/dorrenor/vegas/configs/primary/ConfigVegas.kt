/*
 * Loads the plugin's main YAML settings and a language-specific message file from the plugin data
 * folder, seeding each from a bundled copy on first use, and keeps them current. Construction runs
 * four steps in a fixed order. The main file loads first because the message file's name comes
 * from its Language value. Keys that are new in the bundled files are then merged in when the
 * stored Version differs. Last, two one-shot switches may overwrite large groups of settings and
 * messages with values built into this class and save both files. reload re-reads the files from
 * disk, re-applies the switches and then asks the rest of the plugin to reload, while config and
 * messages can be read from outside but are only replaced here.
 */
package org.dorrenor.vegas.configs.primary

import java.io.File
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.runnable.VegasRunnable

/**
 * Creating an instance touches the disk: it may create folders and files and save both YAML files.
 * It therefore needs Vegas.instance to have a data folder and to serve config.yml and the language
 * file through getResource.
 */
class ConfigVegas {
    /**
     * Path of config.yml inside the data folder, assigned by createConfig and null only before
     * that runs. Every save of config in this class writes to whatever this points to at that
     * moment.
     */
    var config_file: File? = null

    /**
     * Path of the language file in the Messages folder, chosen from the Language key. A change of
     * Language takes effect only when createMessageConfig runs again, which happens at
     * construction and in reload.
     */
    var message_file: File? = null

    /**
     * In-memory view of config.yml. Edits made with set stay in memory until save is called. Each
     * createConfig call assigns a new object, so a reference to the old one held elsewhere keeps
     * the old values after reload.
     */
    var config: FileConfiguration? = null
        private set

    /**
     * In-memory view of the language file, replaced on each createMessageConfig call just like
     * config. The switch blocks in checkResourcePacks write titles and table names into this
     * object, not into config.
     */
    var messages: FileConfiguration? = null
        private set

    /**
     * The order is required. createMessageConfig reads Language from config, updates needs both
     * objects and both file paths, and checkResourcePacks runs last so it sees any switch keys the
     * merge may have copied in.
     */
    init {
        createConfig()
        createMessageConfig()
        // This step runs only here and not from reload, so the bundled-default merge happens once
        // per instance.
        updates()
        checkResourcePacks()
    }

    /**
     * Points config_file at config.yml and makes sure the data folder exists. If no file is
     * present it copies the bundled config.yml there, then parses the file from disk. An existing
     * file is never overwritten, so a user's edits survive every call.
     */
    private fun createConfig() {
        config_file = File(Vegas.instance.dataFolder, "config.yml")

        // The folder must exist before the copy below, because Files.copy does not create missing
        // parent directories.
        if (!Vegas.instance.dataFolder.exists()) {
            Vegas.instance.dataFolder.mkdir()
        }

        // The null test always passes here, since the field was just assigned. The exists test is
        // the one that matters: Files.copy without options throws if the target already exists.
        if (config_file != null && !config_file!!.exists()) {
            // getResource reads config.yml from the plugin jar, and Files.copy writes those bytes
            // to the target path unchanged.
            Files.copy(Vegas.instance.getResource("config.yml"), config_file?.toPath())
        }

        // By the Bukkit API, loadConfiguration logs read or parse errors and returns an empty
        // configuration instead of throwing. With an empty result, the Language read in
        // createMessageConfig fails at its !!.
        config = YamlConfiguration.loadConfiguration(config_file!!)
    }

    /**
     * Uses the same copy-if-missing-then-load pattern as createConfig, but for
     * Messages/<Language>.yml. Example: Language set to en gives dataFolder/Messages/en.yml,
     * seeded from the jar resource en.yml.
     */
    private fun createMessageConfig() {
        // The folder path is the data folder plus the platform separator, so Messages sits beside
        // config.yml.
        val messages = File(
            Vegas.instance.dataFolder.toString() + File.separator + "Messages"
        )

        // Needs config loaded and holding a Language string. A missing key makes the !! throw a
        // NullPointerException, which stops construction or reload.
        val language = config!!.getString("Language")!!
        message_file = File(messages, "$language.yml")

        // mkdir creates only the Messages level. It relies on the data folder already existing,
        // which createConfig ensures by running first.
        if (!messages.exists()) {
            messages.mkdir()
        }

        // The copy is guarded for the same reason as in createConfig, so local edits to an
        // existing message file are kept.
        if (message_file != null && !message_file!!.exists()) {
            // The jar must hold a resource whose name is exactly the Language value plus .yml, for
            // example en.yml for en.
            Files.copy(Vegas.instance.getResource("$language.yml"), message_file?.toPath())
        }

        // Assigns the property through this because the local val named messages, the folder,
        // shadows it inside this method.
        this.messages = YamlConfiguration.loadConfiguration(message_file!!)
    }

    /**
     * Applies two one-shot switches read from config. When a switch is true, its block removes the
     * switch key, overwrites a fixed set of settings (and some messages) with values written here,
     * and saves both files. The rewrite therefore happens on the load that sees the switch, and
     * later loads find the key gone. Whatever a user had under the overwritten keys is replaced,
     * not merged.
     */
    private fun checkResourcePacks() {
        // Both switches are read before either block runs, so clearing one cannot affect the
        // other's decision. getBoolean returns false for an absent key, which is the normal state
        // once a switch has been applied.
        val table_resource_pack_enable = config!!.getBoolean("Developers tables resource pack enable")
        val gui_resource_pack_enable = config!!.getBoolean("Developers GUI resource pack enable")

        if (table_resource_pack_enable) {
            // Setting null removes the key, so the next load reads false and skips this block. On
            // a version change, updates copies any bundled key that is missing locally. If the
            // bundled config contains this switch, it comes back with the bundled value.
            config!!.set("Developers tables resource pack enable", null)
            // Seventeen rows, one per game, each with seven values in a fixed order: a material
            // name, a number that rises by one per row, the game name, two colour names, another
            // word, and an empty list. The game names match the keys written to Casino table names
            // below, so keep the two lists in step when editing.
            config!!.set("Casino blocks", listOf(
                listOf("BARRIER", 66601, "ROULETTE", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66602, "DARTS", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66603, "DRUMS", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66604, "RACES", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66605, "PYRAMID", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66606, "STAIRS", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66607, "LOTTERY", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66608, "CRASH", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66609, "CLASSIC", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66610, "BLACKJACK", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66611, "ROCKPAPERSCISSORS", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66612, "TICTACTOE", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66613, "DEADMANSCHEST", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66614, "POKER", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66615, "DICE", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66616, "MINESWEEPER", "LIME", "RED", "VOLCANIC", listOf<Any>()),
                listOf("BARRIER", 66617, "DOUBLEROULETTE", "LIME", "RED", "VOLCANIC", listOf<Any>())
            ))
            // All five table decorations are written as false, even if they were already false.
            // Their values after this block therefore do not depend on what the file held before.
            config!!.set("Spawn glass on the casino table", false)
            config!!.set("Spawn carpet on the casino table", false)
            config!!.set("Spawn color cells on the casino table", false)
            config!!.set("Spawn particles on the casino table", false)
            config!!.set("Spawn drop on the casino table", false)

            // This map goes into the messages file, which is why the block also saves messages.
            // The labels keep their &-prefixed codes as literal text. Only the DOUBLEROULETTE
            // label differs from its key in form, having a space in the middle.
            messages!!.set("Casino table names", mapOf(
                "ROULETTE" to "&c☻ &c&lROULETTE SLOT MACHINE&r &c☻",
                "DARTS" to "&c☻ &c&lDARTS SLOT MACHINE&r &c☻",
                "DRUMS" to "&c☻ &c&lDRUMS SLOT MACHINE&r &c☻",
                "RACES" to "&c☻ &c&lRACES SLOT MACHINE&r &c☻",
                "PYRAMID" to "&c☻ &c&lPYRAMID SLOT MACHINE&r &c☻",
                "STAIRS" to "&c☻ &c&lSTAIRS SLOT MACHINE&r &c☻",
                "LOTTERY" to "&c☻ &c&lLOTTERY SLOT MACHINE&r &c☻",
                "CRASH" to "&c☻ &c&lCRASH SLOT MACHINE&r &c☻",
                "CLASSIC" to "&c☻ &c&lCLASSIC SLOT MACHINE&r &c☻",
                "BLACKJACK" to "&c☻ &c&lBLACKJACK SLOT MACHINE&r &c☻",
                "ROCKPAPERSCISSORS" to "&c☻ &c&lROCKPAPERSCISSORS SLOT MACHINE&r &c☻",
                "TICTACTOE" to "&c☻ &c&lTICTACTOE SLOT MACHINE&r &c☻",
                "DEADMANSCHEST" to "&c☻ &c&lDEADMANSCHEST SLOT MACHINE&r &c☻",
                "POKER" to "&c☻ &c&lPOKER SLOT MACHINE&r &c☻",
                "DICE" to "&c☻ &c&lDICE SLOT MACHINE&r &c☻",
                "MINESWEEPER" to "&c☻ &c&lMINESWEEPER SLOT MACHINE&r &c☻",
                "DOUBLEROULETTE" to "&c☻ &c&lDOUBLE ROULETTE SLOT MACHINE&r &c☻"
            ))

            // Saving both files makes the removal of the switch durable. Without the save, the
            // switch would still be true on disk and the whole rewrite would repeat on the next
            // load.
            config!!.save(config_file!!)
            messages!!.save(message_file!!)
        }

        // This switch is independent of the table switch. Either block, both or neither may run,
        // and when both run each file is saved twice.
        if (gui_resource_pack_enable) {
            // Cleared inside the same in-memory edit that the save at the end of this block writes
            // out, so the switch and the values it installs reach disk together.
            config!!.set("Developers GUI resource pack enable", null)

            // Ten rows of material, a double, a boolean and a number. The doubles rise from 0.0 to
            // 250000.0 and the numbers rise by one per row.
            config!!.set("Chips materials", listOf(
                listOf("DIAMOND", 0.0, true, 5680101),
                listOf("DIAMOND", 200.0, true, 5680102),
                listOf("DIAMOND", 500.0, true, 5680103),
                listOf("DIAMOND", 1000.0, true, 5680104),
                listOf("DIAMOND", 5000.0, true, 5680105),
                listOf("DIAMOND", 10000.0, true, 5680106),
                listOf("DIAMOND", 25000.0, true, 5680107),
                listOf("DIAMOND", 50000.0, true, 5680108),
                listOf("DIAMOND", 100000.0, true, 5680109),
                listOf("DIAMOND", 250000.0, true, 5680110)
            ))
            // These rows hold the slot as a quoted string, while the empty-slot lists below hold
            // slots as integers. Code reading each list has to accept the form that list uses.
            config!!.set("Chips slots", listOf(
                listOf("48", "STICK", 100.0, true, 5658122),
                listOf("49", "STICK", 1000.0, true, 5658123),
                listOf("50", "STICK", 10000.0, true, 5658124)
            ))

            // Each row is a slot, a material name and a number. Slots 51 and 52 come right after
            // the chip slots 48 to 50 above.
            config!!.set("Main gui empty slots", listOf(
                listOf(51, "DIAMOND", 5660101),
                listOf(52, "DIAMOND", 5660102)
            ))
            // Same three rows as Chips slots, but stored under a separate key, so editing one list
            // in the file does not change the other.
            config!!.set("Chips slots one game", listOf(
                listOf("48", "STICK", 100.0, true, 5658122),
                listOf("49", "STICK", 1000.0, true, 5658123),
                listOf("50", "STICK", 10000.0, true, 5658124)
            ))
            // Same values as Main gui empty slots, again under a separate key that can be edited
            // on its own.
            config!!.set("Main gui for one game empty slots", listOf(
                listOf(51, "DIAMOND", 5660101),
                listOf(52, "DIAMOND", 5660102)
            ))

            config!!.set("Change glass color in menus", false)

            // From here on, each menu element gets a material key and a custom model data key
            // written in pairs. Many of them share the material BARRIER and the number 5600000.
            config!!.set("Statistics icon material", "BARRIER")
            config!!.set("Statistics icon custom model data", 5600000)
            config!!.set("Total games material", "BARRIER")
            config!!.set("Total games custom model data", 5600000)
            config!!.set("Total games slot", 13)
            config!!.set("Victories material", "BARRIER")
            config!!.set("Victories custom model data", 5600000)
            config!!.set("Victories slot", 11)
            config!!.set("Little victories material", "BARRIER")
            config!!.set("Little victories custom model data", 5600000)
            config!!.set("Little victories slot", -1)
            config!!.set("Defeats material", "BARRIER")
            config!!.set("Defeats custom model data", 5600000)
            config!!.set("Defeats slot", 15)
            config!!.set("Won money material", "BARRIER")
            config!!.set("Won money custom model data", 5600000)
            config!!.set("Won money slot", 21)
            config!!.set("Lost money material", "BARRIER")
            config!!.set("Lost money custom model data", 5600000)
            config!!.set("Lost money slot", 23)
            // The second row's number is chosen when this block runs: one value if the plugin
            // manager finds a plugin registered under the given name, another otherwise. The
            // chosen number is then saved, so installing or removing that plugin later does not
            // change it.
            config!!.set("Statistics menu empty slots", listOf(
                listOf(44, "DIAMOND",5660105),
                listOf(53, "DIAMOND",if (Vegas.instance.server.pluginManager.getPlugin("ItemsAdder") != null) 56601 else 5660106)
            ))

            // Shop icons follow the same material and model-data pairing and get their own
            // empty-slot rows at 44 and 53.
            config!!.set("Shop icon material", "BARRIER")
            config!!.set("Shop icon custom model data", 5600000)
            config!!.set("Shop balance material", "BARRIER")
            config!!.set("Shop balance custom model data", 5600000)
            config!!.set("Shop menu empty slots", listOf(
                listOf(44, "DIAMOND",5660103),
                listOf(53, "DIAMOND",5660104)
            ))

            // Only Roulette has its place-for-bet slot set in this block. Its lever slots are a
            // list holding the single slot 20, and Crash is the only other game given a lever slot
            // list.
            config!!.set("Roulette place for bet slot", 11)
            config!!.set("Roulette lever slots", listOf(20))
            config!!.set("Roulette icon material", "STICK")
            config!!.set("Roulette lever inactive material", "BARRIER")
            config!!.set("Roulette lever active material", "BARRIER")
            config!!.set("Roulette lever rolling material", "BARRIER")
            config!!.set("Roulette place for bet material", "BARRIER")
            config!!.set("Roulette icon custom model data", 5658101)
            config!!.set("Roulette lever inactive custom model data", 5600000)
            config!!.set("Roulette lever active custom model data", 5600000)
            config!!.set("Roulette lever rolling custom model data", 5600000)
            config!!.set("Roulette place for bet custom model data", 5600000)
            config!!.set("Roulette block 1 cell material", "STICK")
            config!!.set("Roulette block 2 cell material", "STICK")
            config!!.set("Roulette block 1 cell custom model data", 5610107)
            config!!.set("Roulette block 2 cell custom model data", 5610108)
            config!!.set("Roulette bonus material", "BARRIER")
            config!!.set("Roulette bonus custom model data", 5600000)
            // Each difficulty gets a normal and an (active) variant of both material and model
            // data, six keys for each of its three modes. DeadMansChest and Minesweeper below use
            // the same naming.
            config!!.set("Roulette easy mode material", "STICK")
            config!!.set("Roulette easy mode material (active)", "STICK")
            config!!.set("Roulette easy mode button custom model data", 5610101)
            config!!.set("Roulette easy mode button custom model data (active)", 5610102)
            config!!.set("Roulette medium mode material", "STICK")
            config!!.set("Roulette medium mode material (active)", "STICK")
            config!!.set("Roulette medium mode button custom model data", 5610103)
            config!!.set("Roulette medium mode button custom model data (active)", 5610104)
            config!!.set("Roulette hard mode material", "STICK")
            config!!.set("Roulette hard mode material (active)", "STICK")
            config!!.set("Roulette hard mode button custom model data", 5610105)
            config!!.set("Roulette hard mode button custom model data (active)", 5610106)
            // Roulette's empty-slot rows use slots 35 and 44, while several games below use 44 and
            // 53, so the slots differ per game.
            config!!.set("Roulette empty slots", listOf(
                listOf(35, "DIAMOND", 5670101),
                listOf(44, "DIAMOND", 5670102)
            ))

            config!!.set("Darts icon material", "STICK")
            config!!.set("Darts lever inactive material", "STICK")
            config!!.set("Darts lever active material", "STICK")
            config!!.set("Darts lever rolling material", "STICK")
            config!!.set("Darts place for bet material", "BARRIER")
            config!!.set("Darts icon custom model data", 5658102)
            config!!.set("Darts lever inactive custom model data", 5611101)
            config!!.set("Darts lever active custom model data", 5611102)
            config!!.set("Darts lever rolling custom model data", 5611103)
            config!!.set("Darts place for bet custom model data", 5600000)
            config!!.set("Darts concrete custom model data", 5600000)
            // Eleven rows of material and number, kept in the order written. 5611108 and 5611105
            // each appear twice, so rows are not unique and list position is the only thing that
            // sets the copies apart.
            config!!.set("Darts moving items", listOf(
                listOf("STICK", 5611108),
                listOf("STICK", 5611104),
                listOf("STICK", 5611106),
                listOf("STICK", 5611107),
                listOf("CREEPER_HEAD", 5611110),
                listOf("STICK", 5611105),
                listOf("STICK", 5611108),
                listOf("STICK", 5611105),
                listOf("PLAYER_HEAD", 5611111),
                listOf("PLAYER_HEAD", 5611109),
                listOf("PLAYER_HEAD", 5611112)
            ))
            // Darts and Drums each get a dragon model number as a bare key without a matching
            // material key.
            config!!.set("Darts dragon custom model data", 5611113)
            config!!.set("Darts empty slots", listOf(
                listOf(35, "DIAMOND", 5670103),
                listOf(44, "DIAMOND", 5670104)
            ))

            config!!.set("Drums icon material", "STICK")
            config!!.set("Drums lever inactive material", "STICK")
            config!!.set("Drums lever active material", "STICK")
            config!!.set("Drums lever rolling material", "STICK")
            config!!.set("Drums place for bet material", "BARRIER")
            config!!.set("Drums icon custom model data", 5658103)
            config!!.set("Drums lever inactive custom model data", 5612101)
            config!!.set("Drums lever active custom model data", 5612102)
            config!!.set("Drums lever rolling custom model data", 5612103)
            config!!.set("Drums place for bet custom model data", 5600000)
            // Four rows of material and number, each with a different material, and numbers
            // running 5612104 to 5612107 in order.
            config!!.set("Drums moving items", listOf(
                listOf("STICK", 5612104),
                listOf("DIAMOND", 5612105),
                listOf("EMERALD", 5612106),
                listOf("DIRT", 5612107)
            ))
            config!!.set("Drums dragon custom model data", 5612108)
            config!!.set("Drums empty slots", listOf(
                listOf(44, "DIAMOND", 5670105),
                listOf(53, "DIAMOND", 5670106)
            ))

            // For Races, the lever's inactive and active states receive the same number, while the
            // rolling state gets the next one.
            config!!.set("Races icon material", "STICK")
            config!!.set("Races lever inactive material", "STICK")
            config!!.set("Races lever active material", "STICK")
            config!!.set("Races lever rolling material", "STICK")
            config!!.set("Races place for bet material", "BARRIER")
            config!!.set("Races icon custom model data", 5658104)
            config!!.set("Races lever inactive custom model data", 5613101)
            config!!.set("Races lever active custom model data", 5613101)
            config!!.set("Races lever rolling custom model data", 5613102)
            config!!.set("Races place for bet custom model data", 5600000)
            config!!.set("Races finish block 1 material", "STICK")
            config!!.set("Races finish block 2 material", "STICK")
            config!!.set("Races finish block 1 custom model data", 5613103)
            config!!.set("Races finish block 2 custom model data", 5613104)
            config!!.set("Races horse 1 material", "STICK")
            config!!.set("Races horse 2 material", "STICK")
            config!!.set("Races horse 3 material", "STICK")
            config!!.set("Races horse 4 material", "STICK")
            config!!.set("Races horse 1 custom model data", 5613105)
            config!!.set("Races horse 2 custom model data", 5613106)
            config!!.set("Races horse 3 custom model data", 5613107)
            config!!.set("Races horse 4 custom model data", 5613108)
            config!!.set("Races head number 1 material", "STICK")
            config!!.set("Races head number 2 material", "STICK")
            config!!.set("Races head number 3 material", "STICK")
            config!!.set("Races head number 1 custom model data", 5613109)
            config!!.set("Races head number 2 custom model data", 5613110)
            config!!.set("Races head number 3 custom model data", 5613111)
            // Races has three empty-slot rows. The third uses BARRIER and the shared 5600000
            // number instead of DIAMOND.
            config!!.set("Races empty slots", listOf(
                listOf(52, "DIAMOND", 5670107),
                listOf(53, "DIAMOND", 5670108),
                listOf(49, "BARRIER", 5600000)
            ))

            // Pyramid keys cover the ball, main blocks, hopper, tnt and rare star. The ball and
            // star get their own numbers, and the rest share 5600000.
            config!!.set("Pyramid icon material", "STICK")
            config!!.set("Pyramid ball material", "STICK")
            config!!.set("Pyramid main blocks material", "BARRIER")
            config!!.set("Pyramid hopper material", "BARRIER")
            config!!.set("Pyramid tnt material", "BARRIER")
            config!!.set("Pyramid place for bet material", "STICK")
            config!!.set("Pyramid rare star material", "STICK")
            config!!.set("Pyramid icon custom model data", 5658105)
            config!!.set("Pyramid place for bet custom model data", 5614101)
            config!!.set("Pyramid ball custom model data", 5614102)
            config!!.set("Pyramid main blocks custom model data", 5600000)
            config!!.set("Pyramid hopper custom model data", 5600000)
            config!!.set("Pyramid tnt custom model data", 5600000)
            config!!.set("Pyramid rare star custom model data", 5614103)
            config!!.set("Pyramid empty slots", listOf(
                listOf(51, "DIAMOND", 5670109),
                listOf(53, "DIAMOND", 5670110)
            ))

            config!!.set("Stairs icon material", "STICK")
            config!!.set("Stairs lever inactive material", "STICK")
            config!!.set("Stairs lever active material", "STICK")
            config!!.set("Stairs lever rolling material", "STICK")
            config!!.set("Stairs place for bet material", "BARRIER")
            config!!.set("Stairs icon custom model data", 5658106)
            config!!.set("Stairs lever inactive custom model data", 5615101)
            config!!.set("Stairs lever active custom model data", 5615102)
            config!!.set("Stairs lever rolling custom model data", 5615103)
            config!!.set("Stairs place for bet custom model data", 5600000)
            config!!.set("Stairs opened block material", "STICK")
            config!!.set("Stairs clicked block material", "STICK")
            config!!.set("Stairs closed block material", "BARRIER")
            config!!.set("Stairs tnt block material", "STICK")
            config!!.set("Stairs opened block custom model data", 5615104)
            config!!.set("Stairs clicked block custom model data", 5615105)
            config!!.set("Stairs closed block custom model data", 5600000)
            config!!.set("Stairs tnt custom model data", 5615106)
            // All six boosters get the same material and number, so they look alike until someone
            // edits these keys.
            config!!.set("Stairs booster 1 material", "BARRIER")
            config!!.set("Stairs booster 2 material", "BARRIER")
            config!!.set("Stairs booster 3 material", "BARRIER")
            config!!.set("Stairs booster 4 material", "BARRIER")
            config!!.set("Stairs booster 5 material", "BARRIER")
            config!!.set("Stairs booster 6 material", "BARRIER")
            config!!.set("Stairs booster 1 custom model data", 5600000)
            config!!.set("Stairs booster 2 custom model data", 5600000)
            config!!.set("Stairs booster 3 custom model data", 5600000)
            config!!.set("Stairs booster 4 custom model data", 5600000)
            config!!.set("Stairs booster 5 custom model data", 5600000)
            config!!.set("Stairs booster 6 custom model data", 5600000)
            config!!.set("Stairs empty slots", listOf(
                listOf(44, "DIAMOND", 5670111),
                listOf(53, "DIAMOND", 5670112)
            ))

            // Lottery levers and the place for bet all get BARRIER with 5600000, leaving the
            // opened blocks as the only Lottery items with their own numbers.
            config!!.set("Lottery icon material", "STICK")
            config!!.set("Lottery lever inactive material", "BARRIER")
            config!!.set("Lottery lever active material", "BARRIER")
            config!!.set("Lottery lever rolling material", "BARRIER")
            config!!.set("Lottery place for bet material", "BARRIER")
            config!!.set("Lottery icon custom model data", 5658107)
            config!!.set("Lottery lever inactive custom model data", 5600000)
            config!!.set("Lottery lever active custom model data", 5600000)
            config!!.set("Lottery lever rolling custom model data", 5600000)
            config!!.set("Lottery place for bet custom model data", 5600000)
            config!!.set("Lottery closed block custom model data", 5600000)
            config!!.set("Lottery closed block material", "BARRIER")
            // Forty-four rows of five values: an integer, a material, a double, a label showing
            // that double after an x, and a number. Only the first row has 0.0 and a single-space
            // label. The integer falls as the double grows: 100 for the first row, 10 for 0.01 to
            // 0.2, 2 for 0.3 to 2.0, and 1 for 3.0 to 7.0.
            config!!.set("Lottery opened block materials", listOf(
                listOf(100, "STICK", 0.0, " ", 5616144),
                listOf(10, "STICK", 0.01, "&b&lx0.01", 5616101),
                listOf(10, "STICK", 0.02, "&b&lx0.02", 5616102),
                listOf(10, "STICK", 0.03, "&b&lx0.03", 5616103),
                listOf(10, "STICK", 0.04, "&b&lx0.04", 5616104),
                listOf(10, "STICK", 0.05, "&b&lx0.05", 5616105),
                listOf(10, "STICK", 0.06, "&b&lx0.06", 5616106),
                listOf(10, "STICK", 0.07, "&b&lx0.07", 5616107),
                listOf(10, "STICK", 0.08, "&b&lx0.08", 5616108),
                listOf(10, "STICK", 0.09, "&b&lx0.09", 5616109),
                listOf(10, "STICK", 0.1, "&b&lx0.1", 5616110),
                listOf(10, "STICK", 0.11, "&b&lx0.11", 5616111),
                listOf(10, "STICK", 0.12, "&b&lx0.12", 5616112),
                listOf(10, "STICK", 0.13, "&b&lx0.13", 5616113),
                listOf(10, "STICK", 0.14, "&b&lx0.14", 5616114),
                listOf(10, "STICK", 0.15, "&b&lx0.15", 5616115),
                listOf(10, "STICK", 0.16, "&b&lx0.16", 5616116),
                listOf(10, "STICK", 0.17, "&b&lx0.17", 5616117),
                listOf(10, "STICK", 0.18, "&b&lx0.18", 5616118),
                listOf(10, "STICK", 0.19, "&b&lx0.19", 5616119),
                listOf(10, "STICK", 0.2, "&b&lx0.2", 5616120),
                listOf(2, "STICK", 0.3, "&b&lx0.3", 5616121),
                listOf(2, "STICK", 0.4, "&b&lx0.4", 5616122),
                listOf(2, "STICK", 0.5, "&b&lx0.5", 5616123),
                listOf(2, "STICK", 0.6, "&b&lx0.6", 5616124),
                listOf(2, "STICK", 0.7, "&b&lx0.7", 5616125),
                listOf(2, "STICK", 0.8, "&b&lx0.8", 5616126),
                listOf(2, "STICK", 0.9, "&b&lx0.9", 5616127),
                listOf(2, "STICK", 1.0, "&b&lx1", 5616128),
                listOf(2, "STICK", 1.1, "&b&lx1.1", 5616129),
                listOf(2, "STICK", 1.2, "&b&lx1.2", 5616130),
                listOf(2, "STICK", 1.3, "&b&lx1.3", 5616131),
                listOf(2, "STICK", 1.4, "&b&lx1.4", 5616132),
                listOf(2, "STICK", 1.5, "&b&lx1.5", 5616133),
                listOf(2, "STICK", 1.6, "&b&lx1.6", 5616134),
                listOf(2, "STICK", 1.7, "&b&lx1.7", 5616135),
                listOf(2, "STICK", 1.8, "&b&lx1.8", 5616136),
                listOf(2, "STICK", 1.9, "&b&lx1.9", 5616137),
                listOf(2, "STICK", 2.0, "&b&lx2", 5616138),
                listOf(1, "STICK", 3.0, "&b&lx3", 5616139),
                listOf(1, "STICK", 4.0, "&b&lx4", 5616140),
                listOf(1, "STICK", 5.0, "&b&lx5", 5616141),
                listOf(1, "STICK", 6.0, "&b&lx6", 5616142),
                listOf(1, "STICK", 7.0, "&b&lx7", 5616143)
            ))
            config!!.set("Lottery empty slots", listOf(
                listOf(44, "DIAMOND", 5670113),
                listOf(53, "DIAMOND", 5670114)
            ))

            // Here the lever slot list holds slot 1, and the lever itself uses the moving-lever
            // material and number below.
            config!!.set("Crash lever slots", listOf(1))
            config!!.set("Crash icon material", "STICK")
            config!!.set("Crash moving lever material", "STICK")
            config!!.set("Crash place for bet material", "BARRIER")
            config!!.set("Crash icon custom model data", 5658108)
            config!!.set("Crash moving lever custom model data", 5617101)
            config!!.set("Crash place for bet custom model data", 5600000)
            // Six rows of a double, a material and a number, in ascending order of the double:
            // 0.0, 1.0, 2.0, 5.0, 10.0, 25.0.
            config!!.set("Crash moving materials", listOf(
                listOf(0.0, "STICK", 5617102),
                listOf(1.0, "STICK", 5617103),
                listOf(2.0, "STICK", 5617104),
                listOf(5.0, "STICK", 5617105),
                listOf(10.0, "STICK", 5617106),
                listOf(25.0, "STICK", 5617107)
            ))
            config!!.set("Crash empty slots", listOf(
                listOf(44, "DIAMOND", 5670115),
                listOf(53, "DIAMOND", 5670116)
            ))


            // Classic's animation switch is turned off in this mode, along with its info lever and
            // inactive block getting BARRIER and 5600000.
            config!!.set("Classic animation enable", false)
            config!!.set("Classic icon material", "STICK")
            config!!.set("Classic info lever material", "BARRIER")
            config!!.set("Classic place for bet material", "BARRIER")
            config!!.set("Classic inactive block material", "BARRIER")
            config!!.set("Classic icon custom model data", 5658109)
            config!!.set("Classic info lever custom model data", 5600000)
            config!!.set("Classic place for bet custom model data", 5600000)
            config!!.set("Classic inactive block custom model data", 5600000)
            config!!.set("Classic empty slots", listOf(
                listOf(44, "DIAMOND", 5670117),
                listOf(53, "DIAMOND", 5670118)
            ))

            config!!.set("BlackJack icon material", "STICK")
            config!!.set("BlackJack place for bet material", "BARRIER")
            config!!.set("BlackJack icon custom model data", 5658110)
            config!!.set("BlackJack place for bet custom model data", 5600000)
            config!!.set("BlackJack dealer material", "BARRIER")
            config!!.set("BlackJack hit button material", "BARRIER")
            config!!.set("BlackJack stay button material", "BARRIER")
            config!!.set("BlackJack stop button material", "BARRIER")
            config!!.set("BlackJack double button material", "BARRIER")
            config!!.set("BlackJack timer material", "BARRIER")
            // BlackJack and Poker closed cards both get PAPER with 5606101. Every card in Card
            // deck below is also PAPER.
            config!!.set("BlackJack closed card material", "PAPER")
            config!!.set("BlackJack tnt material", "STICK")
            config!!.set("BlackJack draw material", "STICK")
            config!!.set("BlackJack dealer custom model data", 5600000)
            config!!.set("BlackJack hit button custom model data", 5600000)
            config!!.set("BlackJack stay button custom model data", 5600000)
            config!!.set("BlackJack stop button custom model data", 5600000)
            config!!.set("BlackJack double button custom model data", 5600000)
            config!!.set("BlackJack timer custom model data", 5600000)
            // The tnt and draw numbers 5600101 and 5600102 are also written for RockPaperScissors,
            // TicTacToe (tnt) and Dice, so the same model is reused across those games.
            config!!.set("BlackJack tnt custom model data", 5600101)
            config!!.set("BlackJack draw custom model data", 5600102)
            config!!.set("BlackJack closed card custom model data", 5606101)
            config!!.set("BlackJack empty slots", listOf(
                listOf(44, "DIAMOND", 5670119),
                listOf(53, "DIAMOND", 5670120)
            ))

            // RockPaperScissors defines six hand items: rock, paper, scissors, well, fire and
            // tree. Each gets its own number between 5620101 and 5620106.
            config!!.set("RockPaperScissors icon material", "STICK")
            config!!.set("RockPaperScissors place for bet material", "BARRIER")
            config!!.set("RockPaperScissors rock material", "STICK")
            config!!.set("RockPaperScissors paper material", "STICK")
            config!!.set("RockPaperScissors scissors material", "STICK")
            config!!.set("RockPaperScissors well material", "STICK")
            config!!.set("RockPaperScissors fire material", "STICK")
            config!!.set("RockPaperScissors tree material", "STICK")
            config!!.set("RockPaperScissors timer material", "BARRIER")
            config!!.set("RockPaperScissors empty head material", "")
            config!!.set("RockPaperScissors tnt material", "STICK")
            config!!.set("RockPaperScissors draw material", "STICK")
            config!!.set("RockPaperScissors hit material", "STICK")
            config!!.set("RockPaperScissors icon custom model data", 5658111)
            config!!.set("RockPaperScissors place for bet custom model data", 5600000)
            config!!.set("RockPaperScissors rock custom model data", 5620103)
            config!!.set("RockPaperScissors paper custom model data", 5620102)
            config!!.set("RockPaperScissors scissors custom model data", 5620104)
            config!!.set("RockPaperScissors well custom model data", 5620106)
            config!!.set("RockPaperScissors fire custom model data", 5620101)
            config!!.set("RockPaperScissors tree custom model data", 5620105)
            config!!.set("RockPaperScissors timer custom model data", 5600000)
            config!!.set("RockPaperScissors empty head custom model data", 0)
            config!!.set("RockPaperScissors tnt custom model data", 5600101)
            config!!.set("RockPaperScissors draw custom model data", 5600102)
            config!!.set("RockPaperScissors hit custom model data", 5600103)
            // Four rows of material and number with consecutive numbers 5605100 to 5605103. Dice
            // score items below continue the same series from 5605102.
            config!!.set("RockPaperScissors score numbers items", listOf(
                listOf("STICK", 5605100),
                listOf("STICK", 5605101),
                listOf("STICK", 5605102),
                listOf("STICK", 5605103)
            ))
            config!!.set("RockPaperScissors empty slots", listOf(
                listOf(35, "DIAMOND", 5670121),
                listOf(44, "DIAMOND", 5670122)
            ))

            // Cross and zero each have a normal and a final variant, and each of the four has its
            // own number.
            config!!.set("TicTacToe icon material", "STICK")
            config!!.set("TicTacToe place for bet material", "BARRIER")
            config!!.set("TicTacToe cross material", "STICK")
            config!!.set("TicTacToe final cross material", "STICK")
            config!!.set("TicTacToe zero material", "STICK")
            config!!.set("TicTacToe final zero material", "STICK")
            config!!.set("TicTacToe black cell material", "BARRIER")
            config!!.set("TicTacToe white cell material", "BARRIER")
            config!!.set("TicTacToe empty head material", "")
            config!!.set("TicTacToe tnt material", "STICK")
            config!!.set("TicTacToe icon custom model data", 5658112)
            config!!.set("TicTacToe place for bet custom model data", 5600000)
            config!!.set("TicTacToe cross custom model data", 5621102)
            config!!.set("TicTacToe final cross custom model data", 5621104)
            config!!.set("TicTacToe zero custom model data", 5621101)
            config!!.set("TicTacToe final zero custom model data", 5621103)
            config!!.set("TicTacToe black cell custom model data", 5600000)
            config!!.set("TicTacToe white cell custom model data", 5600000)
            config!!.set("TicTacToe empty head custom model data", 0)
            config!!.set("TicTacToe tnt custom model data", 5600101)
            config!!.set("TicTacToe empty slots", listOf(
                listOf(35, "DIAMOND", 5670123),
                listOf(44, "DIAMOND", 5670124)
            ))

            config!!.set("DeadMansChest icon material", "STICK")
            config!!.set("DeadMansChest place for bet material", "BARRIER")
            config!!.set("DeadMansChest lever inactive material", "STICK")
            config!!.set("DeadMansChest lever active material", "STICK")
            config!!.set("DeadMansChest lever rolling material", "STICK")
            config!!.set("DeadMansChest icon custom model data", 5658113)
            config!!.set("DeadMansChest place for bet custom model data", 5622101)
            config!!.set("DeadMansChest lever inactive custom model data", 5622110)
            config!!.set("DeadMansChest lever active custom model data", 5622110)
            config!!.set("DeadMansChest lever rolling custom model data", 5622111)
            // DeadMansChest tnt and closed chest are written with the same number, 5622109.
            config!!.set("DeadMansChest chest material", "STICK")
            config!!.set("DeadMansChest closed chest material", "STICK")
            config!!.set("DeadMansChest left arrow material", "BARRIER")
            config!!.set("DeadMansChest right arrow material", "BARRIER")
            config!!.set("DeadMansChest balance prize material", "STICK")
            config!!.set("DeadMansChest coefficient prize material", "STICK")
            config!!.set("DeadMansChest tnt material", "STICK")
            config!!.set("DeadMansChest chest custom model data", 5622108)
            config!!.set("DeadMansChest closed chest custom model data", 5622109)
            config!!.set("DeadMansChest left arrow custom model data", 5600000)
            config!!.set("DeadMansChest right arrow custom model data", 5600000)
            config!!.set("DeadMansChest balance prize custom model data", 5622112)
            config!!.set("DeadMansChest coefficient prize custom model data", 5622113)
            config!!.set("DeadMansChest tnt custom model data", 5622109)
            config!!.set("DeadMansChest easy mode material", "STICK")
            config!!.set("DeadMansChest medium mode material", "STICK")
            config!!.set("DeadMansChest hard mode material", "STICK")
            config!!.set("DeadMansChest easy mode material (active)", "STICK")
            config!!.set("DeadMansChest medium mode material (active)", "STICK")
            config!!.set("DeadMansChest hard mode material (active)", "STICK")
            config!!.set("DeadMansChest easy mode custom model data", 5622102)
            config!!.set("DeadMansChest medium mode custom model data", 5622104)
            config!!.set("DeadMansChest hard mode custom model data", 5622106)
            config!!.set("DeadMansChest easy mode custom model data (active)", 5622103)
            config!!.set("DeadMansChest medium mode custom model data (active)", 5622105)
            config!!.set("DeadMansChest hard mode custom model data (active)", 5622107)
            config!!.set("DeadMansChest empty slots", listOf(
                listOf(44, "DIAMOND", 5670125),
                listOf(53, "DIAMOND", 5670126)
            ))

            // Poker balance, players bet, game bet and raise balance all receive 5623102, so only
            // their materials and keys separate them.
            config!!.set("Poker icon material", "STICK")
            config!!.set("Poker place for bet material", "BARRIER")
            config!!.set("Poker raise button material", "BARRIER")
            config!!.set("Poker call button material", "BARRIER")
            config!!.set("Poker fold button material", "BARRIER")
            config!!.set("Poker balance material", "STICK")
            config!!.set("Poker closed card material", "PAPER")
            config!!.set("Poker fold material", "BARRIER")
            config!!.set("Poker players bet material", "STICK")
            config!!.set("Poker game bet material", "STICK")
            config!!.set("Poker raise balance material", "STICK")
            config!!.set("Poker icon custom model data", 5658114)
            config!!.set("Poker place for bet custom model data", 5600000)
            config!!.set("Poker raise button custom model data", 5600000)
            config!!.set("Poker call button custom model data", 5600000)
            config!!.set("Poker fold button custom model data", 5600000)
            config!!.set("Poker balance custom model data", 5623102)
            config!!.set("Poker closed card custom model data", 5606101)
            config!!.set("Poker fold custom model data", 5600000)
            config!!.set("Poker players bet custom model data", 5623102)
            config!!.set("Poker game bet custom model data", 5623102)
            config!!.set("Poker raise balance custom model data", 5623102)
            // The first column of each row is a whole number from 1 to 5 in ascending order,
            // followed by material and number.
            config!!.set("Poker waiting numbers items", listOf(
                listOf(1, "STICK", 5623104),
                listOf(2, "STICK", 5623105),
                listOf(3, "STICK", 5623106),
                listOf(4, "STICK", 5623107),
                listOf(5, "STICK", 5623108)
            ))
            config!!.set("Poker empty slots", listOf(
                listOf(42, "DIAMOND", 5670127),
                listOf(51, "DIAMOND", 5670128)
            ))

            config!!.set("Dice icon material", "STICK")
            config!!.set("Dice place for bet material", "BARRIER")
            config!!.set("Dice timer material", "BARRIER")
            config!!.set("Dice empty head material", "")
            config!!.set("Dice tnt material", "STICK")
            config!!.set("Dice draw material", "STICK")
            config!!.set("Dice hit material", "STICK")
            config!!.set("Dice icon custom model data", 5658115)
            config!!.set("Dice timer custom model data", 5600000)
            config!!.set("Dice empty head custom model data", 0)
            config!!.set("Dice tnt custom model data", 5600101)
            config!!.set("Dice draw custom model data", 5600102)
            config!!.set("Dice hit custom model data", 5600103)
            config!!.set("Dice place for bet custom model data", 5600000)
            // Written as a map keyed by the Ints 1 to 6 rather than as a list, so each value is
            // reached by its key instead of by position.
            config!!.set("Dice cube items", mapOf(
                1 to listOf("STICK", 5624101),
                2 to listOf("STICK", 5624102),
                3 to listOf("STICK", 5624103),
                4 to listOf("STICK", 5624104),
                5 to listOf("STICK", 5624105),
                6 to listOf("STICK", 5624106),
            ))
            // Eleven entries keyed 2 to 12, the range of a sum of two keys from the cube map above
            // (1+1=2 up to 6+6=12).
            config!!.set("Dice score items", mapOf(
                2 to listOf("STICK", 5605102),
                3 to listOf("STICK", 5605103),
                4 to listOf("STICK", 5605104),
                5 to listOf("STICK", 5605105),
                6 to listOf("STICK", 5605106),
                7 to listOf("STICK", 5605107),
                8 to listOf("STICK", 5605108),
                9 to listOf("STICK", 5605109),
                10 to listOf("STICK", 5605110),
                11 to listOf("STICK", 5605111),
                12 to listOf("STICK", 5605112),
            ))
            config!!.set("Dice empty slots", listOf(
                listOf(44, "DIAMOND", 5670129),
                listOf(35, "DIAMOND", 5670130)
            ))

            // Minesweeper's lever inactive state uses BARRIER while its active state has its own
            // number, and there is no rolling state for this game.
            config!!.set("Minesweeper icon material", "STICK")
            config!!.set("Minesweeper lever inactive material", "BARRIER")
            config!!.set("Minesweeper lever active material", "STICK")
            config!!.set("Minesweeper place for bet material", "BARRIER")
            config!!.set("Minesweeper closed block material", "BARRIER")
            config!!.set("Minesweeper opened block material", "STICK")
            config!!.set("Minesweeper mine block material", "STICK")
            config!!.set("Minesweeper withdraw button material", "STICK")
            config!!.set("Minesweeper icon custom model data", 5658116)
            config!!.set("Minesweeper lever inactive custom model data", 5600000)
            config!!.set("Minesweeper lever active custom model data", 5625107)
            config!!.set("Minesweeper place for bet custom model data", 5600000)
            config!!.set("Minesweeper closed block custom model data", 5600000)
            config!!.set("Minesweeper opened block custom model data", 5625109)
            config!!.set("Minesweeper mine block custom model data", 5625108)
            config!!.set("Minesweeper withdraw button custom model data", 5625110)
            config!!.set("Minesweeper easy mode material", "STICK")
            config!!.set("Minesweeper medium mode material", "STICK")
            config!!.set("Minesweeper hard mode material", "STICK")
            config!!.set("Minesweeper easy mode material (active)", "STICK")
            config!!.set("Minesweeper medium mode material (active)", "STICK")
            config!!.set("Minesweeper hard mode material (active)", "STICK")
            config!!.set("Minesweeper easy mode custom model data", 5625101)
            config!!.set("Minesweeper medium mode custom model data", 5625103)
            config!!.set("Minesweeper hard mode custom model data", 5625105)
            config!!.set("Minesweeper easy mode custom model data (active)", 5625102)
            config!!.set("Minesweeper medium mode custom model data (active)", 5625104)
            config!!.set("Minesweeper hard mode custom model data (active)", 5625106)
            config!!.set("Minesweeper empty slots", listOf(
                listOf(44, "DIAMOND", 5670131),
                listOf(53, "DIAMOND", 5670132)
            ))

            // Static and rolling blocks use plain concrete materials. The three colours share one
            // number for static blocks and another for rolling ones, so only the material tells
            // the colours apart.
            config!!.set("DoubleRoulette icon material", "STICK")
            config!!.set("DoubleRoulette place for bet material", "BARRIER")
            config!!.set("DoubleRoulette black block material", "GRAY_CONCRETE")
            config!!.set("DoubleRoulette red block material", "RED_CONCRETE")
            config!!.set("DoubleRoulette green block material", "LIME_CONCRETE")
            config!!.set("DoubleRoulette lever inactive material", "STICK")
            config!!.set("DoubleRoulette lever active material", "STICK")
            config!!.set("DoubleRoulette lever rolling material", "STICK")
            config!!.set("DoubleRoulette rolling black block material", "GRAY_CONCRETE")
            config!!.set("DoubleRoulette rolling red block material", "RED_CONCRETE")
            config!!.set("DoubleRoulette rolling green block material", "LIME_CONCRETE")
            config!!.set("DoubleRoulette icon custom model data", 5658117)
            config!!.set("DoubleRoulette place for bet custom model data", 5600000)
            config!!.set("DoubleRoulette black block custom model data", 5610001)
            config!!.set("DoubleRoulette red block custom model data", 5610001)
            config!!.set("DoubleRoulette green block custom model data", 5610001)
            config!!.set("DoubleRoulette lever inactive custom model data", 5626101)
            config!!.set("DoubleRoulette lever active custom model data", 5626102)
            config!!.set("DoubleRoulette lever rolling custom model data", 5626103)
            config!!.set("DoubleRoulette rolling black block custom model data", 5610002)
            config!!.set("DoubleRoulette rolling red block custom model data", 5610002)
            config!!.set("DoubleRoulette rolling green block custom model data", 5610002)
            config!!.set("DoubleRoulette empty slots", listOf(
                listOf(44, "DIAMOND", 5670133),
                listOf(53, "DIAMOND", 5670134)
            ))

            // The index assignment calls the same set method as the other lines. The value is a
            // nested map of four suit keys with thirteen rank keys each, from 2 to ace, and every
            // entry is PAPER plus a number. Within each suit the numbers rise with rank, the 2
            // ending in 102 and the ace in 114.
            config!!["Card deck"] = mapOf(
                "clubs" to mapOf(
                    "2" to listOf("PAPER", 5609102),
                    "3" to listOf("PAPER", 5609103),
                    "4" to listOf("PAPER", 5609104),
                    "5" to listOf("PAPER", 5609105),
                    "6" to listOf("PAPER", 5609106),
                    "7" to listOf("PAPER", 5609107),
                    "8" to listOf("PAPER", 5609108),
                    "9" to listOf("PAPER", 5609109),
                    "10" to listOf("PAPER", 5609110),
                    "jack" to listOf("PAPER", 5609111),
                    "queen" to listOf("PAPER", 5609112),
                    "king" to listOf("PAPER", 5609113),
                    "ace" to listOf("PAPER", 5609114)
                ),
                "diamonds" to mapOf(
                    "2" to listOf("PAPER", 5606102),
                    "3" to listOf("PAPER", 5606103),
                    "4" to listOf("PAPER", 5606104),
                    "5" to listOf("PAPER", 5606105),
                    "6" to listOf("PAPER", 5606106),
                    "7" to listOf("PAPER", 5606107),
                    "8" to listOf("PAPER", 5606108),
                    "9" to listOf("PAPER", 5606109),
                    "10" to listOf("PAPER", 5606110),
                    "jack" to listOf("PAPER", 5606111),
                    "queen" to listOf("PAPER", 5606112),
                    "king" to listOf("PAPER", 5606113),
                    "ace" to listOf("PAPER", 5606114)
                ),
                "hearts" to mapOf(
                    "2" to listOf("PAPER", 5607102),
                    "3" to listOf("PAPER", 5607103),
                    "4" to listOf("PAPER", 5607104),
                    "5" to listOf("PAPER", 5607105),
                    "6" to listOf("PAPER", 5607106),
                    "7" to listOf("PAPER", 5607107),
                    "8" to listOf("PAPER", 5607108),
                    "9" to listOf("PAPER", 5607109),
                    "10" to listOf("PAPER", 5607110),
                    "jack" to listOf("PAPER", 5607111),
                    "queen" to listOf("PAPER", 5607112),
                    "king" to listOf("PAPER", 5607113),
                    "ace" to listOf("PAPER", 5607114)
                ),
                "spades" to mapOf(
                    "2" to listOf("PAPER", 5608102),
                    "3" to listOf("PAPER", 5608103),
                    "4" to listOf("PAPER", 5608104),
                    "5" to listOf("PAPER", 5608105),
                    "6" to listOf("PAPER", 5608106),
                    "7" to listOf("PAPER", 5608107),
                    "8" to listOf("PAPER", 5608108),
                    "9" to listOf("PAPER", 5608109),
                    "10" to listOf("PAPER", 5608110),
                    "jack" to listOf("PAPER", 5608111),
                    "queen" to listOf("PAPER", 5608112),
                    "king" to listOf("PAPER", 5608113),
                    "ace" to listOf("PAPER", 5608114)
                )
            )

            messages!!.set("Main menu casino title", "\u0c1c")
            messages!!.set("Statistics game title", "\ue7b5")
            messages!!.set("Shop title", "\u0c1a")
            messages!!.set("Roulette game title", "\u0c1a")
            messages!!.set("Darts game title", "\uf021")
            messages!!.set("Drums game title", "\u0c1f")
            messages!!.set("Races game title", "\ue7a1")
            messages!!.set("Pyramid game title", "\ue7a2")
            messages!!.set("Stairs game title", "\ue7a3")
            messages!!.set("Lottery game title", "\ue7a4")
            messages!!.set("Crash game title", "\ue7a0")
            messages!!.set("Classic game title", "\ue7a5")
            messages!!.set("BlackJack game title", "\ue7a6")
            messages!!.set("RockPaperScissors game title", "\ue7a7")
            messages!!.set("TicTacToe game title", "\ue7a8")
            messages!!.set("DeadMansChest game title", "\ue7a9")
            messages!!.set("Poker game title", "\ue7b0")
            messages!!.set("Dice game title", "\ue7b1")
            messages!!.set("Minesweeper game title", "\ue7b3")
            messages!!.set("DoubleRoulette game title", "\ue7b7")

            // Both files are saved: config for the switch removal and item settings, and messages
            // for the titles written just above.
            config!!.save(config_file!!)
            messages!!.save(message_file!!)
        }
    }

    /**
     * Re-reads both files from disk, which drops any unsaved in-memory edits, and re-applies the
     * switch check. It then calls ConfigData.init and each dependent reload in a fixed sequence.
     * updates is not part of this path, so a bundled Version change is merged only when a new
     * instance is created.
     */
    fun reload() {
        // The copy happens only when config.yml is missing, so deleting the file and reloading
        // restores the bundled defaults.
        createConfig()
        // Re-reads Language, so changing it in config.yml and reloading switches to the other
        // message file, copying it from the jar if it does not exist yet.
        createMessageConfig()
        // Runs after both loads, so a switch set to true by hand in config.yml is applied on
        // reload too, not only at startup.
        checkResourcePacks()

        // The dependent steps start only after config and messages hold the freshly loaded
        // objects.
        ConfigData.init()
        // The remaining calls run one after another in this order. An exception from any of them
        // skips every call that follows it.
        Vegas.sqlConfig.reload()
        Vegas.vegasTableConfig.reload()
        Vegas.userTableConfig.reload()
        Vegas.shopConfig.reload()
        Vegas.vegasEconomy.reload()
        Vegas.discordService.reload()
        VegasRunnable.reload()
        Vegas.particleUtil.reload()
        Vegas.inventoryUtil.reload()
        Vegas.tableBlockListener.reload()
        Vegas.inventoryListener.reload()
        Vegas.roulette.reload()
        Vegas.darts.reload()
        Vegas.drums.reload()
        Vegas.races.reload()
        Vegas.pyramid.reload()
        Vegas.stairs.reload()
        Vegas.lottery.reload()
        Vegas.crash.reload()
        Vegas.classic.reload()
        Vegas.blackJack.reload()
        Vegas.ticTacToe.reload()
        Vegas.rockPaperScissors.reload()
        Vegas.deadMansChest.reload()
        Vegas.poker.reload()
        Vegas.dice.reload()
        Vegas.minesweeper.reload()
        Vegas.doubleRoulette.reload()
    }

    /**
     * Runs when the stored Version differs from the bundled Version. It adds keys from the bundled
     * config.yml and language file that are missing locally, and sets Version to the bundled value
     * so the merge does not repeat. Existing local values, apart from Version, are never changed.
     */
    private fun updates() {
        // Reads the bundled config straight from the jar as UTF-8. The !! throws if the jar has no
        // config.yml.
        val configUpdate = YamlConfiguration.loadConfiguration(InputStreamReader(Vegas.instance.getResource("config.yml")!!,
            StandardCharsets.UTF_8))

        // This is plain inequality, not an ordering, so a newer, older or missing local Version
        // all trigger the merge. A missing local key gives null, which differs from any bundled
        // string. If neither file has Version, both sides are null and nothing is merged.
        if (config!!.getString("Version") != configUpdate.getString("Version")) {
            // getKeys(true) walks every nested path, so a missing key inside a section that
            // already exists is still found. Example: the bundled file has a.b and a.c and the
            // local file has only a.b, so a.c is copied and a.b keeps its local value.
            for (key in configUpdate.getKeys(true)) {
                // Only absent keys are copied. A key that is present, with whatever value the user
                // gave it, is left alone.
                if (!config!!.contains(key)) {
                    config!!.set(key, configUpdate.get(key))
                }
            }

            // Version is overwritten last so that the next construction compares equal and skips
            // the merge.
            config!!.set("Version", configUpdate.getString("Version"))
            // Config is saved before the messages merge, so its changes persist even if the
            // language resource lookup below throws.
            config!!.save(config_file!!)
            
            // Uses the Language value as it stands after the merge above. The jar must hold a
            // resource named after that value plus .yml, or the !! throws.
            val messagesUpdate = YamlConfiguration.loadConfiguration(InputStreamReader(Vegas.instance.getResource(
                config!!.getString("Language") + ".yml")!!, StandardCharsets.UTF_8))

            // Unlike the config merge, getKeys(false) lists only top-level keys. If the bundled
            // file adds x.y under a section x that already exists locally, contains finds x and
            // nothing is copied.
            for (key in messagesUpdate.getKeys(false)) {
                if (!messages!!.contains(key)) {
                    messages!!.set(key, messagesUpdate.get(key))
                }
            }

            // Saved every time the Version branch runs, even when no messages key was missing.
            messages!!.save(message_file!!)
        }
    }
}
