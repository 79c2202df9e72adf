// Stand-in host: Minecraft's block hit (see README).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos) {
    public BlockPos getBlockPos() { return blockPos; }

    public Direction getDirection() { return direction; }
}
