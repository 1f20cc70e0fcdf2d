/*
 * Right-click handler that drives casing setup on missile components. A non-sneaking wrench click
 * enables the casing on the server, and once the casing is enabled any other held item is offered
 * as its material. The client only predicts the outcome with canApplyMaterial while the server
 * makes the change. A handled click cancels the event with SUCCESS, so normal block use does not
 * also run.
 */
package com.nordalix.cbcaeronauticsmissiles.content.casing;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class MissileCasingHandler {
	private MissileCasingHandler() {
	}

	public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
		final Level level = event.getLevel();
		final BlockState state = level.getBlockState(event.getPos());
		// Blocks outside the missile component tag, spectators, and positions without a casing
		// behaviour fall through to normal interaction.
		if (!state.is(MissileMountBlock.MISSILE_COMPONENTS)) {
			return;
		}

		final Player player = event.getEntity();
		if (player.isSpectator()) {
			return;
		}

		final MissileCasingBehaviour casing = MissileCasingBehaviour.get(level, event.getPos());
		if (casing == null) {
			return;
		}

		final ItemStack held = event.getItemStack();
		boolean handled = false;
		if (AllItems.WRENCH.isIn(held) && !player.isShiftKeyDown()) {
			if (!level.isClientSide) {
				casing.enable();
				IWrenchable.playRotateSound(level, event.getPos());
			}
			handled = true;
		} else if (casing.isEnabled()) {
			handled = level.isClientSide ? casing.canApplyMaterial(held) : casing.applyMaterial(held, player);
		}
		if (handled) {
			event.setCancellationResult(InteractionResult.SUCCESS);
			event.setCanceled(true);
		}
	}
}
