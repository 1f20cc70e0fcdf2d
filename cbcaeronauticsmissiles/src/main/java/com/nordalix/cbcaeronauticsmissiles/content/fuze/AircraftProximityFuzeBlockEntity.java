/*
 * Runs a proximity fuze that sits on a missile sub-level. Each server tick, once the sub-level's
 * user data carries the released tag, it waits out an arming delay. After that, every second tick
 * it sweeps a forward-facing sensor from its previous to its current world position, testing other
 * sub-levels' swept bounds and then nearby world blocks. A hit calls detonate, which marks the
 * missile detonated, stops guidance and fires this fuze's shell at the hit point. It also fires
 * the other fuzes' shells and the octagonal casings on the same plot where they sit, then removes
 * the fuze block, with a small explosion as fallback when nothing fired. A scroll-value behaviour
 * sets the sensor radius, and the nested value box places that control on the rotated model.
 */
package com.nordalix.cbcaeronauticsmissiles.content.fuze;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.casing.MissileCasingBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.copycat.OctagonalCopycatBlock;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlockEntity;

import dev.engine_room.flywheel.lib.transform.TransformStack;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

/**
 * Arms a swept missile-local hemisphere ahead of the placed proximity-fuze copycat block and detonates loaded missile payloads
 * when another Sable body or non-air block crosses that sensor area between ticks.
 * <p>
 * The fuze hands shell detonation to Create Big Cannons' projectile/fuze path by spawning the shell as a fuzed
 * projectile with a zero explosion countdown.
 */
public final class AircraftProximityFuzeBlockEntity extends CopycatBlockEntity {
    
    /** Sub-level tag telling the fuze it is flying as a launched missile. */
    public static final String RELEASED_MISSILE_TAG = "CbcAeronauticsMissilesReleasedMissile";
    /** Sub-level tag recording that the missile payloads already detonated once. */
    public static final String DETONATED_MISSILE_TAG = "CbcAeronauticsMissilesDetonatedMissile";
    
    /**
     * Sensor radius in blocks. The scroll behaviour and the scan both clamp it to 1..MAX_RANGE.
     */
    public static final int DEFAULT_RANGE = 5;
    public static final int MAX_RANGE = 8;
    
    /**
     * Ticks after release before the first scan. isArmed uses the same constant, so the two stay
     * in step.
     */
    private static final int ARMING_TICKS = 20;
    
    /**
     * Value set into detectionPulseTicks on a hit. isDetectionPulsing reports true while it is
     * positive.
     */
    private static final int DETECTION_PULSE_TICKS = 4;
    
    /**
     * A value of 2 makes the cooldown alternate between 1 and 0, so scans land on every second
     * armed tick.
     */
    private static final int SCAN_INTERVAL_TICKS = 2;
    
    /**
     * Ternary-search steps. Each step keeps two thirds of the interval, so 40 steps shrink it to
     * about (2/3)^40 ≈ 9e-8 of the sweep.
     */
    private static final int SWEEP_SEARCH_ITERATIONS = 40;
    
    /**
     * Power of the fallback explosion, used only when detonate fires no payload.
     */
    private static final float FUZE_EXPLOSION_POWER = 2.0f;
    
    private ScrollValueBehaviour proximityRange;
    
    /**
     * Ticks counted since the missile was released. It resets to 0 whenever the fuze is not on a
     * released server sub-level.
     */
    private int releasedTicks;
    /**
     * Ticks still to skip before the next scan. 0 means the next armed tick scans.
     */
    private int scanCooldown;
    /**
     * Once true, tick returns at once. detonate sets it, and so does another fuze's
     * detonateMissilePayloads.
     */
    private boolean detonated;
    private int detectionPulseTicks;
    /**
     * Becomes true the first time the player changes the range. It is saved and synced, so clients
     * can read it through isConfigured.
     */
    private boolean configured;
    // The previous position the proximity fuze was at.
    // Used to work out the swept sensor volume for fuze detection.
    private Vec3 previousSensorCenter;

    public AircraftProximityFuzeBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        
        behaviours.add(new MissileCasingBehaviour(this));
        
