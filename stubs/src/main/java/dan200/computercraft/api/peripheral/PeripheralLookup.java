// Stand-in host: ComputerCraft's PeripheralLookup (see README).
package dan200.computercraft.api.peripheral;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.Direction;

/** Fabric's way to find a block's peripheral; the context is the side being asked about. */
public final class PeripheralLookup {
    private static final BlockApiLookup<IPeripheral, Direction> LOOKUP = new BlockApiLookup<>();

    private PeripheralLookup() {
    }

    public static BlockApiLookup<IPeripheral, Direction> get() {
        return LOOKUP;
    }
}
