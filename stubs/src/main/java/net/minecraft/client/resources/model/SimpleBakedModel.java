// Stand-in for Minecraft's SimpleBakedModel: here always a full cube, one sprite on all six faces, turned as a
// blockstate variant's x and y turn it.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SimpleBakedModel implements BakedModel {
    // Corner positions of each face, counter-clockwise seen from outside, starting at the texture's top left.
    private static final Map<Direction, float[][]> CORNERS = new EnumMap<>(Direction.class);

    static {
        CORNERS.put(Direction.DOWN, new float[][] {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}});
        CORNERS.put(Direction.UP, new float[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}});
        CORNERS.put(Direction.NORTH, new float[][] {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}});
        CORNERS.put(Direction.SOUTH, new float[][] {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}});
        CORNERS.put(Direction.WEST, new float[][] {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}});
        CORNERS.put(Direction.EAST, new float[][] {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}});
    }

    private static final float[][] UVS = {{0, 0}, {0, 16}, {16, 16}, {16, 0}};

    private final Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
    private final TextureAtlasSprite particle;

    private SimpleBakedModel(TextureAtlasSprite sprite, int tintIndex, Quaternionf rotation) {
        this.particle = sprite;
        for (Direction side : Direction.values()) {
            BakedQuad quad = face(side, sprite, tintIndex, rotation);
            faces.put(quad.getDirection(), List.of(quad));
        }
    }

    /**
     * Minecraft's SimpleBakedModel has no cube factory; it is built from a model's elements by a
     * builder.
     */
    public static SimpleBakedModel cube(TextureAtlasSprite sprite, int tintIndex) {
        return cube(sprite, tintIndex, 0, 0);
    }

    /** A cube turned by x, then y degrees (multiples of 90), as a blockstate variant turns its model. */
    public static SimpleBakedModel cube(TextureAtlasSprite sprite, int tintIndex, int x, int y) {
        return new SimpleBakedModel(sprite, tintIndex,
                new Quaternionf().rotateYXZ((float) Math.toRadians(-y), (float) Math.toRadians(-x), 0.0F));
    }

    private static BakedQuad face(Direction unturned, TextureAtlasSprite sprite, int tintIndex, Quaternionf rotation) {
        int[] data = new int[4 * BakedQuad.VERTEX_SIZE];
        Vector3f step = rotation.transform(new Vector3f(unturned.getStepX(), unturned.getStepY(), unturned.getStepZ()));
        Direction side = Direction.getNearest(step.x, step.y, step.z);
        int normal = (side.getStepX() * 127 & 0xFF) | (side.getStepY() * 127 & 0xFF) << 8
                | (side.getStepZ() * 127 & 0xFF) << 16;
        for (int vertex = 0; vertex < 4; vertex++) {
            float[] at = CORNERS.get(unturned)[vertex];
            Vector3f corner = rotation.transform(new Vector3f(at[0] - 0.5F, at[1] - 0.5F, at[2] - 0.5F)).add(0.5F, 0.5F, 0.5F);
            int base = vertex * BakedQuad.VERTEX_SIZE;
            data[base] = Float.floatToRawIntBits(Math.round(corner.x));
            data[base + 1] = Float.floatToRawIntBits(Math.round(corner.y));
            data[base + 2] = Float.floatToRawIntBits(Math.round(corner.z));
            data[base + 3] = -1;
            data[base + 4] = Float.floatToRawIntBits(sprite.getU(UVS[vertex][0]));
            data[base + 5] = Float.floatToRawIntBits(sprite.getV(UVS[vertex][1]));
            data[base + 6] = 0;
            data[base + 7] = normal;
        }
        return new BakedQuad(data, tintIndex, side, sprite, true);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        return side == null ? List.of() : faces.get(side);
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return particle;
    }
}
