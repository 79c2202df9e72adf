// Stand-in host: NeoForge's ModConfig (see README).
package net.neoforged.fml.config;

public final class ModConfig {
    /** Which config a spec is registered as; it names the file, e.g. openfm-client.toml. */
    public enum Type {
        CLIENT, COMMON, SERVER
    }

    private ModConfig() {}
}
