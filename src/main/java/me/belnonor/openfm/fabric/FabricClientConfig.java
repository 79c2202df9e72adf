/*
 * Keeps the client's radio volume in a properties file in the loader's config directory. The file
 * is read once when the class initializes and rewritten on each set. Both paths clamp the value to
 * 0.0–1.0, and the getter and setter share the class lock.
 */
package me.belnonor.openfm.fabric;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

final class FabricClientConfig {
    private static final Path PATH = FabricLoader.getInstance()
        .getConfigDir()
        .resolve("openfm-client.properties");

    /**
     * PATH is declared above this field, so it is already set when loadVolume runs during class
     * initialization.
     */
    private static double volume = loadVolume();

    static synchronized double getVolume() {
        return volume;
    }

    static synchronized void setVolume(double value) {
        // For example, 1.5 is stored as 1.0 and -0.2 as 0.0; the clamped value stays in memory
        // even if the save below fails.
        volume = Math.max(0.0D, Math.min(1.0D, value));
        Properties properties = new Properties();
        properties.setProperty("radioVolume", Double.toString(volume));

        try {
            Files.createDirectories(PATH.getParent());
            try (OutputStream output = Files.newOutputStream(PATH)) {
                properties.store(output, "OpenFM client settings");
            }
        } catch (IOException exception) {
            System.err.println("[OpenFM] Could not save Fabric client config: " + exception.getMessage());
        }
    }

    private static double loadVolume() {
        // A missing file, an unreadable file or a non-numeric value all fall back to full volume,
        // 1.0.
        if (!Files.isRegularFile(PATH)) {
            return 1.0D;
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(PATH)) {
            properties.load(input);
            return Math.max(0.0D, Math.min(1.0D, Double.parseDouble(properties.getProperty("radioVolume", "1.0"))));
        } catch (IOException | NumberFormatException exception) {
            System.err.println("[OpenFM] Could not read Fabric client config: " + exception.getMessage());
            return 1.0D;
        }
    }

    private FabricClientConfig() {
    }
}
