// Stand-in for Minecraft's BlockAndTintGetter: a block getter that can also be asked for colours (render side).
package net.minecraft.world.level;

/**
 * Declares no tint, shade or light methods, unlike Minecraft's interface.
 */
public interface BlockAndTintGetter extends BlockGetter {
}
