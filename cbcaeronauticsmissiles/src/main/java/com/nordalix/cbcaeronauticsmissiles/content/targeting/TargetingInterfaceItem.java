/*
 * Serves both as the inventory form of the targeting interface and as a pairing tool that stores a
 * radar controller reference in the stack's custom data component. useOn only pairs when the
 * clicked block is a radar controller and otherwise fails without placing anything, so installing
 * the block goes through the right-click handler. getController and bindToController are the
 * shared read and write paths for that link, used here, by the tooltip and by the handler.
 */
package com.nordalix.cbcaeronauticsmissiles.content.targeting;

import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public final class TargetingInterfaceItem extends BlockItem {
    /**
     * Key under the stack's custom data tag; it matches the block entity's key.
     */
    private static final String RADAR_CONTROLLER_TAG = "RadarController";

    public TargetingInterfaceItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Uses with no player attached fail outright.
        if (player == null) {
            return InteractionResult.FAIL;
        }

        RadarControllerRef clickedController = CreateRadarsAdapter.controllerAt(context.getLevel(), context.getClickedPos()).orElse(null);
        if (clickedController != null) {
            if (!context.getLevel().isClientSide) {
                bindToController(context.getItemInHand(), clickedController);
                player.displayClientMessage(Component.translatable("message.cbcaeronauticsmissiles.radar.targeting_interface_paired")
                        .withStyle(ChatFormatting.AQUA), true);
            }
            // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
            // server.
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // Because super is never called, this override does not place the block itself, even on a
        // valid surface.
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.cbcaeronauticsmissiles.targeting_interface.install").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.cbcaeronauticsmissiles.targeting_interface.pair").withStyle(ChatFormatting.GRAY));
        // Two fixed usage lines come first, then a paired or unpaired status line based on whether
        // the stored link loads.
        boolean paired = getController(stack).isPresent();
        tooltip.add(Component.translatable(paired
                        ? "tooltip.cbcaeronauticsmissiles.radar.paired"
                        : "tooltip.cbcaeronauticsmissiles.radar.unpaired")
                .withStyle(paired ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
    }

    public static Optional<RadarControllerRef> getController(ItemStack stack) {
        // copyTag returns a copy, so reading the link never mutates the stack; a stack with no
        // custom data reads as an empty tag and returns empty.
        CompoundTag customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!customData.contains(RADAR_CONTROLLER_TAG, CompoundTag.TAG_COMPOUND)) {
            return Optional.empty();
        }
        return RadarControllerRef.load(customData.getCompound(RADAR_CONTROLLER_TAG));
    }

    /**
     * Replaces any existing link while leaving other custom data keys untouched; controller must
     * be non-null, since save is called on it.
     */
    public static void bindToController(ItemStack stack, RadarControllerRef controller) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, customData -> customData.put(RADAR_CONTROLLER_TAG, controller.save()));
    }
}
