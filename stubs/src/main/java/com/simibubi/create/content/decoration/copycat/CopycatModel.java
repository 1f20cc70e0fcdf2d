// Stand-in for Create's CopycatModel: wraps a copycat's model and asks subclasses for quads cut from the material's model.
package com.simibubi.create.content.decoration.copycat;

import com.simibubi.create.AllBlocks;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import org.jetbrains.annotations.Nullable;

public abstract class CopycatModel implements BakedModel {
    public static final ModelProperty<BlockState> MATERIAL_PROPERTY = new ModelProperty<>();
    protected final BakedModel originalModel;

    public CopycatModel(BakedModel originalModel) {
        this.originalModel = originalModel;
    }

    /** The material in the model data, or the copycat base when there is none. */
    public static BlockState getMaterial(ModelData data) {
        BlockState material = data == null ? null : data.get(MATERIAL_PROPERTY);
        return material == null ? AllBlocks.COPYCAT_BASE.getDefaultState() : material;
    }

    public static BakedModel getModelOf(BlockState state) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        return getQuads(state, side, random, ModelData.EMPTY, null);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData data,
            @Nullable RenderType renderType) {
        // Here the material's own model data is always ModelData.EMPTY; Create's CopycatModel
        // passes on model data that it gathers from the material.
        return getCroppedQuads(state, side, random, getMaterial(data), ModelData.EMPTY, renderType);
    }

    protected abstract List<BakedQuad> getCroppedQuads(BlockState state, Direction side, RandomSource rand, BlockState material,
            ModelData wrappedData, RenderType renderType);

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return originalModel.getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        BlockState material = getMaterial(data);
        return AllBlocks.COPYCAT_BASE.has(material) ? originalModel.getParticleIcon(data) : getModelOf(material).getParticleIcon(ModelData.EMPTY);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return getModelOf(getMaterial(data)).getRenderTypes(getMaterial(data), random, ModelData.EMPTY);
    }
}
