// Stand-in for Create Big Cannons' high-explosive shell block.
package rbasamoyai.createbigcannons.munitions.big_cannon.he_shell;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

public class HEShellBlock extends ProjectileBlock<HEShellProjectile> {
    public HEShellBlock(Properties properties) {
        super(properties);
    }

    @Override
    public HEShellProjectile getProjectile(Level level, ItemStack stack) {
        return new HEShellProjectile(CBCBlocks.HE_SHELL_PROJECTILE, level);
    }
}
