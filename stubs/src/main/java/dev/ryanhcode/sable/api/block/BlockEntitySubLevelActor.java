// Stand-in for Sable's BlockEntitySubLevelActor: block entities driven once per physics step.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public interface BlockEntitySubLevelActor {
    void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle body, double physicsStep);
}
