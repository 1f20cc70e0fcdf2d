// Stand-in for Sable's ServerSubLevel: a server sub-level with its plot, poses, mass and rigid-body state.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider;
import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider.LiftProviderContext;
import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider.LiftProviderGroup;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassTracker;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ServerSubLevel extends SubLevel {
    private static final int VOID_DEPTH = 128;
    private final ServerSubLevelContainer container;
    private final ServerLevel level;
    private final UUID id;
    private final LevelPlot plot;
    private final Pose3d logicalPose = new Pose3d();
    private final Pose3d lastPose = new Pose3d();
    private final MassTracker massTracker = new MassTracker();
    private final Vector3d linearVelocity = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();
    private final Map<ForceGroup, QueuedForceGroup> forceGroups = new LinkedHashMap<>();
    private CompoundTag userData = new CompoundTag();
    private String name = "Sub-Level";
    private boolean removed;
    private ClientSubLevel clientView;

    public ServerSubLevel(ServerSubLevelContainer container, UUID id, LevelPlot plot) {
        this.container = container;
        this.level = container.getLevel();
        this.id = id;
        this.plot = plot;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CompoundTag getUserDataTag() {
        return userData;
    }

    public void setUserDataTag(CompoundTag tag) {
        this.userData = tag;
    }

    @Override
    public Pose3d logicalPose() {
        return logicalPose;
    }

    @Override
    public Pose3d lastPose() {
        return lastPose;
    }

    public void updateLastPose() {
        lastPose.set(logicalPose);
    }

    @Override
    public LevelPlot getPlot() {
        return plot;
    }

    public MassTracker getMassTracker() {
        return massTracker;
    }

    @Override
    public BoundingBox3dc boundingBox() {
        BoundingBox3i blocks = plot.getBoundingBox();
        if (blocks == null) {
            Vector3d p = logicalPose.position();
            return new BoundingBox3d(p.x, p.y, p.z, p.x, p.y, p.z);
        }
        return new BoundingBox3d(blocks).transform(logicalPose);
    }

    @Override
    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }

    public QueuedForceGroup getOrCreateQueuedForceGroup(ForceGroup group) {
        return forceGroups.computeIfAbsent(group, g -> new QueuedForceGroup());
    }

    /** World-frame velocity of the centre of mass (blocks/s); RigidBodyHandle changes it. */
    public Vector3d linearVelocity() {
        return linearVelocity;
    }

    /** World-frame angular velocity (rad/s). */
    public Vector3d angularVelocity() {
        return angularVelocity;
    }

    @Override
    public Vector3d getVelocityAt(Vector3dc worldPoint, Vector3d dest) {
        Vector3d arm = worldPoint.sub(logicalPose.position(), new Vector3d());
        return angularVelocity.cross(arm, dest).add(linearVelocity);
    }

    public ClientSubLevel clientView() {
        if (clientView == null) clientView = new ClientSubLevel(this);
        return clientView;
    }

    /**
     * Recomputes mass from the plot's blocks. The pose turns about the centre of mass, so when it
     * moves the pose is re-anchored on it without moving the blocks in the world.
     */
    public void refreshMass() {
        List<BlockPos> blocks = plot.getBlocks();
        massTracker.update(blocks);
        if (blocks.isEmpty()) return;
        Vector3dc com = massTracker.getCenterOfMass();
        if (com.distanceSquared(logicalPose.rotationPoint()) > 1.0e-18) {
            logicalPose.position().set(logicalPose.transformPosition(com, new Vector3d()));
            logicalPose.rotationPoint().set(com);
        }
    }

    /**
     * One physics step: actors, lift providers and queued forces give impulses (plot frame), then
     * gravity and semi-implicit Euler integration of velocities and pose.
     */
    public void physicsTick(double dt) {
        if (removed) return;
        updateLastPose();
        refreshMass();
        if (massTracker.getMass() <= 0.0) {
            container.removeSubLevel(this, SubLevelRemovalReason.REMOVED);
            return;
        }
        RigidBodyHandle handle = RigidBodyHandle.of(this);
        for (BlockEntitySubLevelActor actor : plot.getBlockEntityActors()) {
            actor.sable$physicsTick(this, handle, dt);
            if (removed) return;
        }
        refreshMass();
        if (massTracker.getMass() <= 0.0) {
            container.removeSubLevel(this, SubLevelRemovalReason.REMOVED);
            return;
        }
        Vector3d linearImpulse = new Vector3d();
        Vector3d angularImpulse = new Vector3d();
        LiftProviderGroup group = new LiftProviderGroup();
        Vector3dc v = new Vector3d(linearVelocity);
        Vector3dc w = new Vector3d(angularVelocity);
        for (LiftProviderContext context : plot.getLiftProviders()) {
            ((BlockSubLevelLiftProvider) context.state().getBlock()).sable$contributeLiftAndDrag(
                    context, this, null, dt, v, w, linearImpulse, angularImpulse, group);
        }
        for (QueuedForceGroup queued : forceGroups.values()) {
            queued.drainInto(massTracker.getCenterOfMass(), linearImpulse, angularImpulse);
        }

        Quaterniond q = logicalPose.orientation();
        linearVelocity.add(q.transform(linearImpulse).div(massTracker.getMass()));
        linearVelocity.fma(dt, DimensionPhysicsData.getGravity(level));
        angularVelocity.add(q.transform(massTracker.getInverseInertia().transform(angularImpulse)));

        logicalPose.position().fma(dt, linearVelocity);
        double rate = angularVelocity.length();
        if (rate * dt > 1.0e-12) {
            Quaterniond turn = new Quaterniond().rotationAxis(rate * dt,
                    angularVelocity.x / rate, angularVelocity.y / rate, angularVelocity.z / rate);
            q.premul(turn).normalize();
        }
        // A body that falls VOID_DEPTH blocks below the bottom of the world is gone.
        double y = logicalPose.position().y;
        if (y < 0.0 && level.isOutsideBuildHeight((int) Math.floor(y) + VOID_DEPTH)) {
            container.removeSubLevel(this, SubLevelRemovalReason.REMOVED);
        }
    }
}
