// Stand-in for Create's ModelSwapper: holds the custom block models swapped in at model baking.
package com.simibubi.create.foundation.model;

public class ModelSwapper {
    private final CustomBlockModels customBlockModels = new CustomBlockModels();

    public CustomBlockModels getCustomBlockModels() {
        return customBlockModels;
    }
}
