/*
 * Defines the radio block with a horizontal facing and one RadioBlockEntity per block. Placement
 * turns the radio toward the placer. A use with an empty hand opens RadioMenu on the server
 * through the platform layer, passing pos as opening data, while a held tuner skips the block's
 * own interaction.
 */
package me.belnonor.openfm.world.block;

import me.belnonor.openfm.platform.Services;
import me.belnonor.openfm.reg.ModItems;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.menu.RadioMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The radio faces the player who placed it. Using it opens the radio menu, except with the tuner in
 * hand, whose own use links speakers.
 */
public class RadioBlock extends Block implements EntityBlock {
    public RadioBlock(Properties properties) {
        super(properties);
        // The facing property needs a default state, and NORTH is what a radio has until placement
        // sets its facing.
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this the state has no facing property, and every setValue on HORIZONTAL_FACING
        // above and below would throw.
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's horizontal direction is reversed: a player looking east places a radio that
        // faces west, back at them.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadioBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // SKIP_DEFAULT_BLOCK_INTERACTION stops useWithoutItem from opening the menu, so the
        // tuner's own item use runs. Any other item goes to super, which passes on to
        // useWithoutItem.
        if (stack.is(ModItems.TUNER.get())) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu is opened only on the logical server and only for a ServerPlayer; on the client
        // the method just reports success.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // The menu factory captures pos for the server's RadioMenu, and the same pos goes to
            // the platform as opening data for the client's copy.
            Services.PLATFORM.openMenu(serverPlayer, new SimpleMenuProvider(
                    (id, inventory, p) -> new RadioMenu(id, inventory, pos),
                    Component.translatable("container.openfm.radio")), pos);
        }
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
