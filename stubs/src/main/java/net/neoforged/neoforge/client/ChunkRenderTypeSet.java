// Stand-in for NeoForge's ChunkRenderTypeSet: an ordered set of chunk render layers.
package net.neoforged.neoforge.client;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet all() {
        return new ChunkRenderTypeSet(new LinkedHashSet<>(RenderType.chunkBufferLayers()));
    }

    public static ChunkRenderTypeSet of(RenderType... types) {
        // Iterates in argument order; NeoForge's set iterates in chunk layer order whatever the
        // argument order.
        return new ChunkRenderTypeSet(new LinkedHashSet<>(Arrays.asList(types)));
    }

    public boolean contains(RenderType type) {
        return types.contains(type);
    }

    public List<RenderType> asList() {
        return List.copyOf(types);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return asList().iterator();
    }
}
