/*
 * Retextures a prism-shaped copycat model with the copied block's faces. getQuads either returns
 * the wrapped model's own quads (nose-preserving variant with the copycat base as material) or
 * defers to the superclass, which reaches getCroppedQuads. That method gathers every quad, moves
 * each into a frame where the block's FACING is local +Y, and sorts it as top, bottom or side. It
 * then rewrites the quad's UVs onto the largest matching face of the material's model. Side UVs
 * are scaled against bounds merged over all side quads, so those bounds are built before the
 * per-quad loop. Every model query resets the random seed to 42 first, so repeated calls pick the
 * same variants.
 */
package com.nordalix.cbcaeronauticsmissiles.client.model;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatModel;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.render.SpriteShiftEntry;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Copycat model that retextures octagonal prism geometry with the faces of the copied material.
 * <p>
 * Side faces map v from the bottom (0) to the top (1) of the block; top and bottom faces map the outer
 * octagon bounds onto the material texture.
 */
public class OctagonalCopycatModel extends CopycatModel {

    /**
     * Local x and z positions that map onto the material sprite's full U and V range on top and
     * bottom faces: a vertex at 1/6 gets minU, one at 5/6 gets maxU, and points outside
     * extrapolate.
     */
    private static final float OUTER_MIN = 1.0f / 6.0f;
    private static final float OUTER_MAX = 5.0f / 6.0f;

    /**
     * When true, quads lying wholly in the upper half of the local frame keep their own texture.
     * An empty copycat (base material) then shows the wrapped model unchanged.
     */
    private final boolean preserveFuzeNose;

    public OctagonalCopycatModel(BakedModel originalModel) {
        this(originalModel, false);
    }

    public OctagonalCopycatModel(BakedModel originalModel, boolean preserveFuzeNose) {
        super(originalModel);
        this.preserveFuzeNose = preserveFuzeNose;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
        ModelData data, @Nullable RenderType renderType) {
        BlockState material = getMaterial(data);
        // All geometry is emitted from the null-side call only, so each quad appears once.
        // Render-type filtering uses the wrapped model's types because no material is applied.
        if (preserveFuzeNose && AllBlocks.COPYCAT_BASE.has(material)) {
            if (side != null) {
                return List.of();
            }
            if (state != null && renderType != null
                && !originalModel.getRenderTypes(state, random, ModelData.EMPTY).contains(renderType)) {
                return List.of();
            }
            return getAllUnculledGeometry(state, random);
        }
        // getRenderTypes below claims every layer, so this filter keeps the quads to the layers
        // the material itself renders in.
        if (renderType != null && !getModelOf(material).getRenderTypes(material, random, ModelData.EMPTY).contains(renderType)) {
            return List.of();
        }
        return super.getQuads(state, side, random, data, renderType);
    }

    @Override
    protected List<BakedQuad> getCroppedQuads(BlockState state, Direction side, RandomSource random, BlockState material,
        ModelData wrappedData, RenderType renderType) {
        // Culled sides yield nothing, because getAllUnculledGeometry already folds every
        // direction's quads into the null-side result.
        if (side != null) {
            return List.of();
        }

        List<BakedQuad> geometry = getAllUnculledGeometry(state, random);
        if (geometry.isEmpty()) {
            return List.of();
        }

        // Directional materials are sampled as if facing up (axis materials as if standing on Y),
        // so a rotated log or similar shows the same texture on every orientation.
        BlockState textureMaterial = material.hasProperty(BlockStateProperties.FACING)
            ? material.setValue(BlockStateProperties.FACING, Direction.UP)
            : material.hasProperty(BlockStateProperties.AXIS)
            ? material.setValue(BlockStateProperties.AXIS, Direction.Axis.Y)
            : material;
        BakedModel materialModel = getModelOf(textureMaterial);
        // Requires the block state to carry FACING; getValue throws on a state without it.
        Direction orientation = state.getValue(BlockStateProperties.FACING);
        Map<Direction, UvBounds> geometryUvBounds = getGeometryUvBounds(geometry, orientation);

        List<BakedQuad> result = new ArrayList<>();
        for (BakedQuad geometryQuad : geometry) {
            // The 0.49999 threshold tolerates float error for quads whose lowest edge sits exactly
            // at mid-height.
            if (preserveFuzeNose && minimumLocalY(geometryQuad, orientation) >= 0.49999) {
                result.add(geometryQuad);
                continue;
            }

            Direction materialFace = getTextureFace(geometryQuad, orientation);
            BakedQuad materialQuad =
                findRepresentativeFace(materialModel, textureMaterial, materialFace, random, wrappedData, renderType);
            // No face of that direction on the material: swap in the particle sprite, untinted
            // (-1), keeping each vertex's relative position in the sprite.
            if (materialQuad == null) {
                result.add(retexture(geometryQuad, materialModel.getParticleIcon(wrappedData), -1));
                continue;
            }

            result.add(retexture(geometryQuad, materialQuad, materialFace, orientation,
                geometryUvBounds.get(materialFace)));
        }
        return List.copyOf(result);
    }

