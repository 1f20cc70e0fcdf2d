// Stand-in for Sable's plot: the far-away region of the level where a sub-level's blocks live.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider;
import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider.LiftProviderContext;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public class LevelPlot {
    /** Plots are SIZE x SIZE columns in a row starting at ORIGIN on x and z. */
    public static final int ORIGIN = 20_000_000;
    public static final int SIZE = 1024;

    private final ServerLevel level;
    private final int minX;
    private final int minZ;
    private final Set<BlockPos> blocks = new LinkedHashSet<>();
    private BoundingBox3i lastBounds;

    public LevelPlot(ServerLevel level, int index) {
        this.level = level;
        this.minX = ORIGIN + index * SIZE;
        this.minZ = ORIGIN;
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= minX && pos.getX() < minX + SIZE && pos.getZ() >= minZ && pos.getZ() < minZ + SIZE;
    }

    public boolean contains(double x, double z) {
        return x >= minX && x < minX + SIZE && z >= minZ && z < minZ + SIZE;
    }

    public int centerX() {
        return minX + SIZE / 2;
    }

    public int centerZ() {
        return minZ + SIZE / 2;
    }

    public void addBlock(BlockPos pos) {
        if (contains(pos)) blocks.add(pos.immutable());
    }

    /** The plot's non-air blocks; positions that became air are forgotten. */
    public List<BlockPos> getBlocks() {
        blocks.removeIf(p -> level.getBlockState(p).isAir());
        return List.copyOf(blocks);
    }

    /** Bounds of the plot's blocks (once emptied: of the last blocks it held; null before any). */
    public BoundingBox3i getBoundingBox() {
        BoundingBox3i bounds = BoundingBox3i.from(getBlocks());
        if (bounds != null) lastBounds = bounds;
        return lastBounds;
    }

    public List<BlockEntitySubLevelActor> getBlockEntityActors() {
        List<BlockEntitySubLevelActor> actors = new ArrayList<>();
        for (BlockPos p : getBlocks()) {
            if (level.getBlockEntity(p) instanceof BlockEntitySubLevelActor actor) actors.add(actor);
        }
        return actors;
    }

    public List<LiftProviderContext> getLiftProviders() {
        List<LiftProviderContext> providers = new ArrayList<>();
        for (BlockPos p : getBlocks()) {
            BlockState state = level.getBlockState(p);
            if (state.getBlock() instanceof BlockSubLevelLiftProvider provider) {
                providers.add(new LiftProviderContext(p, state, provider.sable$getNormal(state)));
            }
        }
        return providers;
    }

    public List<PlotChunkHolder> getLoadedChunks() {
        Set<Long> seen = new LinkedHashSet<>();
        List<PlotChunkHolder> chunks = new ArrayList<>();
        for (BlockPos p : getBlocks()) {
            int cx = p.getX() >> 4, cz = p.getZ() >> 4;
            if (seen.add(((long) cx << 32) ^ (cz & 0xffffffffL))) chunks.add(new PlotChunkHolder(level, cx, cz));
        }
        return chunks;
    }

    /** The plot's blocks are held in the level itself. */
    public ServerLevel getEmbeddedLevelAccessor() {
        return level;
    }
}
