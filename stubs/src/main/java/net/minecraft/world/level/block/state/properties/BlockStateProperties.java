// Stand-in host: Minecraft's common block state properties (see README).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty FACING = new DirectionProperty("facing", List.of(Direction.values()));
    /**
     * Minecraft lists these as north, east, south, west.
     */
    public static final DirectionProperty HORIZONTAL_FACING = new DirectionProperty("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    private BlockStateProperties() {}
}
