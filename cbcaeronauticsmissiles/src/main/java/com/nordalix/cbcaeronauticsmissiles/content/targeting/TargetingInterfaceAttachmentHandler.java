/*
 * Intercepts right-clicks made while holding the targeting interface item and chooses between
 * pairing, installing above a seat, or refusing. A clicked radar controller is checked first, so
 * pairing takes priority over the seat test. Otherwise the clicked block must be a Create seat and
 * the space above it must be free or replaceable. World changes, item consumption and messages
 * happen only on the server, while finish runs on both sides so client and server cancel the event
 * the same way. Installation copies the held item's controller link into the new block entity.
 */
package com.nordalix.cbcaeronauticsmissiles.content.targeting;

import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class TargetingInterfaceAttachmentHandler {
    private TargetingInterfaceAttachmentHandler() {
    }

    /**
     * Returns without touching the event when the held stack isn't the interface item, which
     * leaves normal interaction for every other item.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        if (!held.is(CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get())) {
            return;
        }

        Level level = event.getLevel();
        Player player = event.getEntity();
        // Spectators get a cancelled, failed interaction and nothing else.
        if (player.isSpectator()) {
            finish(event, InteractionResult.FAIL);
            return;
        }

        // Clicking a radar controller pairs the held item instead of installing it
        RadarControllerRef clickedController = CreateRadarsAdapter.controllerAt(level, event.getPos()).orElse(null);
        // Pairing overwrites any earlier link on the held stack and consumes nothing; the result
        // is SUCCESS on both sides.
        if (clickedController != null) {
            if (!level.isClientSide) {
                TargetingInterfaceItem.bindToController(held, clickedController);
                player.displayClientMessage(Component.translatable("message.cbcaeronauticsmissiles.radar.targeting_interface_paired")
                        .withStyle(ChatFormatting.AQUA), true);
            }
            finish(event, InteractionResult.SUCCESS);
            return;
        }

        BlockPos seatPos = event.getPos();
        if (!(level.getBlockState(seatPos).getBlock() instanceof SeatBlock)) {
            // Non-seat blocks return here with the event left uncancelled, so ordinary handling of
            // the click continues.
            return;
        }

        BlockPos interfacePos = seatPos.above();
        // An interface already above the seat ends as SUCCESS with only a notice, so a second item
        // is not spent.
        if (level.getBlockState(interfacePos).is(CbcAeronauticsMissiles.TARGETING_INTERFACE.get())) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.cbcaeronauticsmissiles.targeting_interface.already_installed")
                        .withStyle(ChatFormatting.YELLOW), true);
            }
            finish(event, InteractionResult.SUCCESS);
            return;
        }

        // A block that cannot be replaced refuses the install; air and other replaceable blocks
        // pass this check.
        if (!level.getBlockState(interfacePos).canBeReplaced()) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.cbcaeronauticsmissiles.targeting_interface.blocked")
                        .withStyle(ChatFormatting.RED), true);
            }
            finish(event, InteractionResult.FAIL);
            return;
        }

        if (!level.isClientSide) {
            RadarControllerRef controller = TargetingInterfaceItem.getController(held).orElse(null);
            // The display faces the player's horizontal direction, the same value
            // getStateForPlacement would use.
            BlockState displayState = CbcAeronauticsMissiles.TARGETING_INTERFACE.get()
                    .defaultBlockState()
                    .setValue(TargetingInterfaceBlock.FACING, player.getDirection());
            // If setBlock reports failure, nothing is consumed and no message or sound is sent,
            // yet the event still ends as SUCCESS below.
            if (level.setBlock(interfacePos, displayState, Block.UPDATE_ALL)) {
                // The controller can only be copied after setBlock, because the block entity
                // exists only once the block is placed; an unpaired item leaves the link empty.
                if (controller != null && level.getBlockEntity(interfacePos) instanceof TargetingInterfaceBlockEntity display) {
                    display.setRadarController(controller);
                }
                // Creative players keep the item.
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                // A null player argument plays the sound to everyone nearby, including the
                // installer.
                level.playSound(null, interfacePos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.65F, 1.25F);
                player.displayClientMessage(Component.translatable(controller == null
                                ? "message.cbcaeronauticsmissiles.targeting_interface.installed_unpaired"
                                : "message.cbcaeronauticsmissiles.targeting_interface.installed")
                        .withStyle(controller == null ? ChatFormatting.YELLOW : ChatFormatting.AQUA), true);
            }
        }
        finish(event, InteractionResult.SUCCESS);
    }

    /**
     * Denying both block use and item use stops the seat's own interaction and the item's useOn
     * from running after this handler; cancelling with a result makes that result the outcome of
     * the click.
     */
    private static void finish(PlayerInteractEvent.RightClickBlock event, InteractionResult result) {
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
        event.setCancellationResult(result);
        event.setCanceled(true);
    }
}
