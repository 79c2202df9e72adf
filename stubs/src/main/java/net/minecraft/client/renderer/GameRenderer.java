// Stand-in host: Minecraft's game renderer (see README).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera;

    public GameRenderer(Camera camera) {
        this.camera = camera;
    }

    public Camera getMainCamera() { return camera; }
}
