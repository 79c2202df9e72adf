// Stand-in host: NeoForge's IMenuTypeExtension (see README).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension {
    /** A menu type whose client menu is built from the opening data the server sent. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>((containerId, inventory) -> {
            throw new IllegalStateException("This menu type is built from the server's opening data");
        }) {
            @Override
            public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf openingData) {
                return factory.create(containerId, inventory, openingData);
            }
        };
    }
}
