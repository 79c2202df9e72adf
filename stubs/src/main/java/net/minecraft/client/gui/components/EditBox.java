// Stand-in host: Minecraft's text field; typing goes to the end of the text (see README).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setValue(String text) { this.value = text.length() > maxLength ? text.substring(0, maxLength) : text; }

    public String getValue() { return value; }

    private boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        // This also accepts the section sign and returns true for a rejected character; the game
        // rejects the section sign and returns false then.
        if (c >= ' ' && c != 127 && value.length() < maxLength) value += c;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        if (keyCode == 259 && !value.isEmpty()) value = value.substring(0, value.length() - 1);
        return keyCode == 259;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
