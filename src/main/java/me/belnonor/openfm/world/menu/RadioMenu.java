/*
 * Container menu for a radio block: one memory-card slot from the radio's inventory, the player's
 * nine hotbar slots, and two synced integers for volume and lock state. Both sides build it from a
 * block position, the client reading it from the open-menu buffer, and construction throws if no
 * radio block entity sits there. On the server the constructor pushes the radio's fields to the
 * opening player and the data reads volume and lock live from the radio, while the client keeps
 * copies that set updates. Shift-click moves stacks between the card slot and the hotbar.
 */
package me.belnonor.openfm.world.menu;

import me.belnonor.openfm.net.S2CSyncFields;
import me.belnonor.openfm.reg.ModItems;
import me.belnonor.openfm.reg.ModMenus;
import me.belnonor.openfm.world.be.RadioBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RadioMenu extends AbstractContainerMenu {
    public final BlockPos pos;
    public final RadioBlockEntity radio;
    private final ContainerData data; // volume / lock 值供主机/客户端显示

    /**
     * These indices hold only because the card slot is added before the hotbar loop; reordering
     * the addSlot calls would send quickMoveStack to the wrong slots.
     */
    private static final int SLOT_MEMORY_CARD   = 0; // radio 内
    private static final int SLOT_HOTBAR_START  = 1; // player hotbar 0..8 -> indexes 1..9
    private static final int SLOT_HOTBAR_END    = 10; // exclusive

    public RadioMenu(int containerId, Inventory inv, FriendlyByteBuf buf) {
        // The server must have written the position into the open-menu buffer as a block position.
        this(containerId, inv, buf.readBlockPos());
    }

    public RadioMenu(int containerId, Inventory inv, BlockPos pos) {
        super(ModMenus.RADIO_MENU.get(), containerId);
        this.pos = pos;

        Level level = inv.player.level();
        BlockEntity be = level.getBlockEntity(pos);
        // Throws on either side when the block entity at pos is missing or of another type.
        if (!(be instanceof RadioBlockEntity)) {
            throw new IllegalStateException("RadioMenu opened without RadioBlockEntity at " + pos);
        }
        this.radio = (RadioBlockEntity) be;

        if (!inv.player.level().isClientSide && inv.player instanceof ServerPlayer sp) {
            // Sent once at construction and only by the server-side menu for a ServerPlayer.
            S2CSyncFields.syncToPlayer(sp, pos, radio);
        }

        // ContainerData：把 value-like 的字段同步给界面（主机 get；客户端读取本地值）
        this.data = new ContainerData() {
            // Client values shown until the first sync arrives: volume 5, unlocked.
            private int clientVolume = 5;
            private int clientLocked = 0;
            @Override
            public int get(int index) {
                if (!inv.player.level().isClientSide) {
                    // 主机：每次 get 现取
                    return switch (index) {
                        case 0 -> radio.getVolume();
                        // Lock is encoded as 1 for locked and 0 otherwise, which isLocked decodes
                        // by comparing with 1.
                        case 1 -> radio.isLocked() ? 1 : 0;
                        default -> 0;
                    };
                } else {
                    // 客户端：读本地值（由 set 更新）
                    return switch (index) {
                        case 0 -> clientVolume;
                        case 1 -> clientLocked;
                        default -> 0;
                    };
                }
            }
            @Override
            public void set(int index, int value) {
                // 客户端接收同步的值
                switch (index) {
                    case 0 -> clientVolume = value;
                    case 1 -> clientLocked = value;
                }
            }
            @Override public int getCount() { return 2; }
        };
        // Registering the data lets container syncing carry values from the server's get into the
        // client's set.
        addDataSlots(this.data);
        final int hotbarX = 49, hotbarY = 6;

        // Radio 内部 1 格
        final int cardX = 45, cardY = 60;
        // Backed by slot 0 of the radio's own inventory; mayPlace admits only memory cards.
        this.addSlot(new Slot(radio.getInventory(), 0, cardX, cardY) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.MEMORY_CARD.get());
            }
        });

        for (int i = 0; i < 9; i++) {
            // Hotbar slots sit in a row 18 pixels apart from x 49; hotbar slot i becomes menu
            // index i+1, so hotbar slot 8 is index 9.
            this.addSlot(new Slot(inv, i, hotbarX + i * 18, hotbarY));
        }
    }

    // ---- GUI 读取器 ----
    public int getVolume() { return this.data.get(0); }
    /**
     * Both readers go through data, giving live radio values on the server and the last synced
     * values on the client.
     */
    public boolean isLocked() { return this.data.get(1) == 1; }

    @Override public boolean stillValid(Player player) {
        return inReach(player, pos);
    }

    /** The menu's reach, which the server's packet handlers also ask of the block a player changes. */
    public static boolean inReach(Player player, BlockPos pos) {
        // Compares the squared distance to the block centre with 64, so reach is 8 blocks; offsets
        // of 6, 5 and 0 give 36+25=61 and stay in reach.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        // Nothing to move, so EMPTY is returned.
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        // moveItemStackTo shrinks stack in place, so the copy taken beforehand is what a
        // successful move returns.
        ItemStack copy = stack.copy();

        if (index == SLOT_MEMORY_CARD) {
            if (!this.moveItemStackTo(stack, SLOT_HOTBAR_START, SLOT_HOTBAR_END, false)) return ItemStack.EMPTY;
        } else {
            // Any hotbar stack tries the card slot; moveItemStackTo honours mayPlace, so anything
            // but a memory card fails and EMPTY is returned.
            if (!this.moveItemStackTo(stack, SLOT_MEMORY_CARD, SLOT_MEMORY_CARD + 1, false)) return ItemStack.EMPTY;
        }
        // A fully moved stack empties the slot; a partial move only marks it changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
