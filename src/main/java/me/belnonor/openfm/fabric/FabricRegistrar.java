/*
 * Implements the platform registration interface by writing blocks, items, block entity types, the
 * radio menu type and a creative tab straight into the vanilla built-in registries. Each call
 * registers at once, so factories run at call time and the returned supplier hands back the
 * already-registered object.
 */
package me.belnonor.openfm.fabric;

import java.util.Arrays;
import java.util.function.Supplier;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.platform.RegistrySupplier;
import me.belnonor.openfm.world.menu.RadioMenu;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.core.registries.BuiltInRegistries;

final class FabricRegistrar implements OpenFMRegistrar {
    /**
     * Every id uses the openfm namespace; for example, the name radio becomes openfm:radio.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("openfm", name);
    }

    /**
     * Wraps an object that is already registered, so get() returns that same instance on each
     * call.
     */
    private static <T> RegistrySupplier<T> fixed(T value) {
        return () -> value;
    }

    @Override
    public RegistrySupplier<Block> registerBlock(String name, Supplier<? extends Block> factory) {
        return fixed(Registry.register(BuiltInRegistries.BLOCK, id(name), factory.get()));
    }

    @Override
    public RegistrySupplier<Item> registerItem(String name, Supplier<? extends Item> factory) {
        return fixed(Registry.register(BuiltInRegistries.ITEM, id(name), factory.get()));
    }

    @Override
    public <T extends BlockEntity> RegistrySupplier<BlockEntityType<T>> registerBlockEntity(
        String name,
        OpenFMRegistrar.BlockEntityFactory<T> factory,
        RegistrySupplier<? extends Block>... blocks
    ) {
        // The block suppliers are resolved here, so every listed block must be registered before
        // this call.
        Block[] validBlocks = Arrays.stream(blocks).map(Supplier::get).toArray(Block[]::new);
        BlockEntityType<T> type = FabricBlockEntityTypeBuilder.create(factory::create, validBlocks).build();
        return fixed(Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id(name), type));
    }

    @Override
    public RegistrySupplier<MenuType<RadioMenu>> registerRadioMenu(String name) {
        // The menu type carries a BlockPos, encoded with its stream codec when the server opens
        // the screen, and the client-side factory receives that position to build the RadioMenu.
        ExtendedScreenHandlerType<RadioMenu, BlockPos> type = new ExtendedScreenHandlerType<>(
            (syncId, inventory, pos) -> new RadioMenu(syncId, inventory, pos),
            BlockPos.STREAM_CODEC
        );
        return fixed(Registry.register(BuiltInRegistries.MENU, id(name), type));
    }

    @Override
    public RegistrySupplier<CreativeModeTab> registerCreativeTab(
        String name,
        Component title,
        Supplier<ItemStack> icon,
        CreativeModeTab.DisplayItemsGenerator displayItems
    ) {
        // The tab's contents come from the given generator, and the icon supplier is handed to the
        // tab rather than evaluated here.
        CreativeModeTab tab = FabricItemGroup.builder()
            .title(title)
            .icon(icon)
            .displayItems(displayItems)
            .build();
        return fixed(Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id(name), tab));
    }
}
