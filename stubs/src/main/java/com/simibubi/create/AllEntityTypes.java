// Stand-in for Create's AllEntityTypes: seat, super glue and contraption entity types in the entity registry.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class AllEntityTypes {
    public static final EntityType<SeatEntity> SEAT = register("seat", EntityType.Builder.<SeatEntity>of(SeatEntity::new).sized(0.25f, 0.35f));
    public static final EntityType<SuperGlueEntity> SUPER_GLUE = register("super_glue", EntityType.Builder.<SuperGlueEntity>of(SuperGlueEntity::new).sized(1, 1));
    public static final EntityType<OrientedContraptionEntity> ORIENTED_CONTRAPTION =
            register("contraption", EntityType.Builder.of(OrientedContraptionEntity::new).sized(1, 1));

    private AllEntityTypes() {
    }

    static void init() {
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", name), builder.build(name));
    }
}
