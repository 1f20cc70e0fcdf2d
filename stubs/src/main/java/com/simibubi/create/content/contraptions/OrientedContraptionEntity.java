// Stand-in for Create's OrientedContraptionEntity: a contraption that moves by its motion and turns about Y.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.AllEntityTypes;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public class OrientedContraptionEntity extends AbstractContraptionEntity {
    private float yaw;
    private float prevYaw;
    private float yawSpeed;

    public OrientedContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static OrientedContraptionEntity create(Level level, Contraption contraption) {
        OrientedContraptionEntity entity = new OrientedContraptionEntity(AllEntityTypes.ORIENTED_CONTRAPTION, level);
        entity.setContraption(contraption);
        return entity;
    }

    /** Degrees about Y (right-handed) added each tick. */
    public void setYawSpeed(float degreesPerTick) {
        yawSpeed = degreesPerTick;
    }

    public float getYaw(float partialTicks) {
        return prevYaw + (yaw - prevYaw) * partialTicks;
    }

    @Override
    protected void move() {
        prevYaw = yaw;
        yaw += yawSpeed;
        // Only yaw turns here and the stub keeps no pitch, unlike Create's oriented contraptions,
        // which can also tilt by pitch.
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    @Override
    public Vec3 applyRotation(Vec3 localVec, float partialTicks) {
        return VecHelper.rotate(localVec, getYaw(partialTicks), Direction.Axis.Y);
    }

    @Override
    public Vec3 reverseRotation(Vec3 globalVec, float partialTicks) {
        return VecHelper.rotate(globalVec, -getYaw(partialTicks), Direction.Axis.Y);
    }

    @Override
    protected StructureTransform makeStructureTransform() {
        // a right-handed turn about Y is counter-clockwise seen from above
        int turns = Math.floorMod(Math.round(yaw / 90f), 4);
        Rotation rotation = switch (turns) {
            case 1 -> Rotation.COUNTERCLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
        BlockPos offset = new BlockPos((int) Math.round(getX()), (int) Math.round(getY()), (int) Math.round(getZ()));
        return new StructureTransform(offset, Direction.Axis.Y, rotation, Mirror.NONE);
    }
}
