// Stand-in for Sable's main class: the helper, ids, and the per-tick physics step the host calls.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class Sable {
    public static final String MOD_ID = "sable";
    public static final SubLevelHelper HELPER = new SubLevelHelper();
    /** Seconds per physics step: one server tick. */
    public static final double PHYSICS_STEP = 0.05;

    private Sable() {
    }

    public static ResourceLocation sablePath(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Called by ServerLevel.tick() once per tick. */
    public static void physicsStep(ServerLevel level) {
        SubLevelContainer.getContainer(level).physicsTick(PHYSICS_STEP);
    }
}
