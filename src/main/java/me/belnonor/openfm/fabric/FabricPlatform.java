/*
 * Implements the platform interface for Fabric. Loader queries go to FabricLoader, server sends go
 * to ServerPlayNetworking, and client sends go through FabricClientBridge. openMenu wraps the
 * given MenuProvider in an extended factory so the block position travels with the menu. The radio
 * volume is read and written through FabricClientConfig.
 */
package me.belnonor.openfm.fabric;

import me.belnonor.openfm.platform.OpenFMPlatform;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The Fabric {@link OpenFMPlatform}, named in META-INF/services of the Fabric jar.
 */
public final class FabricPlatform implements OpenFMPlatform {
    @Override
    public String loaderName() {
        return "fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isPhysicalClient() {
        // The environment type is that of the physical side, so this is false on a dedicated
        // server even for code running the logical server.
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // Hands the payload to FabricClientBridge.send, so the client networking call stays out of
        // this class.
        FabricClientBridge.send(payload);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToTracking(ServerLevel level, BlockPos pos, CustomPacketPayload msg) {
        // PlayerLookup.tracking yields the players tracking the chunk at pos, and each gets its
        // own send; when nobody tracks it, nothing is sent.
        for (ServerPlayer player : PlayerLookup.tracking(level, pos)) {
            ServerPlayNetworking.send(player, msg);
        }
    }

    /**
     * The opening data is pos, which the ExtendedScreenHandlerType in FabricRegistrar decodes for
     * the client's RadioMenu.
     */
    @Override
    public void openMenu(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        // The display name and menu creation pass straight through to provider, so the factory
        // changes nothing but the opening data.
        player.openMenu(new ExtendedScreenHandlerFactory<BlockPos>() {
            @Override
            public BlockPos getScreenOpeningData(ServerPlayer opener) {
                return pos;
            }

            @Override
            public Component getDisplayName() {
                return provider.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inventory, Player opener) {
                return provider.createMenu(id, inventory, opener);
            }
        });
    }

    @Override
    public double getRadioVolume() {
        // Both volume methods defer to FabricClientConfig, which keeps the value for the client.
        return FabricClientConfig.getVolume();
    }

    @Override
    public void setRadioVolume(double volume) {
        FabricClientConfig.setVolume(volume);
    }
}
