// Stand-in for Minecraft's client: the player, level, options, screen, camera, font, models and colours.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

import standin.ClientHostMixins;

public class Minecraft {
    private static Minecraft instance;

    /** The client's player; in this one-process host it is the server player itself. */
    @Nullable
    public Player player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine;
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager(blockColors);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final Window window = new Window(854, 480, 2);

    private Minecraft(Camera camera) {
        this.gameRenderer = new GameRenderer(camera);
        this.particleEngine = new ParticleEngine(modelManager.getAtlas(TextureAtlas.LOCATION_PARTICLES));
    }

    /** The client; its camera implements the mod's Camera accessor mixins. */
    public static Minecraft getInstance() {
        // Built lazily here and dropped by reset; Minecraft sets its one instance in its
        // constructor.
        if (instance == null) {
            instance = new Minecraft(ClientHostMixins.newCamera());
        }
        return instance;
    }

    /** Drops the client so the next getInstance() starts a fresh one (a new game). */
    public static void reset() {
        instance = null;
    }

    /**
     * A null screen stays null here, whereas Minecraft shows the title screen when there is no
     * level.
     */
    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public Window getWindow() {
        return window;
    }
}
