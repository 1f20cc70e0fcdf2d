// Stand-in for Minecraft's LevelReader: read access to a level (chunks, side, registries).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;

public interface LevelReader extends BlockAndTintGetter {
    default boolean isClientSide() {
        return false;
    }

    /**
     * Any position inside build height counts as loaded here, unlike Minecraft, which checks for a
     * loaded chunk.
     */
    default boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    default RegistryAccess registryAccess() {
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }
}
