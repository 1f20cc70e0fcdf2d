/*
 * Keeps a missile mount in the missile network while a Create contraption carries it. On the
 * server, startMoving and every tick build a fresh MovingMount snapshot from the mount's saved
 * block-entity data and pass it to MissileNetworkManager.trackMoving; stopMoving removes it by
 * network id and carrier entity. MovingMount reads the id, radar binding and arm state once from
 * that data and records the game time it was built. It sends launches to
 * MissileMountBlock.releaseMovingMissile and takes the guidance and glue flags from the result.
 * isLive lets callers drop snapshots that are stale or whose contraption or mount block is gone.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkManager;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

public final class MissileMountMovementBehaviour implements MovementBehaviour {
    @Override
    public void startMoving(MovementContext context) {
        track(context);
    }

    @Override
    public void tick(MovementContext context) {
        track(context);
    }

    @Override
    public void stopMoving(MovementContext context) {
        CompoundTag data = context.blockEntityData;
        // Untracking needs the saved network id; data without one was never tracked, because
        // create returns null in that case.
        if (data != null && data.hasUUID(MissileMountBlockEntity.NETWORK_ID_TAG)) {
            MissileNetworkManager.untrackMoving(data.getUUID(MissileMountBlockEntity.NETWORK_ID_TAG),
                context.contraption.entity);
        }
    }

    private static void track(MovementContext context) {
        // Tracking happens only on the server, with a contraption entity and saved data present;
        // create relies on blockEntityData not being null.
        if (!(context.world instanceof ServerLevel serverLevel)
                || context.contraption == null
                || context.contraption.entity == null
                || context.blockEntityData == null) {
            return;
        }

        // A new snapshot is built on each call, and that refreshes seenAt for isLive.
        MovingMount mount = MovingMount.create(serverLevel, context);
        if (mount != null) {
            MissileNetworkManager.trackMoving(mount);
        }
    }

    /**
     * Only the two launch flags change after construction. The arm state and radar binding stay as
     * they were when the snapshot was built.
     */
    public static final class MovingMount implements MissileMountEndpoint {
        private final ServerLevel level;
        private final MovementContext context;
        private final AbstractContraptionEntity carrier;
        private final UUID networkId;
        private final @Nullable RadarControllerRef radarController;
        private final MissileMountBlockEntity.ArmState armState;
        private final long seenAt;
        private boolean lastLaunchGuidanceArmed;
        private boolean lastLaunchFailedForGlue;

        private MovingMount(
            ServerLevel level,
            MovementContext context,
            UUID networkId,
            @Nullable RadarControllerRef radarController,
            MissileMountBlockEntity.ArmState armState
        ) {
            this.level = level;
            this.context = context;
            // The carrier entity is captured here, so isLive can tell when it later holds a
            // different contraption.
            this.carrier = context.contraption.entity;
            this.networkId = networkId;
            this.radarController = radarController;
            this.armState = armState;
            this.seenAt = level.getGameTime();
        }

        private static @Nullable MovingMount create(ServerLevel level, MovementContext context) {
            CompoundTag data = context.blockEntityData;
            // A mount with no saved network id cannot be addressed, so no snapshot is made.
            if (!data.hasUUID(MissileMountBlockEntity.NETWORK_ID_TAG)) {
                return null;
            }

            RadarControllerRef radarController = null;
            if (data.contains(MissileMountBlockEntity.RADAR_CONTROLLER_TAG, CompoundTag.TAG_COMPOUND)) {
                // Binding data that cannot be loaded leaves the snapshot unbound, the same as
                // MissileMountBlockEntity.read.
                radarController = RadarControllerRef.load(data.getCompound(MissileMountBlockEntity.RADAR_CONTROLLER_TAG))
                    .orElse(null);
            }

            // The default matches the placed entity: a missing or unknown arm state means ARMED.
            MissileMountBlockEntity.ArmState armState = data.contains(MissileMountBlockEntity.ARM_STATE_TAG)
                ? MissileMountBlockEntity.ArmState.byName(data.getString(MissileMountBlockEntity.ARM_STATE_TAG))
                : MissileMountBlockEntity.ArmState.ARMED;
            return new MovingMount(level, context, data.getUUID(MissileMountBlockEntity.NETWORK_ID_TAG),
                radarController, armState);
        }

        /**
         * A snapshot is live when it is fresh, its carrier is alive and still holds the same
         * contraption, and a missile mount block is still at localPos. For example, a snapshot
         * made at 100 is live up to 102 and stale from 103.
         */
        public boolean isLive(long gameTime) {
            // A snapshot not refreshed for more than two ticks counts as stale
            if (gameTime - this.seenAt > 2) {
                return false;
            }
            if (this.carrier == null || !this.carrier.isAlive() || this.carrier.getContraption() != this.context.contraption) {
                return false;
            }

            // The block is looked up again in the contraption, so a mount that was removed or
            // replaced makes the snapshot dead.
            StructureTemplate.StructureBlockInfo info = this.context.contraption.getBlocks().get(this.context.localPos);
            return info != null && info.state().is(CbcAeronauticsMissiles.MISSILE_MOUNT.get());
        }

        public AbstractContraptionEntity carrier() {
            return this.carrier;
        }

        @Override
        public UUID getNetworkId() {
            return this.networkId;
        }

        @Override
        public boolean isBoundTo(RadarControllerRef controller) {
            return this.radarController != null && this.radarController.equals(controller);
        }

        @Override
        public boolean isReady() {
            // Readiness is checked against the contraption's current block map, not the saved
            // data.
            return MissileMountBlock.hasLoadedMovingSocket(this.context.contraption.getBlocks(),
                this.context.localPos, this.currentState());
        }

        @Override
        public MissileMountBlockEntity.ArmState getArmState() {
            return this.armState;
        }

        @Override
        public boolean launchFromNetwork(TargetSolution target) {
            // The flags are reset first and then overwritten from the result, so they describe
            // this attempt only.
            this.lastLaunchGuidanceArmed = false;
            this.lastLaunchFailedForGlue = false;
            MissileMountBlock.MovingLaunchResult result = MissileMountBlock.releaseMovingMissile(this.level,
                this.context, target);
            this.lastLaunchGuidanceArmed = result.guidanceArmed();
            this.lastLaunchFailedForGlue = result.glueRequired();
            return result.launched();
        }

        @Override
        public boolean wasLastLaunchGuidanceArmed() {
            return this.lastLaunchGuidanceArmed;
        }

        @Override
        public boolean wasLastLaunchBlockedByGlue() {
            return this.lastLaunchFailedForGlue;
        }

        @Override
        public SubLevel containingBody() {
            // The containing body is looked up from the carrier entity.
            return Sable.HELPER.getContaining(this.carrier);
        }

        private BlockState currentState() {
            StructureTemplate.StructureBlockInfo info = this.context.contraption.getBlocks().get(this.context.localPos);
            // Falls back to the state captured when movement began if localPos is no longer in the
            // block map.
            return info == null ? this.context.state : info.state();
        }
    }
}
