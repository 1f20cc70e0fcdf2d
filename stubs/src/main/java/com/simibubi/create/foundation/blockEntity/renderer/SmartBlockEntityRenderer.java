// Stand-in for Create's SmartBlockEntityRenderer: renders a smart block entity only while it is valid (in a level, not removed).
package com.simibubi.create.foundation.blockEntity.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class SmartBlockEntityRenderer<T extends SmartBlockEntity> implements BlockEntityRenderer<T> {
    public SmartBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public final void render(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        // Stub renderSafe draws nothing; Create's draws filter and link slots.
        if (be.hasLevel() && !be.isRemoved()) {
            renderSafe(be, partialTicks, ms, buffer, light, overlay);
        }
    }

    /** Draws the block entity; the base draws nothing of its own. */
    protected void renderSafe(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
    }
}
