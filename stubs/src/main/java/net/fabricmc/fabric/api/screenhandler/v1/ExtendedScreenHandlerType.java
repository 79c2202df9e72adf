// Stand-in host: Fabric API's menu type whose opening data goes through a codec (see README).
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedScreenHandlerType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> codec;

    public ExtendedScreenHandlerType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        super((id, inventory) -> {
            throw new UnsupportedOperationException("This menu type needs its opening data");
        });
        this.factory = factory;
        this.codec = codec;
    }

    /**
     * Unlike Fabric, whose create takes the already decoded data while its networking applies the
     * codec, this stub decodes the opening data itself.
     */
    @Override
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf openingData) {
        return factory.create(containerId, inventory, codec.decode(openingData));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void writeOpeningData(MenuProvider provider, ServerPlayer player, RegistryFriendlyByteBuf buf) {
        codec.encode(buf, ((ExtendedScreenHandlerFactory<D>) provider).getScreenOpeningData(player));
    }

    @FunctionalInterface
    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int syncId, Inventory inventory, D data);
    }
}
