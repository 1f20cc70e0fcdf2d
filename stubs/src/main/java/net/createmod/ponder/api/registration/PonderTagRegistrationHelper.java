// Stand-in for Ponder's PonderTagRegistrationHelper: defines ponder tags and their components in the PonderIndex.
package net.createmod.ponder.api.registration;

import java.util.function.Function;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class PonderTagRegistrationHelper<T> {
    private final Function<T, ResourceLocation> keyFunction;

    public PonderTagRegistrationHelper(Function<T, ResourceLocation> keyFunction) {
        this.keyFunction = keyFunction;
    }

    public TagBuilder registerTag(T id) {
        return new TagBuilder(PonderIndex.getOrCreateTag(keyFunction.apply(id)));
    }

    public MultiTagBuilder.Tag<T> addToTag(T tag) {
        PonderIndex.PonderTag target = PonderIndex.getOrCreateTag(keyFunction.apply(tag));
        return new MultiTagBuilder.Tag<>() {
            @Override
            public MultiTagBuilder.Tag<T> add(T component) {
                target.components.add(keyFunction.apply(component));
                return this;
            }
        };
    }

    public static class TagBuilder {
        private final PonderIndex.PonderTag tag;

        TagBuilder(PonderIndex.PonderTag tag) {
            this.tag = tag;
        }

        public TagBuilder addToIndex() {
            tag.inIndex = true;
            return this;
        }

        /**
         * This stub ignores both flags and stores only the item. In Ponder, the flags choose
         * whether the item also serves as the tag's icon and as its main item.
         */
        public TagBuilder item(ItemLike item, boolean useAsIcon, boolean useAsMainItem) {
            tag.item = item;
            return this;
        }

        public TagBuilder title(String title) {
            tag.title = title;
            return this;
        }

        public TagBuilder description(String description) {
            tag.description = description;
            return this;
        }

        public PonderIndex.PonderTag register() {
            tag.registered = true;
            return tag;
        }
    }
}
