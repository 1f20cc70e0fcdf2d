// Stand-in for Create Radars' stationary radar block entity: scans the Sable sub-levels and players within its range.
package com.happysg.radar.block.radar;

import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.happysg.radar.block.radar.track.TrackCategory;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RadarBlockEntity extends BlockEntity implements IRadar {
    public static final double DEFAULT_RANGE = 256.0;
    public static final String SUB_LEVEL_TYPE = "sable:sub_level";
    public static final String PLAYER_TYPE = "minecraft:player";

    private double range = DEFAULT_RANGE;
    private boolean running = true;
    private List<RadarTrack> tracks = List.of();
    private long lastScan = Long.MIN_VALUE;

    public RadarBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public boolean isRunning() {
        return running && getLevel() != null && !isRemoved();
    }

    public void setRunning(boolean running) {
        this.running = running;
        setChanged();
    }

    /** The tracks of the latest scan; scans once per game tick, when first asked. */
    @Override
    public Collection<RadarTrack> getTracks() {
        if (getLevel() == null) return tracks;
        long time = getLevel().getGameTime();
        if (time != lastScan) {
            lastScan = time;
            tracks = isRunning() ? scan(time) : List.of();
        }
        return tracks;
    }

    /** World position of the radar dish (through its sub-level's pose when it rides one). */
    public Vec3 getRadarPosition() {
        Vec3 centre = Vec3.atCenterOf(getBlockPos());
        SubLevel own = Sable.HELPER.getContaining(this);
        return own == null ? centre : own.logicalPose().transformPosition(centre);
    }

    private List<RadarTrack> scan(long time) {
        if (!(getLevel() instanceof ServerLevel serverLevel)) return List.of();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
        if (container == null) return List.of();
        SubLevel own = Sable.HELPER.getContaining(this);
        Vec3 origin = getRadarPosition();
        List<RadarTrack> found = new ArrayList<>();
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel == own || subLevel.isRemoved()) continue;
            Vec3 position = new Vec3(subLevel.logicalPose().position().x, subLevel.logicalPose().position().y,
                    subLevel.logicalPose().position().z);
            if (position.distanceToSqr(origin) > range * range) continue;
            Vec3 velocity = Sable.HELPER.getVelocity(serverLevel, subLevel, position);
            found.add(new RadarTrack(subLevel.getUniqueId().toString(), position, velocity, time,
                    TrackCategory.SABLE, SUB_LEVEL_TYPE));
        }
        for (ServerPlayer player : serverLevel.players()) {
            if (player.position().distanceToSqr(origin) > range * range) continue;
            // Entity motion is per tick; tracks carry it per second, as for sub-levels.
            found.add(new RadarTrack(player.getUUID().toString(), player.position(), player.getDeltaMovement().scale(20),
                    time, TrackCategory.PLAYER, PLAYER_TYPE));
        }
        return List.copyOf(found);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putDouble("Range", range);
        tag.putBoolean("Running", running);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        range = tag.contains("Range") ? tag.getDouble("Range") : DEFAULT_RANGE;
        running = !tag.contains("Running") || tag.getBoolean("Running");
    }
}
