// Stand-in host: Minecraft's direction (see README).
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int horizontalIndex;

    Direction(int stepX, int stepY, int stepZ, int horizontalIndex) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.horizontalIndex = horizontalIndex;
    }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    /** South 0, west 90, north 180, east 270. */
    public float toYRot() { return (horizontalIndex & 3) * 90.0F; }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** The horizontal direction a yaw in degrees looks toward. */
    public static Direction fromYRot(double yRot) {
        int index = (int) Math.floor(yRot / 90.0D + 0.5D) & 3;
        return switch (index) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }
}
