// Stand-in for org.bukkit.boss.BarFlag (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.boss;

public enum BarFlag { DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG }
