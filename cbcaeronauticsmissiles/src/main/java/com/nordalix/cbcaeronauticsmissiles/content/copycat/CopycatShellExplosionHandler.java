package com.nordalix.cbcaeronauticsmissiles.content.copycat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Sets off the shells carried by octagonal copycats that an explosion reaches, so one shell going
 * off sets off its neighbours.
 */
public final class CopycatShellExplosionHandler {
	private CopycatShellExplosionHandler() {
	}

	public static void onExplosionDetonate(final ExplosionEvent.Detonate event) {
		final Level level = event.getLevel();
		// Only the server sets off shells. Clients ignore the event.
		if (level.isClientSide) {
			return;
		}
		// A copy is iterated so that changes to the event's list during detonation cannot disturb
		// this loop.
		for (final BlockPos pos : List.copyOf(event.getAffectedBlocks())) {
			final BlockState state = level.getBlockState(pos);
			if (state.getBlock() instanceof OctagonalCopycatBlock copycat) {
				copycat.tryDetonateShell(level, pos);
			}
		}
	}
}
