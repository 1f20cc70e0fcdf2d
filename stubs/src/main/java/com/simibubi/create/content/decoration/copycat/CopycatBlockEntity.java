// Stand-in for Create's CopycatBlockEntity: the material a copycat shows and the item consumed to apply it.
package com.simibubi.create.content.decoration.copycat;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CopycatBlockEntity extends SmartBlockEntity {
    private BlockState material;
    private ItemStack consumedItem = ItemStack.EMPTY;

    public CopycatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        material = AllBlocks.COPYCAT_BASE.getDefaultState();
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public BlockState getMaterial() {
        return material;
    }

    public boolean hasCustomMaterial() {
        return !AllBlocks.COPYCAT_BASE.has(material);
    }

    public void setMaterial(BlockState blockState) {
        material = blockState;
        if (level != null) {
            notifyUpdate();
        }
    }

    public ItemStack getConsumedItem() {
        return consumedItem;
    }

    public void setConsumedItem(ItemStack stack) {
        consumedItem = stack.copyWithCount(1);
        setChanged();
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state) {
        ItemRequirement own = consumedItem.isEmpty() ? ItemRequirement.NONE
                : new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, consumedItem.copy());
        return own.union(super.getRequiredItems(state));
    }

    /** Broken: the consumed item drops (server side) along with the behaviours' contents. */
    @Override
    public void destroy() {
        super.destroy();
        if (level != null && !level.isClientSide && !consumedItem.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), consumedItem);
            consumedItem = ItemStack.EMPTY;
        }
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder().with(CopycatModel.MATERIAL_PROPERTY, material).build();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.put("Item", consumedItem.saveOptional(registries));
        tag.put("Material", NbtUtils.writeBlockState(material));
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        consumedItem = ItemStack.parseOptional(registries, tag.getCompound("Item"));
        // Unlike Create's CopycatBlockEntity, which redraws the block when a client packet brings
        // a new material, this stub takes in the new material without any redraw.
        material = tag.contains("Material") ? NbtUtils.readBlockState(blockHolderGetter(), tag.getCompound("Material"))
                : AllBlocks.COPYCAT_BASE.getDefaultState();
        super.read(tag, registries, clientPacket);
    }
}
