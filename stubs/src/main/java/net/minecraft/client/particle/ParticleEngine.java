// Stand-in for Minecraft's ParticleEngine: particle providers by type, and the live particles.
package net.minecraft.client.particle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps providers by particle type and one list of live particles, which tick prunes once dead.
 * Unlike Minecraft, sprites are fetched when a provider registers, not on resource reload, a type
 * without particle JSON gets a sprite named as the type, live particles have no count cap, and
 * only texture-sheet particles with a sprite are drawn.
 */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleRenderType, RenderType> renderTypes = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final TextureAtlas atlas;
    private ClientLevel level;

    public ParticleEngine(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** Gives the provider the type's sprites: the textures named in assets/<ns>/particles/<path>.json, else one named as the type. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(new MutableSpriteSet(sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type)))));
    }

    private List<TextureAtlasSprite> sprites(ResourceLocation id) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.getAsJsonArray("textures").forEach(name -> sprites.add(atlas.getSprite(ResourceLocation.parse(name.getAsString()))));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        if (sprites.isEmpty()) {
            sprites.add(atlas.getSprite(id));
        }
        return sprites;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xSpeed,
            double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public List<Particle> getParticles() {
        return particles;
    }

    /** Draws each sheet particle into the buffer of a render type named as its sheet. */
    public void render(MultiBufferSource bufferSource, Camera camera, float partialTick) {
        for (Particle particle : particles) {
            if (particle instanceof TextureSheetParticle sheet && sheet.sprite != null) {
                RenderType type = renderTypes.computeIfAbsent(particle.getRenderType(),
                        sheetType -> new RenderType(sheetType.name()));
                sheet.render(bufferSource.getBuffer(type), camera, partialTick);
            }
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites;

        MutableSpriteSet(List<TextureAtlasSprite> sprites) {
            this.sprites = sprites;
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // Clamped and guarded here, so a zero lifetime still picks a frame; Minecraft's
            // divides by lifetime unguarded.
            return sprites.get(Math.min(sprites.size() - 1, Math.max(0, age * (sprites.size() - 1) / Math.max(1, lifetime))));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
