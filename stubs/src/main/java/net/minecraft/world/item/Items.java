// Stand-in for Minecraft's Items: the vanilla items the stand-ins and runs name (air, the empty stack's item; block items).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = Registry.register(BuiltInRegistries.ITEM, "air", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item STONE_STAIRS = block(Blocks.STONE_STAIRS);
    /**
     * Only these four items are registered, unlike vanilla's full list.
     */
    public static final Item RED_CONCRETE = block(Blocks.RED_CONCRETE);

    private Items() {
    }

    private static Item block(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }
}
