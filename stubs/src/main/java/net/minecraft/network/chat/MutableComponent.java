// Stand-in host: Minecraft's mutable chat component (see README).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private ChatFormatting style;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        // Replaces the earlier style, where Minecraft merges the formats.
        this.style = style;
        return this;
    }

    public ChatFormatting getStyle() { return style; }

    @Override
    public String getString() { return text; }

    @Override
    public String toString() { return text; }
}
