/*
 * Stores at most one ground designation per radar controller in a SavedData map keyed by
 * RadarControllerRef.stableKey and attached to a level's data storage. get returns the level's
 * instance, creating or loading it on first use. setGround and clear change the map and mark it
 * dirty so it is written on the next save. save and load turn the map into a list of entries
 * holding the key, dimension and coordinates, and back again.
 */
package com.nordalix.cbcaeronauticsmissiles.content.radar;

import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * Persists radar-network ground designations across world reloads, keyed by stable controller ref.
 *
 * <p>Only ground mode is stored here. The track-mode lock is kept in the Create Radars
 * {@code NetworkData} SavedData.</p>
 */
public final class RadarDesignationData extends SavedData {

    /**
     * Name under which the level's data storage files this data.
     */
    private static final String DATA_NAME = "cbc_missile_radar_designations";
    private static final String ENTRIES_TAG = "Entries";

    /**
     * Supplies a fresh instance when nothing is stored and load when saved data exists.
     */
    private static final SavedData.Factory<RadarDesignationData> FACTORY =
            new SavedData.Factory<>(
                    RadarDesignationData::new,
                    RadarDesignationData::load,
                    DataFixTypes.LEVEL);

    /**
     * Holds only ground targets: setGround rejects anything else, and load builds ground targets
     * only.
     */
    private final Map<String, TargetSolution> groundTargets = new HashMap<>();

    public static RadarDesignationData get(ServerLevel level) {
        // Instances are per level. The adapter always passes the reference's root level, so each
        // controller's entry lives in a single place.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /** Ground-mode designation only. Track designation lives in the radar network state. */
    public TargetSolution getGround(RadarControllerRef controller) {
        // A controller with no entry gets TargetSolution.none().
        return groundTargets.getOrDefault(controller.stableKey(), TargetSolution.none());
    }

    public void setGround(RadarControllerRef controller, TargetSolution target) {
        // Only ground designations are stored here.
        if (!target.isGround()) throw new IllegalArgumentException("Expected a ground target");
        groundTargets.put(controller.stableKey(), target);
        setDirty();
    }

    public void clear(RadarControllerRef controller) {
        // Marks dirty only when an entry was actually removed, so clearing an absent lock causes
        // no write.
        if (groundTargets.remove(controller.stableKey()) != null) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        // Each entry stores the target's own dimension and position; the key carries the
        // controller identity.
        groundTargets.forEach((key, target) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Key", key);
            entry.putString("Dimension", target.dimension().toString());
            entry.putDouble("X", target.position().x);
            entry.putDouble("Y", target.position().y);
            entry.putDouble("Z", target.position().z);
            entries.add(entry);
        });
        tag.put(ENTRIES_TAG, entries);
        return tag;
    }

    private static RadarDesignationData load(CompoundTag tag, HolderLookup.Provider registries) {
        RadarDesignationData data = new RadarDesignationData();
        // getList returns an empty list when the tag is missing or holds another element type, so
        // every element cast below is a compound.
        ListTag entries = tag.getList(ENTRIES_TAG, Tag.TAG_COMPOUND);
        for (Tag rawEntry : entries) {
            CompoundTag entry = (CompoundTag) rawEntry;
            ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("Dimension"));
            String key = entry.getString("Key");
            // Entries with an unparsable dimension or a blank key are dropped. Missing coordinates
            // read as 0.0.
            if (dimension == null || key.isBlank()) continue;
            data.groundTargets.put(key, TargetSolution.ground(dimension,
                    new Vec3(entry.getDouble("X"), entry.getDouble("Y"), entry.getDouble("Z"))));
        }
        return data;
    }
}
