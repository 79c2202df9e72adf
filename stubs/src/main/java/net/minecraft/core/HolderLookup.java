// Stand-in host: Minecraft's registry lookup, passed to saving and loading (see README).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
