// Stand-in for Create Big Cannons' AbstractBigCannonProjectile: a shell in flight that moves by its velocity.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractBigCannonProjectile extends Entity {
    public static final double GRAVITY = 0.05;

    private Vec3 orientation = new Vec3(0, 0, 1);

    protected AbstractBigCannonProjectile(EntityType<? extends AbstractBigCannonProjectile> type, Level level) {
        super(type, level);
    }

    /** Points the shell along the given direction (normalized; zero keeps the old one). */
    public void setOrientation(Vec3 direction) {
        if (direction.lengthSqr() > 1.0E-12) {
            orientation = direction.normalize();
        }
    }

    public Vec3 getOrientation() {
        return orientation;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        Vec3 velocity = getDeltaMovement();
        if (!isNoGravity()) {
            velocity = velocity.add(0, -GRAVITY, 0);
            setDeltaMovement(velocity);
        }
        Vec3 next = position().add(velocity);
        // Hitting a block stops the shell where it struck.
        if (!level().getBlockState(BlockPos.containing(next)).isAir()) {
            setPos(next);
            onImpact();
            return;
        }
        setPos(next);
    }

    /** What the shell does when it strikes a block. */
    protected abstract void onImpact();
}
