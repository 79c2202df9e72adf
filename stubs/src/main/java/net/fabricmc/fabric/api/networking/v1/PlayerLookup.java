// Stand-in host: Fabric API's player lookup; every player in a level tracks its loaded chunks here (see README).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLookup {
    public static Collection<ServerPlayer> tracking(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos) ? level.players() : java.util.List.of();
    }

    private PlayerLookup() {}
}
