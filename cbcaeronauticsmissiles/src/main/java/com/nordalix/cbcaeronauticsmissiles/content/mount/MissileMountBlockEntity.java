/*
 * Holds the server-side state of a placed missile mount: a persistent network id, an arm switch,
 * an optional radar controller binding and an optional weapon-link offset, all saved through write
 * and read. On the server, initialize hands the mount to MissileNetworkManager.track, and
 * launchFromNetwork fires only when the mount is armed and the block state is CONNECTED. Every
 * fourth tick, lazyTick drops a binding whose weapon link is gone, refreshes the block's
 * connection state and tries to latch a missile into an empty socket, unless preventLatchFor has
 * paused it. Each radar change is mirrored into the RADAR_LINKED block property.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkManager;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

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

import org.jetbrains.annotations.Nullable;

public final class MissileMountBlockEntity extends SmartBlockEntity implements MissileMountEndpoint {
    static final String NETWORK_ID_TAG = "MissileNetworkId";
    static final String RADAR_CONTROLLER_TAG = "RadarController";
    private static final String RADAR_WEAPON_LINK_OFFSET_TAG = "RadarWeaponLinkOffset";
    static final String ARM_STATE_TAG = "ArmState";

    /**
     * Each new entity gets a random id, and read replaces it with the saved id, so a reloaded
     * mount keeps the same identity on the network.
     */
    private UUID networkId = UUID.randomUUID();
    private @Nullable RadarControllerRef radarController;
    /**
     * Kept relative to worldPosition and added back by getRadarWeaponLinkPos; for example, a link
     * at (12,64,5) for a mount at (10,64,5) is stored as (2,0,0). It is null when the binding was
     * set without a weapon link.
     */
    private @Nullable BlockPos radarWeaponLinkOffset;
    /**
     * New mounts start ARMED, and read also falls back to ARMED when the tag has no arm state or
     * an unknown one.
     */
    private ArmState armState = ArmState.ARMED;
    /**
     * Game time before which lazyTick skips both the connection refresh and latching; only
     * preventLatchFor raises it.
     */
    private long latchBlockedUntil;
    /**
     * These launch outcome flags are not saved; launchFromNetwork clears them and the
     * package-private record methods set them.
     */
    private boolean lastLaunchGuidanceArmed;
    private boolean lastLaunchFailedForGlue;

    public MissileMountBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // lazyTick runs every fourth tick, so a lost weapon link or a freed socket is noticed
        // within four ticks.
        this.setLazyTickRate(4);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void initialize() {
        super.initialize();
        // Only server-side mounts join the missile network; client copies are skipped.
        if (this.level instanceof ServerLevel) {
            MissileNetworkManager.track(this);
        }
    }

    @Override
    public UUID getNetworkId() {
        return this.networkId;
    }

    @Override
    public boolean launchFromNetwork(TargetSolution target) {
        // Both flags are cleared before any early return, so a failed call never reports the
        // outcome of an earlier launch.
        this.lastLaunchGuidanceArmed = false;
        this.lastLaunchFailedForGlue = false;
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return false;
        }
        BlockState state = this.getBlockState();
        // The arm and CONNECTED checks short-circuit, so a SAFE or unconnected mount never reaches
        // releaseMissile.
        return this.armState == ArmState.ARMED && state.getValue(MissileMountBlock.CONNECTED)
                && MissileMountBlock.releaseMissile(serverLevel, this.worldPosition, state, target);
    }

    public Optional<RadarControllerRef> getRadarController() {
        return Optional.ofNullable(this.radarController);
    }

    public void setRadarController(RadarControllerRef controller) {
        this.radarController = controller;
        // Binding without a weapon link means lazyTick never unbinds this mount for a missing
        // link.
        this.radarWeaponLinkOffset = null;
        // Every radar change updates RADAR_LINKED, marks the entity for saving and sends its data
        // to clients.
        this.syncRadarLinkedState();
        this.setChanged();
        this.sendData();
    }

    public void setRadarController(final RadarControllerRef controller, final BlockPos weaponLinkPos) {
        this.radarController = controller;
        this.radarWeaponLinkOffset = weaponLinkPos.subtract(this.worldPosition).immutable();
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

    @Override
    public boolean isBoundTo(RadarControllerRef controller) {
        // An unbound mount matches no controller.
        return this.radarController != null && this.radarController.equals(controller);
    }

    public Optional<BlockPos> getRadarWeaponLinkPos() {
        if (this.radarWeaponLinkOffset == null) {
            return Optional.empty();
        }
        return Optional.of(this.worldPosition.offset(this.radarWeaponLinkOffset));
    }

    /**
     * This is false when there is no level, no stored offset, or CreateRadarsAdapter finds no
     * weapon link at the stored spot.
     */
    public boolean hasWorkingWeaponLink() {
        return this.level != null
                && this.radarWeaponLinkOffset != null
                && CreateRadarsAdapter.isWeaponLinkAt(this.level, this.worldPosition.offset(this.radarWeaponLinkOffset));
    }

    @Override
    public ArmState getArmState() {
        return this.armState;
    }

    @Override
    public boolean isReady() {
        // Readiness looks only at CONNECTED and ignores the arm state; launchFromNetwork checks
        // both.
        return this.getBlockState().getValue(MissileMountBlock.CONNECTED);
    }

    public void toggleArmState() {
        this.armState = this.armState == ArmState.SAFE ? ArmState.ARMED : ArmState.SAFE;
        this.setChanged();
        this.sendData();
    }

    void recordLaunchGuidanceState(boolean guidanceArmed) {
        this.lastLaunchGuidanceArmed = guidanceArmed;
    }

    @Override
    public boolean wasLastLaunchGuidanceArmed() {
        return this.lastLaunchGuidanceArmed;
    }

    void recordGlueLaunchFailure() {
        this.lastLaunchFailedForGlue = true;
    }

    @Override
    public boolean wasLastLaunchBlockedByGlue() {
        return this.lastLaunchFailedForGlue;
    }

    @Override
    public SubLevel containingBody() {
        return Sable.HELPER.getContaining(this);
    }

    /**
     * Keeps the later of the current deadline and now plus ticks, so a shorter request never
     * shortens a longer pause. For example, if latching is blocked until 200, calling
     * preventLatchFor(20) at time 150 keeps 200. With no level it does nothing.
     */
    public void preventLatchFor(int ticks) {
        if (this.level != null) {
            this.latchBlockedUntil = Math.max(this.latchBlockedUntil, this.level.getGameTime() + ticks);
        }
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        // A controller whose weapon link has gone is unbound here, which also clears RADAR_LINKED.
        // A mount paired by item has no link to lose.
        if (this.radarController != null && this.radarWeaponLinkOffset != null && !this.hasWorkingWeaponLink()) {
            this.clearRadarController();
        }

        // While latching is paused, the connection refresh below is skipped too.
        if (serverLevel.getGameTime() < this.latchBlockedUntil) {
            return;
        }
        BlockState state = this.getBlockState();
        BlockState refreshedState = MissileMountBlock.updateConnections(state, serverLevel, this.worldPosition);
        // The comparison is by reference, so only a state object different from the current one is
        // written back.
        if (refreshedState != state) {
            // UPDATE_CLIENTS sends the change to clients without a neighbour update.
            serverLevel.setBlock(this.worldPosition, refreshedState, Block.UPDATE_CLIENTS);
            // hasEmptySocket and tryLatch then work on the refreshed state rather than the stale
            // one.
            state = refreshedState;
        }
        if (!MissileMountBlock.hasEmptySocket(state)) {
            return;
        }
        MissileMountLatch.tryLatch(serverLevel, this.worldPosition, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // RADAR_LINKED is re-derived from the loaded binding, so after loading the block property
        // matches the saved data.
        if (this.level != null && !this.level.isClientSide) {
            this.syncRadarLinkedState();
        }
    }

    private void syncRadarLinkedState() {
        // Does nothing on the client or for a block state that lacks RADAR_LINKED.
        if (this.level == null || this.level.isClientSide
                || !this.getBlockState().hasProperty(MissileMountBlock.RADAR_LINKED)) {
            return;
        }
        boolean linked = this.radarController != null;
        // The block is written only when the property actually differs, which avoids a redundant
        // block update.
        if (this.getBlockState().getValue(MissileMountBlock.RADAR_LINKED) != linked) {
            this.level.setBlock(this.worldPosition, this.getBlockState().setValue(MissileMountBlock.RADAR_LINKED, linked), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putUUID(NETWORK_ID_TAG, this.networkId);
        // The arm state is stored by enum name and read back through ArmState.byName.
        tag.putString(ARM_STATE_TAG, this.armState.name());
        if (this.radarController != null) {
            tag.put(RADAR_CONTROLLER_TAG, this.radarController.save());
        }
        if (this.radarWeaponLinkOffset != null) {
            // The offset is packed with BlockPos.asLong and restored with BlockPos.of.
            tag.putLong(RADAR_WEAPON_LINK_OFFSET_TAG, this.radarWeaponLinkOffset.asLong());
        }
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // A tag without an id keeps the random id made at construction.
        if (tag.hasUUID(NETWORK_ID_TAG)) {
            this.networkId = tag.getUUID(NETWORK_ID_TAG);
        }
        this.armState = tag.contains(ARM_STATE_TAG) ? ArmState.byName(tag.getString(ARM_STATE_TAG)) : ArmState.ARMED;
        // A missing, wrongly typed or unloadable entry leaves the mount unbound.
        this.radarController = tag.contains(RADAR_CONTROLLER_TAG, CompoundTag.TAG_COMPOUND)
            ? RadarControllerRef.load(tag.getCompound(RADAR_CONTROLLER_TAG)).orElse(null)
            : null;
        // Only a long-typed entry is accepted; any other entry clears the offset.
        this.radarWeaponLinkOffset = tag.contains(RADAR_WEAPON_LINK_OFFSET_TAG, CompoundTag.TAG_LONG)
                ? BlockPos.of(tag.getLong(RADAR_WEAPON_LINK_OFFSET_TAG))
                : null;
        super.read(tag, registries, clientPacket);
    }

    public enum ArmState {
        SAFE,
        ARMED;

        /**
         * Unknown names fall back to ARMED instead of throwing.
         */
        static ArmState byName(String name) {
            try {
                return ArmState.valueOf(name);
            } catch (IllegalArgumentException ignored) {
                return ARMED;
            }
        }
    }
}
