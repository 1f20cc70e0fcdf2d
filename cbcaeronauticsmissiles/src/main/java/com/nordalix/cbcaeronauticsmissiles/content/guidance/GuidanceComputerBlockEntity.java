/*
 * Steers a missile, meaning a Sable server sub-level, by computing a lateral command vector for
 * one linked actuator-fins block on each physics step. Callers put a tracked body or a ground
 * point into the missile's user data tag with setTarget. prepareMissileGuidance reports whether
 * any computer on the plot can steer, and disableMissileGuidance sets a flag that halts guidance
 * until setTarget is called again. On each physics step, sable$physicsTick resolves or relinks the
 * actuator and runs calculateCommand. It stores the result in a shared static map keyed by missile
 * and actuator position, which getActuatorCommand reads as copies. The actuator link itself is
 * saved as an offset in the block entity's own NBT.
 */
package com.nordalix.cbcaeronauticsmissiles.content.guidance;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.actuator.ActuatorFinsBlock;
import com.nordalix.cbcaeronauticsmissiles.content.casing.MissileCasingBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

public final class GuidanceComputerBlockEntity extends SmartBlockEntity implements BlockEntitySubLevelActor {
    /**
     * These two keys live in the block entity's NBT, while the target and disabled keys below live
     * in the missile's user data tag.
     */
    private static final String ACTUATOR_OFFSET_TAG = "ActuatorOffset";
    private static final String ACTUATOR_DIMENSION_TAG = "ActuatorDimension";
    private static final String TARGET_BODY_TAG = "GuidanceTargetBody";
    private static final String TARGET_KIND_TAG = "GuidanceTargetKind";
    private static final String TARGET_DIMENSION_TAG = "GuidanceTargetDimension";
    private static final String TARGET_X_TAG = "GuidanceTargetX";
    private static final String TARGET_Y_TAG = "GuidanceTargetY";
    private static final String TARGET_Z_TAG = "GuidanceTargetZ";
    private static final String GUIDANCE_DISABLED_TAG = "CbcAeronauticsMissilesGuidanceDisabled";

    /**
     * This is the angular error at which steering authority reaches 1. A 7 degree error, for
     * example, gives an authority of 0.5.
     */
    private static final double FULL_AUTHORITY_ERROR_RADIANS = Math.toRadians(14.0);
    private static final double ANGULAR_DAMPING_GAIN = 0.42;
    private static final double CONTROL_DEAD_ZONE = 0.01;
    /**
     * This is a squared distance, so steering stops once the target is within 0.5 blocks of the
     * computer.
     */
    private static final double MIN_TARGET_DISTANCE_SQUARED = 0.25;

    /**
     * Weak keys let a missile's commands drop out once nothing else refers to it. Compound
     * operations and the unsynchronized inner HashMaps still need explicit synchronized blocks on
     * this map.
     */
    private static final Map<ServerSubLevel, Map<BlockPos, Vector3d>> ACTUATOR_COMMANDS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Stored relative to worldPosition; getActuatorPos adds it back to the current position.
     */
    private BlockPos actuatorOffset;
    private ResourceLocation actuatorDimension;

