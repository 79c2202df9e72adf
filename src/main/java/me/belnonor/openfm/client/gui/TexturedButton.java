/*
 * Draws a label-less button entirely from a region of a texture sheet: the constructor stores the
 * sheet, the region's corner and the sheet size, and each frame renderWidget copies a button-sized
 * region to the button's position.
 */
package me.belnonor.openfm.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TexturedButton extends Button {
    private final ResourceLocation tex;

    private final int u;
    private final int v;
    private final int hoverVOffset;

    public TexturedButton(int x, int y, int w, int h,
                          int u, int v, int hoverVOffset,
                          ResourceLocation tex,
                          int texW, int texH,
                          OnPress onPress) {
        super(x, y, w, h, Component.empty(), onPress, DEFAULT_NARRATION);

        this.tex = tex;
        this.u = u;
        this.v = v;
        this.hoverVOffset = hoverVOffset;
        this.texW = texW;
        this.texH = texH;
    }

    private final int texW;
    private final int texH;

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // When hovered or focused, the source row moves down by hoverVOffset, so the sheet must
        // hold the hover image that far below the normal one; e.g. v=20 and hoverVOffset=20 reads
        // the hover image from row 40.
        int vv = v + (isHoveredOrFocused() ? hoverVOffset : 0);
        // texW and texH give blit the full sheet size so that u and vv are read as pixel offsets
        // within it; the copied region has the widget's current width and height.
        g.blit(tex, getX(), getY(), u, vv, width, height, texW, texH);
    }
}
