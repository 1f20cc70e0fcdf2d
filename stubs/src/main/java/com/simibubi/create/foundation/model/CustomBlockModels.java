// Stand-in for Create's CustomBlockModels: model wrappers by block id, applied when block models are baked.
package com.simibubi.create.foundation.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public class CustomBlockModels {
    private final Map<ResourceLocation, Function<BakedModel, ? extends BakedModel>> wrappers = new LinkedHashMap<>();

    public void register(ResourceLocation blockId, Function<BakedModel, ? extends BakedModel> wrapper) {
        wrappers.put(blockId, wrapper);
    }

    public void forEach(BiConsumer<ResourceLocation, Function<BakedModel, ? extends BakedModel>> consumer) {
        wrappers.forEach(consumer);
    }
}
