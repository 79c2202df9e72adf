// Stand-in host: Minecraft's server player; the local one's packets reach the client (see README).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final boolean hasClient;
    private int containerCounter;

    /** hasClient: this is the local player, whose packets reach this game's client. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, boolean hasClient) {
        super(level, uuid);
        this.server = server;
        this.hasClient = hasClient;
        server.getPlayerList().getPlayers().add(this);
    }

    public boolean hasClient() { return hasClient; }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, null);
    }

    /** Builds the menu, then sends its type, id, title, opening data and all its slots and data to the client. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        if (extraData != null) extraData.accept(buf);
        else menu.getType().writeOpeningData(provider, this, buf);
        containerMenu = menu;
        menu.setSyncToClient(hasClient);
        if (hasClient) {
            Minecraft mc = Minecraft.getInstance();
            int id = containerCounter;
            mc.execute(() -> mc.openMenuFromServer(menu.getType(), id, provider.getDisplayName(), buf));
            menu.sendAllDataToRemote();
        }
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        super.closeContainer();
    }
}
