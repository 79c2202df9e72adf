// Stand-in host: Fabric API's server networking (see README).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return HANDLERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends to the player's client; only the local player has one here. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.playS2C().roundTrip(payload);
        // Only a player with a client here receives it, handled at once on this thread; Fabric
        // sends to any player's connection, handled later on the client thread.
        if (player.hasClient()) ClientPlayNetworking.receive(received);
    }

    /** A payload from the player's client arrives. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload, ServerPlayer player) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) HANDLERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(player));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {
        public MinecraftServer server() { return player.server; }
    }

    private ServerPlayNetworking() {}
}
