/*
 * Registers one creative tab titled OpenFM that uses the radio block item as its icon and lists
 * the radio and speaker block items, then the memory card and tuner.
 */
package me.belnonor.openfm.reg;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.platform.RegistrySupplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * 1タブ統一：openfm 全体を 1つの CreativeTab に収容。
 */
public final class ModCreativeTabs {
    public static RegistrySupplier<CreativeModeTab> OPENFM_TAB;

    public static void register(OpenFMRegistrar r) {
        // The icon supplier and the generator both call get() on ModItems handles.
        // ModItems.register must have run, and those items must be registered, by the time either
        // lambda is invoked.
        OPENFM_TAB = r.registerCreativeTab("openfm",
                Component.literal("OpenFM"),
                () -> new ItemStack(ModItems.RADIO_BLOCK_ITEM.get()),
                (params, output) -> {
                    output.accept(ModItems.RADIO_BLOCK_ITEM.get());
                    output.accept(ModItems.SPEAKER_BLOCK_ITEM.get());

                    // アイテム
                    output.accept(ModItems.MEMORY_CARD.get());
                    output.accept(ModItems.TUNER.get());
                }
        );
    }
    private ModCreativeTabs() {}
}
