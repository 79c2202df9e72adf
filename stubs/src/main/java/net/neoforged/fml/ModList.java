// Stand-in host: NeoForge's ModList (see README).
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

import standin.Settings;

/** The loaded mods: the mod being launched and the optional mods the run's settings name. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> launched = new HashSet<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) {
        return launched.contains(modId) || Settings.loadedMods().contains(modId);
    }

    void add(String modId) {
        launched.add(modId);
    }
}
