// Stand-in for Create's AllBlocks: the Create blocks the mod names, registered in the block registry.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.simibubi.create.foundation.block.DyedBlockList;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AllBlocks {
    /**
     * METAL_GIRDER is a plain block with default properties in this stub, unlike Create, where it
     * is a girder block with its own shape and connections to neighbouring girders.
     */
    public static final Entry<Block> METAL_GIRDER = register("metal_girder", () -> new Block(BlockBehaviour.Properties.of()), true);
    public static final Entry<Block> COPYCAT_BASE = register("copycat_base", () -> new Block(BlockBehaviour.Properties.of()), false);
    public static final DyedBlockList<SeatBlock> SEATS = new DyedBlockList<>(colour -> register(colour.name().toLowerCase(java.util.Locale.ROOT) + "_seat",
            () -> new SeatBlock(BlockBehaviour.Properties.of(), colour), true));

    private AllBlocks() {
    }

    static void init() {
    }

    private static <T extends Block> Entry<T> register(String name, Supplier<T> factory, boolean withItem) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
        T block = Registry.register(BuiltInRegistries.BLOCK, id, factory.get());
        if (withItem) {
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
        return new Entry<>(block);
    }

    /** A registered block with the look-ups Create's entries offer. */
    public record Entry<T extends Block>(T get) implements Supplier<T> {
        public BlockState getDefaultState() {
            return get.defaultBlockState();
        }

        public boolean has(BlockState state) {
            return state != null && state.is(get);
        }
    }
}
