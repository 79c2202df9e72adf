package me.belnonor.openfm.neoforge;

import me.belnonor.openfm.platform.OpenFMPlatform;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The NeoForge {@link OpenFMPlatform}, found through {@code ServiceLoader}: each member hands over
 * to one NeoForge call.
 */
public final class NeoForgePlatform implements OpenFMPlatform {
    @Override
    public String loaderName() {
        return "neoforge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isPhysicalClient() {
        return FMLEnvironment.dist == Dist.CLIENT;
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Reaches the players tracking the chunk that holds pos.
     */
    @Override
    public void sendToTracking(ServerLevel level, BlockPos pos, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), msg);
    }

    /**
     * The block position goes into the opening data, where RadioMenu's client constructor reads it
     * first.
     */
    @Override
    public void openMenu(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        player.openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    @Override
    public double getRadioVolume() {
        return NeoForgeClientConfig.RADIO_VOLUME.get();
    }

    /**
     * Writes the config file on every call, so the volume survives a restart.
     */
    @Override
    public void setRadioVolume(double volume) {
        NeoForgeClientConfig.RADIO_VOLUME.set(volume);
        NeoForgeClientConfig.RADIO_VOLUME.save();
    }
}
