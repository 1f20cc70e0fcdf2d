// Stand-in for Sable's ServerSubLevelContainer: creates, finds, steps and removes a server level's sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final Map<UUID, ServerSubLevel> subLevels = new LinkedHashMap<>();
    private int nextPlot;

    public ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** A new empty sub-level with a fresh plot. */
    public ServerSubLevel createSubLevel() {
        ServerSubLevel subLevel = new ServerSubLevel(this, UUID.randomUUID(), new LevelPlot(level, nextPlot++));
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    @Override
    public ServerSubLevel getSubLevel(UUID id) {
        return id == null ? null : subLevels.get(id);
    }

    @Override
    public List<ServerSubLevel> getAllSubLevels() {
        return new ArrayList<>(subLevels.values());
    }

    /** The sub-level whose plot holds the position, or null. */
    public ServerSubLevel getPlotOwner(BlockPos pos) {
        for (ServerSubLevel s : subLevels.values()) {
            if (s.getPlot().contains(pos)) return s;
        }
        return null;
    }

    public ServerSubLevel getPlotOwner(double x, double z) {
        for (ServerSubLevel s : subLevels.values()) {
            if (s.getPlot().contains(x, z)) return s;
        }
        return null;
    }

    /** Takes the sub-level out and clears what is left in its plot (block entities first, so nothing drops). */
    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        if (!(subLevel instanceof ServerSubLevel s) || subLevels.remove(s.getUniqueId()) == null) return;
        s.markRemoved();
        for (BlockPos p : s.getPlot().getBlocks()) {
            level.removeBlockEntity(p);
            level.removeBlock(p, false);
        }
    }

    /** One physics step of dt seconds for every sub-level. */
    public void physicsTick(double dt) {
        for (ServerSubLevel s : getAllSubLevels()) {
            s.physicsTick(dt);
        }
    }
}
