// Stand-in for Minecraft's ModelManager: baked models by id; every model is a plain textured cube.
package net.minecraft.client.resources.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final Map<Block, BakedModel> blockModels = new HashMap<>();
    private final Map<ResourceLocation, Function<BakedModel, ? extends BakedModel>> blockModelWrappers = new HashMap<>();
    private final BlockColors blockColors;
    private BakedModel missingModel;

    public ModelManager(BlockColors blockColors) {
        this.blockColors = blockColors;
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new);
    }

    /** Bakes the standalone models registered through ModelEvent.RegisterAdditional as cubes with their texture. */
    public void bakeAdditional(Set<ModelResourceLocation> ids) {
        for (ModelResourceLocation id : new LinkedHashSet<>(ids)) {
            models.put(id, SimpleBakedModel.cube(getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(texture(id.id())), -1));
        }
    }

    // The "all" (else "particle") texture of assets/<ns>/models/<path>.json; the model id when there is none.
    private static ResourceLocation texture(ResourceLocation model) {
        String path = "assets/" + model.getNamespace() + "/models/" + model.getPath() + ".json";
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject textures = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("textures");
                for (String key : new String[] {"all", "particle"}) {
                    if (textures != null && textures.has(key)) {
                        return ResourceLocation.parse(textures.get(key).getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return model;
    }

    /** Wraps a block's baked model, as a model swapper does when models are baked. */
    public void wrapBlockModel(ResourceLocation blockId, Function<BakedModel, ? extends BakedModel> wrapper) {
        blockModelWrappers.put(blockId, wrapper);
        blockModels.clear();
    }

    public BakedModel getModel(ModelResourceLocation id) {
        return models.getOrDefault(id, getMissingModel());
    }

    public BakedModel getMissingModel() {
        if (missingModel == null) {
            missingModel = SimpleBakedModel.cube(
                    getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(ResourceLocation.withDefaultNamespace("missingno")), -1);
        }
        return missingModel;
    }

    /** The model of a block: a cube with the block/<path> texture, tinted (index 0) when the block has a colour handler. */
    public BakedModel getBlockModel(BlockState state) {
        return blockModels.computeIfAbsent(state.getBlock(), block -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            ResourceLocation texture = id.withPrefix("block/");
            BakedModel model = SimpleBakedModel.cube(getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(texture),
                    blockColors.hasColor(block) ? 0 : -1);
            Function<BakedModel, ? extends BakedModel> wrapper = blockModelWrappers.get(id);
            return wrapper == null ? model : wrapper.apply(model);
        });
    }
}
