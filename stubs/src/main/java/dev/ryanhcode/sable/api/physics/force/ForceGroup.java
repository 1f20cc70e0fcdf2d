// Stand-in for Sable's ForceGroup: a named kind of force (propulsion, lift, ...).
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.resources.ResourceLocation;

public record ForceGroup(ResourceLocation id) {
}
