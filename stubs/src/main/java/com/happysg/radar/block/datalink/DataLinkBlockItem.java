// Stand-in for Create Radars' data link item: used on a network controller it remembers it, then places links.
package com.happysg.radar.block.datalink;

import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.config.RadarConfig;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class DataLinkBlockItem extends BlockItem {
    public static final String SELECTED_TAG = "SelectedFiltererPos";

    public DataLinkBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    public static Optional<BlockPos> getSelectedController(ItemStack stack) {
        return NbtUtils.readBlockPos(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(), SELECTED_TAG);
    }

    public static void setSelectedController(ItemStack stack, BlockPos pos) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(SELECTED_TAG, NbtUtils.writeBlockPos(pos)));
    }

    public static void clearSelectedController(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(SELECTED_TAG));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        BlockPos clicked = context.getClickedPos();
        if (level.getBlockEntity(clicked) instanceof NetworkFiltererBlockEntity) {
            setSelectedController(stack, clicked.immutable());
            message(level, player, "create_radar.data_link.set", ChatFormatting.GREEN);
            return InteractionResult.SUCCESS;
        }
        Optional<BlockPos> controller = getSelectedController(stack);
        if (controller.isEmpty()) {
            message(level, player, "create_radar.data_link.no_controller", ChatFormatting.RED);
            return InteractionResult.FAIL;
        }
        double range = RadarConfig.server().radarLinkRange.get();
        if (controller.get().distSqr(clicked.relative(context.getClickedFace())) > range * range) {
            message(level, player, "create_radar.data_link.too_far", ChatFormatting.RED);
            clearSelectedController(stack);
            return InteractionResult.FAIL;
        }
        InteractionResult result = super.useOn(context);
        if (result.consumesAction() && !stack.isEmpty()) clearSelectedController(stack);
        return result;
    }

    private static void message(Level level, Player player, String key, ChatFormatting colour) {
        if (player != null && !level.isClientSide) {
            player.displayClientMessage(Component.translatable(key).withStyle(colour), true);
        }
    }
}
