// Stand-in host: NeoForge's PacketDistributor (see README).
package net.neoforged.neoforge.network;

import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads between this game's client and its integrated server. Each send goes through the
 * payload type's registered codec, into a new buffer and out again, before the handler gets it.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the local player to the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = registration(payload, true);
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = mc == null ? null : mc.getServerPlayer();
        if (sender == null) throw new IllegalStateException("Not connected to a server; cannot send " + payload.type().id());
        deliver(registration, payload, new Context(sender, sender.server::execute));
    }

    /** To one player; it reaches this game's client only when it is the local player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = registration(payload, false);
        CustomPacketPayload received = roundTrip(registration, payload);
        Minecraft mc = Minecraft.getInstance();
        if (!player.hasClient() || mc == null || mc.player == null) return;
        handle(registration, received, new Context(mc.player, mc::execute));
    }

    /** To every player in the level: each one counts as tracking every chunk of it. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        registration(payload, false);
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload);
    }

    private static PayloadRegistrar.Registration<?> registration(CustomPacketPayload payload, boolean toServer) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.registration(payload.type());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the " + (toServer ? "server" : "client"));
        }
        return registration;
    }

    private static void deliver(PayloadRegistrar.Registration<?> registration, CustomPacketPayload payload, IPayloadContext context) {
        handle(registration, roundTrip(registration, payload), context);
    }

    /** Encodes the payload into a new buffer and decodes it from there, as the other side reads it. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return received;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload, IPayloadContext context) {
        registration.handler().handle((T) payload, context);
    }

    private record Context(Player player, Executor executor) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            executor.execute(task);
        }
    }
}
