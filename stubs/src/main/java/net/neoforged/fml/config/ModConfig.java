// Stand-in host: NeoForge's ModConfig, the kinds of config file a mod registers (see README).
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { CLIENT }
}
