// Stand-in for Ponder's PonderIndex: keeps the plugins and the tags and storyboards they register.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, PonderTag> TAGS = new LinkedHashMap<>();
    private static final List<StoryBoardEntry> STORYBOARDS = new ArrayList<>();

    private PonderIndex() {
    }

    /** Keeps the plugin and registers its tags and scenes. */
    public static void addPlugin(PonderPlugin plugin) {
        // This stub registers the plugin at once, while Ponder keeps it and registers all plugins
        // when its index loads.
        PLUGINS.add(plugin);
        register(plugin);
    }

    private static void register(PonderPlugin plugin) {
        plugin.registerTags(new PonderTagRegistrationHelper<>(id -> id));
        plugin.registerScenes(new PonderSceneRegistrationHelper<>(plugin.getModId(), id -> id));
    }

    public static List<PonderPlugin> getPlugins() {
        return List.copyOf(PLUGINS);
    }

    public static Map<ResourceLocation, PonderTag> getTags() {
        return TAGS;
    }

    public static PonderTag getOrCreateTag(ResourceLocation id) {
        return TAGS.computeIfAbsent(id, PonderTag::new);
    }

    public static void addStoryBoard(StoryBoardEntry entry) {
        STORYBOARDS.add(entry);
    }

    public static List<StoryBoardEntry> getStoryBoards(ResourceLocation component) {
        return STORYBOARDS.stream().filter(e -> e.component().equals(component)).toList();
    }

    public static final class PonderTag {
        public final ResourceLocation id;
        public final Set<ResourceLocation> components = new LinkedHashSet<>();
        public boolean inIndex;
        public boolean registered;
        public ItemLike item;
        public String title;
        public String description;

        PonderTag(ResourceLocation id) {
            this.id = id;
        }
    }

    public record StoryBoardEntry(String namespace, ResourceLocation component, String schematicPath, PonderStoryBoard board,
            List<ResourceLocation> tags) {
        /** Runs the storyboard against a fresh scene (an empty base: schematics are not read) and returns it. */
        public PonderScene run() {
            PonderScene scene = new PonderScene(namespace);
            board.program(new SceneBuilder(scene), new SceneBuildingUtil());
            return scene;
        }
    }
}
