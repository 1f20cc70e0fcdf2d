// Stand-in for Minecraft's SpriteContents: the name and pixel size of a sprite's image.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the name; no image or size.
 */
public record SpriteContents(ResourceLocation name) {
}
