package com.nordalix.cbcaeronauticsmissiles.content.mount;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkManager;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-side state for one missile mount: network identity, radar binding, arm switch and the
 * outcome of the last launch. Each lazy tick it drops a dead radar link, refreshes socket
 * connections and tries to latch a nearby released missile.
 */
public final class MissileMountBlockEntity extends SmartBlockEntity {
    private static final String NETWORK_ID_TAG = "MissileNetworkId";
    private static final String RADAR_CONTROLLER_TAG = "RadarController";
    private static final String RADAR_WEAPON_LINK_OFFSET_TAG = "RadarWeaponLinkOffset";
    private static final String ARM_STATE_TAG = "ArmState";

    /**
     * A random id is assigned at construction, but read() overwrites it whenever the tag holds
     * one, so a saved mount keeps its id across reloads.
     */
    private UUID networkId = UUID.randomUUID();
    private RadarControllerRef radarController;
    /**
     * Stored relative to this mount rather than as an absolute position, so the link position
     * follows the mount's own position.
     */
    private BlockPos radarWeaponLinkOffset;
    private ArmState armState = ArmState.ARMED;
    private boolean lastLaunchGuidanceArmed;
    private boolean lastLaunchFailedForGlue;
    /**
     * Game time before which lazyTick skips connection refresh and latching; zero means no block.
     */
    private long latchBlockedUntil;

    public MissileMountBlockEntity(final BlockEntityType<?> type,
            final BlockPos pos,
            final BlockState state) {
        super(type, pos, state);
        // The lazy tick runs every 4 ticks, so radar checks and latch attempts happen at that rate
        // rather than every tick.
        this.setLazyTickRate(4);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        if (this.level instanceof ServerLevel) {
            // Only server levels register with the network manager; client copies never do.
            MissileNetworkManager.track(this);
        }
    }

    public UUID getNetworkId() {
        return this.networkId;
    }

    /**
     * Both last-launch flags are reset first, so they always describe this call, even when it
     * returns false early.
     */
    public boolean launchFromNetwork(final TargetSolution target) {
        this.lastLaunchGuidanceArmed = false;
        this.lastLaunchFailedForGlue = false;
        if (!(this.level instanceof ServerLevel level)) {
            return false;
        }

        final BlockState state = this.getBlockState();
        // A launch needs the mount to be ARMED and the block to show a connected missile;
        // otherwise nothing is released.
        if (this.armState != ArmState.ARMED || !state.getValue(MissileMountBlock.CONNECTED)) {
            return false;
        }

        return MissileMountBlock.releaseMissile(level, this.worldPosition, state, target);
    }

    public Optional<RadarControllerRef> getRadarController() {
        return Optional.ofNullable(this.radarController);
    }

    public void setRadarController(final RadarControllerRef controller, final BlockPos weaponLinkPos) {
        this.radarController = controller;
        // Example: link at (10,64,5) and mount at (8,64,5) store the offset (2,0,0).
        this.radarWeaponLinkOffset = weaponLinkPos.subtract(this.worldPosition).immutable();
        // The RADAR_LINKED block property is updated before the data is sent, so clients see a
        // matching state and data.
        this.syncRadarLinkedState();
        this.setChanged();
        this.sendData();
    }

    public void clearRadarController() {
        this.radarController = null;
        this.radarWeaponLinkOffset = null;
        this.syncRadarLinkedState();
        this.setChanged();
        this.sendData();
    }

    /**
     * A matching controller is not enough; the weapon link block must still exist at the stored
     * offset.
     */
    public boolean isBoundTo(final RadarControllerRef controller) {
        return this.radarController != null
                && this.radarController.equals(controller)
                && this.hasWorkingWeaponLink();
    }

    public Optional<BlockPos> getRadarWeaponLinkPos() {
        if (this.radarWeaponLinkOffset == null) {
            return Optional.empty();
        }
        return Optional.of(this.worldPosition.offset(this.radarWeaponLinkOffset));
    }

    public boolean hasWorkingWeaponLink() {
        return this.level != null
                && this.radarWeaponLinkOffset != null
                && CreateRadarsAdapter.isWeaponLinkAt(this.level, this.worldPosition.offset(this.radarWeaponLinkOffset));
    }

    public ArmState getArmState() {
        return this.armState;
    }

    /**
     * Only the CONNECTED property is checked; the arm state is ignored here.
     */
    public boolean isReady() {
        return this.getBlockState().getValue(MissileMountBlock.CONNECTED);
    }

