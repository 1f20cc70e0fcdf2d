// Stand-in for Create Big Cannons' FuzedBigCannonProjectile: a shell whose countdown sets it off.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class FuzedBigCannonProjectile extends AbstractBigCannonProjectile {
    /** Ticks left before the fuze fires; negative means no timer (impact only). */
    private int explosionCountdown = -1;

    protected FuzedBigCannonProjectile(EntityType<? extends FuzedBigCannonProjectile> type, Level level) {
        super(type, level);
    }

    public void setExplosionCountdown(int ticks) {
        explosionCountdown = ticks;
    }

    public int getExplosionCountdown() {
        return explosionCountdown;
    }

    protected abstract float getExplosionPower();

    @Override
    public void tick() {
        if (!level().isClientSide() && !isRemoved() && explosionCountdown == 0) {
            detonate(position());
            return;
        }
        if (explosionCountdown > 0) explosionCountdown--;
        super.tick();
    }

    @Override
    protected void onImpact() {
        detonate(position());
    }

    /** Explodes at the given position and removes the shell. */
    protected void detonate(Vec3 at) {
        discard();
        level().explode(this, at.x, at.y, at.z, getExplosionPower(), Level.ExplosionInteraction.BLOCK);
    }
}
