// Stand-in for org.bukkit.entity.Player (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer {
    String getName();
    String getDisplayName();
    void setDisplayName(String name);
    void sendTitle(String title, String subtitle);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, String sound, float volume, float pitch);
    void playSound(Entity entity, Sound sound, float volume, float pitch);
    void stopAllSounds();
    void updateInventory();
    boolean breakBlock(Block block);
    void kickPlayer(String message);
    @Override Spigot spigot();

    class Spigot extends CommandSender.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
