// Stand-in for org.bukkit.profile.PlayerTextures (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    boolean isEmpty();
    void clear();
    URL getSkin();
    void setSkin(URL skinUrl);
    URL getCape();
    void setCape(URL capeUrl);
}
