/*
 * Hooks this mod into Ponder under the id "cbcaeronauticsmissiles". Ponder calls the two
 * overrides, which hand scene registration to CbcMissilesPonderScenes and tag registration to
 * CbcMissilesPonderTags. The plugin keeps no state of its own.
 */
package com.nordalix.cbcaeronauticsmissiles.content.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public final class CbcMissilesPonderPlugin implements PonderPlugin {
    @Override
    public String getModId() {
        return "cbcaeronauticsmissiles";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        CbcMissilesPonderScenes.register(helper);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        CbcMissilesPonderTags.register(helper);
    }
}
