// Stand-in for github.scarsz.discordsrv.util.DiscordUtil (DiscordSRV): a message sent to Discord is shown on the console with its channel.
package github.scarsz.discordsrv.util;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

public class DiscordUtil {
    public static void sendMessage(TextChannel channel, String message) {
        if (channel == null) return;
        org.bukkit.Bukkit.getServer().getLogger().info("[discord #" + channel.getName() + "] " + message);
    }
}
