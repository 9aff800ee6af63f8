// Stand-in for the DiscordSRV plug-in's main class (github.scarsz.discordsrv.DiscordSRV): each game channel name is the Discord channel of that name.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscordSRV extends JavaPlugin {
    private static DiscordSRV plugin;

    public DiscordSRV() { plugin = this; }

    public static DiscordSRV getPlugin() { return plugin; }

    /**
     * This stub never gives null, unlike DiscordSRV, which gives null for an unlinked name.
     */
    public TextChannel getDestinationTextChannelForGameChannelName(String channelName) {
        return new TextChannel(channelName);
    }
}
