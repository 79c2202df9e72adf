// Stand-in host: Minecraft's block entity update packet (see README).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        // Uses an empty lookup, not the level's registries.
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getUpdateTag(HolderLookup.Provider.EMPTY));
    }
}
