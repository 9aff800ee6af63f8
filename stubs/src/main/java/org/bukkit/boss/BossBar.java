// Stand-in for org.bukkit.boss.BossBar (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

public interface BossBar {
    String getTitle();
    void setTitle(String title);
    BarColor getColor();
    void setColor(BarColor color);
    BarStyle getStyle();
    void setStyle(BarStyle style);
    double getProgress();
    void setProgress(double progress);
    void addFlag(BarFlag flag);
    void removeFlag(BarFlag flag);
    boolean hasFlag(BarFlag flag);
    void addPlayer(Player player);
    void removePlayer(Player player);
    void removeAll();
    List<Player> getPlayers();
    boolean isVisible();
    void setVisible(boolean visible);
}
