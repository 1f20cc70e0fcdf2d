// Stand-in for Ponder's PonderSceneRegistrationHelper: registers storyboards for components in the PonderIndex.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistrationHelper<T> {
    private final String namespace;
    private final Function<T, ResourceLocation> keyFunction;

    public PonderSceneRegistrationHelper(String namespace, Function<T, ResourceLocation> keyFunction) {
        this.namespace = namespace;
        this.keyFunction = keyFunction;
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(Arrays.stream(components).map(keyFunction).toList());
    }

    public class MultiSceneBuilder {
        private final List<ResourceLocation> components;

        MultiSceneBuilder(List<ResourceLocation> components) {
            this.components = components;
        }

        /** Adds the storyboard (scene schematic at {@code schematicPath}) to every component, under the tags. */
        @SafeVarargs
        public final MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, T... tags) {
            // Ponder reads the scene's structure from the schematic resource at this path; this
            // stub never loads the schematic and only stores the path in each entry.
            List<ResourceLocation> tagIds = new ArrayList<>();
            for (T tag : tags) {
                tagIds.add(keyFunction.apply(tag));
            }
            for (ResourceLocation component : components) {
                PonderIndex.addStoryBoard(new PonderIndex.StoryBoardEntry(namespace, component, schematicPath, storyBoard, List.copyOf(tagIds)));
            }
            return this;
        }
    }
}
