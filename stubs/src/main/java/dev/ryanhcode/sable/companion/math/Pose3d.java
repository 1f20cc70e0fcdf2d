// Stand-in for Sable's Pose3d: mutable rigid pose (position, orientation, rotation point).
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    public Pose3d() {
    }

    public Pose3d(Pose3dc other) {
        set(other);
    }

    public Pose3d set(Pose3dc other) {
        position.set(other.position());
        orientation.set(other.orientation());
        rotationPoint.set(other.rotationPoint());
        return this;
    }

    @Override
    public Vector3d position() {
        return position;
    }

    @Override
    public Quaterniond orientation() {
        return orientation;
    }

    @Override
    public Vector3d rotationPoint() {
        return rotationPoint;
    }

    /** Moves this pose toward other by t (positions linearly, orientation by slerp). */
    public Pose3d lerp(Pose3dc other, double t) {
        position.lerp(other.position(), t);
        rotationPoint.lerp(other.rotationPoint(), t);
        orientation.slerp(other.orientation(), t);
        return this;
    }
}
