/*
 * Registers the single Ponder tag MISSILES with a title, a description and a place in the index.
 * It then files every id from CbcMissilesPonderScenes.ALL_BLOCKS under the tag. The plugin calls
 * register from registerTags.
 */
package com.nordalix.cbcaeronauticsmissiles.content.ponder;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;

import net.createmod.ponder.api.registration.MultiTagBuilder;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public final class CbcMissilesPonderTags {
    public static final ResourceLocation MISSILES = id("missiles");

    private CbcMissilesPonderTags() {
    }

    public static void register(PonderTagRegistrationHelper<ResourceLocation> helper) {
        // Adds the tag to the index with the missile mount item as its icon.
        helper.registerTag(MISSILES)
                .addToIndex()
                .item(CbcAeronauticsMissiles.MISSILE_MOUNT.get(), true, false)
                .title("Aircraft Missiles")
                .description("Building, mounting, and controlling guided missiles")
                .register();

        // Because this loop reads the same array the scenes are registered against, a block
        // appended to ALL_BLOCKS both gets the scenes and joins this tag.
        MultiTagBuilder.Tag<ResourceLocation> tagged = helper.addToTag(MISSILES);
        for (ResourceLocation component : CbcMissilesPonderScenes.ALL_BLOCKS) {
            tagged.add(component);
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", path);
    }
}
