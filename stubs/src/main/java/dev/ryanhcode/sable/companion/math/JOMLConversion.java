// Stand-in for Sable's JOMLConversion: Minecraft vectors to JOML vectors.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.Vec3i;
import org.joml.Vector3d;

public final class JOMLConversion {
    private JOMLConversion() {
    }

    public static Vector3d atLowerCornerOf(Vec3i v) {
        return new Vector3d(v.getX(), v.getY(), v.getZ());
    }

    public static Vector3d atCenterOf(Vec3i v) {
        return new Vector3d(v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5);
    }
}
