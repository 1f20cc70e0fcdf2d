/*
 * Turns a guidance-computer block item into a two-step tool: it must be linked to an actuator-fins
 * block before it can be placed. A plain use on fins stores that block's position and dimension in
 * the stack's custom data. A sneaking use then places the block, but only if the stored actuator
 * is in the current dimension, still exists, and lies within LINK_RANGE of the new block. After a
 * successful placement the server passes the link to the new GuidanceComputerBlockEntity, and the
 * selection is removed from the stack.
 */
package com.nordalix.cbcaeronauticsmissiles.content.guidance;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class GuidanceComputerItem extends BlockItem {
    /**
     * Radius in blocks, checked against a squared distance, so the allowed area is a sphere. With
     * 8, an offset of (8,0,0) gives 64 and passes, while (8,1,0) gives 65 and fails.
     */
    public static final int LINK_RANGE = 8;

    /**
     * These four keys only count as a selection when all are present with the right types.
     * Otherwise getSelectedActuator reports none.
     */
    private static final String ACTUATOR_X_TAG = "SelectedActuatorX";

    private static final String ACTUATOR_Y_TAG = "SelectedActuatorY";

    private static final String ACTUATOR_Z_TAG = "SelectedActuatorZ";

    private static final String ACTUATOR_DIMENSION_TAG = "SelectedActuatorDimension";

    public GuidanceComputerItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        // Read before any selection is written, so the hint further down reflects the stack as it
        // was when the click began.
        boolean hasSelection = getSelectedActuator(stack).isPresent();

        // A plain use on fins always overwrites any earlier selection. Sneaking on fins skips this
        // branch and goes on to placement.
        if (!context.isSecondaryUseActive() && level.getBlockState(clickedPos).is(CbcAeronauticsMissiles.ACTUATOR_FINS.get())) {
            selectActuator(stack, clickedPos, level.dimension().location());

            // The selection is written on both sides, but the status text is only sent from the
            // server side.
            if (!level.isClientSide) {
                showStatus(context.getPlayer(), Component.translatable("message.cbcaeronauticsmissiles.guidance_computer.actuator_selected", clickedPos.getX(), clickedPos.getY(), clickedPos.getZ()).withStyle(ChatFormatting.AQUA));
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // A non-sneaking use on any other block never places. The hint depends on whether a
        // selection is already stored.
        if (!context.isSecondaryUseActive()) {
            if (!level.isClientSide) {
                showStatus(context.getPlayer(), Component.translatable(hasSelection ? "message.cbcaeronauticsmissiles.guidance_computer.shift_to_place" : "message.cbcaeronauticsmissiles.guidance_computer.select_actuator").withStyle(ChatFormatting.YELLOW));
            }
            return InteractionResult.FAIL;
        }

        if (!hasSelection) {
            if (!level.isClientSide) {
                showStatus(context.getPlayer(), Component.translatable("message.cbcaeronauticsmissiles.guidance_computer.select_actuator").withStyle(ChatFormatting.YELLOW));
            }
            return InteractionResult.FAIL;
        }

        // Only a sneaking use with a stored selection reaches BlockItem placement, which leads to
        // place below.
        return super.useOn(context);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        ItemStack stack = context.getItemInHand();
        // The selection is checked again here rather than trusting the check made in useOn.
        Optional<SelectedActuator> selected = getSelectedActuator(stack);
        if (selected.isEmpty()) {
            if (!level.isClientSide) {
                showStatus(context.getPlayer(), Component.translatable("message.cbcaeronauticsmissiles.guidance_computer.select_actuator").withStyle(ChatFormatting.YELLOW));
            }
            return InteractionResult.FAIL;
        }

        SelectedActuator actuator = selected.get();
        // Dimensions are compared by id, so a selection made in another dimension blocks
        // placement.
        if (!actuator.dimension().equals(level.dimension().location())) {
            if (!level.isClientSide) {
                showStatus(context.getPlayer(), Component.translatable("message.cbcaeronauticsmissiles.guidance_computer.different_dimension").withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }

        // The fins may have been broken or replaced after they were selected.
        if (!level.getBlockState(actuator.pos()).is(CbcAeronauticsMissiles.ACTUATOR_FINS.get())) {
            if (!level.isClientSide) {
                showStatus(context.getPlayer(), Component.translatable("message.cbcaeronauticsmissiles.guidance_computer.missing_actuator").withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }

        BlockPos computerPos = context.getClickedPos();
        // In a BlockPlaceContext this is the position where the new block will go, not necessarily
        // the block that was clicked.
        if (computerPos.distSqr(actuator.pos()) > LINK_RANGE * LINK_RANGE) {
            if (!level.isClientSide) {
                showStatus(context.getPlayer(), Component.translatable("message.cbcaeronauticsmissiles.guidance_computer.outside_range", LINK_RANGE).withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }

        InteractionResult result = super.place(context);
        // The link and the clearing only happen when placement succeeded, so a failed placement
        // keeps the selection. The block entity is only written on the server, while the stack is
        // cleared on both sides.
        if (result.consumesAction()) {
            if (!level.isClientSide && level.getBlockEntity(computerPos) instanceof GuidanceComputerBlockEntity computer) {
                computer.setActuator(actuator.pos(), actuator.dimension());
            }
            clearSelectedActuator(stack);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        // The tooltip shows either a prompt to select fins, or the stored coordinates, the range
        // and the sneak-to-place hint.
        Optional<SelectedActuator> selected = getSelectedActuator(stack);
        if (selected.isEmpty()) {
            tooltipComponents.add(Component.translatable("tooltip.cbcaeronauticsmissiles.guidance_computer.select_actuator").withStyle(ChatFormatting.YELLOW));
            return;
        }

        BlockPos pos = selected.get().pos();
        tooltipComponents.add(Component.translatable("tooltip.cbcaeronauticsmissiles.guidance_computer.selected", pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("tooltip.cbcaeronauticsmissiles.guidance_computer.range", LINK_RANGE).withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.cbcaeronauticsmissiles.guidance_computer.shift_place").withStyle(ChatFormatting.YELLOW));
    }

    public static Optional<SelectedActuator> getSelectedActuator(ItemStack stack) {
        // A stack with no custom data falls back to an empty tag, which gives no selection.
        // copyTag returns a copy, so reading never changes the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(ACTUATOR_X_TAG, Tag.TAG_INT) || !tag.contains(ACTUATOR_Y_TAG, Tag.TAG_INT) || !tag.contains(ACTUATOR_Z_TAG, Tag.TAG_INT) || !tag.contains(ACTUATOR_DIMENSION_TAG, Tag.TAG_STRING)) {
            return Optional.empty();
        }

        // tryParse returns null for a malformed id, and a malformed id is treated the same as
        // having no selection.
        ResourceLocation dimension = ResourceLocation.tryParse(tag.getString(ACTUATOR_DIMENSION_TAG));
        if (dimension == null) {
            return Optional.empty();
        }

        return Optional.of(new SelectedActuator(new BlockPos(tag.getInt(ACTUATOR_X_TAG), tag.getInt(ACTUATOR_Y_TAG), tag.getInt(ACTUATOR_Z_TAG)), dimension));
    }

    private static void selectActuator(ItemStack stack, BlockPos pos, ResourceLocation dimension) {
        // Only the four selection keys are written; any other entries in the stack's custom data
        // are kept.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt(ACTUATOR_X_TAG, pos.getX());
            tag.putInt(ACTUATOR_Y_TAG, pos.getY());
            tag.putInt(ACTUATOR_Z_TAG, pos.getZ());
            tag.putString(ACTUATOR_DIMENSION_TAG, dimension.toString());
        });
    }

    private static void clearSelectedActuator(ItemStack stack) {
        // Removes only the selection keys, leaving other custom data untouched.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.remove(ACTUATOR_X_TAG);
            tag.remove(ACTUATOR_Y_TAG);
            tag.remove(ACTUATOR_Z_TAG);
            tag.remove(ACTUATOR_DIMENSION_TAG);
        });
    }

    /**
     * The player can be null for uses that no player triggered. The true flag shows the text on
     * the action bar instead of in chat.
     */
    private static void showStatus(Player player, Component message) {
        if (player != null) {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * The position only has meaning together with its dimension id, and both are copied to the
     * block entity when it is placed.
     */
    public record SelectedActuator(BlockPos pos, ResourceLocation dimension) {
    }
}
