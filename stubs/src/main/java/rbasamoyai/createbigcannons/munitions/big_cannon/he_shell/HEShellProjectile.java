// Stand-in for Create Big Cannons' high-explosive shell projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon.he_shell;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

public class HEShellProjectile extends FuzedBigCannonProjectile {
    public static final float EXPLOSION_POWER = 4.0F;

    public HEShellProjectile(EntityType<? extends HEShellProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected float getExplosionPower() {
        return EXPLOSION_POWER;
    }
}
