// Stand-in for Create Radars' AutoTargetingHelper: safe-zone and identification (friend) checks.
package com.happysg.radar.block.behavior.networks.config;

import com.happysg.radar.block.radar.track.RadarTrack;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AutoTargetingHelper {
    private AutoTargetingHelper() {
    }

    public static boolean isInSafeZone(Vec3 position, List<AABB> safeZones) {
        if (position == null) return false;
        for (AABB zone : safeZones) {
            if (zone.contains(position)) return true;
        }
        return false;
    }

    /**
     * True when the track's identity (a player's name, or a sub-level's name) is in the ignore set
     * (lower-case). A track id that is not a UUID throws IllegalArgumentException.
     */
    public static boolean isIgnoredByIdentification(RadarTrack track, ServerLevel level, Set<String> ignored) {
        if (ignored.isEmpty()) return false;
        String name = identityOf(track, level);
        return name != null && ignored.contains(name.toLowerCase(Locale.ROOT));
    }

    private static String identityOf(RadarTrack track, ServerLevel level) {
        if (track.trackCategory() == null) return null;
        switch (track.trackCategory()) {
            case PLAYER: {
                Player player = level.getPlayerByUUID(UUID.fromString(track.getId()));
                return player == null ? null : player.getScoreboardName();
            }
            case SABLE: {
                UUID id = UUID.fromString(track.getId());
                SubLevelContainer container = SubLevelContainer.getContainer(level);
                SubLevel subLevel = container == null ? null : container.getSubLevel(id);
                return subLevel == null ? null : subLevel.getName();
            }
            default:
                return null;
        }
    }
}
