/*
 * Immutable aim of a missile: nothing, a radar track named by id, or a ground point in a
 * dimension. The constructor fills in null ids and positions and rejects inconsistent values, so
 * factory methods and decoded packets only ever yield valid targets.
 */
package com.nordalix.cbcaeronauticsmissiles.content.network;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record TargetSolution(
        TargetSolution.Kind kind,
        String trackId,
        ResourceLocation dimension,
        Vec3 position
) {
    public enum Kind {
        NONE,
        TRACK,
        GROUND
    }

    /**
     * The single shared instance returned by none(), with an empty id, no dimension and the
     * origin.
     */
    private static final TargetSolution NONE =
            new TargetSolution(Kind.NONE, "", null, Vec3.ZERO);

    /**
     * A null kind throws NullPointerException. A whitespace-only id counts as blank, so track("
     * ") is rejected.
     */
    public TargetSolution {
        kind = Objects.requireNonNull(kind);
        trackId = trackId == null ? "" : trackId;
        position = position == null ? Vec3.ZERO : position;

        if (kind == Kind.TRACK && trackId.isBlank()) {
            throw new IllegalArgumentException("Track targets require an id");
        }

        if (kind == Kind.GROUND && dimension == null) {
            throw new IllegalArgumentException("Ground targets require a dimension");
        }
    }

    public static TargetSolution none() {
        return NONE;
    }

    public static TargetSolution track(String trackId) {
        return new TargetSolution(Kind.TRACK, trackId, null, Vec3.ZERO);
    }

    public static TargetSolution ground(ResourceLocation dimension, Vec3 position) {
        return new TargetSolution(Kind.GROUND, "", dimension, position);
    }

    public boolean isNone() {
        return kind == Kind.NONE;
    }

    public boolean isTrack() {
        return kind == Kind.TRACK;
    }

    public boolean isGround() {
        return kind == Kind.GROUND;
    }
}
