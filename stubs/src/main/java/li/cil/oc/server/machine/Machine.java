// Stand-in host: OpenComputers' machine (see README).
package li.cil.oc.server.machine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import li.cil.oc.api.Driver;
import li.cil.oc.api.Network;
import li.cil.oc.api.driver.DriverBlock;
import li.cil.oc.api.machine.Arguments;
import li.cil.oc.api.machine.Callback;
import li.cil.oc.api.machine.Context;
import li.cil.oc.api.network.Environment;
import li.cil.oc.api.network.ManagedEnvironment;
import li.cil.oc.api.network.Message;
import li.cil.oc.api.network.Node;
import li.cil.oc.api.network.Visibility;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * A computer at a position, with at most one block's environment connected at a time. Calls run
 * on the caller's thread, which stands for the server thread.
 */
public final class Machine implements Environment, Context {
    private final ServerLevel level;
    private final BlockPos pos;
    private final Node node = Network.newNode(this, Visibility.Network).withComponent("computer").create();
    private final List<Object[]> signals = new ArrayList<>();
    private ManagedEnvironment environment;

    public Machine(ServerLevel level, BlockPos pos) {
        this.level = level;
        this.pos = pos.immutable();
    }

    /**
     * Disconnects any earlier environment, then creates one for the block on that side through
     * the first driver added with Driver.add that works with it, and joins its node to this
     * machine's network. Returns it, or null if no driver gives one.
     */
    public ManagedEnvironment connect(Direction side) {
        disconnect();
        BlockPos at = pos.relative(side);
        Direction face = side.getOpposite();
        for (DriverBlock driver : Driver.blockDrivers()) {
            if (!driver.worksWith(level, at, face)) continue;
            ManagedEnvironment created = driver.createEnvironment(level, at, face);
            if (created == null) continue;
            environment = created;
            node.connect(created.node());
            return created;
        }
        return null;
    }

    /** Takes the environment's node out of the network; its host hears onDisconnect for it. */
    public void disconnect() {
        ManagedEnvironment old = environment;
        environment = null;
        if (old != null) old.node().remove();
    }

    /**
     * Calls the connected environment's {@link Callback} of that name with this machine as the
     * context and the arguments, and returns its result (an empty array for null).
     */
    public Object[] invoke(String name, Object... args) {
        if (environment == null) throw new IllegalStateException("no environment connected");
        for (Method method : environment.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(Callback.class)) continue;
            try {
                Object[] result = (Object[]) method.invoke(environment, this, new Arguments(args));
                return result == null ? new Object[0] : result;
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) throw re;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no such method " + name);
    }

    /** The data of every computer.signal message this machine got, oldest first. */
    public List<Object[]> signals() {
        synchronized (signals) {
            return List.copyOf(signals);
        }
    }

    @Override
    public Node node() {
        return node;
    }

    @Override
    public void onConnect(Node node) {
    }

    @Override
    public void onDisconnect(Node node) {
    }

    @Override
    public void onMessage(Message message) {
        if (!"computer.signal".equals(message.name())) return;
        synchronized (signals) {
            signals.add(message.data().clone());
        }
    }
}
