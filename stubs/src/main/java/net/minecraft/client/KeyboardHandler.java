// Stand-in host: Minecraft's keyboard handler; the clipboard is kept in memory, as there is no window (see README).
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) { this.clipboard = text; }
}