        // The range box lets the player pick 1..MAX_RANGE, starting at DEFAULT_RANGE. Every change
        // marks the entity changed and syncs it to clients.
        this.proximityRange = new ScrollValueBehaviour(Component.translatable("value.cbcaeronauticsmissiles.proximity_range"), this, new ProximityRangeValueBox());
        this.proximityRange.between(1, MAX_RANGE);
        this.proximityRange.value = DEFAULT_RANGE;
        this.proximityRange.withCallback(value -> {
            this.configured = true;
            this.setChanged();
            this.sendData();
        });
        
        behaviours.add(this.proximityRange);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server simulates the fuze, and a fuze that has already detonated never scans
        // again.
        if (!(this.level instanceof ServerLevel serverLevel) || this.detonated) return;

        // How it works:
        // 1. Wait for the missile carrying this fuze to be released.
        // 2. Wait out the arm delay.
        // 3. Scan the swept volume between the fuze's previous and current sensor position.
        // 4. On first hit, pulse the detection light and fire the embedded shell through its normal fuze.
        //    Other loaded missile payloads explode in place without their own proximity detection.
        //    Their fuzes are disabled.
        // 5. Remove the fuze so detonation can never happen again.

        SubLevel subLevel = Sable.HELPER.getContaining(this);
        CompoundTag subLevelTag = subLevel instanceof ServerSubLevel serverSubLevel ? serverSubLevel.getUserDataTag() : null;

        // Off a server sub-level the fuze forgets its arming progress and last position. Coming
        // back onto a missile therefore starts a fresh delay instead of sweeping from a stale
        // point.
        if (!(subLevel instanceof ServerSubLevel missile)) {
            this.releasedTicks = 0;
            this.scanCooldown = 0;
            this.previousSensorCenter = null;
            return;
        }
        if (subLevelTag != null && subLevelTag.getBoolean(RELEASED_MISSILE_TAG)) {

            // The block centre is carried through the sub-level's logical pose, so the sensor
            // works in world coordinates while the block stays in plot coordinates.
            final Vec3 currentSensorCenter = missile.logicalPose().transformPosition(Vec3.atCenterOf(this.worldPosition));

            // Arming delay after release before scanning for hits.
            if (this.releasedTicks++ < ARMING_TICKS) {
                // Recording the position during arming gives the first real scan a sweep start
                // instead of a point.
                this.previousSensorCenter = currentSensorCenter;
                return;
            }

            // Only scan every SCAN_INTERVAL_TICKS ticks.
            if (this.scanCooldown-- > 0) return;
            this.scanCooldown = SCAN_INTERVAL_TICKS - 1;

            // The previous centre is updated only on scan ticks, so each sweep covers all movement
            // since the last scan (two ticks) and fast missiles cannot skip over a target.
            final Vec3 sweepStart = this.previousSensorCenter == null ? currentSensorCenter : this.previousSensorCenter;
            // Set the fuze's new position for the next scan to use
            this.previousSensorCenter = currentSensorCenter;

            final Vec3 detonationPosition = this.findExternalObjectInSweptHemisphere(serverLevel, missile, sweepStart, currentSensorCenter);

            // The pulse and sync are sent before detonate removes the block, so clients get the
            // detection state while the block entity still exists.
            if (detonationPosition != null) {
                this.detectionPulseTicks = DETECTION_PULSE_TICKS;
                this.sendData();
                this.detonate(serverLevel, detonationPosition);
            }

        } else {

            this.releasedTicks = 0;
            this.scanCooldown = 0;
            this.previousSensorCenter = null;

        }
        
    }
    
    /**
     * Returns a world-space detonation point, or null. Other sub-levels are tested first against
     * the whole sweep. World blocks are then tested only around the sweep end, which becomes the
     * detonation point.
     */
    private Vec3 findExternalObjectInSweptHemisphere(final ServerLevel serverLevel, final ServerSubLevel missile, final Vec3 sweepStart, final Vec3 sweepEnd) {
        // Sensor range in blocks.
        final int range = Mth.clamp(this.proximityRange.getValue(), 1, MAX_RANGE);
        // Global direction the fuze is facing.
        final Direction facing = this.getBlockState().getValue(AircraftProximityFuzeBlock.FACING);
        // FACING is local to the missile plot, so the pose's normal transform gives the
        // world-space forward axis for the half-space tests.
        final Vec3 globalForward = missile.logicalPose().transformNormal(Vec3.atLowerCornerOf(facing.getNormal())).normalize();
        final double rangeSquared = range * range;
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(serverLevel);

        if (container != null) {
            for (final ServerSubLevel candidate : container.getAllSubLevels()) {
                // The missile itself and removed sub-levels are skipped, so the fuze never
                // triggers on its own body.
                if (candidate == missile || candidate.isRemoved()) continue;

                final BoundingBox3d sweptCandidateBounds = new BoundingBox3d(candidate.boundingBox());
                // The candidate's plot bounds are placed at its last pose and merged with its
                // current bounds. This covers the volume it moved through, so a target passing the
                // sensor between scans is still caught.
                final BoundingBox3d previousCandidateBounds = new BoundingBox3d(candidate.getPlot().getBoundingBox()).transform(candidate.lastPose());
                sweptCandidateBounds.expandTo(previousCandidateBounds);
                final Vec3 closestSensorPoint = closestSweptHemispherePoint(sweepStart, sweepEnd, globalForward, rangeSquared, sweptCandidateBounds);
                // The first candidate in iteration order that passes the test wins. The returned
                // point lies on the fuze's sweep, not on the target.
                if (closestSensorPoint != null) return closestSensorPoint;
            }
        }

        final Vec3 globalCenter = sweepEnd;
        // Block search bounds around the current sensor center.
        final int minX = Mth.floor(globalCenter.x - range);
        final int minY = Mth.floor(globalCenter.y - range);
        final int minZ = Mth.floor(globalCenter.z - range);
        final int maxX = Mth.floor(globalCenter.x + range);
        final int maxY = Mth.floor(globalCenter.y + range);
        final int maxZ = Mth.floor(globalCenter.z + range);
        // Check world blocks (not sub-levels) in the forward hemisphere.
        for (final BlockPos sample : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
            if (distanceSquaredToBlock(globalCenter, sample) > rangeSquared) continue;
            if (!blockIntersectsForwardHalfSpace(globalCenter, globalForward, sample)) continue;

            final Vec3 sampleCenter = Vec3.atCenterOf(sample);
            // The callback ignores any hit inside a sub-level, so other bodies count only through
            // the bounds test above. It also ignores unloaded chunks, which keeps the scan from
            // loading terrain. Any non-air world block there counts as a hit.
            final boolean found = Sable.HELPER.findIncludingSubLevels(serverLevel, sampleCenter, true, null, (subLevel, pos) -> {
                if (subLevel != null) return false;
                if (!serverLevel.hasChunkAt(pos)) return false;
                return !serverLevel.getBlockState(pos).isAir();
            });
            if (found) return globalCenter;
        }

        return null;
    }

    /**
     * Ternary-searches the sweep parameter t in [0,1] for the point nearest the box. Distance from
     * a point moving along a segment to a convex box is convex in t, which is what makes this
     * search valid. The point counts only within range, and only if some part of the box reaches
     * the half-space in front of it.
     */
    private static Vec3 closestSweptHemispherePoint(final Vec3 start, final Vec3 end, final Vec3 forward, final double rangeSquared, final BoundingBox3dc bounds) {
        double low = 0.0;
        double high = 1.0;
        for (int iteration = 0; iteration < SWEEP_SEARCH_ITERATIONS; iteration++) {

            final double first = (2.0 * low + high) / 3.0;
            final double second = (low + 2.0 * high) / 3.0;
            final double firstDistance = distanceSquaredToBox(start.lerp(end, first), bounds);
            final double secondDistance = distanceSquaredToBox(start.lerp(end, second), bounds);
            // Ties shrink the upper end, so a target overlapping the whole sweep resolves towards
            // the start.
            if (firstDistance <= secondDistance) {
                high = second;
            } else {
                low = first;
            }
            
        }

        final Vec3 closest = start.lerp(end, (low + high) * 0.5);
        if (distanceSquaredToBox(closest, bounds) > rangeSquared) return null;

        // Each axis picks the box face furthest along forward, giving the corner with the largest
        // projection on forward. The box reaches the forward half-space exactly when that corner's
        // projection is not behind the closest point.
        final double supportX = forward.x >= 0.0 ? bounds.maxX() : bounds.minX();
        final double supportY = forward.y >= 0.0 ? bounds.maxY() : bounds.minY();
        final double supportZ = forward.z >= 0.0 ? bounds.maxZ() : bounds.minZ();
        final boolean intersectsForwardHalfSpace =
                (supportX - closest.x) * forward.x +
                (supportY - closest.y) * forward.y +
                (supportZ - closest.z) * forward.z >= 0.0;
        return intersectsForwardHalfSpace ? closest : null;
    }
    
    private static double distanceSquaredToBox(final Vec3 point, final BoundingBox3dc bounds) {
        // distanceToInterval is 0 inside the box's span, so a point inside the box gives 0.
        final double dx = distanceToInterval(point.x, bounds.minX(), bounds.maxX());
        final double dy = distanceToInterval(point.y, bounds.minY(), bounds.maxY());
        final double dz = distanceToInterval(point.z, bounds.minZ(), bounds.maxZ());
        return dx * dx + dy * dy + dz * dz;
    }
    
    private static boolean blockIntersectsForwardHalfSpace(final Vec3 center, final Vec3 forward, final BlockPos blockPos) {
        final double projection =
                (blockPos.getX() + 0.5 - center.x) * forward.x +
                (blockPos.getY() + 0.5 - center.y) * forward.y +
                (blockPos.getZ() + 0.5 - center.z) * forward.z;
        // Half the unit cube's extent projected onto forward. With forward (0,0,1) and a block
        // centre 0.3 behind the sensor, the projection is -0.3 + 0.5 = 0.2 ≥ 0, so the block still
        // counts as ahead.
        final double projectedHalfExtent = 0.5 * (Math.abs(forward.x) + Math.abs(forward.y) + Math.abs(forward.z));
        return projection + projectedHalfExtent >= 0.0;
    }
    
    private static double distanceToInterval(final double value, final double minimum, final double maximum) {
        if (value < minimum) return minimum - value;
        if (value > maximum) return value - maximum;
        return 0.0;
    }

    private static double distanceSquaredToBlock(final Vec3 point, final BlockPos blockPos) {
        // Per axis, this is the gap from the point to the cell [pos, pos+1], and 0 when the point
        // lies within that span.
        final double dx = Math.max(Math.max(blockPos.getX() - point.x, 0.0), point.x - (blockPos.getX() + 1.0));
        final double dy = Math.max(Math.max(blockPos.getY() - point.y, 0.0), point.y - (blockPos.getY() + 1.0));
        final double dz = Math.max(Math.max(blockPos.getZ() - point.z, 0.0), point.z - (blockPos.getZ() + 1.0));
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Marks the fuze detonated before spawning anything, so no later tick can run a second
     * detonation.
     */
    private void detonate(final ServerLevel serverLevel, final Vec3 globalDetonationPosition) {
        this.detonated = true;
        this.setChanged();

        final SubLevel subLevel = Sable.HELPER.getContaining(this);
        // In the non-missile branch only this fuze's own shell is tried, at the given point.
        int triggeredExplosives = subLevel instanceof ServerSubLevel missile
                ? this.detonateMissilePayloads(serverLevel, missile, globalDetonationPosition)
                : this.tryDetonateEmbeddedShell(serverLevel, globalDetonationPosition) ? 1 : 0;

        // Remove fuze so it cant detonate again
        serverLevel.removeBlock(this.worldPosition, false);

        // Fall back to a small explosion when no payload fired.
        if (triggeredExplosives == 0) {
            // This also runs when the missile was already flagged detonated, because
            // detonateMissilePayloads then returns 0.
            serverLevel.explode(null, globalDetonationPosition.x, globalDetonationPosition.y, globalDetonationPosition.z, FUZE_EXPLOSION_POWER, Level.ExplosionInteraction.BLOCK);
        }
        
    }
    
    /**
     * Returns how many shells were spawned. The detonated flag sits in the sub-level's user data,
     * so a second fuze on the same missile reaching this point gets 0 instead of firing the
     * payload again.
     */
    private int detonateMissilePayloads(final ServerLevel serverLevel, final ServerSubLevel missile, final Vec3 globalDetonationPosition) {
        CompoundTag missileData = missile.getUserDataTag();
        if (missileData == null) {
            missileData = new CompoundTag();
            missile.setUserDataTag(missileData);
        }
        if (missileData.getBoolean(DETONATED_MISSILE_TAG)) return 0;
        
        missileData.putBoolean(DETONATED_MISSILE_TAG, true);
        // Clearing the released tag sends every fuze on this missile into tick's reset branch, so
        // none of them keeps scanning.
        missileData.putBoolean(RELEASED_MISSILE_TAG, false);
        // Stop guidance
        GuidanceComputerBlockEntity.disableMissileGuidance(missile);

        // Collect fuzes and shell casings in the plot.
        final List<AircraftProximityFuzeBlockEntity> missileFuzes = new ArrayList<>();
        final List<BlockPos> shellCasings = new ArrayList<>();
        for (final PlotChunkHolder holder : missile.getPlot().getLoadedChunks()) {
            // Each chunk's block-entity map is copied before iteration. Entries are kept only when
            // their position resolves to this same missile sub-level.
            for (final BlockEntity blockEntity : List.copyOf(holder.getChunk().getBlockEntities().values())) {
                final BlockPos payloadPos = blockEntity.getBlockPos();
                if (Sable.HELPER.getContaining(serverLevel, payloadPos) != missile) continue;

                if (blockEntity instanceof AircraftProximityFuzeBlockEntity fuze) missileFuzes.add(fuze);
                if (serverLevel.getBlockState(payloadPos).getBlock() instanceof OctagonalCopycatBlock) shellCasings.add(payloadPos.immutable());
            }
        }

        // Detonate this fuze's own embedded shell at the detonation point.
        int triggered = this.tryDetonateEmbeddedShell(serverLevel, globalDetonationPosition) ? 1 : 0;

        // Disable the other fuzes and fire their embedded shells in place.
        for (final AircraftProximityFuzeBlockEntity fuze : missileFuzes) {
            if (fuze == this) continue;
            // Setting detonated directly stops those fuzes' ticks, even if their own shell fails
            // to spawn.
            fuze.detonated = true;
            fuze.setChanged();
            
            if (fuze.tryDetonateEmbeddedShell(serverLevel, null)) triggered++;
        }
        
        // Explode all other carried shells in place.
        for (final BlockPos payloadPos : shellCasings) {
            final BlockState payloadState = serverLevel.getBlockState(payloadPos);
            // The block state is read again at each position, and only blocks that are still
            // octagonal copycats get asked to detonate their shell.
            if (payloadState.getBlock() instanceof OctagonalCopycatBlock copycat && copycat.tryDetonateShell(serverLevel, payloadPos)) triggered++;
        }

        return triggered;
    }
    
    public boolean isConfigured() {
        return this.configured;
    }
    
    public boolean isArmed() {
        // Strictly greater: the tick that finishes arming leaves releasedTicks at ARMING_TICKS +
        // 1, the same tick on which scanning starts.
        return this.releasedTicks > ARMING_TICKS && !this.detonated;
    }

    public boolean isDetectionPulsing() {
        return this.detectionPulseTicks > 0;
    }
    
    private boolean tryDetonateEmbeddedShell(final ServerLevel serverLevel, final Vec3 overrideDetonationPosition) {
        final BlockState material = this.getMaterial();
        // The copycat's material must be a Create Big Cannons shell block. Any other material
        // returns false, and the caller counts that as no payload.
        if (!(material.getBlock() instanceof ProjectileBlock<?> shellBlock) || !OctagonalCopycatBlock.isCreateBigCannonsShell(material)) return false;
        
        ItemStack shellItem = this.getConsumedItem().copyWithCount(1);
        // A count-1 copy of the stored item keeps shell data such as its fuze. If nothing is
        // stored, a plain item of the material block is used instead.
        if (shellItem.isEmpty()) shellItem = new ItemStack(material.getBlock());
        
        final AbstractBigCannonProjectile projectile = shellBlock.getProjectile(serverLevel, shellItem);
        if (!(projectile instanceof FuzedBigCannonProjectile fuzedProjectile)) return false;
        
        // FACING is in the missile's local frame.
        final Direction facing = this.getBlockState().getValue(AircraftProximityFuzeBlock.FACING);
        final Vec3 localDirection = Vec3.atLowerCornerOf(facing.getNormal());
        // get the global direction we need to fire the shell in.
        final SubLevel subLevel = Sable.HELPER.getContaining(this);
        final Vec3 direction = subLevel == null ? localDirection : subLevel.logicalPose().transformNormal(localDirection);
        Vec3 projectilePosition = Vec3.atCenterOf(this.worldPosition);
        if (subLevel != null) projectilePosition = subLevel.logicalPose().transformPosition(projectilePosition);
        // If overrided use that.
        if (overrideDetonationPosition != null) projectilePosition = overrideDetonationPosition;
        
        projectile.setPos(projectilePosition);
        projectile.setOrientation(direction);
        // A tiny velocity along the facing, with gravity off, keeps the projectile in place while
        // still giving it a heading. Combined with a zero countdown, its own fuze goes off at
        // once.
        projectile.setDeltaMovement(direction.scale(0.0001));
        projectile.setNoGravity(true);
        fuzedProjectile.setExplosionCountdown(0);
        // If the world refuses the entity, the stored item is kept and false is returned.
        if (!serverLevel.addFreshEntity(projectile)) return false;

        // Clearing the consumed item ensures the same shell cannot be spawned twice from this
        // block.
        this.setConsumedItem(ItemStack.EMPTY);
        return true;
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        
        // When the tag holds a ScrollValue entry, the range already in the behaviour is clamped to
        // 1..MAX_RANGE. Otherwise it falls back to DEFAULT_RANGE.
        this.proximityRange.value = tag.contains("ScrollValue", Tag.TAG_INT) ? Mth.clamp(this.proximityRange.value, 1, MAX_RANGE) : DEFAULT_RANGE;
        // Keeping the larger value means a packet with no pulse entry (read as 0) never cuts short
        // a pulse that is already running.
        this.detectionPulseTicks = Math.max(this.detectionPulseTicks, tag.getInt("DetectionPulseTicks"));
        this.configured = tag.getBoolean("Configured");
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        
        // The pulse is written only while it is positive. Configured is always written, so read
        // restores it exactly.
        if (this.detectionPulseTicks > 0) tag.putInt("DetectionPulseTicks", this.detectionPulseTicks);
        tag.putBoolean("Configured", this.configured);
    }
    
    private static final class ProximityRangeValueBox extends ValueBoxTransform {

        /**
         * Position of the range box on a fuze facing north. The two model rotations carry it
         * around to the actual facing.
         */
        private static final Vec3 UPRIGHT_LOCATION = new Vec3(0.5, 0.56, 0.955);

        @Override
        public Vec3 getLocalOffset(final LevelAccessor level, final BlockPos pos, final BlockState state) {
            Vec3 location = VecHelper.rotateCentered(UPRIGHT_LOCATION, modelXRotation(state), Direction.Axis.X);
            return VecHelper.rotateCentered(location, modelYRotation(state), Direction.Axis.Y);
        }

        @Override
        public void rotate(final LevelAccessor level, final BlockPos pos, final BlockState state, final PoseStack poseStack) {
            // Applies the same Y-then-X rotation as the model, plus a half turn so the value box
            // faces outward.
            TransformStack.of(poseStack).rotateYDegrees(modelYRotation(state)).rotateXDegrees(modelXRotation(state)).rotateYDegrees(180.0f);
        }

        @Override
        public float getScale() {
            return 0.6f;
        }

        /**
         * Down flips the model over, horizontal facings tip it onto its side, and up leaves it as
         * it is.
         */
        private static float modelXRotation(final BlockState state) {
            final Direction facing = state.getValue(AircraftProximityFuzeBlock.FACING);
            if (facing == Direction.DOWN) return 180.0f;
            return facing.getAxis().isHorizontal() ? 90.0f : 0.0f;
        }

        /**
         * Vertical facings need no yaw. Each horizontal facing turns the model by a quarter-turn
         * multiple from north.
         */
        private static float modelYRotation(final BlockState state) {
            final Direction facing = state.getValue(AircraftProximityFuzeBlock.FACING);
            return switch (facing) {
                case NORTH, UP, DOWN -> 0.0f;
                case SOUTH -> 180.0f;
                case EAST -> 90.0f;
                case WEST -> 270.0f;
            };
        }

    }

}
