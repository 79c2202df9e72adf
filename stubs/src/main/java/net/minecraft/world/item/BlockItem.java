// Stand-in host: Minecraft's block item, which places its block on the clicked face (see README).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = context.getLevel();
        BlockPos pos = place.getClickedPos();
        // Only air is taken here; Minecraft's BlockItem also places into replaceable blocks such
        // as tall grass or water.
        if (!level.getBlockState(pos).isAir()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !level.setBlock(pos, state, Block.UPDATE_ALL)) return InteractionResult.FAIL;
        if (!level.isClientSide) context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
