// Stand-in host: Fabric API's block entity renderer registry (see README).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRendererRegistry {
    public static <E extends BlockEntity> void register(BlockEntityType<E> type, BlockEntityRendererProvider<? super E> provider) {
        @SuppressWarnings("unchecked")
        BlockEntityRendererProvider<E> cast = (BlockEntityRendererProvider<E>) provider;
        BlockEntityRenderers.register(type, cast);
    }

    private BlockEntityRendererRegistry() {}
}
