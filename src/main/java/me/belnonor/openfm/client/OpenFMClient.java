/*
 * Adds an audio settings button to the options screen and returns early for any other screen.
 * Pressing the button opens the audio settings screen, which is given the options screen.
 */
package me.belnonor.openfm.client;

import java.util.function.Consumer;

import me.belnonor.openfm.client.screen.OpenFMAudioSettingsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public final class OpenFMClient {
    private OpenFMClient() {
    }

    public static void addSettingsButton(Screen screen, Consumer<Button> addButton) {
        if (!(screen instanceof OptionsScreen optionsScreen)) {
            return;
        }

        // The 150-wide button ends 5 pixels left of centre and sits 27 pixels above the bottom; on
        // a 320x240 screen it lands at (5, 213).
        int x = screen.width / 2 - 155;
        int y = screen.height - 27;

        Button button = Button.builder(
                Component.literal("OpenFM Audio..."),
                ignored -> Minecraft.getInstance().setScreen(new OpenFMAudioSettingsScreen(optionsScreen))
        ).bounds(x, y, 150, 20).build();

        addButton.accept(button);
    }
}
