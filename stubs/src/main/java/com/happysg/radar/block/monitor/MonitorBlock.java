// Stand-in for Create Radars' monitor block.
package com.happysg.radar.block.monitor;

import com.happysg.radar.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MonitorBlock extends Block implements EntityBlock {
    public MonitorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MonitorBlockEntity(ModBlocks.MONITOR_BLOCK_ENTITY, pos, state);
    }
}
