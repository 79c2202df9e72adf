/*
 * Client entry point. It binds the radio's renderer and menu screen, registers the sync receiver,
 * runs the shared tick handler at the end of each client tick, and offers a settings button to
 * screens after they initialize. It reads types registered by the common initializer, so that
 * initializer must run first.
 */
package me.belnonor.openfm.fabric;

import me.belnonor.openfm.client.ClientEvents;
import me.belnonor.openfm.client.OpenFMClient;
import me.belnonor.openfm.client.render.RadioBlockEntityRenderer;
import me.belnonor.openfm.client.screen.RadioScreen;
import me.belnonor.openfm.reg.ModBlockEntities;
import me.belnonor.openfm.reg.ModMenus;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.gui.screens.MenuScreens;

public final class OpenFMFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        BlockEntityRendererRegistry.register(ModBlockEntities.RADIO_BE.get(), RadioBlockEntityRenderer::new);
        MenuScreens.register(
            ModMenus.RADIO_MENU.get(),
            (menu, inventory, title) -> new RadioScreen(menu, inventory, title)
        );

        FabricNetwork.registerClient();

        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientEvents.clientTick());

        // The callback appends the given button to the screen's button list; addSettingsButton
        // decides whether a button is added.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) ->
            OpenFMClient.addSettingsButton(screen, button -> Screens.getButtons(screen).add(button)));
    }
}
