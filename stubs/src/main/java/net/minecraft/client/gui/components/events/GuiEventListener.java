// Stand-in host: Minecraft's GUI input listener (see README).
package net.minecraft.client.gui.components.events;

/**
 * Unlike the game's listener, this one has no mouse-move, scroll or key-release input.
 */
public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    default boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean charTyped(char codePoint, int modifiers) { return false; }

    void setFocused(boolean focused);

    boolean isFocused();
}
