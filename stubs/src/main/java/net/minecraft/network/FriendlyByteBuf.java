// Stand-in host: Minecraft's packet buffer over a netty ByteBuf (see README).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * Throws IllegalArgumentException where Minecraft throws netty's EncoderException.
     */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * Failures throw IllegalStateException here and a negative length gives
     * NegativeArraySizeException, where Minecraft throws netty's DecoderException for both.
     */
    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) throw new IllegalStateException("String too long: " + length + " bytes");
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public String readUtf() { return readUtf(32767); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString(), 32767); }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    public FriendlyByteBuf writeBoolean(boolean b) {
        source.writeBoolean(b);
        return this;
    }

    public boolean readBoolean() { return source.readBoolean(); }

    public int readableBytes() { return source.readableBytes(); }
}
