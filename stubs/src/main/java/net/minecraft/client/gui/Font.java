// Stand-in host: Minecraft's font: every glyph is 6 pixels wide, and drawing draws nothing, but text drawn into standin.DrawnText is kept (see README).
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        if (buffers instanceof standin.DrawnText drawn) drawn.lines.add(new standin.DrawnText.Line(text, color));
        return (int) x + width(text);
    }

    public enum DisplayMode { NORMAL }
}
