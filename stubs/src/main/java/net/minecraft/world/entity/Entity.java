// Stand-in host: Minecraft's entity: a level, a position, a yaw (see README).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected Level level;
    private final UUID uuid;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private boolean shiftKeyDown;

    /**
     * Takes the UUID as given, unlike Minecraft's Entity, which is built from an entity type and a
     * level and picks a random UUID itself.
     */
    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public Vec3 position() { return position; }

    public void setPos(double x, double y, double z) { this.position = new Vec3(x, y, z); }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    public void setYRot(float yRot) { this.yRot = yRot; }

    /** The horizontal direction the entity looks toward. */
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
}
