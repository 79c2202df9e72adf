// Stand-in host: Fabric API's block entity type builder, over Minecraft's (see README).
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
    private final BlockEntityType.Builder<T> builder;

    private FabricBlockEntityTypeBuilder(BlockEntityType.Builder<T> builder) {
        this.builder = builder;
    }

    public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(Factory<? extends T> factory, Block... blocks) {
        return new FabricBlockEntityTypeBuilder<>(BlockEntityType.Builder.of(factory::create, blocks));
    }

    public BlockEntityType<T> build() { return builder.build(null); }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
