// Stand-in for Create Radars' JamRegistry: jammers per level, each spoofing radars within its range.
package com.happysg.radar.block.arad.aradnetworks;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class JamRegistry {
    private static final Map<Level, Map<BlockPos, Double>> JAMMERS = new WeakHashMap<>();

    private JamRegistry() {
    }

    public static synchronized void registerJammer(Level level, BlockPos pos, double range) {
        JAMMERS.computeIfAbsent(level, l -> new HashMap<>()).put(pos.immutable(), range);
    }

    public static synchronized void unregisterJammer(Level level, BlockPos pos) {
        Map<BlockPos, Double> jammers = JAMMERS.get(level);
        if (jammers != null) jammers.remove(pos);
    }

    /** True when a jammer in this level has the radar position within its range. */
    public static synchronized boolean isRadarSpoofed(Level level, BlockPos radarPos) {
        Map<BlockPos, Double> jammers = JAMMERS.get(level);
        if (jammers == null || radarPos == null) return false;
        for (Map.Entry<BlockPos, Double> jammer : jammers.entrySet()) {
            double range = jammer.getValue();
            if (jammer.getKey().distSqr(radarPos) <= range * range) return true;
        }
        return false;
    }
}
