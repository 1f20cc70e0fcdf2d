/*
 * A client particle for one puff of rocket exhaust. Its Provider builds it from the spawn velocity
 * plus the nozzle diameter and emission phase carried in RocketExhaustParticleOptions. Spawn speed
 * sets how long the puff stays hot, and about one puff in eight gets an extra smoke tail. Each
 * tick the puff gets random turbulence, moves, and disappears on touching a block. It then slows
 * by friction, shrinks, and runs through a white, pale, gold and orange colour ramp. Smoke-tail
 * puffs then shift toward grey and fade out.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketExhaustParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class RocketExhaustParticle extends ContinuousRocketExhaustParticle {
    private static final float WHITE_RED = 253F / 255F;
    private static final float WHITE_GREEN = 1F;
    private static final float WHITE_BLUE = 252F / 255F;
    private static final float PALE_RED = 1F;
    private static final float PALE_GREEN = 1F;
    private static final float PALE_BLUE = 200F / 255F;
    private static final float GOLD_RED = 1F;
    private static final float GOLD_GREEN = 248F / 255F;
    private static final float GOLD_BLUE = 168F / 255F;
    private static final float ORANGE_RED = 240F / 255F;
    private static final float ORANGE_GREEN = 184F / 255F;
    private static final float ORANGE_BLUE = 96F / 255F;
    private static final float SMOKE_RED = 168F / 255F;
    private static final float SMOKE_GREEN = 160F / 255F;
    private static final float SMOKE_BLUE = 152F / 255F;

    private final SpriteSet sprites;
    private final float nozzleDiameter;
    private final int hotLifetime;
    private final boolean smokeTail;

    private RocketExhaustParticle(
        final ClientLevel level,
        final double x,
        final double y,
        final double z,
        final double xSpeed,
        final double ySpeed,
        final double zSpeed,
        final float nozzleDiameter,
        final float emissionPhase,
        final SpriteSet sprites
    ) {
        super(level, x, y, z);
        this.sprites = sprites;
        final var launchSpeed = Math.sqrt(Mth.square(xSpeed) + Mth.square(ySpeed) + Mth.square(zSpeed));
        // The thrust scale maps speed linearly onto 0 to 1. For example, a speed of 0.3 or less
        // gives 0, 0.55 gives 0.5, and 0.8 or more gives 1.
        final var thrustScale = (float) Mth.clamp((launchSpeed - 0.3D) / 0.5D, 0.0D, 1.0D);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.gravity = 0.0F;
        // Velocity is multiplied by this factor every tick, so after 20 ticks about 0.887 of it
        // remains.
        this.friction = 0.994F;

        // Faster exhaust stays hot for longer; a few particles fade out through a smoke tail.
        this.hotLifetime = 9 + (int) (thrustScale * 7.0F) + this.random.nextInt(5);
        this.smokeTail = this.random.nextFloat() < 0.12F;
        this.lifetime = this.hotLifetime + (this.smokeTail ? 10 + this.random.nextInt(9) : 0);
        this.nozzleDiameter = nozzleDiameter;
        this.quadSize = nozzleDiameter * 0.5F;
        this.alpha = 1.0F;
        // The puff starts pure white, with its first sprite frame chosen from age 0.
        applyHotColor(0.0F);
        setSpriteFromAge(sprites);
        // Motion is set up last because it moves the puff by velocity times phase, and the
        // velocity is assigned above.
        initializeContinuousMotion(emissionPhase);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        // The old age is compared before it increments, so the last live tick has age equal to
        // lifetime and ageScale reaches 1.
        if (age++ >= lifetime) {
            remove();
            return;
        }

        final var ageScale = (float) age / lifetime;
        // Turbulence grows quadratically with age, keeping the plume tight near the nozzle
        // and letting it spread further downstream.
        final var turbulence = 0.0005D + ageScale * ageScale * 0.0025D;
        xd += (random.nextDouble() - 0.5D) * turbulence;
        yd += (random.nextDouble() - 0.5D) * turbulence;
        zd += (random.nextDouble() - 0.5D) * turbulence;
        // On a collision the particle has already been removed, so no further updates run.
        if (!moveWithBlockCollision(xd, yd, zd)) {
            return;
        }
        xd *= friction;
        yd *= friction;
        zd *= friction;
        // The quad starts at 0.54 of the nozzle diameter and shrinks to about 0.335 of it at the
        // end of the lifetime.
        quadSize = nozzleDiameter * 0.54F * (1.0F - ageScale * 0.38F);
        if (age <= hotLifetime) {
            final var hotProgress = (float) age / hotLifetime;
            // Fade stays at 0 until 78% of the hot phase and reaches 1 at its end. For example, a
            // hot progress of 0.89 gives a fade of 0.5, so alpha is 0.75 without a tail or 0.86
            // with one. Tail puffs keep at least 0.72 alpha to hand off to the smoke phase.
            final var fade = Mth.clamp((hotProgress - 0.78F) / 0.22F, 0.0F, 1.0F);
            alpha = smokeTail ? Mth.lerp(fade, 1.0F, 0.72F) : 1.0F - fade * fade;
            applyHotColor(hotProgress);
        } else {
            // This branch is only reached with a smoke tail, because otherwise lifetime equals
            // hotLifetime. The colour moves from the orange that ends the hot ramp toward grey,
            // while alpha falls from 0.64 to 0.
            final var smokeProgress = (float) (age - hotLifetime) / (lifetime - hotLifetime);
            alpha = 0.64F * (1.0F - smokeProgress * smokeProgress);
            rCol = Mth.lerp(smokeProgress, ORANGE_RED, SMOKE_RED);
            gCol = Mth.lerp(smokeProgress, ORANGE_GREEN, SMOKE_GREEN);
            bCol = Mth.lerp(smokeProgress, ORANGE_BLUE, SMOKE_BLUE);
        }
        setSpriteFromAge(sprites);
    }

    @Override
    public int getLightColor(final float partialTick) {
        // This packs full block light and full sky light, so the exhaust renders at full
        // brightness in any surroundings.
        return 0x00F000F0;
    }

    /**
     * The ramp has three segments: white to pale up to 0.28, pale to gold up to 0.62, then gold to
     * orange. Each segment rescales its range to 0 to 1, so a progress of 0.45 becomes 0.5, midway
     * between pale and gold.
     */
    private void applyHotColor(final float progress) {
        if (progress < 0.28F) {
            setColorBetween(
                WHITE_RED,
                WHITE_GREEN,
                WHITE_BLUE,
                PALE_RED,
                PALE_GREEN,
                PALE_BLUE,
                progress / 0.28F
            );
        } else if (progress < 0.62F) {
            setColorBetween(
                PALE_RED,
                PALE_GREEN,
                PALE_BLUE,
                GOLD_RED,
                GOLD_GREEN,
                GOLD_BLUE,
                (progress - 0.28F) / 0.34F
            );
        } else {
            setColorBetween(
                GOLD_RED,
                GOLD_GREEN,
                GOLD_BLUE,
                ORANGE_RED,
                ORANGE_GREEN,
                ORANGE_BLUE,
                (progress - 0.62F) / 0.38F
            );
        }
    }

    /**
     * Each channel is interpolated linearly on its own.
     */
    private void setColorBetween(
        final float fromRed,
        final float fromGreen,
        final float fromBlue,
        final float toRed,
        final float toGreen,
        final float toBlue,
        final float progress
    ) {
        rCol = Mth.lerp(progress, fromRed, toRed);
        gCol = Mth.lerp(progress, fromGreen, toGreen);
        bCol = Mth.lerp(progress, fromBlue, toBlue);
    }

    /**
     * The registered sprite set is passed to every particle so that age can pick its animation
     * frame.
     */
    @OnlyIn(Dist.CLIENT)
    public static final class Provider implements ParticleProvider<RocketExhaustParticleOptions> {
        private final SpriteSet sprites;

        public Provider(final SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
            final RocketExhaustParticleOptions options,
            final ClientLevel level,
            final double x,
            final double y,
            final double z,
            final double xSpeed,
            final double ySpeed,
            final double zSpeed
        ) {
            return new RocketExhaustParticle(
                level,
                x,
                y,
                z,
                xSpeed,
                ySpeed,
                zSpeed,
                options.nozzleDiameter(),
                options.emissionPhase(),
                sprites
            );
        }
    }
}
