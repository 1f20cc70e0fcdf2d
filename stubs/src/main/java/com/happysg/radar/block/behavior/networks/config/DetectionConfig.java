// Stand-in for Create Radars' DetectionConfig: which track categories a network shows.
package com.happysg.radar.block.behavior.networks.config;

import com.happysg.radar.block.radar.track.RadarTrack;
import net.minecraft.nbt.CompoundTag;

public record DetectionConfig(boolean player, boolean hostile, boolean animal, boolean projectile,
                              boolean sable, boolean misc) {
    public static final DetectionConfig DEFAULT = new DetectionConfig(true, true, true, true, true, true);

    public boolean test(RadarTrack track) {
        if (track.trackCategory() == null) return misc;
        return switch (track.trackCategory()) {
            case PLAYER -> player;
            case HOSTILE -> hostile;
            case ANIMAL -> animal;
            case PROJECTILE -> projectile;
            case SABLE -> sable;
            case MISC -> misc;
        };
    }

    public static DetectionConfig fromTag(CompoundTag tag) {
        return new DetectionConfig(read(tag, "player", DEFAULT.player), read(tag, "hostile", DEFAULT.hostile),
                read(tag, "animal", DEFAULT.animal), read(tag, "projectile", DEFAULT.projectile),
                read(tag, "sable", DEFAULT.sable), read(tag, "misc", DEFAULT.misc));
    }

    private static boolean read(CompoundTag tag, String key, boolean fallback) {
        return tag.contains(key) ? tag.getBoolean(key) : fallback;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("player", player);
        tag.putBoolean("hostile", hostile);
        tag.putBoolean("animal", animal);
        tag.putBoolean("projectile", projectile);
        tag.putBoolean("sable", sable);
        tag.putBoolean("misc", misc);
        return tag;
    }
}
