// Stand-in for Create Radars' monitor block entity: shows a network and keeps its safe zones.
package com.happysg.radar.block.monitor;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class MonitorBlockEntity extends BlockEntity {
    /** Areas where no target may be picked. */
    public final List<AABB> safeZones = new ArrayList<>();

    public MonitorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void addSafeZone(AABB zone) {
        safeZones.add(zone);
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (AABB zone : safeZones) {
            CompoundTag box = new CompoundTag();
            box.putDouble("MinX", zone.minX);
            box.putDouble("MinY", zone.minY);
            box.putDouble("MinZ", zone.minZ);
            box.putDouble("MaxX", zone.maxX);
            box.putDouble("MaxY", zone.maxY);
            box.putDouble("MaxZ", zone.maxZ);
            list.add(box);
        }
        tag.put("SafeZones", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        safeZones.clear();
        ListTag list = tag.getList("SafeZones", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag box = list.getCompound(i);
            safeZones.add(new AABB(box.getDouble("MinX"), box.getDouble("MinY"), box.getDouble("MinZ"),
                    box.getDouble("MaxX"), box.getDouble("MaxY"), box.getDouble("MaxZ")));
        }
    }
}
