package me.belnonor.openfm.fabric;

import java.util.Arrays;
import java.util.function.Supplier;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.platform.RegistrySupplier;
import me.belnonor.openfm.world.menu.RadioMenu;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

final class FabricRegistrar implements OpenFMRegistrar {
    private static class_2960 id(String name) {
        // Every id uses the openfm namespace, so each name must be unique within its registry.
        return class_2960.method_60655("openfm", name);
    }

    /**
     * Registration here happens immediately, so the supplier just returns the object that was
     * already registered.
     */
    private static <T> RegistrySupplier<T> fixed(T value) {
        return () -> value;
    }

    @Override
    public RegistrySupplier<class_2248> registerBlock(String name, Supplier<? extends class_2248> factory) {
        // The factory is called right away, so it cannot depend on anything registered later.
        return fixed(class_2378.method_10230(class_7923.field_41175, id(name), factory.get()));
    }

    @Override
    public RegistrySupplier<class_1792> registerItem(String name, Supplier<? extends class_1792> factory) {
        return fixed(class_2378.method_10230(class_7923.field_41178, id(name), factory.get()));
    }

    @Override
    public <T extends class_2586> RegistrySupplier<class_2591<T>> registerBlockEntity(
        String name,
        OpenFMRegistrar.BlockEntityFactory<T> factory,
        RegistrySupplier<? extends class_2248>... blocks
    ) {
        // The block suppliers are resolved now, so those blocks must be registered before this
        // block entity.
        class_2248[] validBlocks = Arrays.stream(blocks).map(Supplier::get).toArray(class_2248[]::new);
        class_2591<T> type = FabricBlockEntityTypeBuilder.create(factory::create, validBlocks).build();
        return fixed(class_2378.method_10230(class_7923.field_41181, id(name), type));
    }

    @Override
    public RegistrySupplier<class_3917<RadioMenu>> registerRadioMenu(String name) {
        // The second argument is the codec for the opening data. Whoever opens the menu must
        // supply the pos that the factory receives.
        ExtendedScreenHandlerType<RadioMenu, class_2338> type = new ExtendedScreenHandlerType<>(
            (syncId, inventory, pos) -> new RadioMenu(syncId, inventory, pos),
            class_2338.field_48404
        );
        return fixed(class_2378.method_10230(class_7923.field_41187, id(name), type));
    }

    @Override
    public RegistrySupplier<class_1761> registerCreativeTab(
        String name,
        class_2561 title,
        Supplier<class_1799> icon,
        class_1761.class_7914 displayItems
    ) {
        class_1761 tab = FabricItemGroup.builder()
            .method_47321(title)
            .method_47320(icon)
            .method_47317(displayItems)
            .method_47324();
        return fixed(class_2378.method_10230(class_7923.field_44687, id(name), tab));
    }
}
