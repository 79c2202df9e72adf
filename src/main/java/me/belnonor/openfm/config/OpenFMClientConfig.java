package me.belnonor.openfm.config;

import me.belnonor.openfm.platform.Services;

/**
 * Per-client user preferences, kept loader-agnostic. The loader-specific storage
 * sits behind {@link Services#PLATFORM}.
 */
public final class OpenFMClientConfig {

    private OpenFMClientConfig() {}

    /**
     * The radio volume chosen on this client, in the range {@code [0.0, 1.0]}.
     */
    public static final VolumeValue RADIO_VOLUME = new VolumeValue();

    /** Radio volume setting object for common-side interactivity. */
    public static final class VolumeValue {
        /** Current volume [0.0 - 1.0]. */
        public double get() { return Services.PLATFORM.getRadioVolume(); }

        /** Set current volume. Clamps the value to the range [0.0, 1.0]. */
        public void set(double value) {
            // Out-of-range input is clamped before storing, so set(1.5) stores 1.0 and set(-0.2)
            // stores 0.0.
            Services.PLATFORM.setRadioVolume(Math.max(0.0, Math.min(1.0, value)));
        }
    }
}
