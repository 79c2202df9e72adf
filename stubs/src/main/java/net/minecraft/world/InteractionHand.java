// Stand-in host: Minecraft's hand (see README).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
