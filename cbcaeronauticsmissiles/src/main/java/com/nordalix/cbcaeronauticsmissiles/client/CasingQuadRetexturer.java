/*
 * Re-skins one quad of a geometry-only model so it looks like a face of another block. For the
 * quad's facing, it takes the largest matching quad that the material model offers, with that
 * quad's sprite and tint index. It then moves each vertex UV from the source sprite into the
 * target sprite at the same relative position. If the material has no quad on that side, its
 * particle sprite is used and the tint index is -1, so the result is untinted.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.createmod.catnip.render.SpriteShiftEntry;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

final class CasingQuadRetexturer {

    private CasingQuadRetexturer() {}

    static BakedQuad retexture(BakedQuad geometry, BakedModel materialModel, BlockState material,
            ModelData materialData, RenderType renderType) {
        BakedQuad materialQuad = representativeQuad(materialModel, material, geometry.getDirection(), materialData, renderType);
        TextureAtlasSprite target = materialQuad == null
                ? materialModel.getParticleIcon(materialData)
                : materialQuad.getSprite();
        int tint = materialQuad == null ? -1 : materialQuad.getTintIndex();

        // The vertex data is copied, so the UV writes below change only the new quad and never the
        // geometry model's own array.
        int[] vertices = Arrays.copyOf(geometry.getVertices(), geometry.getVertices().length);
        TextureAtlasSprite source = geometry.getSprite();
        // Only four vertices are remapped, one quad's worth. Each UV is made relative to the
        // source sprite and then re-expressed in the target sprite. A U halfway across the source
        // sprite therefore lands halfway across the target sprite.
        for (int vertex = 0; vertex < 4; vertex++) {
            float u = SpriteShiftEntry.getUnInterpolatedU(source, BakedQuadHelper.getU(vertices, vertex));
            float v = SpriteShiftEntry.getUnInterpolatedV(source, BakedQuadHelper.getV(vertices, vertex));
            BakedQuadHelper.setU(vertices, vertex, target.getU(u));
            BakedQuadHelper.setV(vertices, vertex, target.getV(v));
        }

        return new BakedQuad(vertices, tint, geometry.getDirection(), target, geometry.isShade(), geometry.hasAmbientOcclusion());
    }

    private static BakedQuad representativeQuad(BakedModel model, BlockState state, Direction face,
            ModelData data, RenderType renderType) {
        // A fixed seed, reset before the second query, makes both lookups start from the same
        // random state. A model with random variants then yields the same pick on every frame.
        RandomSource random = RandomSource.create(42L);
        List<BakedQuad> candidates = new ArrayList<>();
        candidates.addAll(model.getQuads(state, face, random, data, renderType));
        random.setSeed(42L);
        // Unculled quads are counted only when their own direction matches the requested face.
        // This lets faces that have no cull side still supply the texture.
        model.getQuads(state, null, random, data, renderType).stream()
                .filter(quad -> quad.getDirection() == face)
                .forEach(candidates::add);
        // The largest-area quad wins. With no candidates the result is null, which retexture
        // handles.
        return candidates.stream()
                .max(Comparator.comparingDouble(CasingQuadRetexturer::quadAreaSquared))
                .orElse(null);
    }

    /**
     * The cross product of the two edges from vertex 0 has a length equal to the parallelogram's
     * area. Comparing squared lengths avoids a square root and keeps the ordering. For a full
     * face, edges (1,0,0) and (0,1,0) give 1. The fourth vertex is not read.
     */
    private static double quadAreaSquared(BakedQuad quad) {
        Vec3 a = BakedQuadHelper.getXYZ(quad.getVertices(), 0);
        Vec3 b = BakedQuadHelper.getXYZ(quad.getVertices(), 1);
        Vec3 c = BakedQuadHelper.getXYZ(quad.getVertices(), 2);
        return b.subtract(a).cross(c.subtract(a)).lengthSqr();
    }
}
