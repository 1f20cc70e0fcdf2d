// Stand-in for Create Radars' TrackCategory: what kind of thing a radar track is.
package com.happysg.radar.block.radar.track;

public enum TrackCategory {
    PLAYER,
    HOSTILE,
    ANIMAL,
    PROJECTILE,
    SABLE,
    MISC
}
