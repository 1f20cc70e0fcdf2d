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

/**
 * Rocket motor whose four single-item slots hold powder charges. While its sub-level is flagged as
 * a released missile, each physics tick it pushes the body along the block's facing.
 */
public final class RocketMotorBlockEntity extends SmartBlockEntity implements Container, MenuProvider, BlockEntitySubLevelActor {
    public static final int POWDER_SLOT_COUNT = 4;

    /**
     * One ignition burns for 1.5 s, however many charges were loaded. More charges raise the
     * thrust, not the burn time.
     */
    private static final double BURN_SECONDS_PER_CHARGE = 1.5;
    private static final double THRUST_PER_CHARGE = 100.0;
    /**
     * Remaining burn times at or below this count as burnt out. This absorbs floating-point
     * leftovers from subtracting physics steps.
     */
    private static final double MIN_BURN_SECONDS = 1.0e-6;
    private static final String BURN_TIME_TAG = "BurnTimeRemaining";
    private static final String ACTIVE_CHARGES_TAG = "ActiveCharges";

    private final NonNullList<ItemStack> powderCharges = NonNullList.withSize(POWDER_SLOT_COUNT, ItemStack.EMPTY);
    private double burnSecondsRemaining;
    private int activeCharges;
    /**
     * Long.MIN_VALUE never equals a real game time, so the first powered tick always emits
     * particles.
     */
    private long lastExhaustParticleTick = Long.MIN_VALUE;

