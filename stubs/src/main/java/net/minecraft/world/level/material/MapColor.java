// Stand-in host: Minecraft's map colour (see README).
package net.minecraft.world.level.material;

public record MapColor(int col) {
    public static final MapColor METAL = new MapColor(0xA7A7A7);
}
