// Stand-in for Create Radars' network controller (network filterer) block entity: owns a network group.
package com.happysg.radar.block.controller.networkcontroller;

import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.behavior.networks.config.AutoTargetingHelper;
import com.happysg.radar.block.behavior.networks.config.DetectionConfig;
import com.happysg.radar.block.behavior.networks.config.IdentificationConfig;
import com.happysg.radar.block.radar.track.RadarTrack;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class NetworkFiltererBlockEntity extends BlockEntity {
    public NetworkFiltererBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** This controller's network group, or null when none exists (or on the client). */
    public NetworkData.Group getNetworkGroup() {
        if (!(getLevel() instanceof ServerLevel serverLevel)) return null;
        return NetworkData.get(serverLevel).getGroup(serverLevel.dimension(), getBlockPos());
    }

    public NetworkData.Group getOrCreateNetworkGroup() {
        if (!(getLevel() instanceof ServerLevel serverLevel)) return null;
        return NetworkData.get(serverLevel).getOrCreateGroup(serverLevel.dimension(), getBlockPos());
    }

    /**
     * A monitor picked a track: it becomes the network's selected target. Null clears the
     * selection; a track inside one of the safe zones is refused and leaves the selection as it was.
     */
    public void receiveSelectedTargetFromMonitor(RadarTrack track, List<AABB> safeZones) {
        if (!(getLevel() instanceof ServerLevel serverLevel)) return;
        NetworkData data = NetworkData.get(serverLevel);
        if (track == null) {
            NetworkData.Group group = getNetworkGroup();
            if (group != null) data.setSelectedTargetId(group, null);
            return;
        }
        if (safeZones != null && AutoTargetingHelper.isInSafeZone(track.position(), safeZones)) return;
        data.setSelectedTargetId(getOrCreateNetworkGroup(), track.getId());
    }

    public void setDetectionConfig(DetectionConfig config) {
        if (getLevel() instanceof ServerLevel serverLevel) {
            NetworkData.get(serverLevel).setDetectionTag(getOrCreateNetworkGroup(), config.toTag());
        }
    }

    public void setIdentificationConfig(IdentificationConfig config) {
        if (getLevel() instanceof ServerLevel serverLevel) {
            NetworkData.get(serverLevel).setIdentificationTag(getOrCreateNetworkGroup(), config.toTag());
        }
    }
}
