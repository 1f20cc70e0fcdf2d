// Stand-in for Create's MovementContext: one carried block's view of its moving contraption.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class MovementContext {
    public Level world;
    public BlockState state;
    public BlockPos localPos;
    public CompoundTag blockEntityData;
    public Contraption contraption;
    /** World position of the block centre, updated each tick. */
    public Vec3 position;
    /** World movement of the block centre over the last tick. */
    public Vec3 motion = Vec3.ZERO;
    public boolean firstMovement = true;

    public MovementContext(Level world, BlockPos localPos, BlockState state, CompoundTag blockEntityData, Contraption contraption) {
        this.world = world;
        this.localPos = localPos;
        this.state = state;
        this.blockEntityData = blockEntityData;
        this.contraption = contraption;
    }
}
