// Stand-in for Minecraft's LiquidBlock: a fluid source block (no collision, replaceable).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Carries no fluid and no level property, unlike Minecraft's LiquidBlock.
 */
public class LiquidBlock extends Block {
    public LiquidBlock(BlockBehaviour.Properties properties) {
        super(properties.noCollission().replaceable());
    }
}
