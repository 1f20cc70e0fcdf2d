// Stand-in for Create Radars' IRadar: a block entity that scans and reports tracks.
package com.happysg.radar.block.radar.behavior;

import com.happysg.radar.block.radar.track.RadarTrack;
import java.util.Collection;

public interface IRadar {
    boolean isRunning();

    Collection<RadarTrack> getTracks();
}
