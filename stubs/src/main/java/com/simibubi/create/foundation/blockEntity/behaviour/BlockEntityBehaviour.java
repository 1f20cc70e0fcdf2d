// Stand-in for Create's BlockEntityBehaviour: a piece of logic a SmartBlockEntity ticks, saves and destroys.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;

    public BlockEntityBehaviour(SmartBlockEntity be) {
        this.blockEntity = be;
    }

    public abstract BehaviourType<?> getType();

    public void initialize() {
    }

    public void tick() {
    }

    public void lazyTick() {
    }

    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
    }

    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
    }

    /** Called when the block is broken / replaced. */
    public void destroy() {
    }

    /** Called when the block entity is removed from the level without being destroyed. */
    public void unload() {
    }

    public ItemRequirement getRequiredItems() {
        return ItemRequirement.NONE;
    }

    public static <T extends BlockEntityBehaviour> T get(BlockGetter reader, BlockPos pos, BehaviourType<T> type) {
        return reader == null ? null : get(reader.getBlockEntity(pos), type);
    }

    public static <T extends BlockEntityBehaviour> T get(BlockEntity be, BehaviourType<T> type) {
        return be instanceof SmartBlockEntity smart ? smart.getBehaviour(type) : null;
    }
}
