/*
 * Block item for the missile mount that can also be paired with a radar controller before it is
 * placed. Using it on a block where CreateRadarsAdapter finds a controller stores that
 * controller's saved reference in the stack's custom data instead of placing the block; any other
 * use places it as normal. The tooltip reads the same custom data to show whether the stack is
 * paired or unpaired.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public final class MissileMountItem extends BlockItem {
    /**
     * This is the same key string the block entity uses for its own binding.
     */
    private static final String RADAR_CONTROLLER_TAG = "RadarController";

    public MissileMountItem(Block block, Item.Properties settings) {
        super(block, settings);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // With no player there is nobody to message, so only normal placement runs.
        if (player == null) {
            return super.useOn(context);
        }

        Optional<RadarControllerRef> controller = CreateRadarsAdapter.controllerAt(context.getLevel(), context.getClickedPos());
        if (controller.isPresent()) {
            // Binding and the message happen on the server only. sidedSuccess returns SUCCESS on
            // the client and CONSUME on the server, so on both sides the click is taken and no
            // block is placed.
            if (!context.getLevel().isClientSide) {
                bindToController(context.getItemInHand(), controller.get());
                player.displayClientMessage(Component.translatable("message.cbcaeronauticsmissiles.radar.mount_paired")
                    .withStyle(ChatFormatting.AQUA), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }

        return super.useOn(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.cbcaeronauticsmissiles.missile_mount.twin_socket")
            .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.cbcaeronauticsmissiles.missile_mount.pair")
            .withStyle(ChatFormatting.GRAY));
        // getController runs twice, once to choose the key and once to choose the colour, and each
        // call copies and parses the custom data again.
        tooltip.add(Component.translatable(getController(stack).isPresent()
                ? "tooltip.cbcaeronauticsmissiles.radar.paired"
                : "tooltip.cbcaeronauticsmissiles.radar.unpaired")
            .withStyle(getController(stack).isPresent() ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY));
    }

    public static Optional<RadarControllerRef> getController(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag works on a copy, so reading the pairing never changes the stack.
        CompoundTag tag = customData.copyTag();
        if (!tag.contains(RADAR_CONTROLLER_TAG, CompoundTag.TAG_COMPOUND)) {
            return Optional.empty();
        }
        // The result can still be empty when RadarControllerRef.load rejects the stored compound.
        return RadarControllerRef.load(tag.getCompound(RADAR_CONTROLLER_TAG));
    }

    private static void bindToController(ItemStack stack, RadarControllerRef controller) {
        // Any earlier pairing under the same key is overwritten.
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
            customData -> customData.put(RADAR_CONTROLLER_TAG, controller.save()));
    }

}
