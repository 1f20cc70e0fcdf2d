// Stand-in for Minecraft's Direction: the six block faces with their axis, sign and unit step.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;
import org.joml.Quaternionf;

public enum Direction implements StringRepresentable {
    DOWN("down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP("up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH("north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH("south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST("west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST("east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);

    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;

    Direction(String name, AxisDirection axisDirection, Axis axis, int x, int y, int z) {
        this.name = name;
        this.axisDirection = axisDirection;
        this.axis = axis;
        this.normal = new Vec3i(x, y, z);
    }

    public static Direction get(AxisDirection dir, Axis axis) {
        for (Direction d : values()) {
            if (d.axis == axis && d.axisDirection == dir) {
                return d;
            }
        }
        throw new IllegalArgumentException(dir + " " + axis);
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        return get(dir, axis);
    }

    /** The face whose normal is closest to (x, y, z). */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting from the most negative double means a zero vector gives DOWN, the first face
        // scored, whereas Minecraft starts at Float.MIN_VALUE and so gives NORTH for it.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public Axis getAxis() {
        return axis;
    }

    public Direction getOpposite() {
        return get(axisDirection.opposite(), axis);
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

    public Vec3i getNormal() {
        return normal;
    }

    /** Quarter turn clockwise seen from above (horizontal faces only). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("No y-clockwise of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return getClockWise().getOpposite();
    }

    /** Rotation that turns UP into this face. */
    public Quaternionf getRotation() {
        // This is the shortest-arc rotation: it carries UP onto the face as Minecraft's does, but
        // the twist about the face normal can differ from Minecraft's fixed per-face quaternions,
        // and for DOWN the choice of axis is left to JOML.
        return new Quaternionf().rotateTo(0, 1, 0, getStepX(), getStepY(), getStepZ());
    }

    public float toYRot() {
        return switch (this) {
            case SOUTH -> 0f;
            case WEST -> 90f;
            case NORTH -> 180f;
            case EAST -> 270f;
            // UP and DOWN give 0 here; in Minecraft their horizontal index of -1 is masked to 3,
            // so they give 270.
            default -> 0f;
        };
    }

    /** The horizontal face for a yaw in degrees (0 south, 90 west, 180 north, 270 east). */
    public static Direction fromYRot(double yRot) {
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public boolean isVertical() {
            return this == Y;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.getAxis() == this;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        @Override
        public boolean test(Direction d) {
            return d != null && Arrays.asList(faces).contains(d);
        }

        @Override
        public Iterator<Direction> iterator() {
            return List.of(faces).iterator();
        }

        public java.util.stream.Stream<Direction> stream() {
            return Arrays.stream(faces);
        }
    }
}
