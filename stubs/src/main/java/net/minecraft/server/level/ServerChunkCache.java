// Stand-in host: Minecraft's server chunk source (see README).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunkAt(new BlockPos(chunkX << 4, 0, chunkZ << 4));
    }
}
