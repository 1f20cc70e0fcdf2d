// Stand-in for Create's AllItems: the Create items the mod names, registered in the item registry.
package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AllItems {
    public static final Entry<Item> WRENCH = register("wrench", new Item(new Item.Properties()));
    public static final Entry<Item> SUPER_GLUE = register("super_glue", new Item(new Item.Properties()));

    private AllItems() {
    }

    static void init() {
    }

    private static <T extends Item> Entry<T> register(String name, T item) {
        return new Entry<>(Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", name), item));
    }

    /** A registered item with the look-ups Create's entries offer. */
    public record Entry<T extends Item>(T get) {
        public boolean isIn(ItemStack stack) {
            return stack != null && stack.is(get);
        }
    }
}
