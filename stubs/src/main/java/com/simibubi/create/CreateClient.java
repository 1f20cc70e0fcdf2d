// Stand-in for Create's CreateClient: the client-side singletons the mod reaches (the model swapper).
package com.simibubi.create;

import com.simibubi.create.foundation.model.ModelSwapper;

public final class CreateClient {
    public static final ModelSwapper MODEL_SWAPPER = new ModelSwapper();

    private CreateClient() {
    }
}
