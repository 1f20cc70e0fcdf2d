// Stand-in for Create's ItemRequirement: the items a schematic cannon needs to place a block.
package com.simibubi.create.content.schematics.requirement;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ItemRequirement {
    public static final ItemRequirement NONE = new ItemRequirement(List.of());

    private final List<StackRequirement> requiredItems;

    public ItemRequirement(List<StackRequirement> requiredItems) {
        this.requiredItems = List.copyOf(requiredItems);
    }

    public ItemRequirement(ItemUseType usage, ItemStack stack) {
        this(List.of(new StackRequirement(stack, usage)));
    }

    /** What placing this block (and its block entity's contents) needs. */
    public static ItemRequirement of(BlockState state, BlockEntity be) {
        // Create's ItemRequirement.of also handles special blocks, such as asking for two items
        // for a double slab; this stub asks only for the block's own item.
        ItemRequirement req = state.isAir() || state.getBlock().asItem() == Items.AIR ? NONE
                : new ItemRequirement(ItemUseType.CONSUME, new ItemStack(state.getBlock().asItem()));
        if (be instanceof SmartBlockEntity smart) {
            req = req.union(smart.getRequiredItems(state));
        }
        return req;
    }

    public ItemRequirement union(ItemRequirement other) {
        List<StackRequirement> all = new ArrayList<>(requiredItems);
        all.addAll(other.requiredItems);
        return all.isEmpty() ? NONE : new ItemRequirement(all);
    }

    public List<StackRequirement> getRequiredItems() {
        return requiredItems;
    }

    public boolean isEmpty() {
        return requiredItems.isEmpty();
    }

    public enum ItemUseType {
        CONSUME, DAMAGE
    }

    public record StackRequirement(ItemStack stack, ItemUseType usage) {
    }
}
