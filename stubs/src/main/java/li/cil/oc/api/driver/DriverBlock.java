// Stand-in host: OpenComputers' DriverBlock (see README).
package li.cil.oc.api.driver;

import li.cil.oc.api.network.ManagedEnvironment;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** Gives an environment to blocks it works with; side is the face a machine asks through. */
public interface DriverBlock {
    boolean worksWith(Level level, BlockPos pos, Direction side);

    ManagedEnvironment createEnvironment(Level level, BlockPos pos, Direction side);
}
