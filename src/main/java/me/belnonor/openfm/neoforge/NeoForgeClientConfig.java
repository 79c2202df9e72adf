/*
 * Builds the NeoForge client config spec once, in a static initializer, holding a single radio
 * volume value under an "audio" section.
 */
package me.belnonor.openfm.neoforge;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * NeoForge's {@link ModConfigSpec} backing {@link me.belnonor.openfm.config.OpenFMClientConfig},
 * registered as a client config by {@code OpenFMNeoForge}.
 */
final class NeoForgeClientConfig {
    private NeoForgeClientConfig() {}

    static final ModConfigSpec SPEC;
    static final ModConfigSpec.DoubleValue RADIO_VOLUME;
    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("audio");
        // Stored as audio.radioVolume with a default of 1.0 and a spec-enforced range of 0.0 to
        // 1.0, matching the clamp in OpenFMClientConfig.
        RADIO_VOLUME = builder
                .comment(
                        "Per-client OpenFM radio volume multiplier.",
                        "0.0 = mute, 1.0 = full volume.")
                .defineInRange("radioVolume", 1.0, 0.0, 1.0);
        // Closes the "audio" section opened by push() before the spec is built.
        builder.pop();
        SPEC = builder.build();
    }
}
