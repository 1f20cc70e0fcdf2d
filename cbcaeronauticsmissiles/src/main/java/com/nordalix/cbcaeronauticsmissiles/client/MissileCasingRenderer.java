/*
 * Renders block entities that have an enabled MissileCasingBehaviour by drawing a shared cage
 * model retextured to look like the chosen material block. The static renderTexturedModel helper,
 * which the fuze renderer also calls, first rotates the geometry to the block's facing. For each
 * render type of the material model, it then emits the geometry's quads: the culled lists for all
 * six directions, then the unculled list, each passed through CasingQuadRetexturer. The material's
 * block colour is computed once and applied only to quads that end up tinted.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.renderer.SmartBlockEntityRenderer;
import com.nordalix.cbcaeronauticsmissiles.content.casing.MissileCasingBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.fuze.AircraftProximityFuzeBlock;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

public class MissileCasingRenderer <T extends SmartBlockEntity> extends SmartBlockEntityRenderer<T> {

    public static final ModelResourceLocation MODEL = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", "block/missile_component_casing"));

    private final BlockRenderDispatcher dispatcher;

    public MissileCasingRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
        this.dispatcher = context.getBlockRenderDispatcher();
    }

    @Override
    protected void renderSafe(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,int packedOverlay) {
        super.renderSafe(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);

        // Block entities without the behaviour, or with it disabled, get only the base
        // SmartBlockEntityRenderer output.
        MissileCasingBehaviour casing = blockEntity.getBehaviour(MissileCasingBehaviour.TYPE);
        if (casing == null || !casing.isEnabled()) {
            return;
        }

        BlockState material = casing.getMaterial();
        BakedModel cageModel = Minecraft.getInstance().getModelManager().getModel(MODEL);

        renderTexturedModel(blockEntity, cageModel, material, poseStack, bufferSource, packedLight, packedOverlay);
    }

    static void renderTexturedModel(SmartBlockEntity blockEntity, BakedModel geometryModel, BlockState material,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
        BlockState componentState = blockEntity.getBlockState();
        BakedModel materialModel = dispatcher.getBlockModel(material);
        ModelData materialData = ModelData.EMPTY;
        // The colour for tint index 0 is read once per call and split into channels. For example,
        // 0x48B518 gives red 72/255≈0.28, green 181/255≈0.71 and blue 24/255≈0.09.
        int color = Minecraft.getInstance().getBlockColors().getColor(material, blockEntity.getLevel(), blockEntity.getBlockPos(), 0);
        float red = ((color >> 16) & 0xFF) / 255.0f;
        float green = ((color >> 8) & 0xFF) / 255.0f;
        float blue = (color & 0xFF) / 255.0f;

        // The rotation happens about the block centre: translate to the centre, rotate, then
        // translate back, so the model stays inside its block space. The matching popPose restores
        // the stack for later renderers.
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.5f, 0.5f);
        // Direction.getRotation turns +Y onto the facing, so the UP fallback leaves the model
        // unrotated.
        poseStack.mulPose(componentFacing(componentState).getRotation());
        poseStack.translate(-0.5f, -0.5f, -0.5f);

        // Reseeding to 42 before every getQuads call gives each list the same random state on
        // every frame and in every render-type pass.
        RandomSource random = RandomSource.create(42L);
        for (RenderType renderType : materialModel.getRenderTypes(material, random, materialData)) {
            // The material's block render type is converted to an entity render type, because
            // drawing goes through the block entity's buffer source.
            VertexConsumer consumer = bufferSource.getBuffer(RenderTypeHelper.getEntityRenderType(renderType, false));
            random.setSeed(42L);
            for (Direction side : Direction.values()) {
                // The geometry is queried with a null state and null render type, so all its quads
                // are drawn in every material render-type pass. Each pass retextures them from the
                // material quads of that render type.
                renderQuads(poseStack, consumer, geometryModel.getQuads(null, side, random, ModelData.EMPTY, null),
                        materialModel, material, materialData, renderType, red, green, blue,
                        packedLight, packedOverlay);
                random.setSeed(42L);
            }
            // Unculled geometry quads are drawn after the six sides, again retextured by facing.
            renderQuads(poseStack, consumer, geometryModel.getQuads(null, null, random, ModelData.EMPTY, null),
                    materialModel, material, materialData, renderType, red, green, blue,
                    packedLight, packedOverlay);
        }

        poseStack.popPose();
    }

    private static void renderQuads(PoseStack poseStack, VertexConsumer consumer, List<BakedQuad> cageQuads, BakedModel materialModel,
            BlockState material, ModelData materialData, RenderType renderType, float red, float green, float blue,
            int packedLight, int packedOverlay) {
        for (BakedQuad cageQuad : cageQuads) {
            BakedQuad textured = CasingQuadRetexturer.retexture(cageQuad, materialModel, material, materialData, renderType);
            // Only quads that took a tint index from the material get the block colour. Untinted
            // quads are drawn white so their sprite colours are unchanged.
            float quadRed = textured.isTinted() ? red : 1.0f;
            float quadGreen = textured.isTinted() ? green : 1.0f;
            float quadBlue = textured.isTinted() ? blue : 1.0f;
            consumer.putBulkData(poseStack.last(), textured, quadRed, quadGreen, quadBlue, 1.0f, packedLight, packedOverlay);
        }
    }

    /**
     * The facing is read from the fuze's FACING property first, then the mount's. A state with
     * neither is drawn as if facing UP.
     */
    private static Direction componentFacing(BlockState state) {
        if (state.hasProperty(AircraftProximityFuzeBlock.FACING)) {
            return state.getValue(AircraftProximityFuzeBlock.FACING);
        }
        if (state.hasProperty(MissileMountBlock.FACING)) {
            return state.getValue(MissileMountBlock.FACING);
        }
        return Direction.UP;
    }
}
