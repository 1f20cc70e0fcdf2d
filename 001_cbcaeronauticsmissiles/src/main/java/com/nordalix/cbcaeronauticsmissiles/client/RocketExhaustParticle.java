package com.nordalix.cbcaeronauticsmissiles.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only particle that starts as a white-hot flame, cools through gold to orange, then turns
 * into fading grey smoke before it is removed.
 */
@OnlyIn(Dist.CLIENT)
public final class RocketExhaustParticle extends TextureSheetParticle {
    private static final float WHITE_RED = 1.0F;
    private static final float WHITE_GREEN = 1.0F;
    private static final float WHITE_BLUE = 0.92F;

    private static final float GOLD_RED = 1.0F;
    private static final float GOLD_GREEN = 0.78F;
    private static final float GOLD_BLUE = 0.22F;

    private static final float ORANGE_RED = 1.0F;
    private static final float ORANGE_GREEN = 0.36F;
    private static final float ORANGE_BLUE = 0.08F;

    private static final float SMOKE_RED = 0.30F;
    private static final float SMOKE_GREEN = 0.28F;
    private static final float SMOKE_BLUE = 0.27F;

    private final SpriteSet sprites;
    private final float initialSize;
    private final int flameLifetime;

    private RocketExhaustParticle(
            final ClientLevel level,
            final double x,
            final double y,
            final double z,
            final double xSpeed,
            final double ySpeed,
            final double zSpeed,
            final SpriteSet sprites
    ) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.gravity = 0.0F;
        this.friction = 0.975F;
        // Without physics, move() skips block collision, so the exhaust passes through blocks.
        this.hasPhysics = false;
        // Flame phase lasts 7..10 ticks and the smoke phase 7..12 more, so lifetime is 14..22
        // ticks. Smoke is never shorter than 7 ticks, so the smoke-progress division never divides
        // by zero.
        this.flameLifetime = 7 + this.random.nextInt(4);
        this.lifetime = this.flameLifetime + 7 + this.random.nextInt(6);
        this.initialSize = 0.11F + this.random.nextFloat() * 0.055F;
        this.quadSize = this.initialSize;
        this.alpha = 1.0F;
        this.setColor(WHITE_RED, WHITE_GREEN, WHITE_BLUE);
        // Pick a sprite now so the particle has a texture before its first tick.
        this.setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent sheet so the changing alpha is actually blended.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Post-increment compares the old age, so the last live tick has age == lifetime, where
        // smoke progress reaches 1 and alpha reaches 0.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Smoke drifts more than flame: ±0.0025 versus ±0.00075 per axis per tick.
        final double turbulence = this.age <= this.flameLifetime ? 0.0015D : 0.005D;
        this.xd += (this.random.nextDouble() - 0.5D) * turbulence;
        this.yd += (this.random.nextDouble() - 0.5D) * turbulence;
        this.zd += (this.random.nextDouble() - 0.5D) * turbulence;

        this.move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;

        if (this.age <= this.flameLifetime) {
            final float progress = (float) this.age / this.flameLifetime;
            // Gold sits at 48% of the flame. Example: flameLifetime 8, age 4 gives progress 0.5,
            // so the gold-to-orange factor is 0.02 / 0.52 ≈ 0.04.
            if (progress < 0.48F) {
                this.setColorBetween(WHITE_RED, WHITE_GREEN, WHITE_BLUE, GOLD_RED, GOLD_GREEN, GOLD_BLUE, progress / 0.48F);
            } else {
                this.setColorBetween(GOLD_RED, GOLD_GREEN, GOLD_BLUE, ORANGE_RED, ORANGE_GREEN, ORANGE_BLUE, (progress - 0.48F) / 0.52F);
            }
            // Shrinks to 72% by the end of the flame, which is the size the smoke phase starts
            // from, so there is no jump in size.
            this.quadSize = this.initialSize * Mth.lerp(progress, 1.0F, 0.72F);
            this.alpha = 1.0F;
        } else {
            final float smokeProgress = (float) (this.age - this.flameLifetime) / (this.lifetime - this.flameLifetime);
            this.rCol = Mth.lerp(smokeProgress, ORANGE_RED, SMOKE_RED);
            this.gCol = Mth.lerp(smokeProgress, ORANGE_GREEN, SMOKE_GREEN);
            this.bCol = Mth.lerp(smokeProgress, ORANGE_BLUE, SMOKE_BLUE);
            this.quadSize = this.initialSize * Mth.lerp(smokeProgress, 0.72F, 1.15F);
            // Quadratic fade from 0.72 to 0 over the smoke phase. Most opacity stays early, then
            // drops off quickly.
            this.alpha = 0.72F * (1.0F - smokeProgress * smokeProgress);
        }

        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public int getLightColor(final float partialTick) {
        // Packed full-bright light, so the flame glows regardless of surrounding light. Smoke uses
        // the normal world lighting.
        return this.age <= this.flameLifetime ? 0x00F000F0 : super.getLightColor(partialTick);
    }

    private void setColorBetween(
            final float fromRed,
            final float fromGreen,
            final float fromBlue,
            final float toRed,
            final float toGreen,
            final float toBlue,
            final float progress
    ) {
        this.rCol = Mth.lerp(progress, fromRed, toRed);
        this.gCol = Mth.lerp(progress, fromGreen, toGreen);
        this.bCol = Mth.lerp(progress, fromBlue, toBlue);
    }

    @OnlyIn(Dist.CLIENT)
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(final SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                final SimpleParticleType type,
                final ClientLevel level,
                final double x,
                final double y,
                final double z,
                final double xSpeed,
                final double ySpeed,
                final double zSpeed
        ) {
            return new RocketExhaustParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