    /**
     * Reseeding before each query makes weighted or random models return the same variant on every
     * call and for every direction.
     */
    private List<BakedQuad> getAllUnculledGeometry(@Nullable BlockState state, RandomSource random) {
        List<BakedQuad> geometry = new ArrayList<>();
        random.setSeed(42L);
        geometry.addAll(originalModel.getQuads(state, null, random, ModelData.EMPTY, null));
        for (Direction direction : Direction.values()) {
            random.setSeed(42L);
            geometry.addAll(originalModel.getQuads(state, direction, random, ModelData.EMPTY, null));
        }
        return List.copyOf(geometry);
    }

    /**
     * Lowest vertex height in the orientation-local frame, used for the nose test.
     */
    private static double minimumLocalY(BakedQuad quad, Direction orientation) {
        double minimum = Double.POSITIVE_INFINITY;
        int[] vertices = quad.getVertices();
        for (int vertex = 0; vertex < 4; vertex++) {
            minimum = Math.min(minimum, toLocal(BakedQuadHelper.getXYZ(vertices, vertex), orientation).y);
        }
        return minimum;
    }

    /**
     * Reports every layer so getQuads is asked for all of them and can filter per material.
     */
    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return ChunkRenderTypeSet.all();
    }

    /**
     * A quad whose local heights all round to 1 is a top face, one whose heights all round to 0 is
     * a bottom face. Anything else, including a quad spanning y 0 to 1 or a slanted one, counts as
     * SOUTH, so all side quads sample the same material face.
     */
    private static Direction getTextureFace(BakedQuad geometry, Direction orientation) {
        int[] vertices = geometry.getVertices();
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (int vertex = 0; vertex < 4; vertex++) {
            double y = toLocal(BakedQuadHelper.getXYZ(vertices, vertex), orientation).y;
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        if (minY >= 0.99999) {
            return Direction.UP;
        }
        if (maxY <= 1e-5) {
            return Direction.DOWN;
        }
        return Direction.SOUTH;
    }

    /**
     * Candidates come from the culled list for that face plus unculled quads facing the same way.
     * The largest by area wins, and null is returned when there are none.
     */
    @Nullable
    private static BakedQuad findRepresentativeFace(BakedModel model, BlockState material, Direction face,
        RandomSource random, ModelData wrappedData, @Nullable RenderType renderType) {
        List<BakedQuad> candidates = new ArrayList<>();
        random.setSeed(42L);
        candidates.addAll(model.getQuads(material, face, random, wrappedData, renderType));
        random.setSeed(42L);
        model.getQuads(material, null, random, wrappedData, renderType).stream()
            .filter(quad -> quad.getDirection() == face)
            .forEach(candidates::add);

        return candidates.stream()
            .max(Comparator.comparingDouble(OctagonalCopycatModel::quadArea))
            .orElse(null);
    }

    /**
     * Splits the quad along diagonal a–c into triangles abc and acd, each half its cross-product
     * length; a unit square gives 0.5 + 0.5 = 1.
     */
    private static double quadArea(BakedQuad quad) {
        int[] vertices = quad.getVertices();
        Vec3 a = BakedQuadHelper.getXYZ(vertices, 0);
        Vec3 b = BakedQuadHelper.getXYZ(vertices, 1);
        Vec3 c = BakedQuadHelper.getXYZ(vertices, 2);
        Vec3 d = BakedQuadHelper.getXYZ(vertices, 3);
        double firstTriangle = b.subtract(a).cross(c.subtract(a)).length() * 0.5;
        double secondTriangle = c.subtract(a).cross(d.subtract(a)).length() * 0.5;
        return firstTriangle + secondTriangle;
    }

    /**
     * Merges UV bounds of all quads sharing a texture face, so side strips are scaled together as
     * one band.
     */
    private static Map<Direction, UvBounds> getGeometryUvBounds(List<BakedQuad> geometry, Direction orientation) {
        Map<Direction, UvBounds> boundsByFace = new EnumMap<>(Direction.class);
        for (BakedQuad quad : geometry) {
            boundsByFace.merge(getTextureFace(quad, orientation), UvBounds.from(quad), UvBounds::include);
        }
        return boundsByFace;
    }

    private static BakedQuad retexture(BakedQuad geometry, BakedQuad material, Direction materialFace,
        Direction orientation, @Nullable UvBounds geometryBounds) {
        // Without bounds for the face, falls back to a plain sprite swap.
        if (geometryBounds == null) {
            return retexture(geometry, material.getSprite(), material.getTintIndex());
        }

        // Edits a copy so the wrapped model's vertex data stays untouched.
        int[] vertices = Arrays.copyOf(geometry.getVertices(), geometry.getVertices().length);
        TextureAtlasSprite geometrySprite = geometry.getSprite();
        TextureAtlasSprite materialSprite = material.getSprite();
        UvBounds materialBounds = UvBounds.from(material);

        for (int vertex = 0; vertex < 4; vertex++) {
            Vec3 position = toLocal(BakedQuadHelper.getXYZ(vertices, vertex), orientation);
            float materialU;
            float materialV;

            // Top and bottom faces take U from local x and V from local z. DOWN runs V from max to
            // min, so the bottom texture is reversed.
            if (materialFace == Direction.UP || materialFace == Direction.DOWN) {
                materialU = remap((float) position.x, OUTER_MIN, OUTER_MAX, materialBounds.minU(), materialBounds.maxU());
                materialV = remap((float) position.z, OUTER_MIN, OUTER_MAX,
                    materialFace == Direction.UP ? materialBounds.minV() : materialBounds.maxV(),
                    materialFace == Direction.UP ? materialBounds.maxV() : materialBounds.minV());
            } else {
                // Side U rescales the geometry's own sprite-relative U from the merged side bounds
                // onto the material bounds. A vertex at the band's minimum U gets the material's
                // minU.
                float geometryU = SpriteShiftEntry.getUnInterpolatedU(geometrySprite, BakedQuadHelper.getU(vertices, vertex));
                materialU = remap(geometryU, geometryBounds.minU(), geometryBounds.maxU(), materialBounds.minU(),
                    materialBounds.maxU());
                // Height drives V inverted: y=0 gets maxV and y=1 gets minV, so the texture's
                // bottom row sits at the block bottom.
                materialV = remap((float) position.y, 0, 1, materialBounds.maxV(), materialBounds.minV());
            }

            // Converts the sprite-relative values back into the material sprite's atlas
            // coordinates.
            BakedQuadHelper.setU(vertices, vertex, materialSprite.getU(materialU));
            BakedQuadHelper.setV(vertices, vertex, materialSprite.getV(materialV));
        }

        return new BakedQuad(vertices, material.getTintIndex(), geometry.getDirection(), materialSprite,
            geometry.isShade());
    }

    /**
     * Rotates about the block centre so that orientation becomes local +Y. For NORTH, (0.5, 0.5,
     * 0) centres to (0, 0, -0.5), and projecting on NORTH's step z = -1 gives y = 0.5 + 0.5 = 1,
     * the top.
     */
    private static Vec3 toLocal(Vec3 position, Direction orientation) {
        Vec3 centered = position.subtract(0.5, 0.5, 0.5);
        Direction localX = switch (orientation) {
            case UP, DOWN, NORTH -> Direction.EAST;
            case SOUTH -> Direction.WEST;
            case EAST -> Direction.SOUTH;
            case WEST -> Direction.NORTH;
        };
        Direction localZ = switch (orientation) {
            case UP -> Direction.SOUTH;
            case DOWN -> Direction.NORTH;
            default -> Direction.UP;
        };
        return new Vec3(0.5 + project(centered, localX), 0.5 + project(centered, orientation), 0.5 + project(centered, localZ));
    }

    private static double project(Vec3 vector, Direction direction) {
        // Dot product with the direction's unit step vector.
        return vector.x * direction.getStepX() + vector.y * direction.getStepY() + vector.z * direction.getStepZ();
    }

    /**
     * Moves each vertex to the same relative position in the new sprite, keeping the quad's facing
     * and shading.
     */
    private static BakedQuad retexture(BakedQuad geometry, TextureAtlasSprite sprite, int tintIndex) {
        int[] vertices = Arrays.copyOf(geometry.getVertices(), geometry.getVertices().length);
        TextureAtlasSprite source = geometry.getSprite();

        for (int vertex = 0; vertex < 4; vertex++) {
            float u = SpriteShiftEntry.getUnInterpolatedU(source, BakedQuadHelper.getU(vertices, vertex));
            float v = SpriteShiftEntry.getUnInterpolatedV(source, BakedQuadHelper.getV(vertices, vertex));
            BakedQuadHelper.setU(vertices, vertex, sprite.getU(u));
            BakedQuadHelper.setV(vertices, vertex, sprite.getV(v));
        }

        return new BakedQuad(vertices, tintIndex, geometry.getDirection(), sprite, geometry.isShade());
    }

    private static float remap(float value, float fromMin, float fromMax, float toMin, float toMax) {
        float range = fromMax - fromMin;
        // A degenerate source range returns the midpoint of the target instead of dividing by near
        // zero. Otherwise linear: remap(1/6, 1/6, 5/6, 0, 1) = 0, and remap(0.5, 1/6, 5/6, 0, 1) =
        // 0.5.
        if (Math.abs(range) < 1.0e-5f) {
            return (toMin + toMax) * 0.5f;
        }
        return toMin + ((value - fromMin) / range) * (toMax - toMin);
    }

    /**
     * UV extent of a quad, measured relative to its own sprite rather than in atlas space.
     */
    private record UvBounds(float minU, float maxU, float minV, float maxV) {
        private static UvBounds from(BakedQuad quad) {
            int[] vertices = quad.getVertices();
            TextureAtlasSprite sprite = quad.getSprite();
            float minU = Float.POSITIVE_INFINITY;
            float maxU = Float.NEGATIVE_INFINITY;
            float minV = Float.POSITIVE_INFINITY;
            float maxV = Float.NEGATIVE_INFINITY;

            for (int vertex = 0; vertex < 4; vertex++) {
                float u = SpriteShiftEntry.getUnInterpolatedU(sprite, BakedQuadHelper.getU(vertices, vertex));
                float v = SpriteShiftEntry.getUnInterpolatedV(sprite, BakedQuadHelper.getV(vertices, vertex));
                minU = Math.min(minU, u);
                maxU = Math.max(maxU, u);
                minV = Math.min(minV, v);
                maxV = Math.max(maxV, v);
            }

            return new UvBounds(minU, maxU, minV, maxV);
        }

        /**
         * Union of two extents, used as the merge function when bounds are grouped per face.
         */
        private UvBounds include(UvBounds other) {
            return new UvBounds(
                Math.min(minU, other.minU),
                Math.max(maxU, other.maxU),
                Math.min(minV, other.minV),
                Math.max(maxV, other.maxV)
            );
        }
    }
}
