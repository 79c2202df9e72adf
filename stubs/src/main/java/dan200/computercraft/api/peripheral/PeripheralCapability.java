// Stand-in host: ComputerCraft's PeripheralCapability (see README).
package dan200.computercraft.api.peripheral;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

/** NeoForge's way to find a block's peripheral; the context is the side being asked about. */
public final class PeripheralCapability {
    private static final BlockCapability<IPeripheral, Direction> CAPABILITY = BlockCapability.create(
            ResourceLocation.fromNamespaceAndPath("computercraft", "peripheral"), IPeripheral.class, Direction.class);

    private PeripheralCapability() {
    }

    public static BlockCapability<IPeripheral, Direction> get() {
        return CAPABILITY;
    }
}
