/*
 * Snapshots the level's glue entities (Create super glue, plus any entity registered as
 * simulated:honey_glue) and answers whether two block positions lie in one glue volume. Call
 * capture first, then isBonded for each pair of positions; usedBond reports whether any of those
 * calls found a shared glue.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class MissileGlueSelection {
    private static final ResourceLocation HONEY_GLUE_ID = ResourceLocation.fromNamespaceAndPath("simulated", "honey_glue");

    private final List<Entity> glueVolumes;
    private boolean usedBond;

    private MissileGlueSelection(final List<Entity> glueVolumes) {
        this.glueVolumes = glueVolumes;
    }

    static MissileGlueSelection capture(final ServerLevel level) {
        final List<Entity> glueVolumes = new ArrayList<>();
        for (final Entity entity : level.getAllEntities()) {
            // Honey glue is matched by its registered entity type id rather than by class.
            if (entity instanceof SuperGlueEntity || HONEY_GLUE_ID.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()))) {
                glueVolumes.add(entity);
            }
        }

        // The list is an unmodifiable snapshot, so glue spawned after capture is never seen.
        return new MissileGlueSelection(List.copyOf(glueVolumes));
    }

    boolean isBonded(final BlockPos fromPos, final BlockPos toPos) {
        final Vec3 fromCenter = Vec3.atCenterOf(fromPos);
        final Vec3 toCenter = Vec3.atCenterOf(toPos);

        for (final Entity glue : this.glueVolumes) {
            // Glue removed since capture is skipped rather than counted.
            if (glue.isRemoved()) {
                continue;
            }

            final boolean containsFrom;
            final boolean containsTo;
            if (glue instanceof SuperGlueEntity superGlue) {
                containsFrom = superGlue.contains(fromPos);
                containsTo = superGlue.contains(toPos);
            } else {
                // Other glue is tested by its bounding box against block centres, e.g. block
                // (1,0,0) has centre (1.5,0.5,0.5).
                final AABB bounds = glue.getBoundingBox();
                containsFrom = bounds.contains(fromCenter);
                containsTo = bounds.contains(toCenter);
            }

            if (containsFrom && containsTo) {
                // Once set, the flag stays true for the life of this selection.
                this.usedBond = true;
                return true;
            }
        }

        return false;
    }

    boolean usedBond() {
        return this.usedBond;
    }
}
