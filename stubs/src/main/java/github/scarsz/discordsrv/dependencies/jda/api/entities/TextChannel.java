// Stand-in for DiscordSRV's shaded JDA TextChannel: a Discord channel, known here by its name.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public class TextChannel {
    private final String name;

    public TextChannel(String name) { this.name = name; }

    public String getName() { return name; }
}
