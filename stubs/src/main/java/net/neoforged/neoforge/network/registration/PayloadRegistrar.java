// Stand-in host: NeoForge's PayloadRegistrar (see README).
package net.neoforged.neoforge.network.registration;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types, each with its direction, codec and handler, for the whole run. */
public class PayloadRegistrar {
    /** A registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version, boolean toServer,
                                                              StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /**
     * NeoForge's registrar also offers configuration-phase and bidirectional registration and
     * executesOn; this stub has only the two play directions.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(new Registration<>(type, version, true, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(new Registration<>(type, version, false, codec, handler));
        return this;
    }

    /**
     * NeoForge refuses payload registrations once its network setup is done, while this stub
     * accepts them at any time.
     */
    private static synchronized void add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTERED.putIfAbsent(id, registration) != null) throw new IllegalStateException("Payload " + id + " is already registered");
    }

    /** The registration of this payload type, or null. */
    public static synchronized Registration<?> registration(CustomPacketPayload.Type<?> type) {
        return REGISTERED.get(type.id());
    }

    /** Every registered payload type, in the order registered. */
    public static synchronized Collection<Registration<?>> registrations() {
        return Collections.unmodifiableCollection(REGISTERED.values());
    }
}
