// Stand-in for Sable's Pose3dc: read-only rigid pose mapping plot-local coordinates to world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    /** World position of the rotation point. */
    Vector3dc position();

    Quaterniondc orientation();

    /** Plot-local point the body turns about (its centre of mass). */
    Vector3dc rotationPoint();

    default Vector3d transformPosition(Vector3dc local, Vector3d dest) {
        dest.set(local).sub(rotationPoint());
        orientation().transform(dest);
        return dest.add(position());
    }

    default Vector3d transformPosition(Vector3d v) {
        return transformPosition(v, v);
    }

    default Vec3 transformPosition(Vec3 v) {
        Vector3d r = transformPosition(new Vector3d(v.x, v.y, v.z));
        return new Vec3(r.x, r.y, r.z);
    }

    default Vector3d transformPositionInverse(Vector3dc world, Vector3d dest) {
        dest.set(world).sub(position());
        orientation().transformInverse(dest);
        return dest.add(rotationPoint());
    }

    default Vector3d transformPositionInverse(Vector3d v) {
        return transformPositionInverse(v, v);
    }

    default Vector3d transformNormal(Vector3dc local, Vector3d dest) {
        return orientation().transform(dest.set(local));
    }

    default Vector3d transformNormal(Vector3d v) {
        return transformNormal(v, v);
    }

    default Vec3 transformNormal(Vec3 v) {
        Vector3d r = transformNormal(new Vector3d(v.x, v.y, v.z));
        return new Vec3(r.x, r.y, r.z);
    }

    default Vector3d transformNormalInverse(Vector3dc world, Vector3d dest) {
        return orientation().transformInverse(dest.set(world));
    }

    default Vector3d transformNormalInverse(Vector3d v) {
        return transformNormalInverse(v, v);
    }
}
