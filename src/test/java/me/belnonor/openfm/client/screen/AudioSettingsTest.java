/*
 * Drives the Options screen's OpenFM Audio button into the audio settings screen and checks its
 * slider against OpenFMClientConfig.RADIO_VOLUME and the files in a temporary config directory.
 * That directory is given to the game before launch, so configFiles sees only what this run
 * writes. The test compares its contents before and after each step to tell whether anything was
 * saved.
 */
package me.belnonor.openfm.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.config.OpenFMClientConfig;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** Job 14: the client radio volume, set from the Options screen and saved in the loader's config file. */
class AudioSettingsTest {
    @TempDir
    static Path config;

    @BeforeAll
    static void launch() throws Exception {
        // Set before TestGame.launch so the launched game is given the temporary directory for its
        // config.
        System.setProperty("host.configDir", config.toString());
        TestGame.launch();
    }

    /**
     * Takes the first drawn widget whose label starts with the text, so a slider whose label goes
     * on with its value still matches; throws if none does.
     */
    private static AbstractWidget widget(Screen screen, String label) {
        return screen.renderables().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private static void click(Screen screen, AbstractWidget widget) {
        // Presses and releases one pixel inside the widget's top-left corner, so the point lands
        // on the widget itself.
        screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
        screen.mouseReleased(widget.getX() + 1, widget.getY() + 1, 0);
    }

    /**
     * Reads every file in the config directory into a string; an IOException while reading becomes
     * an IllegalStateException so it can leave the stream lambda.
     */
    private static List<String> configFiles() throws IOException {
        try (Stream<Path> files = Files.list(config)) {
            return files.map(f -> {
                try {
                    return Files.readString(f);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }).toList();
        }
    }

    @Test
    void sliderSetsAndSavesTheClientVolume() throws Exception {
        OptionsScreen options = new OptionsScreen(null, Game.client.options);
        Game.client.setScreen(options);
        click(options, widget(options, "OpenFM Audio..."));
        Screen settings = assertInstanceOf(OpenFMAudioSettingsScreen.class, Game.client.screen);
        // Only the Options screen gets the button.
        assertEquals(2, settings.renderables().size());

        // Leaving with Done, the slider untouched, writes nothing.
        List<String> before = configFiles();
        click(settings, widget(settings, "Done"));
        assertEquals(options, Game.client.screen);
        assertEquals(before, configFiles());

        click(options, widget(options, "OpenFM Audio..."));
        settings = Game.client.screen;
        AbstractWidget slider = widget(settings, "OpenFM Radio Volume");
        // The thumb travels from 4 pixels inside each edge, so a quarter of the way lies at x + 4
        // + 0.25 × (width − 8); for a width of 200 that is x + 52.
        double quarter = slider.getX() + 4 + 0.25 * (slider.getWidth() - 8);
        settings.mouseClicked(slider.getX() + 4, slider.getY() + 1, 0);
        settings.mouseDragged(quarter, slider.getY() + 1, 0, quarter - slider.getX() - 4, 0);
        // The drag alone leaves the value at its default 1.0; only the release commits 0.25, and a
        // config file must then contain it.
        assertEquals(1.0, OpenFMClientConfig.RADIO_VOLUME.get());
        settings.mouseReleased(quarter, slider.getY() + 1, 0);
        assertEquals(0.25, OpenFMClientConfig.RADIO_VOLUME.get(), 1e-9);
        assertTrue(configFiles().stream().anyMatch(text -> text.contains("0.25")), configFiles().toString());
    }
}
