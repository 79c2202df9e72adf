// Stand-in host: ComputerCraft's computer (see README).
package dan200.computercraft.shared.computer;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import dan200.computercraft.api.peripheral.PeripheralLookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * A computer block at a position, with at most one peripheral attached at a time. Calls run on
 * the caller's thread, which stands for the server thread.
 */
public final class Computer implements IComputerAccess {
    /** An event queued to this computer. */
    public record Event(String name, Object[] arguments) {
    }

    private final ServerLevel level;
    private final BlockPos pos;
    private final List<Event> events = new ArrayList<>();
    private IPeripheral peripheral;

    public Computer(ServerLevel level, BlockPos pos) {
        this.level = level;
        this.pos = pos.immutable();
    }

    /**
     * Attaches the peripheral of the block on that side (found through Fabric's lookup, then
     * NeoForge's capability), after detaching any earlier one. Returns it, or null if none.
     */
    public IPeripheral attach(Direction side) {
        detach();
        BlockPos at = pos.relative(side);
        Direction face = side.getOpposite();
        IPeripheral found = PeripheralLookup.get().find(level, at, face);
        if (found == null) found = PeripheralCapability.get().getCapability(level, at, face);
        peripheral = found;
        if (found != null) found.attach(this);
        return found;
    }

    public void detach() {
        IPeripheral old = peripheral;
        peripheral = null;
        if (old != null) old.detach(this);
    }

    /**
     * Calls the attached peripheral's {@link LuaFunction} of that name. Numbers convert to the
     * parameter's number type; missing or wrongly typed arguments, or an unknown name, throw
     * IllegalArgumentException. An Object[] result is returned as is, nothing as an empty array,
     * anything else as a one-element array.
     */
    public Object[] call(String name, Object... args) {
        if (peripheral == null) throw new IllegalStateException("no peripheral attached");
        for (Method method : peripheral.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(LuaFunction.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(types[i], i, i < args.length ? args[i] : null, i < args.length);
            }
            Object result;
            try {
                result = method.invoke(peripheral, values);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) throw re;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (result instanceof Object[] array) return array;
            return result == null ? new Object[0] : new Object[]{result};
        }
        throw new IllegalArgumentException("no such method " + name);
    }

    private static Object convert(Class<?> type, int index, Object value, boolean present) {
        String expected;
        if (type == int.class || type == Integer.class) {
            if (value instanceof Number n) return n.intValue();
            expected = "number";
        } else if (type == long.class || type == Long.class) {
            if (value instanceof Number n) return n.longValue();
            expected = "number";
        } else if (type == double.class || type == Double.class) {
            if (value instanceof Number n) return n.doubleValue();
            expected = "number";
        } else if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) return value;
            expected = "boolean";
        } else if (type == String.class) {
            if (value instanceof String) return value;
            expected = "string";
        } else {
            if (value == null || type.isInstance(value)) return value;
            expected = type.getSimpleName();
        }
        String got = !present ? "no value" : value == null ? "nil" : value instanceof Number ? "number"
                : value instanceof String ? "string" : value instanceof Boolean ? "boolean" : "userdata";
        throw new IllegalArgumentException("bad argument #" + (index + 1) + " (" + expected + " expected, got " + got + ")");
    }

    @Override
    public void queueEvent(String event, Object... arguments) {
        synchronized (events) {
            events.add(new Event(event, arguments == null ? new Object[0] : arguments.clone()));
        }
    }

    /** Every event queued so far, oldest first. */
    public List<Event> events() {
        synchronized (events) {
            return List.copyOf(events);
        }
    }
}
