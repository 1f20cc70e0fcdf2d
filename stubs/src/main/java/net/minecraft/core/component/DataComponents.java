// Stand-in for Minecraft's DataComponents: the item data component types the mod uses.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "custom_data", DataComponentType.<CustomData>builder().build());

    private DataComponents() {
    }
}
