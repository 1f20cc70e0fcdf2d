// Stand-in for Sable's ClientSubLevel: the client's view of a sub-level (same process: mirrors the server's).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ClientSubLevel extends SubLevel {
    private final ServerSubLevel source;

    public ClientSubLevel(ServerSubLevel source) {
        this.source = source;
    }

    /** Pose blended from the last to the logical pose by the frame's partial tick. */
    public Pose3dc renderPose(float partialTick) {
        return new Pose3d(source.lastPose()).lerp(source.logicalPose(), partialTick);
    }

    @Override
    public UUID getUniqueId() {
        return source.getUniqueId();
    }

    @Override
    public Pose3d logicalPose() {
        return source.logicalPose();
    }

    @Override
    public Pose3d lastPose() {
        return source.lastPose();
    }

    @Override
    public LevelPlot getPlot() {
        return source.getPlot();
    }

    @Override
    public BoundingBox3dc boundingBox() {
        return source.boundingBox();
    }

    @Override
    public String getName() {
        return source.getName();
    }

    @Override
    public boolean isRemoved() {
        return source.isRemoved();
    }

    @Override
    public Vector3d getVelocityAt(Vector3dc worldPoint, Vector3d dest) {
        return source.getVelocityAt(worldPoint, dest);
    }
}
