// Stand-in host: Minecraft's slot click kinds (see README).
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE }
