/*
 * Holds up to four powder charges and turns them into a timed burn that thrusts a missile and
 * emits exhaust. There are two tick paths. tick() runs only for a motor in the plain world, where
 * it spends burn time and spawns exhaust. sable$physicsTick runs for a motor inside a Sable server
 * sub-level and also queues a propulsion force on the rigid body. Both paths go through
 * ensureBurning, and they share burnSecondsRemaining and activeCharges, which are saved to NBT.
 * Exhaust bursts are limited to one per game tick.
 */
package com.nordalix.cbcaeronauticsmissiles.content.motor;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.casing.MissileCasingBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

import rbasamoyai.createbigcannons.index.CBCBlocks;

public final class RocketMotorBlockEntity extends SmartBlockEntity implements Container, MenuProvider, BlockEntitySubLevelActor {
    public static final int POWDER_SLOT_COUNT = 4;
    /**
     * Every ignition burns for this many seconds, however many charges it used.
     */
    private static final double BURN_SECONDS = 1.5;
    /**
     * Thrust scale for each active charge for each second of burn.
     */
    private static final double THRUST_PER_CHARGE = 100.0;
    private static final double SECONDS_PER_GAME_TICK = 0.05;
    private static final float EXHAUST_NOZZLE_DIAMETER = 0.34f;
    /**
     * Remaining time at or below this counts as spent, so tiny floating-point leftovers from
     * subtraction still end the burn.
     */
    private static final double MIN_BURN_SECONDS = 1.0E-6;
    private static final String BURN_TIME_TAG = "BurnTimeRemaining";
    private static final String ACTIVE_CHARGES_TAG = "ActiveCharges";

    private final NonNullList<ItemStack> powderCharges = NonNullList.withSize(POWDER_SLOT_COUNT, ItemStack.EMPTY);
    private double burnSecondsRemaining;
    private int activeCharges;
    /**
     * Game tick of the last exhaust burst. It starts at Long.MIN_VALUE so the first call always
     * emits.
     */
    private long lastExhaustParticleTick = Long.MIN_VALUE;

    public RocketMotorBlockEntity(final BlockEntityType<?> type, final BlockPos position, final BlockState state) {
        super(type, position, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        behaviours.add(new MissileCasingBehaviour(this));
    }

    @Override
    public void tick() {
        super.tick();
        // The burn runs only on the server.
        if (!(this.level instanceof ServerLevel serverLevel)) return;
        // Inside a server sub-level, sable$physicsTick drives the burn instead, and returning here
        // keeps the burn from being counted twice.
        if (Sable.HELPER.getContaining(this) instanceof ServerSubLevel) return;

        final BlockState state = getBlockState();
        // Guards against a state without the motor's properties, for example while the block is
        // being swapped.
        if (!state.hasProperty(RocketMotorBlock.FACING) || !state.hasProperty(RocketMotorBlock.POWERED)) return;

        final boolean powered = state.getValue(RocketMotorBlock.POWERED);
        // A stationary motor needs redstone power to ignite, but once lit it burns out regardless
        // of power.
        if (!ensureBurning(powered)) return;

        // Spends one tick (0.05 s) but never more than remains, so a 1.5 s burn lasts 30 game
        // ticks; no force is applied on this path.
        this.burnSecondsRemaining -= Math.min(SECONDS_PER_GAME_TICK, this.burnSecondsRemaining);
        spawnStationaryExhaustParticles(serverLevel, state);
        // The burn is checked only after particles spawn, so the final tick of a burn still shows
        // exhaust.
        if (this.burnSecondsRemaining <= MIN_BURN_SECONDS) {
            finishBurn();
        }

        setChanged();
    }

    @Override
    public void sable$physicsTick(final ServerSubLevel subLevel, final RigidBodyHandle body, final double physicsStep) {
        // Zero or negative physics steps do nothing and spend no burn time.
        if (physicsStep <= 0.0) return;

        final BlockState state = getBlockState();
        if (!state.hasProperty(RocketMotorBlock.FACING) || !state.hasProperty(RocketMotorBlock.POWERED)) return;

        final CompoundTag missileData = subLevel.getUserDataTag();
        // A missing user-data tag counts as not released. A released missile can ignite without
        // redstone power.
        final boolean releasedMissile = missileData != null
            && missileData.getBoolean("CbcAeronauticsMissilesReleasedMissile");
        final boolean powered = state.getValue(RocketMotorBlock.POWERED);
        if (!ensureBurning(releasedMissile || powered)) return;

        // The burn time spent is capped by what remains; with 0.02 s left and a 0.05 s step, only
        // 0.02 s burns and thrusts.
        final double poweredSeconds = Math.min(physicsStep, this.burnSecondsRemaining);
        this.burnSecondsRemaining -= poweredSeconds;
        if (poweredSeconds <= 0.0) return;

        final Vector3d thrustDirection = JOMLConversion.atLowerCornerOf(state.getValue(RocketMotorBlock.FACING).getNormal());
        // Thrust runs along FACING and scales with charges and time. For example, four charges
        // over a 0.05 s step give 100 × 4 × 0.05 = 20 along the facing normal.
        final Vector3d thrustImpulse = thrustDirection.mul(THRUST_PER_CHARGE * this.activeCharges * poweredSeconds);
        // The force acts at the block's centre in the sub-level's own coordinates; the same point
        // is transformed by the sub-level pose for exhaust.
        final Vector3d thrustPosition = JOMLConversion.atCenterOf(this.worldPosition);
        final QueuedForceGroup propulsion = subLevel.getOrCreateQueuedForceGroup(ForceGroups.REGISTRY.get(Sable.sablePath("propulsion")));
        propulsion.applyAndRecordPointForce(thrustPosition, thrustImpulse);

        spawnExhaustParticles(subLevel, state);

        // When a released missile's burn runs out, its guidance is switched off as well.
        if (this.burnSecondsRemaining <= MIN_BURN_SECONDS) {
            finishBurn();
            if (releasedMissile) {
                GuidanceComputerBlockEntity.disableMissileGuidance(subLevel);
            }
        }
        setChanged();
    }

    private boolean ensureBurning(final boolean ignitionRequested) {
        // A burn already under way continues whether or not ignition is requested, so cutting
        // power mid-burn does not stop it.
        if (this.burnSecondsRemaining > MIN_BURN_SECONDS && this.activeCharges > 0) return true;

        // Clears stale leftovers, such as time remaining with zero charges, before any new
        // ignition.
        finishBurn();
        if (!ignitionRequested) return false;

        // Ignition spends all loaded charges at once, one from each slot; three filled slots give
        // three active charges.
        this.activeCharges = consumeLoadedCharges();
        // With no charges loaded nothing lights, and the motor tries again on every tick while
        // ignition is requested.
        if (this.activeCharges == 0) return false;

        this.burnSecondsRemaining = BURN_SECONDS;
        setChanged();
        return true;
    }

    private void finishBurn() {
        this.burnSecondsRemaining = 0.0;
        this.activeCharges = 0;
    }

    private void spawnExhaustParticles(final ServerSubLevel subLevel, final BlockState state) {
        final ServerLevel serverLevel = subLevel.getLevel();
        final Direction thrustDirection = state.getValue(RocketMotorBlock.FACING);
        // Exhaust leaves opposite FACING.
        final Vector3d localThrust = JOMLConversion.atLowerCornerOf(thrustDirection.getOpposite().getNormal());
        // Starts 0.58 blocks from the centre, just past the block face at 0.5.
        final Vector3d localOrigin = JOMLConversion.atCenterOf(this.worldPosition).fma(0.58, localThrust);
        // Converts the local nozzle point and exhaust direction into world space through the
        // sub-level's logical pose, then normalizes the direction.
        final Vector3d globalOrigin = subLevel.logicalPose().transformPosition(localOrigin, new Vector3d());
        final Vector3d globalThrust = subLevel.logicalPose().transformNormal(localThrust, new Vector3d()).normalize();

        spawnExhaustParticles(serverLevel, globalOrigin, globalThrust);
    }

    private void spawnStationaryExhaustParticles(final ServerLevel serverLevel, final BlockState state) {
        final Direction thrustDirection = state.getValue(RocketMotorBlock.FACING);
        // In the plain world the block axes already are world axes, so no transform is needed.
        final Vector3d globalThrust = JOMLConversion.atLowerCornerOf(thrustDirection.getOpposite().getNormal());
        final Vector3d globalOrigin = JOMLConversion.atCenterOf(this.worldPosition).fma(0.58, globalThrust);

        spawnExhaustParticles(serverLevel, globalOrigin, globalThrust);
    }

    private void spawnExhaustParticles(
        final ServerLevel serverLevel,
        final Vector3d globalOrigin,
        final Vector3d globalThrust
    ) {
        final long gameTime = serverLevel.getGameTime();
        // Both tick paths share this guard, so physics steps taken within one game tick produce
        // only one burst.
        if (this.lastExhaustParticleTick == gameTime) return;
        this.lastExhaustParticleTick = gameTime;

        // Picks a reference axis that is not nearly parallel to the exhaust, so the cross product
        // stays usable; exhaust straight down (y = -1) uses the x axis.
        final Vector3d reference = Math.abs(globalThrust.y()) < 0.9
            ? new Vector3d(0.0, 1.0, 0.0)
            : new Vector3d(1.0, 0.0, 0.0);
        // right and up form a unit basis perpendicular to the exhaust, spanning the nozzle disc.
        final Vector3d right = globalThrust.cross(reference, new Vector3d()).normalize();
        final Vector3d up = right.cross(globalThrust, new Vector3d()).normalize();
        final RandomSource random = serverLevel.random;
        // Gives three to six particles for one to four active charges.
        final int particleCount = 2 + this.activeCharges;

        for (int particle = 0; particle < particleCount; particle++) {
            final double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads points evenly over a disc of radius 0.075 rather than
            // bunching them at the centre.
            final double radius = 0.075 * Math.sqrt(random.nextDouble());
            final Vector3d radial = new Vector3d(right)
                .mul(Math.cos(angle))
                .fma(Math.sin(angle), up);

            final Vector3d position = new Vector3d(globalOrigin).fma(radius, radial);
            // Speed along the exhaust is 0.4 to 0.52, with sideways jitter of up to ±0.009 along
            // right and up.
            final Vector3d velocity = new Vector3d(globalThrust)
                .mul(0.4 + random.nextDouble() * 0.12)
                .fma((random.nextDouble() - 0.5) * 0.018, right)
                .fma((random.nextDouble() - 0.5) * 0.018, up);

            // With a count of 0, sendParticles treats the three offset values as the velocity,
            // scaled by the final speed of 1.0.
            serverLevel.sendParticles(
                new RocketExhaustParticleOptions(
                    CbcAeronauticsMissiles.ROCKET_EXHAUST.get(),
                    EXHAUST_NOZZLE_DIAMETER,
                    emissionPhase(particle, particleCount)
                ),
                position.x(),
                position.y(),
                position.z(),
                0,
                velocity.x(),
                velocity.y(),
                velocity.z(),
                1.0
            );
        }
    }

    private static float emissionPhase(final int particleIndex, final int particleCount) {
        // Spreads phases evenly without reaching 1; five particles get 0, 0.2, 0.4, 0.6 and 0.8.
        return particleCount <= 1 ? 0f : particleIndex / (float) particleCount;
    }

    public static boolean isPowderCharge(final ItemStack stack) {
        return stack.is(CBCBlocks.POWDER_CHARGE.get().asItem());
    }

    private int consumeLoadedCharges() {
        int consumed = 0;
        for (int slot = 0; slot < this.powderCharges.size(); slot++) {
            final ItemStack stack = this.powderCharges.get(slot);
            // Empty slots and any non-charge items are skipped and left untouched.
            if (stack.isEmpty() || !isPowderCharge(stack)) continue;

            stack.shrink(1);
            // An emptied slot is replaced with the shared empty stack.
            if (stack.isEmpty()) this.powderCharges.set(slot, ItemStack.EMPTY);
            consumed++;
        }

        return consumed;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cbcaeronauticsmissiles.rocket_motor");
    }

    @Override
    public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory, final Player player) {
        return new RocketMotorMenu(containerId, inventory, this);
    }

    @Override
    public int getContainerSize() {
        return this.powderCharges.size();
    }

    @Override
    public boolean isEmpty() {
        for (final ItemStack stack : this.powderCharges) {
            if (!stack.isEmpty()) return false;
        }

        return true;
    }

    @Override
    public ItemStack getItem(final int slot) {
        return this.powderCharges.get(slot);
    }

    @Override
    public ItemStack removeItem(final int slot, final int amount) {
        final ItemStack removed = ContainerHelper.removeItem(this.powderCharges, slot, amount);
        if (!removed.isEmpty()) setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(final int slot) {
        // Unlike removeItem, this does not mark the entity changed.
        return ContainerHelper.takeItem(this.powderCharges, slot);
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        // A non-charge item is silently ignored, while an empty stack is accepted and clears the
        // slot.
        if (!stack.isEmpty() && !isPowderCharge(stack)) return;

        final ItemStack stored = stack.copy();
        // Each slot holds one charge, so a stack of five is stored as one.
        stored.limitSize(getMaxStackSize());
        this.powderCharges.set(slot, stored);
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean stillValid(final Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        return isPowderCharge(stack);
    }

    @Override
    public void clearContent() {
        this.powderCharges.clear();
        setChanged();
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        ContainerHelper.saveAllItems(tag, this.powderCharges, registries);
        tag.putDouble(BURN_TIME_TAG, this.burnSecondsRemaining);
        tag.putInt(ACTIVE_CHARGES_TAG, this.activeCharges);
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // The slots are cleared first, because loading fills only the slots the tag lists and
        // would otherwise keep stale charges.
        this.powderCharges.clear();
        ContainerHelper.loadAllItems(tag, this.powderCharges, registries);
        // Bad saved values are pulled back into range: negative burn time becomes 0, and active
        // charges are held between 0 and 4.
        this.burnSecondsRemaining = Math.max(0.0, tag.getDouble(BURN_TIME_TAG));
        this.activeCharges = Math.clamp(tag.getInt(ACTIVE_CHARGES_TAG), 0, POWDER_SLOT_COUNT);
    }
}
