// Stand-in for Create's CopycatBlock: a block that takes the look of a block item used on it.
package com.simibubi.create.content.decoration.copycat;

import com.simibubi.create.foundation.block.IBE;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public abstract class CopycatBlock extends Block implements IBE<CopycatBlockEntity> {
    public CopycatBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<CopycatBlockEntity> getBlockEntityClass() {
        return CopycatBlockEntity.class;
    }

    /** Using a block item applies its block as the material (once; the item is consumed unless creative). */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        CopycatBlockEntity be = getBlockEntity(level, pos);
        if (be == null || be.hasCustomMaterial()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        BlockState material = getAcceptedBlockState(level, pos, stack, hit.getDirection());
        if (material == null) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        be.setMaterial(material);
        be.setConsumedItem(stack);
        level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1, 0.75f);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return ItemInteractionResult.SUCCESS;
    }

    /** The state the item's block would be applied as, or null when it may not be a material. */
    @Nullable
    public BlockState getAcceptedBlockState(Level level, BlockPos pos, ItemStack item, @Nullable Direction face) {
        if (!(item.getItem() instanceof BlockItem blockItem)) {
            return null;
        }
        Block block = blockItem.getBlock();
        if (block instanceof CopycatBlock) {
            return null;
        }
        BlockState applied = block.defaultBlockState();
        if (!isAcceptedRegardless(applied)) {
            if (block instanceof EntityBlock || block instanceof StairBlock) {
                return null;
            }
            if (level != null) {
                VoxelShape shape = applied.getShape(level, pos);
                if (shape.isEmpty() || !Block.isShapeFullBlock(shape)) {
                    return null;
                }
            }
        }
        // Only FACING follows the clicked face in this stub, unlike Create, which also sets
        // HORIZONTAL_FACING, AXIS and HORIZONTAL_AXIS from the face where the state has them.
        if (face != null && applied.hasProperty(BlockStateProperties.FACING)) {
            applied = applied.setValue(BlockStateProperties.FACING, face);
        }
        return applied;
    }

    /** Materials taken even when they fail the usual full-block checks. */
    public boolean isAcceptedRegardless(BlockState material) {
        return false;
    }

    public abstract boolean canConnectTexturesToward(BlockAndTintGetter reader, BlockPos fromPos, BlockPos toPos, BlockState state);

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
    }

    /** Tints a copycat like its material would be tinted at that position. */
    public static BlockColor wrappedColor() {
        return (state, level, pos, tintIndex) -> {
            if (level == null || pos == null || !(level.getBlockEntity(pos) instanceof CopycatBlockEntity be)) {
                return -1;
            }
            return Minecraft.getInstance().getBlockColors().getColor(be.getMaterial(), level, pos, tintIndex);
        };
    }
}
