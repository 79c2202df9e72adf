/*
 * Declares the registration calls that each loader implementation supplies for blocks, items,
 * block entity types, the radio menu type and a creative tab. Every call returns a
 * RegistrySupplier handle whose get() yields the registered object. The reg classes keep these
 * handles in static fields and feed some back in, such as block handles passed to
 * registerBlockEntity.
 */
package me.belnonor.openfm.platform;

import java.util.function.Supplier;

import me.belnonor.openfm.world.menu.RadioMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * レジストリ登録インターフェース。
 */
public interface OpenFMRegistrar {
    RegistrySupplier<Block> registerBlock(String id, Supplier<? extends Block> factory);

    RegistrySupplier<Item> registerItem(String id, Supplier<? extends Item> factory);

    <T extends BlockEntity> RegistrySupplier<BlockEntityType<T>> registerBlockEntity(
            String id, BlockEntityFactory<T> factory,
            RegistrySupplier<? extends Block>... blocks);

    RegistrySupplier<MenuType<RadioMenu>> registerRadioMenu(String id);

    /**
     * The icon and item list are given as a supplier and a generator callback, so the items they
     * name are resolved through get() when called rather than at registration.
     */
    RegistrySupplier<CreativeModeTab> registerCreativeTab(String id, Component title,
            Supplier<ItemStack> iconSupplier,
            CreativeModeTab.DisplayItemsGenerator generator);

    /**
     * BlockEntity のファクトリ（RadioBlockEntity::new / SpeakerBlockEntity::new 等）。
     */
    @FunctionalInterface
    interface BlockEntityFactory<T extends BlockEntity> {
        /**
         * Builds one block entity for the given position and state of a block of the registered
         * type.
         */
        T create(BlockPos pos, BlockState state);
    }
}
