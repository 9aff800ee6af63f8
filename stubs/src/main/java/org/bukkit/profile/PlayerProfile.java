// Stand-in for org.bukkit.profile.PlayerProfile (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.profile;

import java.util.UUID;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public interface PlayerProfile extends Cloneable, ConfigurationSerializable {
    UUID getUniqueId();
    String getName();
    PlayerTextures getTextures();
    void setTextures(PlayerTextures textures);
    boolean isComplete();
    PlayerProfile clone();
}
