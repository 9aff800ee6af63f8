// Stand-in for org.bukkit.plugin.PluginDescriptionFile (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The parsed plugin.yml. */
public final class PluginDescriptionFile {
    private final String name, main, version, description;
    private final List<String> authors = new ArrayList<>(), depend = new ArrayList<>(), softDepend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        if (!(loaded instanceof Map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        Map<String, Object> map = (Map<String, Object>) loaded;
        name = req(map, "name").replace(' ', '_');
        if (!name.matches("^[A-Za-z0-9 _.-]+$")) throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        main = req(map, "main");
        version = req(map, "version");
        description = map.get("description") == null ? null : map.get("description").toString();
        addAll(authors, map.get("author")); addAll(authors, map.get("authors"));
        // Entries are stored as written here, while Bukkit replaces spaces with underscores in
        // depend and softdepend names, as is done for the plug-in's own name.
        addAll(depend, map.get("depend")); addAll(softDepend, map.get("softdepend"));
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            for (Map.Entry<?, ?> e : perms.entrySet()) {
                Object def = e.getValue() instanceof Map<?, ?> m ? m.get("default") : null;
                permissionDefaults.put(e.getKey().toString().toLowerCase(java.util.Locale.ROOT), def == null ? "op" : def.toString());
            }
        }
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            for (Map.Entry<?, ?> e : cmds.entrySet()) {
                Map<String, Object> c = new LinkedHashMap<>();
                if (e.getValue() instanceof Map<?, ?> m) for (Map.Entry<?, ?> ce : m.entrySet()) c.put(ce.getKey().toString(), ce.getValue());
                commands.put(e.getKey().toString(), c);
            }
        }
    }
    private static String req(Map<String, Object> map, String key) throws InvalidDescriptionException {
        Object v = map.get(key);
        if (v == null) throw new InvalidDescriptionException(key + " is not defined");
        return v.toString();
    }
    private static void addAll(List<String> to, Object v) {
        if (v instanceof Iterable<?> it) for (Object o : it) to.add(o.toString());
        else if (v != null) to.add(v.toString());
    }
    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getDescription() { return description; }
    public String getFullName() { return name + " v" + version; }
    public List<String> getAuthors() { return Collections.unmodifiableList(authors); }
    public List<String> getDepend() { return Collections.unmodifiableList(depend); }
    public List<String> getSoftDepend() { return Collections.unmodifiableList(softDepend); }
    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** Whether a player without the node given has it by the plugin.yml default (true, false, op, not op); null if not declared. */
    public Boolean getPermissionDefault(String node, boolean op) {
        // Bukkit has no such method and exposes Permission objects instead. Here, any value other
        // than the spellings below counts as op. Bukkit accepts more aliases, such as notoperator
        // for not op, and rejects unknown values.
        String def = permissionDefaults.get(node.toLowerCase(java.util.Locale.ROOT));
        if (def == null) return null;
        return switch (def.toLowerCase(java.util.Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }
}
