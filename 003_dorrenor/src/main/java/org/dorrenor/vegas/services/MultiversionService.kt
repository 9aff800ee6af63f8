/*
 * Works out the server's NMS revision string once, caches it in version, and uses it to load that
 * revision's VersionUtils and InvHandler classes by reflection. The boolean flags compare the
 * cached revision against lists of older revisions. They read the field directly and do not
 * trigger detection, so getVersion or versionInstance should run first.
 */
package org.dorrenor.vegas.services

import org.bukkit.Bukkit
import org.dorrenor.vegas.nms.IInvHandler
import org.dorrenor.vegas.nms.IVersion

class MultiversionService {
    private var version: String? = null
    private var _versionInstance: IVersion? = null
    private var _invHandler: IInvHandler? = null

    fun getVersion(): String? {
        if (version == null) {
            val serv = Bukkit.getServer().version
            // Branch order matters, because "1.21" is a substring of every 1.21.x string. For
            // example, "1.21.4" must reach its own branch and give v1_21_R3 before the generic
            // check would give v1_21_R1.
            if (serv.contains("1.20.6") && !serv.contains("Spigot")) {
                version = "v1_20_R4"
            } else if (serv.contains("1.21.5") && !serv.contains("Spigot")) {
                version = "v1_21_R4"
            } else if (serv.contains("1.21.4") && !serv.contains("Spigot")) {
                version = "v1_21_R3"
            } else if ((serv.contains("1.21.2") || serv.contains("1.21.3")) && !serv.contains("Spigot")) {
                version = "v1_21_R2"
            } else if (serv.contains("1.21") && !serv.contains("Spigot")) {
                version = "v1_21_R1"
            } else {
                // Take the NMS revision from the server implementation's package name
                val name: String = Bukkit.getServer().javaClass.getPackage().name
                // For a package such as org.bukkit.craftbukkit.v1_16_R3, the fourth segment is
                // v1_16_R3. A package with fewer than four segments throws an index error here.
                val parts = name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                version = parts[3]
            }
            // Class.forName throws if no class exists for the computed revision, and both
            // instances then stay null.
            val vi = Class.forName("org.dorrenor.$version.VersionUtils")
            _versionInstance = vi.getConstructor().newInstance() as IVersion
            val ih = Class.forName("org.dorrenor.$version.InvHandler")
            _invHandler = ih.getConstructor().newInstance() as IInvHandler
        }
        return version
    }

    val versionInstance: IVersion
        get() {
            // Triggers detection lazily, so reading this property alone is enough to initialise
            // both handlers.
            if (_versionInstance == null) {
                getVersion()
            }
            return _versionInstance!!
        }

    val invHandler: IInvHandler
        get() = _invHandler!!

    val isHexColor: Boolean
        get() {
            val oldVers = listOf(
                "v1_12_R1",
                "v1_13_R1",
                "v1_13_R2",
                "v1_14_R1",
                "v1_15_R1",
                "v1_16_R1",
                "v1_16_R2",
                "v1_16_R3"
            )
            // True for any revision not listed, including a null version, since no entry equals
            // null.
            return oldVers.none { vers -> vers == this.version }
        }
    val isHeadMetaUpdated: Boolean
        get() {
            val oldVers = listOf(
                "v1_12_R1",
                "v1_13_R1",
                "v1_13_R2",
                "v1_14_R1",
                "v1_15_R1",
                "v1_16_R1",
                "v1_16_R2",
                "v1_16_R3",
                "v1_17_R1",
                "v1_18_R1",
                "v1_18_R2",
                "v1_19_R1",
                "v1_19_R2",
                "v1_19_R3",
                "v1_20_R1"
            )
            return oldVers.none { vers -> vers == this.version }
        }
    val isLegacy: Boolean
        get() = version == "v1_12_R1"
    val isCustomModelData: Boolean
        get() {
            val oldVers = listOf(
                "v1_12_R1", "v1_13_R1",
                "v1_13_R2"
            )
            return oldVers.none { vers -> vers == version }
        }
    /**
     * True from v1_20_R4 onward, which covers every branch detected above for 1.20.6 and 1.21.x.
     */
    val is1_20_5_rework: Boolean
        get() {
            val oldVers = listOf(
                "v1_12_R1", "v1_13_R1",
                "v1_13_R2", "v1_14_R1", "v1_15_R1", "v1_16_R1",
                "v1_16_R2", "v1_16_R3", "v1_17_R1", "v1_18_R1",
                "v1_18_R2", "v1_19_R1", "v1_19_R2", "v1_19_R3",
                "v1_20_R1", "v1_20_R2", "v1_20_R3"
            )
            return oldVers.none { vers -> vers == version }
        }
}
