// Stand-in host: Minecraft's block placement context (see README).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final UseOnContext use;

    public BlockPlaceContext(UseOnContext use) {
        super(use.getPlayer(), net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(null, use.getClickedFace(), use.getClickedPos()));
        this.use = use;
    }

    /**
     * Always the neighbour block; Minecraft keeps a replaceable clicked block's own position.
     */
    @Override
    public BlockPos getClickedPos() { return use.getClickedPos().relative(use.getClickedFace()); }
}
