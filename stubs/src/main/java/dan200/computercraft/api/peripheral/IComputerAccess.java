// Stand-in host: ComputerCraft's IComputerAccess (see README).
package dan200.computercraft.api.peripheral;

/** The computer a peripheral is attached to. */
public interface IComputerAccess {
    void queueEvent(String event, Object... arguments);
}
