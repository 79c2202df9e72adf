// Stand-in host: the settings of a run, read from system properties (see README).
package standin;

import java.nio.file.Path;
import java.util.Set;

public final class Settings {
    /** host.mods: the optional mods that count as loaded, comma-separated (computercraft, opencomputers). */
    public static Set<String> loadedMods() {
        return Set.copyOf(java.util.List.of(System.getProperty("host.mods", "").split(",")));
    }

    /** host.configDir: the config folder, "config" by default. */
    public static Path configDir() {
        return Path.of(System.getProperty("host.configDir", "config"));
    }

    private Settings() {}
}
