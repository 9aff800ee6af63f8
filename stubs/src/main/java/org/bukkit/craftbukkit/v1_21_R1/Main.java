// Stand-in for org.bukkit.craftbukkit.Main (Spigot 1.21.1 server start), only what the Vegas console needs.
package org.bukkit.craftbukkit.v1_21_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** java ... Main [server folder (default run)] [plugin.jar ...]: reads console lines from stdin until EOF or "stop". */
public final class Main {
    private Main() { }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "run");
        List<File> jars = new ArrayList<>();
        for (int i = 1; i < args.length; i++) jars.add(new File(args[i]));
        CraftServer server = CraftServer.start(folder, jars, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.strip().equals("stop")) break;
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }
}
