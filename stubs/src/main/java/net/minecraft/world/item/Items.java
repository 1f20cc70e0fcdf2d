// Stand-in for Minecraft's Items: the vanilla items the stand-ins name (air, the empty stack's item).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = Registry.register(BuiltInRegistries.ITEM, "air", new Item(new Item.Properties()));

    private Items() {
    }
}
