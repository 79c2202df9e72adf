// Stand-in host: Minecraft's client game mode: using a block and clicking slots, client first, then server (see README).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The local player uses the held item on a block: here first, then on the server's next tick. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = use(player, hand, hit);
        ServerPlayer serverPlayer = minecraft.getServerPlayer();
        serverPlayer.server.execute(() -> {
            serverPlayer.setShiftKeyDown(player.isShiftKeyDown());
            serverPlayer.getInventory().selected = player.getInventory().selected;
            use(serverPlayer, hand, hit);
        });
        return result;
    }

    /** The block's useItemOn, then useWithoutItem, then the item's useOn; sneaking with an item skips the block. */
    public static InteractionResult use(Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        if (!(player.isShiftKeyDown() && !stack.isEmpty())) {
            ItemInteractionResult itemResult = state.useItemOn(stack, player.level(), player, hand, hit);
            if (itemResult.consumesAction()) return InteractionResult.sidedSuccess(player.level().isClientSide);
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult blockResult = state.useWithoutItem(player.level(), player, hit);
                if (blockResult.consumesAction()) return blockResult;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** A slot click: the client's menu first, then the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu == null || player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotId, button, type, player);
        ServerPlayer serverPlayer = minecraft.getServerPlayer();
        serverPlayer.server.execute(() -> {
            if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
                serverPlayer.containerMenu.clicked(slotId, button, type, serverPlayer);
            }
        });
    }
}
