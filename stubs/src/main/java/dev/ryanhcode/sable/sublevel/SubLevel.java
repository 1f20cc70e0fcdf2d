// Stand-in for Sable's SubLevel: a block structure in a plot that moves as one rigid body.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public abstract class SubLevel {
    public abstract UUID getUniqueId();

    /** Current pose: plot coordinates to world. */
    public abstract Pose3d logicalPose();

    /** Pose at the start of the latest physics step. */
    public abstract Pose3d lastPose();

    public abstract LevelPlot getPlot();

    /** World bounds of the plot's blocks at the logical pose. */
    public abstract BoundingBox3dc boundingBox();

    public abstract boolean isRemoved();

    public abstract String getName();

    /** World-frame velocity (blocks/s) of the body at a world point. */
    public abstract Vector3d getVelocityAt(Vector3dc worldPoint, Vector3d dest);
}
