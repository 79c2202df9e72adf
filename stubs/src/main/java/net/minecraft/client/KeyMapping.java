// Stand-in host: Minecraft's key binding (see README).
package net.minecraft.client;

public class KeyMapping {
    private final int keyCode;

    public KeyMapping(int keyCode) {
        this.keyCode = keyCode;
    }

    public boolean matches(int keyCode, int scanCode) { return keyCode == this.keyCode; }
}
