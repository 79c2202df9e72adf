// Stand-in host: NeoForge's ModConfig, only its config types (see README).
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { CLIENT }

    private ModConfig() {}
}
