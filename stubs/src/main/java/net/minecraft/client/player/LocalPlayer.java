// Stand-in host: Minecraft's client player; closing a menu tells the server (see README).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    /** The messages shown to this player, newest last. */
    public final java.util.List<Component> messages = new java.util.ArrayList<>();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, UUID uuid) {
        super(level, uuid);
        this.minecraft = minecraft;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // actionBar is ignored: every message lands in this list, while Minecraft shows action-bar
        // ones above the hotbar.
        messages.add(message);
    }

    @Override
    public void closeContainer() {
        ServerPlayer serverPlayer = minecraft.getServerPlayer();
        if (containerMenu != null && serverPlayer != null) serverPlayer.server.execute(serverPlayer::closeContainer);
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
