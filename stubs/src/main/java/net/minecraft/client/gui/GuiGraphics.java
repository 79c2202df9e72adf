// Stand-in host: Minecraft's GUI drawing: draws nothing, but a texture drawn must exist under assets/ (see README).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /**
     * This throws on a missing texture file; the game logs it and draws its missing-texture
     * pattern.
     */
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height, int texWidth, int texHeight) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        if (Thread.currentThread().getContextClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Missing texture " + path);
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }
}
