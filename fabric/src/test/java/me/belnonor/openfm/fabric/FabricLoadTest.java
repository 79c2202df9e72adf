/*
 * Launches the game once, with computercraft reported as present, and checks what the Fabric
 * entrypoints register. It covers both blocks, the four items, both block entity types, the menu,
 * the creative tab contents in order, the payload ids in each direction, the radio renderer, and
 * exactly one client tick listener and one screen init listener. The second test checks that the
 * ComputerCraft peripheral lookup finds the radio.
 */
package me.belnonor.openfm.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import dan200.computercraft.api.peripheral.PeripheralLookup;
import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.compat.cc.OpenFMRadioPeripheral;
import me.belnonor.openfm.reg.ModBlockEntities;
import me.belnonor.openfm.reg.ModItems;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Job 1: the mod loads on Fabric through its entrypoints, here with computercraft loaded. */
class FabricLoadTest {
    @BeforeAll
    static void launch() throws Exception {
        // host.mods names the mods the launch treats as loaded, and it must be set before launch
        // so the ComputerCraft compat registers.
        System.setProperty("host.mods", "computercraft");
        TestGame.launch();
    }

    /**
     * Builds ids in the openfm namespace, so id("tuner") gives openfm:tuner.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("openfm", path);
    }

    @Test
    void registersContentNetworkAndClientHooks() {
        assertTrue(BuiltInRegistries.BLOCK.keySet().containsAll(List.of(id("radio_block"), id("speaker_block"))));
        assertTrue(BuiltInRegistries.ITEM.keySet().containsAll(List.of(id("radio_block"), id("speaker_block"), id("memory_card"), id("tuner"))));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().containsAll(List.of(id("radio_be"), id("speaker_be"))));
        assertTrue(BuiltInRegistries.MENU.keySet().contains(id("radio_menu")));
        // The tab's display items are compared as a list of items, so the order radio, speaker,
        // memory card, tuner is part of the check, not just membership.
        List<ItemStack> tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("openfm")).getDisplayItems();
        assertEquals(List.of(ModItems.RADIO_BLOCK_ITEM.get(), ModItems.SPEAKER_BLOCK_ITEM.get(), ModItems.MEMORY_CARD.get(), ModItems.TUNER.get()),
                tab.stream().map(ItemStack::getItem).toList());

        // Both checks compare whole sets: four client-to-server payloads and one server-to-client,
        // so any extra or missing registration fails.
        assertEquals(Set.of(id("button_action"), id("set_fields"), id("link_speaker"), id("now_playing")), PayloadTypeRegistry.playC2S().ids());
        assertEquals(Set.of(id("sync_fields")), PayloadTypeRegistry.playS2C().ids());
        assertTrue(BlockEntityRenderers.providers().containsKey(ModBlockEntities.RADIO_BE.get()));
        // Exactly one listener each, so registering the same hook twice would also fail the test.
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listenerCount());
        assertEquals(1, ScreenEvents.AFTER_INIT.listenerCount());
    }

    @Test
    void computerCraftFindsTheRadioPeripheral() {
        BlockPos radio = new BlockPos(0, 64, 3);
        TestGame.placeRadio(radio);
        // The query names the NORTH side of the radio at (0, 64, 3), and the result must be an
        // OpenFMRadioPeripheral.
        assertInstanceOf(OpenFMRadioPeripheral.class, PeripheralLookup.get().find(Game.server.overworld(), radio, Direction.NORTH));
    }
}