    public RocketMotorBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState blockState) {
        super(type, pos, blockState);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        behaviours.add(new MissileCasingBehaviour(this));
    }

    @Override
    public void sable$physicsTick(final ServerSubLevel subLevel, final RigidBodyHandle body, final double physicsStep) {
        // Missing user data, no release flag, or a non-positive step all leave the stored burn
        // state untouched.
        final CompoundTag missileData = subLevel.getUserDataTag();
        if (missileData == null
            || !missileData.getBoolean("CbcAeronauticsMissilesReleasedMissile")
            || physicsStep <= 0.0) {
            return;
        }

        // Ignite every loaded charge at once when no burn is in progress
        if (this.burnSecondsRemaining <= MIN_BURN_SECONDS && this.activeCharges == 0) {
            // Each ignition takes one item from every slot that holds a charge. Charges loaded
            // later wait for the next ignition, after burn-out.
            this.activeCharges = this.consumeLoadedCharges();
            if (this.activeCharges == 0) {
                return;
            }

            this.burnSecondsRemaining = BURN_SECONDS_PER_CHARGE;
        }

        // The impulse is clamped to the burn time left, so a step longer than the remainder only
        // counts the powered part. For example, a 0.05 s step with 0.02 s left gives 100 * charges
        // * 0.02.
        final double poweredSeconds = Math.min(physicsStep, this.burnSecondsRemaining);
        this.burnSecondsRemaining -= poweredSeconds;
        if (poweredSeconds <= 0.0) {
            return;
        }

        final BlockState state = this.getBlockState();
        if (!state.hasProperty(RocketMotorBlock.FACING)) {
            return;
        }

        final Vector3d thrustDirection = JOMLConversion.atLowerCornerOf(state.getValue(RocketMotorBlock.FACING).getNormal());
        // This is impulse, not force: thrust times seconds. Three charges over a 0.05 s step give
        // a magnitude of 100 * 3 * 0.05 = 15 along the facing normal.
        final Vector3d thrustImpulse = thrustDirection.mul(THRUST_PER_CHARGE * this.activeCharges * poweredSeconds);
        final Vector3d thrustPosition = JOMLConversion.atCenterOf(this.worldPosition);
        final QueuedForceGroup propulsion = subLevel.getOrCreateQueuedForceGroup(ForceGroups.REGISTRY.get(Sable.sablePath("propulsion")));
        propulsion.applyAndRecordPointForce(thrustPosition, thrustImpulse);
        this.spawnExhaustParticles(subLevel, state);

        // Burn-out also ends guidance for the missile
        if (this.burnSecondsRemaining <= MIN_BURN_SECONDS) {
            this.burnSecondsRemaining = 0.0;
            this.activeCharges = 0;
            GuidanceComputerBlockEntity.disableMissileGuidance(subLevel);
        }

        // This marks the block dirty so the burn time and charge count are saved and survive a
        // reload mid-flight.
        this.setChanged();
    }

    /**
     * Physics can tick several times per game tick. The game-time check limits particles to one
     * burst per game tick.
     */
    private void spawnExhaustParticles(final ServerSubLevel subLevel, final BlockState state) {
        final ServerLevel serverLevel = subLevel.getLevel();
        final long gameTime = serverLevel.getGameTime();
        if (this.lastExhaustParticleTick == gameTime) {
            return;
        }

        this.lastExhaustParticleTick = gameTime;
        final Direction facing = state.getValue(RocketMotorBlock.FACING);
        final Vector3d localExhaust = JOMLConversion.atLowerCornerOf(facing.getOpposite().getNormal());
        // The outlet is 0.58 blocks from the centre, opposite the facing, so particles start just
        // outside the block face.
        final Vector3d localOutlet = JOMLConversion.atCenterOf(this.worldPosition).fma(0.58, localExhaust);
        final Vector3d globalOutlet = subLevel.logicalPose().transformPosition(localOutlet, new Vector3d());
        final Vector3d globalExhaust = subLevel.logicalPose().transformNormal(localExhaust, new Vector3d()).normalize();
        // The reference axis must not be parallel to the exhaust, or the cross product collapses
        // to zero. Near-vertical exhaust therefore uses X.
        final Vector3d reference = Math.abs(globalExhaust.y()) < 0.9
            ? new Vector3d(0.0, 1.0, 0.0)
            : new Vector3d(1.0, 0.0, 0.0);
        final Vector3d right = globalExhaust.cross(reference, new Vector3d()).normalize();
        final Vector3d up = right.cross(globalExhaust, new Vector3d()).normalize();
        final RandomSource random = serverLevel.random;
        final int particleCount = 2 + this.activeCharges;

        for (int particle = 0; particle < particleCount; particle++) {
            final double angle = random.nextDouble() * Math.PI * 2.0;
            // Taking the square root spreads points evenly over a disc of radius 0.1, instead of
            // bunching them at the centre.
            final double radius = 0.1 * Math.sqrt(random.nextDouble());
            final Vector3d radial = new Vector3d(right)
                .mul(Math.cos(angle))
                .fma(Math.sin(angle), up);
            final Vector3d particlePosition = new Vector3d(globalOutlet).fma(radius, radial);
            final Vector3d velocity = new Vector3d(globalExhaust)
                .mul(0.28 + random.nextDouble() * 0.10)
                .fma((random.nextDouble() - 0.5) * 0.025, right)
                .fma((random.nextDouble() - 0.5) * 0.025, up);

            // With a count of 0, sendParticles treats the x/y/z offsets as a velocity scaled by
            // 1.0. That gives each particle its own direction.
            serverLevel.sendParticles(
                CbcAeronauticsMissiles.ROCKET_EXHAUST.get(),
                particlePosition.x(),
                particlePosition.y(),
                particlePosition.z(),
                0,
                velocity.x(),
                velocity.y(),
                velocity.z(),
                1.0
            );
        }
    }

    public static boolean isPowderCharge(final ItemStack stack) {
        return stack.is(CBCBlocks.POWDER_CHARGE.get().asItem());
    }

    /**
     * Returns the number of slots that gave up one charge, from 0 to POWDER_SLOT_COUNT.
     */
    private int consumeLoadedCharges() {
        int consumed = 0;
        for (int slot = 0; slot < this.powderCharges.size(); slot++) {
            final ItemStack stack = this.powderCharges.get(slot);
            if (stack.isEmpty() || !isPowderCharge(stack)) {
                continue;
            }

            stack.shrink(1);
            if (stack.isEmpty()) {
                this.powderCharges.set(slot, ItemStack.EMPTY);
            }
            consumed++;
        }

        return consumed;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cbcaeronauticsmissiles.rocket_motor");
    }

    @Override
    public AbstractContainerMenu createMenu(final int containerId, final Inventory playerInventory, final Player player) {
        return new RocketMotorMenu(containerId, playerInventory, this);
    }

    @Override
    public int getContainerSize() {
        return this.powderCharges.size();
    }

    @Override
    public boolean isEmpty() {
        for (final ItemStack stack : this.powderCharges) {
            if (!stack.isEmpty()) {
                return false;
            }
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
        if (!removed.isEmpty()) {
            this.setChanged();
        }

        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(final int slot) {
        return ContainerHelper.takeItem(this.powderCharges, slot);
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        // Non-charge items are silently dropped. An empty stack still clears the slot.
        if (!stack.isEmpty() && !isPowderCharge(stack)) {
            return;
        }

        final ItemStack stored = stack.copy();
        // This stores a copy capped at one item, matching getMaxStackSize, so each slot is worth
        // exactly one charge.
        stored.limitSize(1);
        this.powderCharges.set(slot, stored);
        this.setChanged();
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
        this.setChanged();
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
        this.powderCharges.clear();
        ContainerHelper.loadAllItems(tag, this.powderCharges, registries);
        // Saved values are clamped so corrupt or hand-edited data cannot produce a negative burn
        // time or more active charges than there are slots.
        this.burnSecondsRemaining = Math.max(0.0, tag.getDouble(BURN_TIME_TAG));
        this.activeCharges = Math.clamp(tag.getInt(ACTIVE_CHARGES_TAG), 0, POWDER_SLOT_COUNT);
    }
}
