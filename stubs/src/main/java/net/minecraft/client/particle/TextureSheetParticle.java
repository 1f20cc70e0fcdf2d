// Stand-in for Minecraft's TextureSheetParticle: a camera-facing square with a sprite from the particle atlas.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Unlike Minecraft, which writes each vertex straight to the consumer and applies the particle's
 * roll, render here packs an unrolled camera-facing square into a BakedQuad with white vertex
 * colour and an identity pose, passing colour and light to putBulkData.
 */
public abstract class TextureSheetParticle extends Particle {
    private static final float[][] CORNERS = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};

    protected TextureAtlasSprite sprite;
    protected float quadSize;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    /** Writes the particle as one quad facing the camera, positioned relative to the camera. */
    public void render(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 eye = camera.getPosition();
        Vector3f centre = new Vector3f((float) (Mth.lerp(partialTick, xo, x) - eye.x),
                (float) (Mth.lerp(partialTick, yo, y) - eye.y), (float) (Mth.lerp(partialTick, zo, z) - eye.z));
        Quaternionf rotation = camera.rotation();
        float size = getQuadSize(partialTick);
        float[][] uvs = {{sprite.getU1(), sprite.getV1()}, {sprite.getU1(), sprite.getV0()},
                {sprite.getU0(), sprite.getV0()}, {sprite.getU0(), sprite.getV1()}};
        int[] data = new int[4 * BakedQuad.VERTEX_SIZE];
        for (int vertex = 0; vertex < 4; vertex++) {
            Vector3f corner = new Vector3f(CORNERS[vertex][0], CORNERS[vertex][1], 0).rotate(rotation).mul(size).add(centre);
            int base = vertex * BakedQuad.VERTEX_SIZE;
            data[base] = Float.floatToRawIntBits(corner.x);
            data[base + 1] = Float.floatToRawIntBits(corner.y);
            data[base + 2] = Float.floatToRawIntBits(corner.z);
            data[base + 3] = -1;
            data[base + 4] = Float.floatToRawIntBits(uvs[vertex][0]);
            data[base + 5] = Float.floatToRawIntBits(uvs[vertex][1]);
        }
        consumer.putBulkData(new PoseStack().last(), new BakedQuad(data, -1, Direction.SOUTH, sprite, false),
                rCol, gCol, bCol, alpha, getLightColor(partialTick), 0);
    }
}
