// Stand-in host: ComputerCraft's IPeripheral (see README).
package dan200.computercraft.api.peripheral;

import javax.annotation.Nullable;

/**
 * ComputerCraft's interface also has default methods, such as getTarget, that this one lacks.
 */
public interface IPeripheral {
    String getType();

    boolean equals(@Nullable IPeripheral other);

    default void attach(IComputerAccess computer) {
    }

    default void detach(IComputerAccess computer) {
    }
}
