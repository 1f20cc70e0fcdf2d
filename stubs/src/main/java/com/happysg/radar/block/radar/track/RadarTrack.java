// Stand-in for Create Radars' RadarTrack: one contact seen by a radar scan.
package com.happysg.radar.block.radar.track;

import net.minecraft.world.phys.Vec3;

public record RadarTrack(String id, Vec3 position, Vec3 velocity, long scannedTime,
                         TrackCategory trackCategory, String entityType) {
    public String getId() {
        return id;
    }
}
