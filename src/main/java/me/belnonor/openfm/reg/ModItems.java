/*
 * Registers block items for the radio and speaker blocks, plus two standalone items: a plain
 * memory card and a tuner built as OpenFMTunerItem, both limited to stacks of one.
 */
package me.belnonor.openfm.reg;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.platform.RegistrySupplier;
import me.belnonor.openfm.world.item.OpenFMTunerItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * ラジオ・スピーカーの BlockItem と、メモリーカード・チューナーの Item 登録。
 */
public final class ModItems {
    public static RegistrySupplier<Item> RADIO_BLOCK_ITEM;
    public static RegistrySupplier<Item> SPEAKER_BLOCK_ITEM;

    public static RegistrySupplier<Item> MEMORY_CARD;
    public static RegistrySupplier<Item> TUNER;

    public static void register(OpenFMRegistrar r) {
        // The item reuses the block's id radio_block. It reads ModBlocks.RADIO_BLOCK inside the
        // supplier, so the block handle must already be set and resolvable when the registrar
        // builds this item.
        RADIO_BLOCK_ITEM = r.registerItem("radio_block",
                () -> new BlockItem(ModBlocks.RADIO_BLOCK.get(), new Item.Properties()));
        SPEAKER_BLOCK_ITEM = r.registerItem("speaker_block",
                () -> new BlockItem(ModBlocks.SPEAKER_BLOCK.get(), new Item.Properties()));

        // stacksTo(1) keeps each memory card in its own slot.
        MEMORY_CARD = r.registerItem("memory_card",
                () -> new Item(new Item.Properties().stacksTo(1)));
        TUNER = r.registerItem("tuner",
                () -> new OpenFMTunerItem(new Item.Properties().stacksTo(1)));
    }
    private ModItems() {}
}
