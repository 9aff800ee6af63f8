// Stand-in for github.scarsz.discordsrv.util.MessageUtil (DiscordSRV): turns Minecraft colour codes into plain Discord text.
package github.scarsz.discordsrv.util;

public class MessageUtil {
    public static String translateLegacy(String message) {
        return message.replaceAll("[§&][0-9a-fk-orA-FK-ORxX]", "");
    }
}
