// Stand-in host: Fabric API's payload type registry; every payload sent goes through its codec (see README).
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> S2C = new PayloadTypeRegistry<>();

    private final Map<ResourceLocation, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new LinkedHashMap<>();

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() { return C2S; }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() { return S2C; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Payload type already registered: " + type.id());
    }

    public Set<ResourceLocation> ids() { return codecs.keySet(); }

    /** Encodes the payload with its registered codec and decodes it again, as sending it does. */
    @SuppressWarnings("unchecked")
    public CustomPacketPayload roundTrip(CustomPacketPayload payload) {
        // roundTrip and ids have no counterpart in Fabric's registry, whose codecs run only when a
        // payload actually crosses a connection.
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + payload.type().id());
        return decoded;
    }
}
