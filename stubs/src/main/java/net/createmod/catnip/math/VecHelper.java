// Stand-in for Catnip's VecHelper: vector rotation arithmetic.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class VecHelper {
    public static final Vec3 CENTER_OF_ORIGIN = new Vec3(0.5, 0.5, 0.5);

    private VecHelper() {
    }

    /** Rotates by {@code deg} degrees about the axis through the block centre (0.5, 0.5, 0.5). */
    public static Vec3 rotateCentered(Vec3 vec, double deg, Direction.Axis axis) {
        return rotate(vec.subtract(CENTER_OF_ORIGIN), deg, axis).add(CENTER_OF_ORIGIN);
    }

    /** Right-handed rotation by {@code deg} degrees about the axis through the origin. */
    public static Vec3 rotate(Vec3 vec, double deg, Direction.Axis axis) {
        if (deg == 0) {
            return vec;
        }
        // Double precision here; Catnip's float sine and cosine give slightly different low
        // digits.
        double rad = Math.toRadians(deg);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double x = vec.x;
        double y = vec.y;
        double z = vec.z;
        return switch (axis) {
            case X -> new Vec3(x, y * cos - z * sin, y * sin + z * cos);
            case Y -> new Vec3(x * cos + z * sin, y, z * cos - x * sin);
            case Z -> new Vec3(x * cos - y * sin, x * sin + y * cos, z);
        };
    }
}
