// Stand-in for NeoForge's RenderTypeHelper: the entity render type that draws a chunk layer's blocks.
package net.neoforged.neoforge.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypeHelper {
    private static final Map<String, RenderType> ENTITY_TYPES = new HashMap<>();

    private RenderTypeHelper() {
    }

    /** Translucent layers map to the translucent entity sheet, solid to solid, the rest to cutout. */
    public static RenderType getEntityRenderType(RenderType chunkRenderType, boolean cull) {
        String kind = chunkRenderType == RenderType.translucent() ? (cull ? "translucent_cull" : "translucent")
                : chunkRenderType == RenderType.solid() ? "solid" : "cutout";
        return ENTITY_TYPES.computeIfAbsent("entity_" + kind, RenderType::new);
    }
}
