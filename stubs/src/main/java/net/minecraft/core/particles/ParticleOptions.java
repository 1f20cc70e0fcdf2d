// Stand-in for Minecraft's ParticleOptions: the data a spawned particle carries.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
