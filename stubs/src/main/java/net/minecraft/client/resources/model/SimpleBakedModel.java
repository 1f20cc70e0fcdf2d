// Stand-in for Minecraft's SimpleBakedModel: here always a full cube, one sprite on all six faces.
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

    private SimpleBakedModel(TextureAtlasSprite sprite, int tintIndex) {
        this.particle = sprite;
        for (Direction side : Direction.values()) {
            faces.put(side, List.of(face(side, sprite, tintIndex)));
        }
    }

    public static SimpleBakedModel cube(TextureAtlasSprite sprite, int tintIndex) {
        return new SimpleBakedModel(sprite, tintIndex);
    }

    private static BakedQuad face(Direction side, TextureAtlasSprite sprite, int tintIndex) {
        int[] data = new int[4 * BakedQuad.VERTEX_SIZE];
        int normal = (side.getStepX() * 127 & 0xFF) | (side.getStepY() * 127 & 0xFF) << 8
                | (side.getStepZ() * 127 & 0xFF) << 16;
        for (int vertex = 0; vertex < 4; vertex++) {
            float[] corner = CORNERS.get(side)[vertex];
            int base = vertex * BakedQuad.VERTEX_SIZE;
            data[base] = Float.floatToRawIntBits(corner[0]);
            data[base + 1] = Float.floatToRawIntBits(corner[1]);
            data[base + 2] = Float.floatToRawIntBits(corner[2]);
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
