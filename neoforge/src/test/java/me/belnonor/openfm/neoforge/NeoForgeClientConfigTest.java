/*
 * Writes a TOML client config with audio.radioVolume set to 0.25 into a temporary config directory
 * before launch. It then checks that the shared client config reports that value after the start.
 */
package me.belnonor.openfm.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.config.OpenFMClientConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14 on NeoForge: the client config audio.radioVolume, read when the client starts. */
class NeoForgeClientConfigTest {
    @TempDir
    static Path config;

    @BeforeAll
    static void launch() throws Exception {
        // The [audio] header matters, because the value is read from that section, not from the
        // top level.
        Files.writeString(config.resolve("openfm-client.toml"), "[audio]\nradioVolume = 0.25\n");
        System.setProperty("host.configDir", config.toString());
        TestGame.launch();
    }

    @Test
    void aNewStartReadsTheSavedVolume() {
        assertEquals(0.25, OpenFMClientConfig.RADIO_VOLUME.get());
    }
}
