// Stand-in for Sable's BlockSubLevelLiftProvider: blocks adding aerodynamic impulses each physics step.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface BlockSubLevelLiftProvider {
    /** A lift-providing block in a plot: its plot position, state and lift normal. */
    record LiftProviderContext(BlockPos pos, BlockState state, Direction normal) {
    }

    /** Sums what a set of providers contributed (for display). */
    class LiftProviderGroup {
        private final Vector3d totalDrag = new Vector3d();
        private final Vector3d dragCenter = new Vector3d();
        public double totalDragStrength;

        public Vector3d totalDrag() {
            return totalDrag;
        }

        public Vector3d dragCenter() {
            return dragCenter;
        }
    }

    Direction sable$getNormal(BlockState state);

    /**
     * Velocities are world-frame (blocks/s, rad/s); the accumulated impulses are in the plot frame,
     * the angular one about the centre of mass. contraptionPose is null for blocks placed directly
     * in the plot.
     */
    void sable$contributeLiftAndDrag(LiftProviderContext context, ServerSubLevel subLevel, Pose3d contraptionPose,
            double physicsStep, Vector3dc linearVelocity, Vector3dc angularVelocity,
            Vector3d accumulatedLinearImpulse, Vector3d accumulatedAngularImpulse, LiftProviderGroup displayGroup);
}
