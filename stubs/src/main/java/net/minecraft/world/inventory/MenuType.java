// Stand-in host: Minecraft's menu type; the client builds its menu from the opening data (see README).
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** Builds the client's menu from the opening data the server sent. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf openingData) {
        return constructor.create(containerId, inventory);
    }

    /** Writes the opening data of a menu opened without a writer of its own. */
    public void writeOpeningData(MenuProvider provider, ServerPlayer player, RegistryFriendlyByteBuf buf) {
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
