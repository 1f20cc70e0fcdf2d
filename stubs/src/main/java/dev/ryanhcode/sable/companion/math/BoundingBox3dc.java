// Stand-in for Sable's BoundingBox3dc: read-only axis-aligned box in doubles.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;
import org.joml.Vector3d;

public interface BoundingBox3dc {
    double minX();

    double minY();

    double minZ();

    double maxX();

    double maxY();

    double maxZ();

    default Vector3d center(Vector3d dest) {
        return dest.set((minX() + maxX()) * 0.5, (minY() + maxY()) * 0.5, (minZ() + maxZ()) * 0.5);
    }

    default boolean contains(double x, double y, double z) {
        return x >= minX() && x <= maxX() && y >= minY() && y <= maxY() && z >= minZ() && z <= maxZ();
    }

    default boolean intersects(AABB box) {
        return box.minX < maxX() && box.maxX > minX() && box.minY < maxY() && box.maxY > minY()
                && box.minZ < maxZ() && box.maxZ > minZ();
    }
}
