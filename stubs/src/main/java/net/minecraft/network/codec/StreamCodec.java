// Stand-in host: Minecraft's stream codec (see README).
package net.minecraft.network.codec;

/**
 * Unlike Minecraft's, this StreamCodec extends neither encoder nor decoder interface, and they are
 * nested here.
 */
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    @FunctionalInterface
    interface StreamEncoder<B, V> {
        void encode(B buf, V value);
    }

    @FunctionalInterface
    interface StreamDecoder<B, V> {
        V decode(B buf);
    }

    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buf) { return decoder.decode(buf); }

            @Override
            public void encode(B buf, V value) { encoder.encode(buf, value); }
        };
    }
}
