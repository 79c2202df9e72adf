/*
 * Connects the client side to NeoForge's two event buses. register() puts setup and menu-screen
 * listeners on the mod bus, and per-tick and screen-init listeners on the game bus. The entrypoint
 * calls it only on the client dist. Each handler forwards to shared client code and keeps no state
 * of its own.
 */
package me.belnonor.openfm.neoforge;

import me.belnonor.openfm.client.ClientEvents;
import me.belnonor.openfm.client.OpenFMClient;
import me.belnonor.openfm.client.render.RadioBlockEntityRenderer;
import me.belnonor.openfm.client.screen.RadioScreen;
import me.belnonor.openfm.reg.ModBlockEntities;
import me.belnonor.openfm.reg.ModMenus;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Subscribes the loader-agnostic {@link ClientEvents} tick logic into NeoForge's
 * client events, plus this loader's screen, menu and block-entity renderer registration.
 */
final class NeoForgeClientEvents {
    private NeoForgeClientEvents() {}

    static void register(IEventBus modBus) {
        modBus.addListener(NeoForgeClientEvents::clientSetup);
        modBus.addListener(NeoForgeClientEvents::registerScreens);
        // Tick and screen events are game events, so they are subscribed on NeoForge.EVENT_BUS
        // rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(NeoForgeClientEvents::clientTick);
        NeoForge.EVENT_BUS.addListener(NeoForgeClientEvents::screenInit);
    }

    /**
     * RADIO_BE.get() is only read inside the queued task, once registries are already filled.
     */
    private static void clientSetup(FMLClientSetupEvent event) {
        // Deferred via enqueueWork rather than run directly from the setup event.
        event.enqueueWork(() -> BlockEntityRenderers.register(
                ModBlockEntities.RADIO_BE.get(),
                RadioBlockEntityRenderer::new));
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        // Maps the radio menu type to a factory that builds a RadioScreen from the menu, player
        // inventory and title the client opens it with.
        event.register(ModMenus.RADIO_MENU.get(),
                (menu, inventory, title) -> new RadioScreen(menu, inventory, title));
    }

    private static void clientTick(ClientTickEvent.Post evt) {
        // Subscribing to the Post phase means the shared tick logic runs once per client tick,
        // after that tick's own work.
        ClientEvents.clientTick();
    }

    private static void screenInit(ScreenEvent.Init.Post evt) {
        // Passes the screen together with the event's addListener, so the shared code adds its
        // settings button through that callback on every initialised screen.
        OpenFMClient.addSettingsButton(evt.getScreen(), evt::addListener);
    }
}
