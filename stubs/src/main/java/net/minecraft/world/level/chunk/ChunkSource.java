// Stand-in for Minecraft's ChunkSource: which chunks are loaded; the plain host holds every chunk inside the border.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.border.WorldBorder;

public class ChunkSource {
    private final WorldBorder border;

    public ChunkSource(WorldBorder border) {
        this.border = border;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        double minX = chunkX * 16.0, minZ = chunkZ * 16.0;
        return minX + 16.0 > border.getMinX() && minX < border.getMaxX()
                && minZ + 16.0 > border.getMinZ() && minZ < border.getMaxZ();
    }
}
