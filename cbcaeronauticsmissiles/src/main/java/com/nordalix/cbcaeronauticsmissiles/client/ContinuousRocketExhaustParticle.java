package com.nordalix.cbcaeronauticsmissiles.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
abstract class ContinuousRocketExhaustParticle extends TextureSheetParticle {
    /**
     * This is the tolerance used to tell a move shortened by a block apart from floating-point
     * rounding.
     */
    private static final double COLLISION_EPSILON = 1.0E-5D;

    protected ContinuousRocketExhaustParticle(
        final ClientLevel level,
        final double x,
        final double y,
        final double z
    ) {
        super(level, x, y, z);
    }

    protected final void initializeContinuousMotion(final float emissionPhase) {
        // Advance by the fraction of a tick given by the emission phase so particles spawned in
        // the same tick spread along the path, then reset the previous position to match.
        hasPhysics = true;
        setSize(0.08F, 0.08F);
        // If the phase move hits a block the particle has already been removed, so the previous
        // position is left as it is.
        if (emissionPhase > 0.0F &&
            !moveWithBlockCollision(xd * emissionPhase, yd * emissionPhase, zd * emissionPhase)) {
            return;
        }

        // Matching the previous position to the advanced one keeps the first frame from drawing
        // the particle sliding in from the spawn point.
        xo = x;
        yo = y;
        zo = z;
    }

    // Block collision kills the particle: any move shortened by a block removes it.
    protected final boolean moveWithBlockCollision(
        final double requestedX,
        final double requestedY,
        final double requestedZ
    ) {
        final var previousX = x;
        final var previousY = y;
        final var previousZ = z;
        move(requestedX, requestedY, requestedZ);
        // Any axis whose actual movement differs from the requested amount counts as blocked,
        // including grazing slides along a wall.
        final var collided = Math.abs(x - previousX - requestedX) > COLLISION_EPSILON
            || Math.abs(y - previousY - requestedY) > COLLISION_EPSILON
            || Math.abs(z - previousZ - requestedZ) > COLLISION_EPSILON;
        if (collided) {
            remove();
            return false;
        }
        return true;
    }
}