    public void toggleArmState() {
        this.armState = this.armState == ArmState.SAFE ? ArmState.ARMED : ArmState.SAFE;
        this.setChanged();
        this.sendData();
    }

    void recordLaunchGuidanceState(final boolean guidanceArmed) {
        this.lastLaunchGuidanceArmed = guidanceArmed;
    }

    public boolean wasLastLaunchGuidanceArmed() {
        return this.lastLaunchGuidanceArmed;
    }

    void recordGlueLaunchFailure() {
        this.lastLaunchFailedForGlue = true;
    }

    public boolean wasLastLaunchBlockedByGlue() {
        return this.lastLaunchFailedForGlue;
    }

    public void preventLatchFor(final int ticks) {
        if (this.level != null) {
            // Math.max means a shorter request never cuts an existing block short. Does nothing
            // while the level is null.
            this.latchBlockedUntil = Math.max(this.latchBlockedUntil, this.level.getGameTime() + ticks);
        }
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        if (!(this.level instanceof ServerLevel level)) {
            return;
        }

        // A controller whose weapon link has gone is unbound here, which also clears RADAR_LINKED.
        if (this.radarController != null && !this.hasWorkingWeaponLink()) {
            this.clearRadarController();
        }

        if (level.getGameTime() < this.latchBlockedUntil) {
            return;
        }

        BlockState state = this.getBlockState();
        // Connections are recomputed before the socket check, so a missile that was removed frees
        // its socket on this tick.
        final BlockState refreshedState = MissileMountBlock.updateConnections(state, level, this.worldPosition);
        if (refreshedState != state) {
            level.setBlock(this.worldPosition, refreshedState, Block.UPDATE_CLIENTS);
            state = refreshedState;
        }
        // With both sockets filled there is nothing to latch.
        if (!MissileMountBlock.hasEmptySocket(state)) {
            return;
        }

        MissileMountLatch.tryLatch(level, this.worldPosition, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();

        if (this.level == null || this.level.isClientSide) {
            return;
        }

        this.syncRadarLinkedState();
    }

    private void syncRadarLinkedState() {
        if (this.level == null || this.level.isClientSide) {
            return;
        }

        // Block states without the RADAR_LINKED property are left alone instead of throwing on
        // getValue.
        if (!this.getBlockState().hasProperty(MissileMountBlock.RADAR_LINKED)) {
            return;
        }

        final boolean linked = this.radarController != null && this.hasWorkingWeaponLink();
        // Skips setBlock when nothing changed, to avoid sending needless block updates every lazy
        // tick.
        if (this.getBlockState().getValue(MissileMountBlock.RADAR_LINKED) == linked) {
            return;
        }

        this.level.setBlock(
                this.worldPosition,
                this.getBlockState().setValue(MissileMountBlock.RADAR_LINKED, linked),
                Block.UPDATE_CLIENTS
        );
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        tag.putUUID(NETWORK_ID_TAG, this.networkId);
        tag.putString(ARM_STATE_TAG, this.armState.name());

        if (this.radarController != null) {
            tag.put(RADAR_CONTROLLER_TAG, this.radarController.save());
        }

        if (this.radarWeaponLinkOffset != null) {
            tag.putLong(RADAR_WEAPON_LINK_OFFSET_TAG, this.radarWeaponLinkOffset.asLong());
        }

        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        if (tag.hasUUID(NETWORK_ID_TAG)) {
            this.networkId = tag.getUUID(NETWORK_ID_TAG);
        }
        // A missing or unknown name falls back to ARMED.
        this.armState = tag.contains(ARM_STATE_TAG) ? ArmState.byName(tag.getString(ARM_STATE_TAG)) : ArmState.ARMED;

        // If a controller tag cannot be loaded, the controller becomes null instead of failing the
        // whole read.
        this.radarController = tag.contains(RADAR_CONTROLLER_TAG, CompoundTag.TAG_COMPOUND)
                ? RadarControllerRef.load(tag.getCompound(RADAR_CONTROLLER_TAG)).orElse(null)
                : null;
        this.radarWeaponLinkOffset = tag.contains(RADAR_WEAPON_LINK_OFFSET_TAG, CompoundTag.TAG_LONG)
                ? BlockPos.of(tag.getLong(RADAR_WEAPON_LINK_OFFSET_TAG))
                : null;

        super.read(tag, registries, clientPacket);
    }

    public enum ArmState {
        SAFE,
        ARMED;

        private static ArmState byName(final String name) {
            try {
                return ArmState.valueOf(name);
            } catch (final IllegalArgumentException ignored) {
                return ARMED;
            }
        }
    }
}