    public GuidanceComputerBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        behaviours.add(new MissileCasingBehaviour(this));
    }

    public void setActuator(final BlockPos pos, final ResourceLocation dimension) {
        actuatorOffset = pos.subtract(worldPosition).immutable();
        actuatorDimension = dimension;
        // Marks the block entity dirty so the new link is written by write.
        setChanged();
    }

    public Optional<BlockPos> getActuatorPos() {
        return actuatorOffset == null ? Optional.empty() : Optional.of(worldPosition.offset(actuatorOffset));
    }

    public Optional<ResourceLocation> getActuatorDimension() {
        return Optional.ofNullable(actuatorDimension);
    }

    /**
     * Always clears the disabled flag and any old target first. Passing null or a NONE solution
     * therefore re-enables guidance but leaves no target.
     */
    public static void setTarget(final ServerSubLevel missile, final TargetSolution target) {
        CompoundTag data = missile.getUserDataTag();
        if (data == null) {
            data = new CompoundTag();
            missile.setUserDataTag(data);
        }
        data.remove(GUIDANCE_DISABLED_TAG);
        clearTarget(data);

        if (target == null || target.isNone()) {
            return;
        }
        if (target.isTrack()) {
            // A track id must parse as a UUID. If it doesn't, no kind is written either, so
            // hasTarget stays false.
            try {
                data.putUUID(TARGET_BODY_TAG, UUID.fromString(target.trackId()));
                data.putString(TARGET_KIND_TAG, TargetSolution.Kind.TRACK.name());
            } catch (final IllegalArgumentException ignored) {
                // An unparsable track id leaves the missile without a target.
            }
            return;
        }

        data.putString(TARGET_KIND_TAG, TargetSolution.Kind.GROUND.name());
        data.putString(TARGET_DIMENSION_TAG, target.dimension().toString());
        data.putDouble(TARGET_X_TAG, target.position().x);
        data.putDouble(TARGET_Y_TAG, target.position().y);
        data.putDouble(TARGET_Z_TAG, target.position().z);
    }

    /**
     * Returns a copy so callers can't change the stored vector. It returns zero when guidance is
     * disabled, when the missile has no map yet, or when nothing is stored for that exact
     * position.
     */
    public static Vector3d getActuatorCommand(final ServerSubLevel missile, final BlockPos actuatorPos) {
        final CompoundTag data = missile.getUserDataTag();
        if (data != null && data.getBoolean(GUIDANCE_DISABLED_TAG)) {
            return new Vector3d();
        }
        synchronized (ACTUATOR_COMMANDS) {
            final Map<BlockPos, Vector3d> commands = ACTUATOR_COMMANDS.get(missile);
            final Vector3d command = commands == null ? null : commands.get(actuatorPos);
            return command == null ? new Vector3d() : new Vector3d(command);
        }
    }

    /**
     * Returns true only if the data exists, guidance is enabled, a target is present, and at least
     * one guidance computer on the plot resolves an actuator. Resolving can relink and save a
     * computer as a side effect.
     */
    public static boolean prepareMissileGuidance(final ServerSubLevel missile) {
        final CompoundTag data = missile.getUserDataTag();
        if (data == null || data.getBoolean(GUIDANCE_DISABLED_TAG) || !hasTarget(data)) {
            return false;
        }

        for (final BlockEntitySubLevelActor actor : missile.getPlot().getBlockEntityActors()) {
            if (actor instanceof GuidanceComputerBlockEntity computer && computer.resolveActuator(missile).isPresent()) {
                return true;
            }
        }
        return false;
    }

    public static void disableMissileGuidance(final ServerSubLevel missile) {
        CompoundTag data = missile.getUserDataTag();
        if (data == null) {
            data = new CompoundTag();
            missile.setUserDataTag(data);
        }
        // The flag stays set until setTarget removes it, and both getActuatorCommand and
        // sable$physicsTick check it first.
        data.putBoolean(GUIDANCE_DISABLED_TAG, true);
        clearTarget(data);
        synchronized (ACTUATOR_COMMANDS) {
            ACTUATOR_COMMANDS.remove(missile);
        }
    }

    @Override
    public void sable$physicsTick(final ServerSubLevel missile, final RigidBodyHandle body, final double physicsStep) {
        final CompoundTag data = missile.getUserDataTag();
        // Without data or with guidance disabled, this missile's stored commands are dropped, so
        // the fins read zero.
        if (data == null || data.getBoolean(GUIDANCE_DISABLED_TAG)) {
            synchronized (ACTUATOR_COMMANDS) {
                ACTUATOR_COMMANDS.remove(missile);
            }
            return;
        }

        final Optional<BlockPos> linkedActuator = resolveActuator(missile);
        if (linkedActuator.isEmpty()) {
            // Previously stored commands are kept when no actuator is found this tick.
            return;
        }
        final BlockPos actuatorPos = linkedActuator.get();
        final Vector3d command = calculateCommand(missile, body, actuatorPos, physicsStep);
        synchronized (ACTUATOR_COMMANDS) {
            // Several computers on one missile fill separate entries when their actuators differ.
            // The immutable copy keeps the map key from changing later.
            ACTUATOR_COMMANDS.computeIfAbsent(missile, ignored -> new HashMap<>()).put(actuatorPos.immutable(), command);
        }
    }

    /**
     * Keeps the configured link while actuator fins still sit at that position. Otherwise it picks
     * the nearest fins within LINK_RANGE, comparing squared distances to the squared range, then
     * saves and logs the new link. Because the test is a strict less-than, the first provider
     * found wins a tie; fins at squared distances 9 and 4 both in range give the one at 4.
     */
    private Optional<BlockPos> resolveActuator(final ServerSubLevel missile) {
        final Optional<BlockPos> configured = getActuatorPos();
        if (configured.isPresent() && findActuatorState(missile, configured.get()) != null) {
            return configured;
        }

        BlockPos nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        final double maxDistanceSquared = GuidanceComputerItem.LINK_RANGE * GuidanceComputerItem.LINK_RANGE;
        for (final BlockSubLevelLiftProvider.LiftProviderContext provider : missile.getPlot().getLiftProviders()) {
            if (!provider.state().is(CbcAeronauticsMissiles.ACTUATOR_FINS.get())) {
                continue;
            }
            final double distance = worldPosition.distSqr(provider.pos());
            if (distance <= maxDistanceSquared && distance < nearestDistance) {
                nearest = provider.pos();
                nearestDistance = distance;
            }
        }

        if (nearest == null) {
            return Optional.empty();
        }

        actuatorOffset = nearest.subtract(worldPosition).immutable();
        // The recovered link takes the missile level's dimension, which calculateCommand later
        // compares against.
        actuatorDimension = missile.getLevel().dimension().location();
        setChanged();
        CbcAeronauticsMissiles.LOGGER.info(
                "Guidance computer at {} recovered actuator link to {} on missile {}",
                worldPosition,
                nearest,
                missile.getUniqueId());
        return Optional.of(nearest);
    }

    private Vector3d calculateCommand(
            final ServerSubLevel missile,
            final RigidBodyHandle body,
            final BlockPos actuatorPos,
            final double physicsStep
    ) {
        final CompoundTag missileData = missile.getUserDataTag();
        // Each guard yields a zero command. The missile must be marked released, and the actuator
        // link must be in the same dimension as the missile.
        if (physicsStep <= 0.0
                || !body.isValid()
                || missileData == null
                || !missileData.getBoolean("CbcAeronauticsMissilesReleasedMissile")
                || !hasTarget(missileData)
                || level == null
                || actuatorDimension == null
                || !actuatorDimension.equals(missile.getLevel().dimension().location())) {
            return new Vector3d();
        }

        final BlockState actuatorState = findActuatorState(missile, actuatorPos);
        if (actuatorState == null || !actuatorState.hasProperty(ActuatorFinsBlock.FACING)) {
            return new Vector3d();
        }

        final Vector3d targetCenter = resolveTargetPosition(missile, missileData);
        // A target that can no longer be resolved is cleared, so hasTarget becomes false and
        // prepareMissileGuidance then returns false.
        if (targetCenter == null) {
            clearTarget(missileData);
            return new Vector3d();
        }

        // This is the centre of the computer's plot block, moved into world space by the missile's
        // pose.
        final Vector3d computerPosition = missile.logicalPose().transformPosition(
                JOMLConversion.atCenterOf(worldPosition),
                new Vector3d());
        final Vector3d desiredDirection = targetCenter.sub(computerPosition);
        // Guards against normalizing a near-zero vector when the computer is almost on the target.
        if (desiredDirection.lengthSquared() < MIN_TARGET_DISTANCE_SQUARED) {
            return new Vector3d();
        }
        desiredDirection.normalize();

        // Work in the missile's local frame.
        missile.logicalPose().transformNormalInverse(desiredDirection);
        // Re-normalizing after the inverse transform keeps desiredDirection at unit length for the
        // dot product below.
        desiredDirection.normalize();

        final Direction actuatorFacing = actuatorState.getValue(ActuatorFinsBlock.FACING);
        // The fins' FACING is taken as the missile's forward axis.
        final Vector3d missileAxis = JOMLConversion.atLowerCornerOf(actuatorFacing.getNormal()).normalize();
        final double forwardComponent = desiredDirection.dot(missileAxis);
        // This is the part of desiredDirection perpendicular to the axis: desired minus forward
        // times axis, written into a new vector.
        final Vector3d lateralError = desiredDirection.fma(-forwardComponent, missileAxis, new Vector3d());

        // A target straight behind has no lateral vector, so pick any axis perpendicular to the missile.
        if (forwardComponent < 0.0 && lateralError.lengthSquared() < 1.0e-4) {
            lateralError.set(perpendicularTo(missileAxis));
        }

        final double lateralMagnitude = lateralError.length();
        // atan2 gives the angle between the axis and the desired direction, in the range 0 to pi.
        // For example, forward 0.990 and lateral 0.139 give about 8 degrees, so authority is about
        // 0.57. Any target behind the missile gives an angle above 90 degrees and full authority.
        final double angularError = Math.atan2(lateralMagnitude, forwardComponent);
        final double authority = Math.clamp(angularError / FULL_AUTHORITY_ERROR_RADIANS, 0.0, 1.0);
        // A target dead ahead leaves lateralError at zero, and the division is skipped.
        if (lateralMagnitude > 0.0) {
            // Unit lateral direction scaled by the authority for the angular error.
            lateralError.div(lateralMagnitude).mul(authority);
        }

        // Damp the missile's rotation using its local angular velocity.
        final Vector3d localAngularVelocity = body.getAngularVelocity(new Vector3d());
        missile.logicalPose().transformNormalInverse(localAngularVelocity);
        // Angular velocity crossed with the forward axis is the velocity of the nose's swing, and
        // it is subtracted below to oppose that swing.
        final Vector3d dampingDirection = localAngularVelocity.cross(missileAxis, new Vector3d());
        // fma writes into lateralError, so command is that same vector. For example, a lateral 0.5
        // with the nose already swinging at 0.5 in that direction gives 0.5 - 0.21 = 0.29.
        final Vector3d command = lateralError.fma(-ANGULAR_DAMPING_GAIN, dampingDirection);

        final double magnitude = command.length();
        if (magnitude < CONTROL_DEAD_ZONE) {
            return new Vector3d();
        }
        // Larger commands are scaled to unit length; a magnitude of 1.3, for example, becomes 1.
        if (magnitude > 1.0) {
            command.div(magnitude);
        }
        return command;
    }

    /**
     * A tracked target resolves to the centre of that sub-level's bounding box. It resolves to
     * null if the target is missing, is the missile itself, or has been removed. A ground target
     * resolves only when its stored dimension equals the missile's dimension.
     */
    private static Vector3d resolveTargetPosition(final ServerSubLevel missile, final CompoundTag missileData) {
        if (missileData.hasUUID(TARGET_BODY_TAG)) {
            final UUID targetId = missileData.getUUID(TARGET_BODY_TAG);
            final ServerSubLevelContainer container = SubLevelContainer.getContainer(missile.getLevel());
            final SubLevel candidate = container == null ? null : container.getSubLevel(targetId);
            if (candidate instanceof ServerSubLevel target && target != missile && !target.isRemoved()) {
                return target.boundingBox().center(new Vector3d());
            }
            return null;
        }

        // This check must match hasTarget.
        if (!TargetSolution.Kind.GROUND.name().equals(missileData.getString(TARGET_KIND_TAG))
                || !missileData.contains(TARGET_DIMENSION_TAG, Tag.TAG_STRING)
                || !missileData.contains(TARGET_X_TAG, Tag.TAG_DOUBLE)
                || !missileData.contains(TARGET_Y_TAG, Tag.TAG_DOUBLE)
                || !missileData.contains(TARGET_Z_TAG, Tag.TAG_DOUBLE)) {
            return null;
        }

        final ResourceLocation targetDimension = ResourceLocation.tryParse(missileData.getString(TARGET_DIMENSION_TAG));
        if (targetDimension == null || !targetDimension.equals(missile.getLevel().dimension().location())) {
            return null;
        }
        return new Vector3d(
                missileData.getDouble(TARGET_X_TAG),
                missileData.getDouble(TARGET_Y_TAG),
                missileData.getDouble(TARGET_Z_TAG));
    }

    /**
     * A target UUID alone counts as a target, without checking the kind tag.
     */
    private static boolean hasTarget(final CompoundTag data) {
        if (data.hasUUID(TARGET_BODY_TAG)) {
            return true;
        }
        return TargetSolution.Kind.GROUND.name().equals(data.getString(TARGET_KIND_TAG))
                && data.contains(TARGET_DIMENSION_TAG, Tag.TAG_STRING)
                && data.contains(TARGET_X_TAG, Tag.TAG_DOUBLE)
                && data.contains(TARGET_Y_TAG, Tag.TAG_DOUBLE)
                && data.contains(TARGET_Z_TAG, Tag.TAG_DOUBLE);
    }

    /**
     * The disabled flag is left alone, and only setTarget removes it.
     */
    private static void clearTarget(final CompoundTag data) {
        data.remove(TARGET_BODY_TAG);
        data.remove(TARGET_KIND_TAG);
        data.remove(TARGET_DIMENSION_TAG);
        data.remove(TARGET_X_TAG);
        data.remove(TARGET_Y_TAG);
        data.remove(TARGET_Z_TAG);
    }

    /**
     * A linear scan over the plot's lift providers that matches both position and fins block type.
     */
    private static BlockState findActuatorState(final ServerSubLevel missile, final BlockPos actuatorPos) {
        for (final BlockSubLevelLiftProvider.LiftProviderContext provider : missile.getPlot().getLiftProviders()) {
            if (provider.pos().equals(actuatorPos) && provider.state().is(CbcAeronauticsMissiles.ACTUATOR_FINS.get())) {
                return provider.state();
            }
        }
        return null;
    }

    private static Vector3d perpendicularTo(final Vector3d axis) {
        // The up axis is used as the reference unless the axis is nearly vertical, where the cross
        // product would be close to zero. For example, axis (0,1,0) takes (1,0,0) and gives
        // (0,0,-1).
        final Vector3d reference = Math.abs(axis.y()) < 0.9 ? new Vector3d(0.0, 1.0, 0.0) : new Vector3d(1.0, 0.0, 0.0);
        return axis.cross(reference, new Vector3d()).normalize();
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The link is saved only when both parts are present, with the offset packed into one
        // long.
        if (actuatorOffset != null && actuatorDimension != null) {
            tag.putLong(ACTUATOR_OFFSET_TAG, actuatorOffset.asLong());
            tag.putString(ACTUATOR_DIMENSION_TAG, actuatorDimension.toString());
        }
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Both fields are reset first, so a tag without the link leaves the computer unlinked
        // rather than keeping a stale link.
        actuatorOffset = null;
        actuatorDimension = null;
        // An unparsable dimension leaves the computer unlinked.
        if (tag.contains(ACTUATOR_OFFSET_TAG, Tag.TAG_LONG) && tag.contains(ACTUATOR_DIMENSION_TAG, Tag.TAG_STRING)) {
            final ResourceLocation dimension = ResourceLocation.tryParse(tag.getString(ACTUATOR_DIMENSION_TAG));
            if (dimension != null) {
                actuatorOffset = BlockPos.of(tag.getLong(ACTUATOR_OFFSET_TAG));
                actuatorDimension = dimension;
            }
        }
    }
}
