/*
 * Detects the server's CraftBukkit version once and answers feature checks against fixed lists of
 * older version ids.
 */
package org.dorrenor.vegas.services

import org.bukkit.Bukkit
import java.util.stream.Stream

class MultiversionService {
    private var version: String? = null

    /**
     * For example, the package org.bukkit.craftbukkit.v1_20_R1 gives v1_20_R1; the result is
     * cached after the first call.
     */
    fun getVersion() : String? {
        if(version == null) {
            // fourth segment of the server implementation's package name
            version = Bukkit.getServer().javaClass.`package`.name.split(Regex("\\."), 0).dropLastWhile { it.isEmpty() }.toTypedArray()[3]
        }
        return version
    }
    /**
     * These checks read the cached field, so getVersion must run first; until then version is
     * null, isLegacy is false and the other two are true. Any version not in a list counts as
     * newer.
     */
    fun isHexColor() : Boolean {
        return Stream.of("v1_12_R1","v1_13_R1", "v1_13_R2", "v1_14_R1", "v1_15_R1", "v1_16_R1", "v1_16_R2", "v1_16_R3").filter { x: String? -> version.equals(x) }
            .count() == 0L
    }

    fun isHeadMetaUpdated() : Boolean {
        return Stream.of("v1_12_R1","v1_13_R1", "v1_13_R2", "v1_14_R1", "v1_15_R1", "v1_16_R1", "v1_16_R2", "v1_16_R3", "v1_17_R1", "v1_18_R1", "v1_18_R2", "v1_19_R1", "v1_19_R2", "v1_19_R3", "v1_20_R1").filter { x: String? -> version.equals(x) }
            .count() == 0L
    }

    fun isLegacy() : Boolean {
        return version == "v1_12_R1"
    }
}
