// Stand-in for Sable's DimensionPhysicsData: per-dimension physics settings (air pressure, gravity).
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.world.level.Level;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class DimensionPhysicsData {
    public static final double SEA_LEVEL = 63.0;
    public static final double SCALE_HEIGHT = 256.0;
    private static final Vector3dc GRAVITY = new Vector3d(0.0, -9.81, 0.0);

    private DimensionPhysicsData() {
    }

    /** Pressure 1 at and below sea level, halving every SCALE_HEIGHT blocks above it. */
    public static double getAirPressure(Level level, Vector3dc position) {
        return Math.pow(0.5, Math.max(0.0, position.y() - SEA_LEVEL) / SCALE_HEIGHT);
    }

    /** Gravity acceleration in blocks per second squared. */
    public static Vector3dc getGravity(Level level) {
        return GRAVITY;
    }
}
