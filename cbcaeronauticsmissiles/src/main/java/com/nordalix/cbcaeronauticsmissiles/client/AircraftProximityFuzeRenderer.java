/*
 * Draws an aircraft proximity fuze as the retextured missile casing plus a separate indicator
 * model whose look shows the fuze state. The parent casing pass runs first. The indicator geometry
 * is then retextured with a concrete block chosen by priority and drawn through the same static
 * helper, so it gets the same facing rotation, lighting and overlay as the casing.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.nordalix.cbcaeronauticsmissiles.content.fuze.AircraftProximityFuzeBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class AircraftProximityFuzeRenderer extends MissileCasingRenderer<AircraftProximityFuzeBlockEntity> {

    private static final ModelResourceLocation INDICATOR_MODEL = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", "block/aircraft_proximity_fuze_indicator"));

    public AircraftProximityFuzeRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns the standalone model location that renderSafe uses to look up the indicator geometry
     * in the model manager.
     */
    public static ModelResourceLocation indicatorModel() {
        return INDICATOR_MODEL;
    }

    @Override
    protected void renderSafe(AircraftProximityFuzeBlockEntity fuze, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        super.renderSafe(fuze, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        // The checks run in priority order. A detection pulse shows red even while the fuze is
        // armed. Armed shows orange even once configured, configured alone shows purple, and any
        // other state falls back to black.
        BlockState indicator = fuze.isDetectionPulsing() ? Blocks.RED_CONCRETE.defaultBlockState()
                : fuze.isArmed() ? Blocks.ORANGE_CONCRETE.defaultBlockState()
                        : fuze.isConfigured() ? Blocks.PURPLE_CONCRETE.defaultBlockState()
                                : Blocks.BLACK_CONCRETE.defaultBlockState();
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(INDICATOR_MODEL);
        MissileCasingRenderer.renderTexturedModel(fuze, model, indicator, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
