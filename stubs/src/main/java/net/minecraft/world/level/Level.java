// Stand-in host: Minecraft's level: chunks of block states and block entities, ticked by code (see README).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    /** Every chunk is there and loaded unless it was unloaded. */
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Set<Long> unloaded = new HashSet<>();
    private final Map<BlockPos, Runnable> tickers = new HashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return isClientSide; }

    /**
     * Always null here; Minecraft's server levels return their server.
     */
    public MinecraftServer getServer() { return null; }

    public long getGameTime() { return gameTime; }

    public boolean isLoaded(BlockPos pos) { return !unloaded.contains(new ChunkPos(pos).toLong()); }

    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos); }

    /** The loaded chunk at pos, made empty on first use; null when it is unloaded. */
    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos cp = new ChunkPos(pos);
        if (unloaded.contains(cp.toLong())) return null;
        return chunks.computeIfAbsent(cp.toLong(), k -> new LevelChunk(cp));
    }

    /**
     * An unloaded chunk reads as air here; Minecraft's getBlockState loads or generates the chunk
     * to read it.
     */
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        BlockState state = chunk == null ? null : chunk.states.get(pos);
        return state == null ? Block.AIR.defaultBlockState() : state;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /**
     * Returns true whenever the chunk is loaded, even when the state is unchanged, and runs no
     * neighbour updates; Minecraft returns false for an unchanged state.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = getChunkAt(pos);
        if (chunk == null) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (state.isAir()) chunk.states.remove(pos);
        else chunk.states.put(pos, state);
        BlockEntity be = chunk.getBlockEntities().get(pos);
        if (be != null && old.getBlock() != state.getBlock()) {
            removeBlockEntity(chunk, pos);
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            addBlockEntity(chunk, entityBlock.newBlockEntity(pos, state));
        }
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air; Minecraft leaves the block of the fluid there, such as water.
        return setBlock(pos, Block.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void addBlockEntity(LevelChunk chunk, BlockEntity be) {
        be.setLevel(this);
        BlockPos pos = be.getBlockPos();
        chunk.getBlockEntities().put(pos, be);
        BlockState state = be.getBlockState();
        BlockEntityTicker ticker = ((EntityBlock) state.getBlock()).getTicker(this, state, be.getType());
        if (ticker != null) tickers.put(pos, () -> ticker.tick(this, pos, be.getBlockState(), be));
    }

    private void removeBlockEntity(LevelChunk chunk, BlockPos pos) {
        BlockEntity be = chunk.getBlockEntities().remove(pos);
        tickers.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Drops a chunk, as the game does when no player is near; its block entities are removed. */
    public void unloadChunk(int x, int z) {
        long key = new ChunkPos(x, z).toLong();
        LevelChunk chunk = chunks.remove(key);
        unloaded.add(key);
        if (chunk != null) {
            for (BlockPos pos : new ArrayList<>(chunk.getBlockEntities().keySet())) removeBlockEntity(chunk, pos);
        }
    }

    public java.util.Collection<LevelChunk> chunks() { return new ArrayList<>(chunks.values()); }

    public java.util.List<BlockEntity> blockEntities() {
        java.util.List<BlockEntity> all = new ArrayList<>();
        chunks.values().forEach(chunk -> all.addAll(chunk.getBlockEntities().values()));
        return all;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void markUnsaved() {
    }

    public void tick() {
        gameTime++;
        new ArrayList<>(tickers.values()).forEach(Runnable::run);
    }
}
