// Stand-in for Minecraft's MinecraftServer: the integrated server holding a ServerLevel per dimension.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<net.minecraft.resources.ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    /** Makes a server with an overworld and a nether. */
    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    @Nullable
    public ServerLevel getLevel(net.minecraft.resources.ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** One server tick: every level ticks once. */
    public void tickServer() {
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
    }

    /** Shuts down: every level's chunks unload, and their block entities with them. */
    public void stopServer() {
        for (ServerLevel level : levels.values()) {
            level.getBlockEntities().forEach(net.minecraft.world.level.block.entity.BlockEntity::onChunkUnloaded);
        }
    }
}
