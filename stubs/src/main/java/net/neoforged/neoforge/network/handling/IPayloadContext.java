// Stand-in host: NeoForge's IPayloadContext (see README).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task on the receiving side's thread, at its next tick. */
    void enqueueWork(Runnable task);

    /** The sending ServerPlayer for a server-bound payload; the client's player for a client-bound one. */
    Player player();
}
