// Stand-in for Sable's PlotChunkHolder: one chunk of a sub-level's plot.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public class PlotChunkHolder {
    private final ServerLevel level;
    private final int chunkX;
    private final int chunkZ;

    public PlotChunkHolder(ServerLevel level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public LevelChunk getChunk() {
        return level.getChunk(chunkX, chunkZ);
    }
}
