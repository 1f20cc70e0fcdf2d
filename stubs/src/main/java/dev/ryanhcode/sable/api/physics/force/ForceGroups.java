// Stand-in for Sable's ForceGroups: the registry of force groups by id.
package dev.ryanhcode.sable.api.physics.force;

import dev.ryanhcode.sable.Sable;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class ForceGroups {
    public static final ForceGroup PROPULSION = new ForceGroup(Sable.sablePath("propulsion"));
    public static final Map<ResourceLocation, ForceGroup> REGISTRY = Map.of(PROPULSION.id(), PROPULSION);

    private ForceGroups() {
    }
}
