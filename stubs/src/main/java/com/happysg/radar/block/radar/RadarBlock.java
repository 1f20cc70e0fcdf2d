// Stand-in for Create Radars' stationary radar block.
package com.happysg.radar.block.radar;

import com.happysg.radar.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RadarBlock extends Block implements EntityBlock {
    public RadarBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarBlockEntity(ModBlocks.RADAR_BLOCK_ENTITY, pos, state);
    }
}
