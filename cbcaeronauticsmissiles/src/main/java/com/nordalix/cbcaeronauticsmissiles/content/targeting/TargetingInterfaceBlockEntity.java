/*
 * Holds the radar controller link for one installed targeting interface and persists it in the
 * block entity's NBT, so it survives saving and reaches clients. The install handler sets the link
 * and getRadarController reads it back. The static findActive walks from a seated player to the
 * interface mounted above their seat. A missing or unreadable link is stored as null and reported
 * as an empty Optional, meaning unpaired.
 */
package com.nordalix.cbcaeronauticsmissiles.content.targeting;

import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class TargetingInterfaceBlockEntity extends SmartBlockEntity {
    /**
     * Same key string as the item's tag, so a link is stored under the same name on the stack and
     * in the block.
     */
    private static final String RADAR_CONTROLLER_TAG = "RadarController";

    private RadarControllerRef radarController;

    public TargetingInterfaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * No Create behaviours are attached; the block entity only carries data.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public Optional<RadarControllerRef> getRadarController() {
        return Optional.ofNullable(radarController);
    }

    /**
     * setChanged marks the data for saving and notifyUpdate pushes the new link to clients;
     * passing null clears the link.
     */
    public void setRadarController(RadarControllerRef controller) {
        this.radarController = controller;
        this.setChanged();
        this.notifyUpdate();
    }

    /** Returns the interface mounted above the seat the player is sitting in, if any. */
    public static Optional<TargetingInterfaceBlockEntity> findActive(Player player) {
        // Each check fails soft to empty: no player, a vehicle that isn't a Create seat entity, no
        // seat block at the seat entity's position, or no interface block or block entity directly
        // above.
        if (player == null) {
            return Optional.empty();
        }
        Entity vehicle = player.getVehicle();
        if (!(vehicle instanceof SeatEntity)) {
            return Optional.empty();
        }

        Level level = player.level();
        // The seat entity's own block position is treated as the seat block's position; if no seat
        // block is there, the check below returns empty.
        BlockPos seatPos = vehicle.blockPosition();
        if (!(level.getBlockState(seatPos).getBlock() instanceof SeatBlock)) {
            return Optional.empty();
        }

        BlockPos interfacePos = seatPos.above();
        if (!level.getBlockState(interfacePos).is(CbcAeronauticsMissiles.TARGETING_INTERFACE.get())) {
            return Optional.empty();
        }
        return level.getBlockEntity(interfacePos) instanceof TargetingInterfaceBlockEntity display
                ? Optional.of(display)
                : Optional.empty();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // With no link the key is simply omitted, which read treats as unpaired; the same data
        // goes to saves and to client packets.
        if (this.radarController != null) {
            tag.put(RADAR_CONTROLLER_TAG, this.radarController.save());
        }
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // A present key that fails to load also yields null, so a bad entry leaves the interface
        // unpaired rather than holding a partial reference.
        this.radarController = tag.contains(RADAR_CONTROLLER_TAG, CompoundTag.TAG_COMPOUND)
                ? RadarControllerRef.load(tag.getCompound(RADAR_CONTROLLER_TAG)).orElse(null)
                : null;
        super.read(tag, registries, clientPacket);
    }
}
