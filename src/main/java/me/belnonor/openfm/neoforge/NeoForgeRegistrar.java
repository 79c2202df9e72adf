/*
 * Implements the loader-agnostic registration API over five NeoForge deferred registers, all in
 * the "openfm" namespace. Each register method only queues a factory and returns a
 * RegistrySupplier that reads the deferred holder later. Callers must not call get() on it until
 * NeoForge has filled the registries. The entrypoint calls bind() after OpenFM.init, so every
 * entry is queued before the registers are attached to the mod bus.
 */
package me.belnonor.openfm.neoforge;

import java.util.Arrays;
import java.util.function.Supplier;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.platform.RegistrySupplier;
import me.belnonor.openfm.world.menu.RadioMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The NeoForge {@link OpenFMRegistrar}: wraps each of NeoForge's
 * {@link DeferredRegister DeferredRegister&lt;T&gt;} variants behind the
 * loader-agnostic API's own methods, and {@link #bind} registers each one
 * with the mod event bus.
 *
 * <p>Every method returns a {@link RegistrySupplier} backed by the
 * corresponding deferred holder.
 */
final class NeoForgeRegistrar implements OpenFMRegistrar {
    /**
     * Blocks and items use NeoForge's typed register variants, which return DeferredBlock and
     * DeferredItem holders.
     */
    private final DeferredRegister.Blocks blocks = DeferredRegister.createBlocks("openfm");
    private final DeferredRegister.Items items = DeferredRegister.createItems("openfm");
    private final DeferredRegister<BlockEntityType<?>> blockEntities =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "openfm");
    private final DeferredRegister<MenuType<?>> menus =
            DeferredRegister.create(Registries.MENU, "openfm");
    private final DeferredRegister<CreativeModeTab> tabs =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "openfm");

    @Override
    public RegistrySupplier<Block> registerBlock(String name, Supplier<? extends Block> factory) {
        DeferredBlock<?> holder = this.blocks.register(name, factory);
        // The method reference defers the lookup: nothing is read from the holder until the
        // returned supplier's get() is called.
        return ((DeferredHolder<Block, ?>) holder)::get;
    }

    @Override
    public RegistrySupplier<Item> registerItem(String name, Supplier<? extends Item> factory) {
        DeferredItem<?> holder = this.items.register(name, factory);
        return ((DeferredHolder<Item, ?>) holder)::get;
    }

    @Override
    public <T extends BlockEntity> RegistrySupplier<BlockEntityType<T>> registerBlockEntity(
            String name, BlockEntityFactory<T> factory, RegistrySupplier<? extends Block>... blocks) {
        // The block suppliers are only called inside this factory, when NeoForge builds the type
        // during registration, not when registerBlockEntity itself runs.
        DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> holder = this.blockEntities.register(name, () -> {
            // build() takes a data-fixer type, and the suppression covers passing null for it.
            @SuppressWarnings("DataFlowIssue")
            BlockEntityType<T> type = BlockEntityType.Builder.<T>of(
                    factory::create,
                    Arrays.stream(blocks)
                            .map(Supplier::get).toArray(Block[]::new))
                    .build(null);
            return type;
        });
        return holder::get;
    }

    @Override
    public RegistrySupplier<MenuType<RadioMenu>> registerRadioMenu(String name) {
        // IMenuTypeExtension.create gives a menu type whose client-side factory also receives the
        // extra buffer sent when the menu opens, so RadioMenu::new must accept that form.
        DeferredHolder<MenuType<?>, MenuType<RadioMenu>> holder = this.menus.register(
                name, () -> IMenuTypeExtension.create(RadioMenu::new));
        return holder::get;
    }

    @Override
    public RegistrySupplier<CreativeModeTab> registerCreativeTab(String name, Component title, Supplier<ItemStack> icon, CreativeModeTab.DisplayItemsGenerator displayItems) {
        // The title, icon and display-items generator are captured now, but the tab is only built
        // when NeoForge runs this factory.
        DeferredHolder<CreativeModeTab, CreativeModeTab> holder = this.tabs.register(name, () -> CreativeModeTab.builder()
                .title(title)
                .icon(icon)
                .displayItems(displayItems)
                .build());
        return holder::get;
    }

    /**
     * Attaches each register to the mod bus so its queued entries are added when the matching
     * registry event fires. Entries must be queued before that event.
     */
    void bind(IEventBus bus) {
        this.blocks.register(bus);
        this.items.register(bus);
        this.blockEntities.register(bus);
        this.menus.register(bus);
        this.tabs.register(bus);
    }
}
