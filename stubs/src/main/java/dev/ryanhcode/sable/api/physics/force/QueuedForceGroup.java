// Stand-in for Sable's QueuedForceGroup: point impulses queued on a body for the next physics step.
package dev.ryanhcode.sable.api.physics.force;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class QueuedForceGroup {
    public record PointForce(Vector3dc position, Vector3dc impulse) {
    }

    private final ForceGroup group;
    private final List<PointForce> queued = new ArrayList<>();
    private final List<PointForce> lastApplied = new ArrayList<>();

    public QueuedForceGroup(ForceGroup group) {
        this.group = group;
    }

    public ForceGroup group() {
        return group;
    }

    /** Queues an impulse (force times seconds) at a plot-local point, in the plot's frame. */
    public void applyAndRecordPointForce(Vector3dc localPosition, Vector3dc localImpulse) {
        queued.add(new PointForce(new Vector3d(localPosition), new Vector3d(localImpulse)));
    }

    /** Adds the queued impulses and their torques about centerOfMass to the totals and clears the queue. */
    public void drainInto(Vector3dc centerOfMass, Vector3d linearImpulse, Vector3d angularImpulse) {
        for (PointForce f : queued) {
            linearImpulse.add(f.impulse());
            angularImpulse.add(f.position().sub(centerOfMass, new Vector3d()).cross(f.impulse()));
        }
        lastApplied.clear();
        lastApplied.addAll(queued);
        queued.clear();
    }

    public List<PointForce> getLastApplied() {
        return lastApplied;
    }
}
