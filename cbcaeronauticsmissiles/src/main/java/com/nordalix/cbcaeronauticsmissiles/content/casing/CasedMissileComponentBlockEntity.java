/*
 * Block entity for cased missile components that adds a single MissileCasingBehaviour, so the
 * casing's flag, material and consumed item are stored, synced and dropped through that behaviour.
 */
package com.nordalix.cbcaeronauticsmissiles.content.casing;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class CasedMissileComponentBlockEntity extends SmartBlockEntity {
	public CasedMissileComponentBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
		// Registering the behaviour here is what lets MissileCasingBehaviour.get find the casing
		// at this position by its TYPE.
		behaviours.add(new MissileCasingBehaviour(this));
	}
}
