// Stand-in for org.bukkit.inventory.meta.FireworkMeta (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.FireworkEffect;

public interface FireworkMeta extends ItemMeta {
    void addEffect(FireworkEffect effect);
    void addEffects(FireworkEffect... effects);
    List<FireworkEffect> getEffects();
    int getEffectsSize();
    void removeEffect(int index);
    void clearEffects();
    boolean hasEffects();
    int getPower();
    void setPower(int power);
    @Override FireworkMeta clone();
}
