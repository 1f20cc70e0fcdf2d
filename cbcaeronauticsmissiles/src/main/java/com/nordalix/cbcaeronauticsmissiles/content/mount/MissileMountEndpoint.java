/*
 * Sets out the contract the missile network uses for both placed and contraption-carried mounts:
 * identity, radar binding, readiness, arm state, launching, and two flags that explain the latest
 * launch once launchFromNetwork returns.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

public interface MissileMountEndpoint {
    UUID getNetworkId();

    boolean isBoundTo(RadarControllerRef controller);

    boolean isReady();

    MissileMountBlockEntity.ArmState getArmState();

    boolean launchFromNetwork(TargetSolution target);

    boolean wasLastLaunchGuidanceArmed();

    boolean wasLastLaunchBlockedByGlue();

    SubLevel containingBody();
}
