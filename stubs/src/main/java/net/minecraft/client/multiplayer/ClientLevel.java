// Stand-in host: Minecraft's client level, the client's copy of one dimension (see README).
package net.minecraft.client.multiplayer;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = getBlockEntity(packet.pos());
        if (be != null) be.loadWithComponents(packet.tag(), HolderLookup.Provider.EMPTY);
    }

    /** Takes a chunk sent by the server: its block states, then each block entity's update tag. */
    public void loadChunk(LevelChunk serverChunk) {
        unloaded.remove(serverChunk.getPos().toLong());
        serverChunk.states.forEach((pos, state) -> setBlock(pos, state, 0));
        serverChunk.getBlockEntities().forEach((pos, be) -> {
            BlockEntity mine = getBlockEntity(pos);
            if (mine != null) mine.loadWithComponents(be.getUpdateTag(HolderLookup.Provider.EMPTY), HolderLookup.Provider.EMPTY);
        });
    }
}
