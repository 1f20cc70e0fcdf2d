// Stand-in for Minecraft's TextureAtlas: gives each sprite name its own cell of a 64x64 grid.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final int CELLS = 64;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        // Unknown names get a new cell here, unlike Minecraft, which returns the missing sprite;
        // past 4096 names cells repeat.
        return sprites.computeIfAbsent(name, key -> {
            int index = sprites.size();
            float size = 1.0F / CELLS;
            float u0 = (index % CELLS) * size;
            float v0 = (index / CELLS % CELLS) * size;
            return new TextureAtlasSprite(new SpriteContents(key), u0, u0 + size, v0, v0 + size);
        });
    }
}
