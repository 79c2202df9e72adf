/*
 * Defines the speaker block, giving each block a SpeakerBlockEntity. On the server it attaches
 * SpeakerBlockEntity.serverTick as the ticker for the speaker's block entity type.
 */
package me.belnonor.openfm.world.block;

import me.belnonor.openfm.reg.ModBlockEntities;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A speaker plays the stream of the radio it is linked to. The server ticks it so it follows that
 * radio.
 */
public class SpeakerBlock extends Block implements EntityBlock {
    public SpeakerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpeakerBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A null ticker means no ticking, both on the client and for any block entity type other
        // than the speaker's.
        if (level.isClientSide || type != ModBlockEntities.SPEAKER_BE.get()) return null;
        // The check above leaves only the speaker type, so T is SpeakerBlockEntity. The ticker is
        // typed for it first, then cast to T unchecked.
        return (BlockEntityTicker<T>) (BlockEntityTicker<SpeakerBlockEntity>) SpeakerBlockEntity::serverTick;
    }
}
