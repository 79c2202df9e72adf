// Stand-in host: Minecraft's camera, at the local player's eyes (see README).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Minecraft minecraft;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Vec3 getPosition() {
        Vec3 p = minecraft.player == null ? Vec3.ZERO : minecraft.player.position();
        return new Vec3(p.x, p.y + 1.62D, p.z);
    }
}
