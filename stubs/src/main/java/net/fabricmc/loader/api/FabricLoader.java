// Stand-in host: Fabric Loader (see README); the run's settings say which mods are loaded and where config goes.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import standin.Settings;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    public boolean isModLoaded(String id) { return Settings.loadedMods().contains(id); }

    public Path getConfigDir() { return Settings.configDir(); }

    public EnvType getEnvironmentType() { return EnvType.CLIENT; }
}
