// Stand-in for Create Radars' network controller (network filterer) block.
package com.happysg.radar.block.controller.networkcontroller;

import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class NetworkFiltererBlock extends Block implements EntityBlock {
    public NetworkFiltererBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NetworkFiltererBlockEntity(ModBlocks.NETWORK_FILTERER_BLOCK_ENTITY, pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Breaking the controller dissolves its network.
        if (!newState.is(this) && level instanceof ServerLevel serverLevel) {
            NetworkData data = NetworkData.get(serverLevel);
            NetworkData.Group group = data.getGroup(serverLevel.dimension(), pos);
            if (group != null) data.removeGroup(group);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
