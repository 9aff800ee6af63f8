/*
 * Reads the server's NMS version from the package of the Bukkit server class and loads the
 * matching VersionUtils as an IVersion by reflection, caching both. getVersion fills both fields
 * on its first call, and getVersionInstance triggers that when needed. The feature checks read the
 * cached version field directly, so getVersion must have run first. With a null version, isLegacy
 * is false and the other two checks return true.
 */
package org.dorrenor.vegas.services

import org.bukkit.Bukkit
import org.dorrenor.vegas.nms.IVersion

class MultiversionService {
    private var version: String? = null
    private var versionInstance: IVersion? = null

    fun getVersion(): String? {
        if (version == null) {
            // The fourth package segment of the server class is the NMS version, e.g. v1_16_R3
            val name = Bukkit.getServer().javaClass.getPackage().name
            // Splits on dots and drops trailing empty parts before taking index 3.
            version = name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[3]
            // The class name embeds the version, and the class needs a public no-argument
            // constructor. A missing class or constructor throws here.
            versionInstance = Class.forName("org.dorrenor.$version.VersionUtils").getConstructor()
                .newInstance() as IVersion
        }
        return version
    }

    fun getVersionInstance(): IVersion{
        if(versionInstance == null)
            getVersion()
        return versionInstance!!
    }

    fun isHexColor(): Boolean{
        val versions = listOf("v1_12_R1", "v1_13_R1","v1_13_R2", "v1_14_R1", "v1_15_R1", "v1_16_R1", "v1_16_R2", "v1_16_R3")
        // True for any version not in the list, i.e. anything after v1_16_R3.
        return versions.stream().filter { version.equals(it, ignoreCase = false) }.count() == 0L
    }

    fun isHeadMetaUpdated(): Boolean{
        val versions = listOf("v1_12_R1", "v1_13_R1","v1_13_R2", "v1_14_R1", "v1_15_R1", "v1_16_R1", "v1_16_R2", "v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2", "v1_19_R1", "v1_19_R2", "v1_19_R3", "v1_20_R1")
        // True only for versions outside the list, so only versions later than v1_20_R1 use the
        // newer profile API.
        return versions.stream().filter { version.equals(it, ignoreCase = false) }.count() == 0L
    }

    fun isLegacy(): Boolean{
        // Only v1_12_R1 counts as legacy.
        return version.equals("v1_12_R1", ignoreCase = false)
    }
}
