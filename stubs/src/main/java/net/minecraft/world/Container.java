// Stand-in host: Minecraft's container of item slots (see README).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default int getMaxStackSize() { return 99; }
}
