// Stand-in for Sable's SubLevelContainer: the sub-levels of one level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    private static final Map<ServerLevel, ServerSubLevelContainer> SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return SERVER.computeIfAbsent(level, ServerSubLevelContainer::new);
    }

    /**
     * The server container holding the sub-levels seen from any level: its own for a server level,
     * the one of the same dimension for a client level; null when there is none.
     */
    public static ServerSubLevelContainer serverContainerFor(Level level) {
        if (level == null) return null;
        if (level instanceof ServerLevel server) return getContainer(server);
        synchronized (SERVER) {
            for (ServerSubLevelContainer c : new ArrayList<>(SERVER.values())) {
                if (c.getLevel().dimension().equals(level.dimension())) return c;
            }
        }
        return null;
    }

    public abstract SubLevel getSubLevel(UUID id);

    public abstract List<? extends SubLevel> getAllSubLevels();
}
