// Stand-in host: Minecraft's render buffers; nothing is drawn (see README).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
