// Stand-in host: Minecraft's chunk section coordinates (see README).
package net.minecraft.core;

public final class SectionPos {
    public static int blockToSectionCoord(int block) { return block >> 4; }

    private SectionPos() {}
}
