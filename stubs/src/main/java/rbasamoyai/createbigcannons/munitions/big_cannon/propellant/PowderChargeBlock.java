// Stand-in for Create Big Cannons' powder charge block: a plain propellant block.
package rbasamoyai.createbigcannons.munitions.big_cannon.propellant;

import net.minecraft.world.level.block.Block;

public class PowderChargeBlock extends Block {
    public PowderChargeBlock(Properties properties) {
        super(properties);
    }
}
