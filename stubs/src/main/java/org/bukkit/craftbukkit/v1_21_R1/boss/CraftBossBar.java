// Stand-in for org.bukkit.craftbukkit.v1_21_R1.boss.CraftBossBar (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.boss;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;
import org.bukkit.entity.Player;

/** A boss bar; showing, hiding and retitling print "[name] bossbar ..." for each player who sees it. */
public class CraftBossBar implements BossBar {
    private final CraftServer server;
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;
    private final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
    private final List<Player> players = new ArrayList<>();

    public CraftBossBar(CraftServer server, String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.server = server; this.title = title == null ? "" : title; this.color = color; this.style = style;
        for (BarFlag f : flags) this.flags.add(f);
    }
    private void show(Player p, String text) { if (visible) server.out("[" + p.getName() + "] bossbar " + text); }

    @Override public String getTitle() { return title; }
    @Override public void setTitle(String title) {
        String t = title == null ? "" : title;
        if (t.equals(this.title)) return;
        this.title = t;
        for (Player p : players) show(p, "\"" + t + "\"");
    }
    @Override public BarColor getColor() { return color; }
    @Override public void setColor(BarColor color) { this.color = color; }
    @Override public BarStyle getStyle() { return style; }
    @Override public void setStyle(BarStyle style) { this.style = style; }
    @Override public double getProgress() { return progress; }
    @Override public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }
    @Override public void addFlag(BarFlag flag) { flags.add(flag); }
    @Override public void removeFlag(BarFlag flag) { flags.remove(flag); }
    @Override public boolean hasFlag(BarFlag flag) { return flags.contains(flag); }
    @Override public void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        show(player, "\"" + title + "\"");
    }
    @Override public void removePlayer(Player player) { if (players.remove(player)) show(player, "removed \"" + title + "\""); }
    @Override public void removeAll() { for (Player p : new ArrayList<>(players)) removePlayer(p); }
    @Override public List<Player> getPlayers() { return new ArrayList<>(players); }
    @Override public boolean isVisible() { return visible; }
    /**
     * Only stops later printing; CraftBukkit also hides the bar from players already watching it,
     * which nothing here reports.
     */
    @Override public void setVisible(boolean visible) { this.visible = visible; }
}
