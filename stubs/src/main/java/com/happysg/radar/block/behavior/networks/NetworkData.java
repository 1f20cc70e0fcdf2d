// Stand-in for Create Radars' NetworkData: per-level saved radar networks, one group per network controller.
package com.happysg.radar.block.behavior.networks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class NetworkData extends SavedData {
    public static final String DATA_NAME = "create_radar_network_data";
    private static final SavedData.Factory<NetworkData> FACTORY =
            new SavedData.Factory<>(NetworkData::new, NetworkData::load, DataFixTypes.LEVEL);

    private final List<Group> groups = new ArrayList<>();

    public static NetworkData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** The group whose network controller is at this position, or null. */
    public Group getGroup(ResourceKey<Level> dimension, BlockPos controllerPos) {
        for (Group group : groups) {
            if (group.dimension.equals(dimension) && group.controllerPos.equals(controllerPos)) return group;
        }
        return null;
    }

    public Group getOrCreateGroup(ResourceKey<Level> dimension, BlockPos controllerPos) {
        Group group = getGroup(dimension, controllerPos);
        if (group == null) {
            group = new Group(dimension, controllerPos.immutable());
            groups.add(group);
            setDirty();
        }
        return group;
    }

    public void removeGroup(Group group) {
        if (groups.remove(group)) setDirty();
    }

    public List<Group> getGroups() {
        return List.copyOf(groups);
    }

    public void setRadar(Group group, BlockPos radarPos) {
        group.radarPos = radarPos == null ? null : radarPos.immutable();
        setDirty();
    }

    public void addMonitor(Group group, BlockPos monitorPos) {
        if (group.monitorEndpoints.add(monitorPos.immutable())) setDirty();
    }

    public void addWeapon(Group group, BlockPos weaponPos) {
        if (group.weaponEndpoints.add(weaponPos.immutable())) setDirty();
    }

    /** Drops a position from every role it has in the group. */
    public void removeEndpoint(Group group, BlockPos pos) {
        if (pos.equals(group.radarPos)) group.radarPos = null;
        group.monitorEndpoints.remove(pos);
        group.weaponEndpoints.remove(pos);
        setDirty();
    }

    public void setDetectionTag(Group group, CompoundTag tag) {
        group.detectionTag = tag;
        setDirty();
    }

    public void setIdentificationTag(Group group, CompoundTag tag) {
        group.identificationTag = tag;
        setDirty();
    }

    public String getSelectedTargetId(Group group) {
        return group == null ? null : group.selectedTargetId;
    }

    public void setSelectedTargetId(Group group, String trackId) {
        group.selectedTargetId = trackId;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Group group : groups) list.add(group.save());
        tag.put("Groups", list);
        return tag;
    }

    private static NetworkData load(CompoundTag tag, HolderLookup.Provider registries) {
        NetworkData data = new NetworkData();
        ListTag list = tag.getList("Groups", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Group group = Group.load(list.getCompound(i));
            if (group != null) data.groups.add(group);
        }
        return data;
    }

    public static final class Group {
        public final ResourceKey<Level> dimension;
        public final BlockPos controllerPos;
        public BlockPos radarPos;
        public final Set<BlockPos> monitorEndpoints = new LinkedHashSet<>();
        public final Set<BlockPos> weaponEndpoints = new LinkedHashSet<>();
        public CompoundTag detectionTag;
        public CompoundTag identificationTag;
        public String selectedTargetId;

        public Group(ResourceKey<Level> dimension, BlockPos controllerPos) {
            this.dimension = dimension;
            this.controllerPos = controllerPos;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", dimension.location().toString());
            tag.putLong("Controller", controllerPos.asLong());
            if (radarPos != null) tag.putLong("Radar", radarPos.asLong());
            tag.put("Monitors", positions(monitorEndpoints));
            tag.put("Weapons", positions(weaponEndpoints));
            if (detectionTag != null) tag.put("Detection", detectionTag.copy());
            if (identificationTag != null) tag.put("Identification", identificationTag.copy());
            if (selectedTargetId != null) tag.putString("SelectedTarget", selectedTargetId);
            return tag;
        }

        static Group load(CompoundTag tag) {
            ResourceLocation dim = ResourceLocation.tryParse(tag.getString("Dimension"));
            if (dim == null || !tag.contains("Controller", Tag.TAG_LONG)) return null;
            Group group = new Group(ResourceKey.create(Registries.DIMENSION, dim), BlockPos.of(tag.getLong("Controller")));
            if (tag.contains("Radar", Tag.TAG_LONG)) group.radarPos = BlockPos.of(tag.getLong("Radar"));
            readPositions(tag.getList("Monitors", Tag.TAG_LONG), group.monitorEndpoints);
            readPositions(tag.getList("Weapons", Tag.TAG_LONG), group.weaponEndpoints);
            if (tag.contains("Detection", Tag.TAG_COMPOUND)) group.detectionTag = tag.getCompound("Detection");
            if (tag.contains("Identification", Tag.TAG_COMPOUND)) group.identificationTag = tag.getCompound("Identification");
            if (tag.contains("SelectedTarget", Tag.TAG_STRING)) group.selectedTargetId = tag.getString("SelectedTarget");
            return group;
        }

        private static ListTag positions(Set<BlockPos> set) {
            ListTag list = new ListTag();
            for (BlockPos pos : set) list.add(LongTag.valueOf(pos.asLong()));
            return list;
        }

        private static void readPositions(ListTag list, Set<BlockPos> into) {
            for (int i = 0; i < list.size(); i++) into.add(BlockPos.of(((LongTag) list.get(i)).getAsLong()));
        }
    }
}
