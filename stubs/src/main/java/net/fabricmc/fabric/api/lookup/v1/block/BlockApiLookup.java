// Stand-in host: Fabric API's block API lookup (see README).
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockApiLookup<A, C> {
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, A>> providers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, A> provider, BlockEntityType<T> type) {
        providers.put(type, (be, context) -> provider.apply((T) be, context));
    }

    /** The API of the block entity at pos, or null. */
    public A find(Level level, BlockPos pos, C context) {
        BlockEntity be = level.getBlockEntity(pos);
        // Only block entity providers are asked; Fabric's lookup also tries providers registered
        // per block and fallback providers.
        BiFunction<BlockEntity, C, A> provider = be == null ? null : providers.get(be.getType());
        return provider == null ? null : provider.apply(be, context);
    }
}
