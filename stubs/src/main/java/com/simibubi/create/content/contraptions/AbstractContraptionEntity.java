// Stand-in for Create's AbstractContraptionEntity: an entity carrying a Contraption, with its local/world transforms and actor ticking.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    private static final Vec3 CENTER = new Vec3(0.5, 0.5, 0.5);
    protected Contraption contraption;
    private Vec3 prevAnchor;
    private boolean actorsStarted;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Contraption getContraption() {
        return contraption;
    }

    protected void setContraption(Contraption contraption) {
        this.contraption = contraption;
        contraption.entity = this;
        BlockPos a = contraption.anchor;
        setPos(a.getX(), a.getY(), a.getZ());
        prevAnchor = position();
    }

    /** Replaces one carried block. */
    public void setBlock(BlockPos localPos, StructureBlockInfo info) {
        contraption.getBlocks().put(localPos, info);
        contraption.invalidateColliders();
    }

    /** Turns a vector by the contraption's rotation at the partial tick. */
    public abstract Vec3 applyRotation(Vec3 localVec, float partialTicks);

    public abstract Vec3 reverseRotation(Vec3 globalVec, float partialTicks);

    /** Called once per tick before the actors see the new pose: change position and rotation here. */
    protected abstract void move();

    /** World position of local (0, 0, 0), interpolated. */
    public Vec3 getAnchorVec(float partialTicks) {
        return prevAnchor.lerp(position(), partialTicks);
    }

    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        return applyRotation(localVec.subtract(CENTER), partialTicks).add(CENTER).add(getAnchorVec(partialTicks));
    }

    public Vec3 toLocalVector(Vec3 globalVec, float partialTicks) {
        return reverseRotation(globalVec.subtract(getAnchorVec(partialTicks)).subtract(CENTER), partialTicks).add(CENTER);
    }

    /** How far the contraption point now at {@code globalContactPoint} moved over the last tick. */
    public Vec3 getContactPointMotion(Vec3 globalContactPoint) {
        Vec3 local = toLocalVector(globalContactPoint, 1);
        return globalContactPoint.subtract(toGlobalVector(local, 0));
    }

    @Override
    public void tick() {
        super.tick();
        if (contraption == null) {
            discard();
            return;
        }
        prevAnchor = position();
        move();
        // Actors run only on the server in this stub and never get visitNewPosition; Create also
        // ticks them on the client and tells them when they reach a new block.
        if (level().isClientSide) {
            return;
        }
        for (MovementContext context : contraption.getActors()) {
            MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(context.state.getBlock());
            if (behaviour == null) {
                continue;
            }
            Vec3 centre = Vec3.atCenterOf(context.localPos);
            context.position = toGlobalVector(centre, 1);
            context.motion = context.position.subtract(toGlobalVector(centre, 0));
            if (!actorsStarted) {
                behaviour.startMoving(context);
            }
            behaviour.tick(context);
            context.firstMovement = false;
        }
        actorsStarted = true;
    }

    /** Stops the actors and puts the blocks back into the world at the nearest block pose. */
    public void disassemble() {
        for (MovementContext context : contraption.getActors()) {
            MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(context.state.getBlock());
            if (behaviour != null) {
                behaviour.stopMoving(context);
            }
        }
        contraption.addBlocksToWorld(level(), makeStructureTransform());
        discard();
    }

    protected abstract StructureTransform makeStructureTransform();
}
