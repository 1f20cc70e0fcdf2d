// Stand-in for Minecraft's LevelChunk: a 16x16 column view of a level's blocks and block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Reads any level position; Minecraft wraps x and z into this chunk.
     */
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** The block entities whose positions lie in this chunk column. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.getBlockEntities()) {
            BlockPos pos = be.getBlockPos();
            if (!be.isRemoved() && pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) out.put(pos, be);
        }
        return out;
    }
}
