package me.belnonor.openfm.compat.cc;

import dan200.computercraft.api.peripheral.IComputerAccess;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Tracks CC peripheral attachments and queues signals onto connected computers. */
public final class CCEvents {

    private CCEvents() {}

    private record Key(ResourceKey<Level> dim, BlockPos pos) {
        /**
         * Copying to an immutable position keeps a mutable BlockPos passed by a caller from
         * changing a key after it is stored.
         */
        Key { pos = pos.immutable(); }
    }

    /**
     * Computers are grouped per dimension and block position. Copy-on-write sets let queue iterate
     * while attach and detach change the same set.
     */
    private static final ConcurrentHashMap<Key, Set<IComputerAccess>> COMPUTERS = new ConcurrentHashMap<>();

    /** Register a computer attachment to a radio block. */
    public static void register(ServerLevel level, BlockPos pos, IComputerAccess computer) {
        Key key = new Key(level.dimension(), pos);
        // The add runs inside compute, so a detach that drops the entry at the same time cannot
        // leave this computer in an unmapped set.
        COMPUTERS.compute(key, (k, set) -> {
            Set<IComputerAccess> s = set == null ? new CopyOnWriteArraySet<>() : set;
            s.add(computer);
            return s;
        });
    }

    /** Unregister a computer attachment. */
    public static void unregister(ServerLevel level, BlockPos pos, IComputerAccess computer) {
        Key key = new Key(level.dimension(), pos);
        // The entry is dropped once its last computer leaves, so empty sets do not build up. Both
        // steps run inside computeIfPresent, atomically with a register for the same key.
        COMPUTERS.computeIfPresent(key, (k, set) -> {
            set.remove(computer);
            return set.isEmpty() ? null : set;
        });
    }

    /** Unregister all computers for a block. */
    public static void unregisterAll(ServerLevel level, BlockPos pos) {
        Key key = new Key(level.dimension(), pos);
        COMPUTERS.remove(key);
    }

    public static void queue(ServerLevel level, BlockPos pos, String event, Object... args) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(pos, "pos");
        Objects.requireNonNull(event, "event");

        Key key = new Key(level.dimension(), pos);
        Set<IComputerAccess> set = COMPUTERS.get(key);
        // A block with no attached computers makes this a no-op.
        if (set == null || set.isEmpty()) return;

        for (IComputerAccess computer : set) {
            // A failure on one computer is dropped so the others still receive the event.
            try {
                computer.queueEvent(event, args);
            } catch (Throwable ignored) {
            }
        }
    }
}
