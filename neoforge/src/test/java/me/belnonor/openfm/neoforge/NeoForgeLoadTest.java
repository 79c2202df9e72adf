/*
 * Launches once with computercraft and opencomputers reported as loaded and a fresh temporary
 * config directory. It checks the content registered through the @Mod class, the payload
 * registrations in order with their direction, the default client config file, the radio renderer,
 * and the OpenFM Audio button on the options screen. The second test checks that both computer
 * mods can find the radio.
 */
package me.belnonor.openfm.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dan200.computercraft.api.peripheral.PeripheralCapability;
import li.cil.oc.api.Driver;
import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.compat.cc.OpenFMRadioPeripheral;
import me.belnonor.openfm.compat.oc.OpenFMRadioDriver;
import me.belnonor.openfm.reg.ModBlockEntities;
import me.belnonor.openfm.reg.ModItems;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** Job 2: the mod loads on NeoForge through its @Mod class, here with computercraft and opencomputers loaded. */
class NeoForgeLoadTest {
    @TempDir
    static Path config;

    @BeforeAll
    static void launch() throws Exception {
        // Both compat mods have to be named before launch, and with an empty config directory the
        // client config is created from its defaults.
        System.setProperty("host.mods", "computercraft,opencomputers");
        System.setProperty("host.configDir", config.toString());
        TestGame.launch();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("openfm", path);
    }

    @Test
    void registersContentConfigNetworkAndClientHooks() throws Exception {
        assertTrue(BuiltInRegistries.BLOCK.keySet().containsAll(List.of(id("radio_block"), id("speaker_block"))));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().containsAll(List.of(id("radio_be"), id("speaker_be"))));
        assertTrue(BuiltInRegistries.MENU.keySet().contains(id("radio_menu")));
        // Compared as a list, so the tab's item order is checked as well as its contents.
        assertEquals(List.of(ModItems.RADIO_BLOCK_ITEM.get(), ModItems.SPEAKER_BLOCK_ITEM.get(), ModItems.MEMORY_CARD.get(), ModItems.TUNER.get()),
                BuiltInRegistries.CREATIVE_MODE_TAB.get(id("openfm")).getDisplayItems().stream().map(ItemStack::getItem).toList());
        // Each registration appears as its path plus whether it is sent to the server: the four
        // client-to-server payloads print true and sync_fields prints false, in registration
        // order.
        assertEquals(List.of("button_action true", "set_fields true", "link_speaker true", "now_playing true", "sync_fields false"),
                PayloadRegistrar.registrations().stream().map(r -> r.type().id().getPath() + " " + r.toServer()).toList());
        // No file existed before launch, so this text comes from the default the mod writes,
        // volume 1.0.
        assertTrue(Files.readString(config.resolve("openfm-client.toml")).contains("radioVolume = 1.0"));
        assertTrue(BlockEntityRenderers.providers().containsKey(ModBlockEntities.RADIO_BE.get()));

        Game.client.setScreen(new OptionsScreen(null, Game.client.options));
        // The options screen, opened with no parent, is expected to hold exactly one renderable,
        // labelled "OpenFM Audio...".
        assertEquals(List.of("OpenFM Audio..."), Game.client.screen.renderables().stream().map(AbstractWidget::getMessage).map(m -> m.getString()).toList());
    }

    @Test
    void computersFindTheRadio() {
        BlockPos radio = new BlockPos(0, 64, 3);
        TestGame.placeRadio(radio);
        assertInstanceOf(OpenFMRadioPeripheral.class, PeripheralCapability.get().getCapability(Game.server.overworld(), radio, Direction.NORTH));
        // OpenComputers finds the radio through a registered block driver, not a capability, so
        // the check searches the driver list.
        assertTrue(Driver.blockDrivers().stream().anyMatch(OpenFMRadioDriver.class::isInstance));
    }
}
