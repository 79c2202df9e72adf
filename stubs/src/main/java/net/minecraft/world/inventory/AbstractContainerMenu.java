// Stand-in host: Minecraft's container menu: slots, data slots, clicks and the server-to-client sync (see README).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSets = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private boolean syncToClient;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSets.add(data);
        for (int i = 0; i < data.getCount(); i++) remoteData.add(0);
    }

    /**
     * Puts the carried stack only into empty inventory slots, for any player, and loses whatever
     * finds none. Minecraft does this only for a server player: it merges the stack onto matching
     * stacks first and drops the rest into the world.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            moveToInventory(player, carried);
            carried = ItemStack.EMPTY;
        }
    }

    private static void moveToInventory(Player player, ItemStack stack) {
        var inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize() && !stack.isEmpty(); i++) {
            if (inventory.getItem(i).isEmpty()) inventory.setItem(i, stack.split(stack.getCount()));
        }
    }

    /** The server menu of the local player sends its changes to the client's menu. */
    public void setSyncToClient(boolean syncToClient) { this.syncToClient = syncToClient; }

    public void setItem(int slot, ItemStack stack) { slots.get(slot).set(stack); }

    public void setData(int index, int value) {
        for (ContainerData data : dataSets) {
            if (index < data.getCount()) {
                data.set(index, value);
                return;
            }
            index -= data.getCount();
        }
    }

    /** Sends changed slots and data slots to the client's menu of the same id. */
    public void broadcastChanges() { sync(false); }

    /** Sends every slot and data slot, as the game does when the menu opens. */
    public void sendAllDataToRemote() { sync(true); }

    /**
     * Covers slots and data slots but never the carried stack, which Minecraft's broadcastChanges
     * also sends to the client.
     */
    private void sync(boolean all) {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (all || !ItemStack.matches(now, remoteSlots.get(i))) {
                ItemStack copy = now.copy();
                remoteSlots.set(i, copy);
                int slot = i;
                toClient(menu -> menu.setItem(slot, copy.copy()));
            }
        }
        int index = 0;
        for (ContainerData data : dataSets) {
            for (int j = 0; j < data.getCount(); j++, index++) {
                int value = data.get(j);
                if (all || value != remoteData.get(index)) {
                    remoteData.set(index, value);
                    int slot = index;
                    toClient(menu -> menu.setData(slot, value));
                }
            }
        }
    }

    /**
     * Hands each change straight to the local client's open menu of the same id through
     * Minecraft.execute, and only while syncToClient is set; Minecraft sends packets through the
     * menu's synchronizer instead.
     */
    private void toClient(java.util.function.Consumer<AbstractContainerMenu> change) {
        if (!syncToClient) return;
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.player != null && mc.player.containerMenu != null && mc.player.containerMenu.containerId == containerId) {
                change.accept(mc.player.containerMenu);
            }
        });
    }

    /** A click on slotId (-999 outside the slots): pick up and put down with the cursor, or shift-click. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.QUICK_MOVE) {
            if (slotId < 0) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && slots.get(slotId).getItem().getItem() == moved.getItem()) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // Both buttons discard the whole carried stack here; Minecraft drops it into the world,
        // and only one item on a right click.
        if (slotId == -999) {
            carried = ItemStack.EMPTY;
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty()) {
                slot.set(carried.split(button == 0 ? carried.getCount() : 1));
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(inSlot) - inSlot.getCount());
                inSlot.grow(n);
                carried.shrink(n);
                slot.set(inSlot);
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack previous = inSlot;
                slot.set(carried);
                carried = previous;
            }
        }
    }

    /** Moves stack into slots start..end-1, first onto equal stacks, then into the first empty slot that takes it. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            ItemStack target = slot.getItem();
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                int count = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
                if (count > 0) {
                    target.grow(count);
                    stack.shrink(count);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.set(stack.split(slot.getMaxStackSize(stack)));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
