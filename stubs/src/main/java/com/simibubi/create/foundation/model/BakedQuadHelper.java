// Stand-in for Create's BakedQuadHelper: reads and writes vertex fields in BakedQuad int data (vanilla block layout).
package com.simibubi.create.foundation.model;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.phys.Vec3;

public final class BakedQuadHelper {
    public static final int VERTEX_STRIDE = BakedQuad.VERTEX_SIZE;
    public static final int U_OFFSET = 4;
    public static final int V_OFFSET = 5;

    private BakedQuadHelper() {
    }

    public static Vec3 getXYZ(int[] vertexData, int vertex) {
        int base = vertex * VERTEX_STRIDE;
        return new Vec3(Float.intBitsToFloat(vertexData[base]), Float.intBitsToFloat(vertexData[base + 1]),
                Float.intBitsToFloat(vertexData[base + 2]));
    }

    public static float getU(int[] vertexData, int vertex) {
        return Float.intBitsToFloat(vertexData[vertex * VERTEX_STRIDE + U_OFFSET]);
    }

    public static float getV(int[] vertexData, int vertex) {
        return Float.intBitsToFloat(vertexData[vertex * VERTEX_STRIDE + V_OFFSET]);
    }

    public static void setU(int[] vertexData, int vertex, float u) {
        vertexData[vertex * VERTEX_STRIDE + U_OFFSET] = Float.floatToRawIntBits(u);
    }

    public static void setV(int[] vertexData, int vertex, float v) {
        vertexData[vertex * VERTEX_STRIDE + V_OFFSET] = Float.floatToRawIntBits(v);
    }
}
