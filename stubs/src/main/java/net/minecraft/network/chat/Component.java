// Stand-in host: Minecraft's chat component, plain text with one style (see README).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    static MutableComponent translatable(String key) { return new MutableComponent(key); }
}
