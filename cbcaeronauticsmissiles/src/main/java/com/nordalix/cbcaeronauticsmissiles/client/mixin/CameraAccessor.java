/*
 * Exposes Camera's setPosition to other code through a mixin invoker, under a mod-prefixed method
 * name.
 */
package com.nordalix.cbcaeronauticsmissiles.client.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Camera.class)
public interface CameraAccessor {

    @Invoker("setPosition")
    void cbcaeronauticsmissiles$setPosition(double x, double y, double z);
}
