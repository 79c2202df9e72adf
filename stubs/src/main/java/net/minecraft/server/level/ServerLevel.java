// Stand-in host: Minecraft's server level; block updates reach the client's copy of the same dimension (see README).
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** Unloaded chunks as saved: block states, and block entity tags by position. */
    private final Map<Long, Map<BlockPos, BlockState>> savedStates = new HashMap<>();
    /**
     * Both maps live in memory only; Minecraft writes unloaded chunks to region files on disk.
     */
    private final Map<Long, Map<BlockPos, CompoundTag>> savedEntities = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
    }

    /** Sends the new block state and the block entity's update packet to the client level of this dimension. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        var packet = be == null ? null : be.getUpdatePacket();
        toClient(client -> {
            if (!client.hasChunkAt(pos)) return;
            if (!client.getBlockState(pos).equals(newState)) client.setBlock(pos, newState, 0);
            if (packet != null) client.handleBlockEntityData(packet);
        });
    }

    /**
     * Updates reach only the one local client, and only if its current level is this dimension;
     * Minecraft sends packets to every player tracking the chunk.
     */
    private void toClient(java.util.function.Consumer<ClientLevel> handler) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        mc.execute(() -> {
            if (mc.level != null && mc.level.dimension().equals(dimension())) handler.accept(mc.level);
        });
    }

    @Override
    public void unloadChunk(int x, int z) {
        long key = new ChunkPos(x, z).toLong();
        LevelChunk chunk = chunks.get(key);
        if (chunk != null) {
            savedStates.put(key, new HashMap<>(chunk.states));
            Map<BlockPos, CompoundTag> tags = new HashMap<>();
            chunk.getBlockEntities().forEach((pos, be) -> tags.put(pos, be.saveWithFullMetadata(HolderLookup.Provider.EMPTY)));
            savedEntities.put(key, tags);
        }
        super.unloadChunk(x, z);
        toClient(client -> client.unloadChunk(x, z));
    }

    /** Loads a chunk again from what was saved when it unloaded, and sends it to the client. */
    public void loadChunk(int x, int z) {
        long key = new ChunkPos(x, z).toLong();
        if (!unloaded.remove(key)) return;
        LevelChunk chunk = new LevelChunk(new ChunkPos(x, z));
        chunks.put(key, chunk);
        chunk.states.putAll(savedStates.getOrDefault(key, Map.of()));
        savedEntities.getOrDefault(key, Map.of()).forEach((pos, tag) ->
                addBlockEntity(chunk, BlockEntity.loadStatic(pos, chunk.states.get(pos), tag, HolderLookup.Provider.EMPTY)));
        toClient(client -> client.loadChunk(chunk));
    }
}
