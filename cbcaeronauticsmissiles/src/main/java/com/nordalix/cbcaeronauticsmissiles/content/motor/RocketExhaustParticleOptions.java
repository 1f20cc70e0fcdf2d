/*
 * Carries the settings for one rocket exhaust particle: a nozzle diameter and an emission phase,
 * tied to the particle type that made them. createType builds an anonymous ParticleType whose map
 * codec and stream codec both capture that same type instance, so every decoded options object
 * points back to the type that decoded it. Both codecs build through the constructor, so values
 * read from data or the network are clamped the same way as values built in code.
 */
package com.nordalix.cbcaeronauticsmissiles.content.motor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class RocketExhaustParticleOptions implements ParticleOptions {
    private final ParticleType<RocketExhaustParticleOptions> type;
    private final float nozzleDiameter;
    private final float emissionPhase;

    public RocketExhaustParticleOptions(final ParticleType<RocketExhaustParticleOptions> type, final float nozzleDiameter, final float emissionPhase) {
        this.type = type;
        // The diameter has a floor of 0.01, so zero or negative input becomes 0.01, while a value
        // like 0.34 passes through unchanged.
        this.nozzleDiameter = Math.max(0.01f, nozzleDiameter);
        // The phase is held to the range 0 to 1, so 1.7 becomes 1 and -0.2 becomes 0.
        this.emissionPhase = Math.clamp(emissionPhase, 0f, 1f);
    }

    public static ParticleType<RocketExhaustParticleOptions> createType(final boolean overrideLimiter) {
        return new ParticleType<>(overrideLimiter) {
            @Override
            public MapCodec<RocketExhaustParticleOptions> codec() {
                return RocketExhaustParticleOptions.codec(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, RocketExhaustParticleOptions> streamCodec() {
                return RocketExhaustParticleOptions.streamCodec(this);
            }
        };
    }

    private static MapCodec<RocketExhaustParticleOptions> codec(final ParticleType<RocketExhaustParticleOptions> type) {
        // nozzle_diameter must be present, but emission_phase may be left out and then reads as 0.
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.fieldOf("nozzle_diameter").forGetter(RocketExhaustParticleOptions::nozzleDiameter),
            Codec.FLOAT.optionalFieldOf("emission_phase", 0f).forGetter(RocketExhaustParticleOptions::emissionPhase)
        ).apply(instance, (nozzleDiameter, emissionPhase) -> new RocketExhaustParticleOptions(type, nozzleDiameter, emissionPhase)));
    }

    private static StreamCodec<? super RegistryFriendlyByteBuf, RocketExhaustParticleOptions> streamCodec(final ParticleType<RocketExhaustParticleOptions> type) {
        // Writes the diameter and then the phase as two floats, and the decoder reads them back in
        // that same order.
        return StreamCodec.composite(
            ByteBufCodecs.FLOAT,
            RocketExhaustParticleOptions::nozzleDiameter,
            ByteBufCodecs.FLOAT,
            RocketExhaustParticleOptions::emissionPhase,
            (nozzleDiameter, emissionPhase) -> new RocketExhaustParticleOptions(type, nozzleDiameter, emissionPhase)
        );
    }

    @Override
    public ParticleType<RocketExhaustParticleOptions> getType() {
        return this.type;
    }

    public float nozzleDiameter() {
        return this.nozzleDiameter;
    }

    public float emissionPhase() {
        return this.emissionPhase;
    }
}
