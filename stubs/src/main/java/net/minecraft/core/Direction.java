// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

/**
 * Six faces, each with a unit normal, the index of its opposite and a horizontal index into BY_2D
 * that drives the yaw and turning helpers.
 */
public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, 1, -1),
    UP(0, 1, 0, 0, -1),
    NORTH(0, 0, -1, 3, 2),
    SOUTH(0, 0, 1, 2, 0),
    WEST(-1, 0, 0, 5, 1),
    EAST(1, 0, 0, 4, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final Vec3i normal;
    private final int opposite;
    private final int data2d;

    Direction(int x, int y, int z, int opposite, int data2d) {
        this.normal = new Vec3i(x, y, z);
        this.opposite = opposite;
        this.data2d = data2d;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Vec3i getUnitVec3i() {
        return normal;
    }

    public net.minecraft.world.phys.Vec3 getUnitVec3() {
        return new net.minecraft.world.phys.Vec3(getStepX(), getStepY(), getStepZ());
    }

    public int get3DDataValue() {
        return ordinal();
    }

    /** The rotation that turns UP into this direction. */
    public org.joml.Quaternionf getRotation() {
        return switch (this) {
            case DOWN -> new org.joml.Quaternionf().rotationX((float) Math.PI);
            case UP -> new org.joml.Quaternionf();
            case NORTH -> new org.joml.Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0f, (float) Math.PI);
            case SOUTH -> new org.joml.Quaternionf().rotationX((float) (Math.PI / 2));
            case WEST -> new org.joml.Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0f, (float) (Math.PI / 2));
            case EAST -> new org.joml.Quaternionf().rotationXYZ((float) (Math.PI / 2), 0.0f, (float) (-Math.PI / 2));
        };
    }

    public Direction getOpposite() {
        return values()[opposite];
    }

    public Axis getAxis() {
        return getStepX() != 0 ? Axis.X : getStepY() != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection getAxisDirection() {
        return getStepX() + getStepY() + getStepZ() > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    /**
     * UP and DOWN give themselves back here and in getCounterClockWise, whereas Minecraft throws
     * IllegalStateException for a vertical direction.
     */
    public Direction getClockWise() {
        return data2d < 0 ? this : BY_2D[(data2d + 1) & 3];
    }

    public Direction getCounterClockWise() {
        return data2d < 0 ? this : BY_2D[(data2d + 3) & 3];
    }

    public float toYRot() {
        return (data2d & 3) * 90;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    public static Direction fromYRot(double yRot) {
        return BY_2D[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    public static Direction get(AxisDirection axisDirection, Axis axis) {
        for (Direction d : values()) if (d.getAxis() == axis && d.getAxisDirection() == axisDirection) return d;
        throw new IllegalArgumentException("No such direction: " + axisDirection + " " + axis);
    }

    public static Direction getRandom(RandomSource random) {
        return values()[random.nextInt(values().length)];
    }

    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        double max = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > max) {
                max = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        public Direction getRandomDirection(RandomSource random) {
            return faces.get(random.nextInt(faces.size()));
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
