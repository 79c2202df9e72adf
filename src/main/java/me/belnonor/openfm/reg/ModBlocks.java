/*
 * Registers the radio and speaker blocks. Each is built by a factory lambda with metal map color,
 * strength 3.0 and drops only with the correct tool. The resulting handles are read later by
 * ModItems and ModBlockEntities.
 */
package me.belnonor.openfm.reg;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.platform.RegistrySupplier;
import me.belnonor.openfm.world.block.RadioBlock;
import me.belnonor.openfm.world.block.SpeakerBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * 電波ラジオとスピーカーの Block 登録。
 */
public final class ModBlocks {
    /**
     * Both handles stay null until register runs, so other reg classes must not read them earlier.
     */
    public static RegistrySupplier<Block> RADIO_BLOCK;
    public static RegistrySupplier<Block> SPEAKER_BLOCK;

    public static void register(OpenFMRegistrar r) {
        // The lambda defers construction. The RadioBlock object is created when the registrar
        // calls the supplier, not when register runs.
        RADIO_BLOCK = r.registerBlock("radio_block",
                () -> new RadioBlock(BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(3.0F)
                        .requiresCorrectToolForDrops()));

        SPEAKER_BLOCK = r.registerBlock("speaker_block",
                () -> new SpeakerBlock(BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(3.0F)
                        .requiresCorrectToolForDrops()));
    }

    private ModBlocks() {}
}
