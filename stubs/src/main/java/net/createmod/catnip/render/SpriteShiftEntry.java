// Stand-in for Catnip's SpriteShiftEntry: maps atlas UVs back into a sprite's own UV space.
package net.createmod.catnip.render;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SpriteShiftEntry {
    /** Inverse of sprite.getU: the sprite-local coordinate whose atlas U is {@code u}. */
    public static float getUnInterpolatedU(TextureAtlasSprite sprite, float u) {
        float base = sprite.getU(0);
        float span = sprite.getU(1) - base;
        return span == 0 ? 0 : (u - base) / span;
    }

    /** Inverse of sprite.getV: the sprite-local coordinate whose atlas V is {@code v}. */
    public static float getUnInterpolatedV(TextureAtlasSprite sprite, float v) {
        float base = sprite.getV(0);
        float span = sprite.getV(1) - base;
        return span == 0 ? 0 : (v - base) / span;
    }
}
