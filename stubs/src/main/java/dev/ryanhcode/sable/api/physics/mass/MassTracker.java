// Stand-in for Sable's mass tracker: mass, centre of mass and inertia of a sub-level's blocks.
package dev.ryanhcode.sable.api.physics.mass;

import java.util.Collection;
import net.minecraft.core.BlockPos;
import org.joml.Matrix3d;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class MassTracker {
    /** Every block weighs the same in this plain host. */
    public static final double BLOCK_MASS = 1.0;

    private double mass;
    private final Vector3d centerOfMass = new Vector3d();
    private final Matrix3d inertia = new Matrix3d();
    private final Matrix3d inverseInertia = new Matrix3d();

    /** Recomputes from unit-cube blocks at the given plot positions. */
    public void update(Collection<BlockPos> blocks) {
        mass = BLOCK_MASS * blocks.size();
        centerOfMass.zero();
        inertia.zero();
        if (blocks.isEmpty()) {
            inverseInertia.zero();
            return;
        }
        for (BlockPos p : blocks) {
            centerOfMass.add(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
        }
        centerOfMass.div(blocks.size());
        // Point masses at block centres plus each cube's own m/6 about every axis.
        double xx = 0, yy = 0, zz = 0, xy = 0, xz = 0, yz = 0;
        for (BlockPos p : blocks) {
            double x = p.getX() + 0.5 - centerOfMass.x, y = p.getY() + 0.5 - centerOfMass.y, z = p.getZ() + 0.5 - centerOfMass.z;
            xx += y * y + z * z + 1.0 / 6.0;
            yy += x * x + z * z + 1.0 / 6.0;
            zz += x * x + y * y + 1.0 / 6.0;
            xy -= x * y;
            xz -= x * z;
            yz -= y * z;
        }
        inertia.set(xx, xy, xz, xy, yy, yz, xz, yz, zz).scale(BLOCK_MASS);
        inertia.invert(inverseInertia);
    }

    public double getMass() {
        return mass;
    }

    /** In plot coordinates. */
    public Vector3dc getCenterOfMass() {
        return centerOfMass;
    }

    /** Inverse of the plot-frame inertia tensor about the centre of mass. */
    public Matrix3d getInverseInertia() {
        return inverseInertia;
    }
}
