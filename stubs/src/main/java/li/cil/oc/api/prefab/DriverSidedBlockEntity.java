// Stand-in host: OpenComputers' DriverSidedBlockEntity (see README).
package li.cil.oc.api.prefab;

import li.cil.oc.api.driver.DriverBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** A driver for the block entities of one class. */
public abstract class DriverSidedBlockEntity implements DriverBlock {
    public abstract Class<?> getBlockEntityClass();

    @Override
    public boolean worksWith(Level level, BlockPos pos, Direction side) {
        return getBlockEntityClass().isInstance(level.getBlockEntity(pos));
    }
}
