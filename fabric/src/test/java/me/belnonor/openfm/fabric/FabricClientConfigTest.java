/*
 * Checks the Fabric client config file openfm-client.properties in a temporary config directory.
 * The file written before launch sets the volume read at start, the private loader reads bad or
 * out-of-range values as full volume, and setting a negative volume stores 0.0 and rewrites the
 * file.
 */
package me.belnonor.openfm.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.config.OpenFMClientConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14 on Fabric: config/openfm-client.properties, read when the client starts. */
class FabricClientConfigTest {
    @TempDir
    static Path config;
    private static double startVolume;

    @BeforeAll
    static void launch() throws Exception {
        // The file has to exist before TestGame.launch, because the volume is read during the
        // start, and host.configDir points the launch at this temporary directory.
        Files.writeString(config.resolve("openfm-client.properties"), "radioVolume=0.25\n");
        System.setProperty("host.configDir", config.toString());
        TestGame.launch();
        // Captured right after launch, because the second test rewrites and then deletes the same
        // file and JUnit does not fix the order of tests.
        startVolume = OpenFMClientConfig.RADIO_VOLUME.get();
    }

    @Test
    void aNewStartReadsTheSavedVolume() {
        assertEquals(0.25, startVolume);
    }

    @Test
    void badOrMissingFilesReadAsFullVolumeAndValuesAreClamped() throws Exception {
        // loadVolume is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method load = FabricClientConfig.class.getDeclaredMethod("loadVolume");
        load.setAccessible(true);
        Path file = config.resolve("openfm-client.properties");
        // "abc" does not parse and 1.7 lies above 1, and each is expected to read as 1.0; the text
        // doubles as the failure message.
        for (String text : new String[]{"radioVolume=abc\n", "radioVolume=1.7\n"}) {
            Files.writeString(file, text);
            assertEquals(1.0, load.invoke(null), text);
        }
        Files.delete(file);
        assertEquals(1.0, load.invoke(null));

        OpenFMClientConfig.RADIO_VOLUME.set(-0.2);
        assertEquals(0.0, OpenFMClientConfig.RADIO_VOLUME.get());
        // Setting the volume recreates the deleted file, and the entry is expected on its third
        // line, index 2.
        assertEquals("radioVolume=0.0", Files.readAllLines(file).get(2));
    }
}
