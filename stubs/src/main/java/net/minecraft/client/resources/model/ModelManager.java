// Stand-in for Minecraft's ModelManager: baked models by id; every model is a plain textured cube, the mod's turned
// as its blockstate says.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final Map<BlockState, BakedModel> blockModels = new HashMap<>();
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
        JsonObject json = json(model.getNamespace(), "models", model.getPath());
        JsonObject textures = json == null ? null : json.getAsJsonObject("textures");
        for (String key : new String[] {"all", "particle"}) {
            if (textures != null && textures.has(key)) {
                return ResourceLocation.parse(textures.get(key).getAsString());
            }
        }
        return model;
    }

    // assets/<ns>/<folder>/<path>.json on the classpath, or null.
    private static JsonObject json(String namespace, String folder, String path) {
        String file = "assets/" + namespace + "/" + folder + "/" + path + ".json";
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(file)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    /**
     * The model of a block, tinted (index 0) when the block has a colour handler. The mod's blocks are baked through
     * their blockstate (the first variant whose property=value pairs the state has: its model's texture, turned by
     * its x and y), and get the missing model without one. Blocks of the host and the other mods, whose resources ship
     * with them, are a cube with the block/<path> texture.
     */
    public BakedModel getBlockModel(BlockState state) {
        // Baked on first request and cached per state, where Minecraft bakes every model when
        // resources reload; wrapBlockModel empties the cache so the wrapper reaches later lookups.
        return blockModels.computeIfAbsent(state, key -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            int tint = blockColors.hasColor(state.getBlock()) ? 0 : -1;
            JsonObject blockstate = json(id.getNamespace(), "blockstates", id.getPath());
            BakedModel model = getMissingModel();
            if (blockstate != null) {
                // Only the variants form is read, and the first matching variant wins; uvlock and
                // weight are ignored.
                for (Map.Entry<String, JsonElement> variant : blockstate.getAsJsonObject("variants").entrySet()) {
                    if (!matches(state, variant.getKey())) continue;
                    JsonObject json = variant.getValue().getAsJsonObject();
                    ResourceLocation texture = texture(ResourceLocation.parse(json.get("model").getAsString()));
                    model = SimpleBakedModel.cube(getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(texture), tint,
                            json.has("x") ? json.get("x").getAsInt() : 0, json.has("y") ? json.get("y").getAsInt() : 0);
                    break;
                }
            } else if (!id.getNamespace().equals(standin.GameHost.MOD_ID)) {
                model = SimpleBakedModel.cube(getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(id.withPrefix("block/")), tint);
            }
            Function<BakedModel, ? extends BakedModel> wrapper = blockModelWrappers.get(id);
            return wrapper == null ? model : wrapper.apply(model);
        });
    }

    // A variant key such as "facing=north" (or "" for every state): each pair names a property and its value.
    private static boolean matches(BlockState state, String variant) {
        for (String pair : variant.split(",")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=");
            Property<?> property = state.getBlock().getStateDefinition().getProperty(parts[0]);
            if (property == null || !valueName(state, property).equals(parts[1])) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
