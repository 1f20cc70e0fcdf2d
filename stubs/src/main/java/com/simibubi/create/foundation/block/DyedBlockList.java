// Stand-in for Create's DyedBlockList: one block entry per dye colour.
package com.simibubi.create.foundation.block;

import com.simibubi.create.AllBlocks;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;

public class DyedBlockList<T extends Block> {
    private final Map<DyeColor, AllBlocks.Entry<T>> entries = new EnumMap<>(DyeColor.class);

    public DyedBlockList(Function<DyeColor, AllBlocks.Entry<T>> filler) {
        for (DyeColor colour : DyeColor.values()) {
            entries.put(colour, filler.apply(colour));
        }
    }

    public AllBlocks.Entry<T> get(DyeColor colour) {
        return entries.get(colour);
    }
}
