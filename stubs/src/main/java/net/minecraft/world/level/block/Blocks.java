// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its runs name, under minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block STONE_STAIRS = register("stone_stairs", new StairBlock(STONE.defaultBlockState(), BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    /**
     * The game's redstone block also requires the correct tool for drops; that is not set here.
     */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(5.0F, 6.0F).sound(SoundType.METAL)));
    /**
     * This water carries no fluid, unlike the game's, whose LiquidBlock is built from
     * Fluids.WATER.
     */
    public static final Block WATER = register("water", new LiquidBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WATER).strength(100.0F)));
    public static final Block RED_CONCRETE = concrete("red_concrete", MapColor.COLOR_RED);
    public static final Block ORANGE_CONCRETE = concrete("orange_concrete", MapColor.COLOR_ORANGE);
    public static final Block PURPLE_CONCRETE = concrete("purple_concrete", MapColor.COLOR_PURPLE);
    public static final Block BLACK_CONCRETE = concrete("black_concrete", MapColor.COLOR_BLACK);

    private Blocks() {
    }

    private static Block concrete(String id, MapColor color) {
        return register(id, new Block(BlockBehaviour.Properties.of().mapColor(color).strength(1.8F).requiresCorrectToolForDrops()));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
