// Stand-in host: Minecraft's client options (see README).
package net.minecraft.client;

public class Options {
    /** E opens and closes the inventory. */
    public final KeyMapping keyInventory = new KeyMapping(69);
}
