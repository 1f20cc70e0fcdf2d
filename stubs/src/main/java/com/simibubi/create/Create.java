// Stand-in for Create's main class: start-up registration of the Create content the mod uses.
package com.simibubi.create;

public final class Create {
    private Create() {
    }

    /** Registers Create's blocks, items and entity types (idempotent; the host calls it at start-up). */
    public static void init() {
        AllBlocks.init();
        AllItems.init();
        AllEntityTypes.init();
    }
}
