// Stand-in for Create's SuperGlueEntity: a box of super glue; blocks whose centres lie inside are glued together.
package com.simibubi.create.content.contraptions.glue;

import com.simibubi.create.AllEntityTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SuperGlueEntity extends Entity {
    private AABB box = new AABB(0, 0, 0, 0, 0, 0);

    public SuperGlueEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public SuperGlueEntity(Level level, AABB box) {
        this(AllEntityTypes.SUPER_GLUE, level);
        setPos(box.getCenter().x, box.minY, box.getCenter().z);
        this.box = box;
        setBoundingBox(box);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putDouble("MinX", box.minX);
        tag.putDouble("MinY", box.minY);
        tag.putDouble("MinZ", box.minZ);
        tag.putDouble("MaxX", box.maxX);
        tag.putDouble("MaxY", box.maxY);
        tag.putDouble("MaxZ", box.maxZ);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        box = new AABB(tag.getDouble("MinX"), tag.getDouble("MinY"), tag.getDouble("MinZ"),
                tag.getDouble("MaxX"), tag.getDouble("MaxY"), tag.getDouble("MaxZ"));
        setBoundingBox(box);
    }

    public boolean contains(BlockPos pos) {
        return box.contains(Vec3.atCenterOf(pos));
    }
}
