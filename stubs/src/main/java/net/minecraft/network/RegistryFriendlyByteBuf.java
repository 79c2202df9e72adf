// Stand-in host: Minecraft's packet buffer with registry access (see README).
package net.minecraft.network;

import io.netty.buffer.Unpooled;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
        super(Unpooled.buffer());
    }
}
