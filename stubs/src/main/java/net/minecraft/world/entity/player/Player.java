// Stand-in host: Minecraft's player: a hotbar inventory and the open menu (see README).
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    /** The open menu; null when none is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, UUID uuid) {
        super(level, uuid);
    }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) { return inventory.getSelected(); }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void closeContainer() {
        containerMenu = null;
    }
}
