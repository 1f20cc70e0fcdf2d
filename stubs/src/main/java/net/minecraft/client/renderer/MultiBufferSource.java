// Stand-in for Minecraft's MultiBufferSource: hands out a buffer per render type; BufferSource keeps what is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** A quad as written: its render type, the pose it was drawn with, colour, light and overlay. */
    record DrawnQuad(RenderType renderType, PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue,
            float alpha, int packedLight, int packedOverlay) {
        /** The vertex position after the pose, in the space the quad was drawn into. */
        public Vector3f position(int vertex) {
            int[] data = quad.getVertices();
            int base = vertex * BakedQuad.VERTEX_SIZE;
            return pose.pose().transformPosition(Float.intBitsToFloat(data[base]),
                    Float.intBitsToFloat(data[base + 1]), Float.intBitsToFloat(data[base + 2]), new Vector3f());
        }

        public float u(int vertex) {
            return Float.intBitsToFloat(quad.getVertices()[vertex * BakedQuad.VERTEX_SIZE + 4]);
        }

        public float v(int vertex) {
            return Float.intBitsToFloat(quad.getVertices()[vertex * BakedQuad.VERTEX_SIZE + 5]);
        }
    }

    /**
     * Unlike Minecraft's, which batches vertices for drawing, this BufferSource only records each
     * quad with a copy of its pose, and nothing clears the list.
     */
    class BufferSource implements MultiBufferSource {
        private final List<DrawnQuad> quads = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return (pose, quad, red, green, blue, alpha, light, overlay) ->
                    quads.add(new DrawnQuad(renderType, pose.copy(), quad, red, green, blue, alpha, light, overlay));
        }

        public List<DrawnQuad> quads() {
            return quads;
        }
    }
}
