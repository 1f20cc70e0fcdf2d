package com.nordalix.cbcaeronauticsmissiles.content.casing;

import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the octagonal copycat: a copycat that holds its payload material and also
 * carries a MissileCasingBehaviour, like the proximity fuze does.
 */
public final class CasedPayloadBlockEntity extends CopycatBlockEntity {
	public CasedPayloadBlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
		super.addBehaviours(behaviours);
		// Added after the copycat's own behaviours, so MissileCasingBehaviour.get finds a casing
		// on this entity and the handler can enable it and apply materials.
		behaviours.add(new MissileCasingBehaviour(this));
	}
}
