// Stand-in for Sable's QueuedForceGroup: point impulses queued on a body for the next physics step.
package dev.ryanhcode.sable.api.physics.force;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class QueuedForceGroup {
    private final List<Vector3dc[]> queued = new ArrayList<>();

    /** Queues an impulse (force times seconds) at a plot-local point, in the plot's frame. */
    public void applyAndRecordPointForce(Vector3dc localPosition, Vector3dc localImpulse) {
        queued.add(new Vector3dc[] {new Vector3d(localPosition), new Vector3d(localImpulse)});
    }

    /** Adds the queued impulses and their torques about centerOfMass to the totals and clears the queue. */
    public void drainInto(Vector3dc centerOfMass, Vector3d linearImpulse, Vector3d angularImpulse) {
        for (Vector3dc[] f : queued) {
            linearImpulse.add(f[1]);
            angularImpulse.add(f[0].sub(centerOfMass, new Vector3d()).cross(f[1]));
        }
        queued.clear();
    }
}
