// Stand-in host: Minecraft's narration output (see README).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
