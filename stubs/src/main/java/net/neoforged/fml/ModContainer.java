// Stand-in host: NeoForge's ModContainer (see README).
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import standin.Settings;

/** One launched mod: its id and the config files it registered. */
public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, Path> configFiles = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) {
        this.modId = modId;
        ModList.get().add(modId);
    }

    public String getModId() { return modId; }

    /** Loads the spec from {@code <config dir>/<modid>-<type>.toml}, writing the defaults if the file is missing. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        if (configFiles.containsKey(type)) throw new IllegalStateException(modId + " registered a second " + type + " config");
        Path file = Settings.configDir().resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        spec.load(file);
        configFiles.put(type, file);
    }

    /** The config files registered so far, by type. */
    public Map<ModConfig.Type, Path> configFiles() { return Collections.unmodifiableMap(configFiles); }
}
