// Stand-in for Sable's RigidBodyHandle: reads and changes a sub-level's rigid-body state.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return new RigidBodyHandle(subLevel);
    }

    public boolean isValid() {
        return subLevel != null && !subLevel.isRemoved();
    }

    /** World-frame velocity of the centre of mass, blocks per second. */
    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(subLevel.linearVelocity());
    }

    /** World-frame angular velocity, radians per second. */
    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(subLevel.angularVelocity());
    }

    public void addLinearAndAngularVelocity(Vector3dc linear, Vector3dc angular) {
        if (!isValid()) return;
        subLevel.linearVelocity().add(linear);
        subLevel.angularVelocity().add(angular);
    }

    /** Puts the body's rotation point (centre of mass) at position with the given orientation. */
    public void teleport(Vector3dc position, Quaterniondc orientation) {
        if (!isValid()) return;
        subLevel.logicalPose().position().set(position);
        subLevel.logicalPose().orientation().set(orientation).normalize();
    }
}
