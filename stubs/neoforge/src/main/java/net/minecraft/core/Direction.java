// Stand-in for Minecraft's net.minecraft.core.Direction (official names): the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN(Axis.Y, 0, -1, 0), UP(Axis.Y, 0, 1, 0), NORTH(Axis.Z, 0, 0, -1),
    SOUTH(Axis.Z, 0, 0, 1), WEST(Axis.X, -1, 0, 0), EAST(Axis.X, 1, 0, 0);

    public enum Axis { X, Y, Z }

    private final Axis axis;
    private final Vec3i normal;

    Direction(Axis axis, int x, int y, int z) {
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    public Axis getAxis() {
        return axis;
    }

    public Vec3i getNormal() {
        return normal;
    }

    /** Declaration order is the 3D data value: DOWN 0 ... EAST 5. */
    public int get3DDataValue() {
        return ordinal();
    }

    public static Direction from3DDataValue(int value) {
        return values()[Math.abs(value % 6)];
    }
}
