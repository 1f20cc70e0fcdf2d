/*
 * Identifies a radar network controller by dimension, block position and, when the controller sits
 * in a Sable sub-level, that sub-level's id, so it can be stored and found again later. from
 * builds it from a live controller. resolve finds the controller again through the root level and,
 * when there is a sub-level id, through that sub-level's embedded level. save and load round-trip
 * it through NBT, and stableKey gives the map key that RadarDesignationData uses.
 */
package com.nordalix.cbcaeronauticsmissiles.content.radar;

import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Stable CBC-owned reference to a Create Radars network controller. */
public record RadarControllerRef(ResourceLocation dimension, BlockPos controllerPos, UUID subLevelId) {

    /**
     * NBT keys shared by save and load; they must stay in step.
     */
    private static final String DIMENSION_TAG = "Dimension";
    private static final String POSITION_TAG = "Position";
    private static final String SUB_LEVEL_TAG = "SubLevel";

    public static RadarControllerRef from(NetworkFiltererBlockEntity controller) {
        Level level = controller.getLevel();
        // A controller with no level has no dimension, so this throws instead of building a
        // partial reference.
        if (level == null) {
            throw new IllegalStateException("Controller is not in a level");
        }
        // A null sub-level means the controller is in the ordinary world, and the reference then
        // resolves against the root level.
        SubLevel containing = Sable.HELPER.getContaining(controller);
        return new RadarControllerRef(
                level.dimension().location(),
                controller.getBlockPos().immutable(),
                containing == null ? null : containing.getUniqueId());
    }

    public Optional<NetworkFiltererBlockEntity> resolve(MinecraftServer server) {
        ServerLevel rootLevel = rootLevel(server);
        if (rootLevel == null) return Optional.empty();
        // With a sub-level id, controllerPos is looked up in the sub-level plot's embedded level,
        // not the root level. A missing container or sub-level gives empty.
        if (subLevelId != null) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(rootLevel);
            SubLevel subLevel = container == null ? null : container.getSubLevel(subLevelId);
            if (subLevel == null) return Optional.empty();
            return subLevel.getPlot().getEmbeddedLevelAccessor().getBlockEntity(controllerPos)
                    instanceof NetworkFiltererBlockEntity controller
                    ? Optional.of(controller) : Optional.empty();
        }
        return rootLevel.getBlockEntity(controllerPos) instanceof NetworkFiltererBlockEntity controller
                ? Optional.of(controller) : Optional.empty();
    }

    public ServerLevel rootLevel(MinecraftServer server) {
        // Null when the server has no level for the stored dimension.
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, dimension);
        return server.getLevel(key);
    }

    /** Key identifying this controller in the designation SavedData map. */
    public String stableKey() {
        // Example: a controller in the overworld with no sub-level gives
        // "minecraft:overworld|world|" followed by the position's packed long. Changing this
        // format orphans the ground locks already saved.
        return dimension + "|" + (subLevelId == null ? "world" : subLevelId) + "|" + controllerPos.asLong();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString(DIMENSION_TAG, dimension.toString());
        tag.putLong(POSITION_TAG, controllerPos.asLong());
        // The sub-level entry is left out when the id is null, and load reads its absence back as
        // null.
        if (subLevelId != null) {
            tag.putUUID(SUB_LEVEL_TAG, subLevelId);
        }
        return tag;
    }

    public static Optional<RadarControllerRef> load(CompoundTag tag) {
        // Returns empty when the dimension string or the position long is missing or stored as
        // another tag type.
        if (!tag.contains(DIMENSION_TAG, Tag.TAG_STRING) || !tag.contains(POSITION_TAG, Tag.TAG_LONG)) {
            return Optional.empty();
        }
        // Malformed locations parse to null and are rejected.
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString(DIMENSION_TAG));
        if (dimension == null) return Optional.empty();
        UUID subLevelId = tag.hasUUID(SUB_LEVEL_TAG) ? tag.getUUID(SUB_LEVEL_TAG) : null;
        return Optional.of(new RadarControllerRef(dimension, BlockPos.of(tag.getLong(POSITION_TAG)), subLevelId));
    }
}
