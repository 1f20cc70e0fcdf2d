// Stand-in for the client half of the game loop: posts the client events and drives Minecraft.getInstance().
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.CreateClient;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

import org.jetbrains.annotations.Nullable;

public final class ClientHost {
    public static final double DEFAULT_FOV = 70.0;
    /** Full block and sky light; no overlay (u 0, v 10). */
    public static final int FULL_BRIGHT = 0x00F000F0;
    public static final int NO_OVERLAY = 10 << 16;
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();
    private static boolean running;

    private ClientHost() {
    }

    /** What one frame drew: the matrices, the world buffers (particles) and the GUI. */
    public record Frame(double fov, Matrix4f projection, Matrix4f modelView, MultiBufferSource.BufferSource world,
            GuiGraphics gui) {
    }

    /** A fresh client; then the client registration events on the mod bus, in the game's order, and client setup. */
    public static void registerClient(IEventBus modBus) {
        Minecraft.reset();
        running = false;
        Minecraft minecraft = Minecraft.getInstance();
        PROVIDERS.clear();
        RENDERERS.clear();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(PROVIDERS));
        Set<ModelResourceLocation> additional = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(additional));
        minecraft.getModelManager().bakeAdditional(additional);
        CreateClient.MODEL_SWAPPER.getCustomBlockModels().forEach(minecraft.getModelManager()::wrapBlockModel);
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new FMLClientSetupEvent());
    }

    /** Joins the game: the client shows this level through the eyes of this player. */
    public static void start(Level level, Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        running = true;
        minecraft.player = player;
        minecraft.setScreen(null);
        minecraft.hitResult = null;
        showLevel(minecraft, level);
    }

    private static void showLevel(Minecraft minecraft, Level level) {
        minecraft.level = new ClientLevel(level);
        minecraft.particleEngine.setLevel(minecraft.level);
    }

    /** One client tick: hotbar keys pressed since the last tick, the crosshair pick, particles, then Post. */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && (minecraft.level == null || minecraft.level.source() != minecraft.player.level())) {
            showLevel(minecraft, minecraft.player.level());
        }
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        KeyMapping[] hotbar = minecraft.options.keyHotbarSlots;
        for (int slot = 0; slot < hotbar.length; slot++) {
            while (hotbar[slot].consumeClick()) {
                if (minecraft.player != null && !minecraft.player.isSpectator()) {
                    minecraft.player.getInventory().selected = slot;
                }
            }
        }
        pick(minecraft, 1.0F);
        minecraft.particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A key tap (press, then release); with no screen open it clicks the key mappings bound to the key. */
    public static void pressKey(int key) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen == null) {
            // Only the hotbar mappings are clicked here, while the game clicks every mapping bound
            // to the key.
            for (KeyMapping mapping : minecraft.options.keyHotbarSlots) {
                if (mapping.matches(key, 0)) {
                    mapping.click();
                }
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, 0));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_RELEASE, 0));
    }

    /** Posts the use trigger for one hand; when it is cancelled the normal use must not happen. */
    public static InputEvent.InteractionKeyMappingTriggered use(InteractionHand hand) {
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(
                GLFW.GLFW_MOUSE_BUTTON_RIGHT, Minecraft.getInstance().options.keyUse, hand));
    }

    /**
     * A right click as the game does it: per hand, main hand first, the use trigger is posted; a cancelled trigger
     * ends the click, otherwise useWithHand does the normal use and ends the click when it returns true.
     * Returns the hand that ended the click, or null.
     */
    @Nullable
    public static InteractionHand use(Predicate<InteractionHand> useWithHand) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (use(hand).isCanceled() || useWithHand.test(hand)) {
                return hand;
            }
        }
        return null;
    }

    /** One frame: camera, ComputeFov, the world matrices, particles, AFTER_LEVEL, then the GUI (and open screen). */
    public static Frame renderFrame(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        DeltaTracker delta = runsNormally -> partialTick;
        Camera camera = minecraft.gameRenderer.getMainCamera();
        pick(minecraft, partialTick);
        if (minecraft.player != null) {
            camera.setup(minecraft.player, !minecraft.options.getCameraType().isFirstPerson(),
                    minecraft.options.getCameraType().isMirrored(), partialTick);
        }
        // ComputeFov starts from a fixed 70 here, while the game starts from the FOV option scaled
        // by the player's FOV modifier.
        double fov = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeFov(camera, partialTick, DEFAULT_FOV)).getFOV();
        float aspect = (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight();
        // The far plane is a fixed 1024 here, while the game takes it from the render distance, so
        // it changes with that option.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, 1024.0F);
        Matrix4f modelView = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
        MultiBufferSource.BufferSource world = new MultiBufferSource.BufferSource();
        minecraft.particleEngine.render(world, camera, partialTick);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL,
                new Matrix4f(modelView), new Matrix4f(projection), delta, camera));
        GuiGraphics gui = new GuiGraphics(minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui, delta));
        if (minecraft.screen != null) {
            // The screen is always told the mouse is at 0, 0, while the game passes the cursor's
            // scaled position.
            minecraft.screen.render(gui, 0, 0, partialTick);
        }
        return new Frame(fov, projection, modelView, world, gui);
    }

    /** Draws one block entity with its registered renderer, in block-local coordinates, full bright. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static MultiBufferSource.BufferSource renderBlockEntity(BlockEntity blockEntity, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        BlockEntityType<?> type = blockEntity.getType();
        BlockEntityRendererProvider<?> provider = PROVIDERS.get(type);
        if (provider == null) {
            throw new IllegalStateException("No renderer registered for " + type);
        }
        BlockEntityRenderer renderer = RENDERERS.computeIfAbsent(type, key -> provider.create(
                new BlockEntityRendererProvider.Context(minecraft.getBlockRenderer())));
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderer.render(blockEntity, partialTick, new PoseStack(), buffers, FULL_BRIGHT, NO_OVERLAY);
        return buffers;
    }

    /**
     * Draws the block at pos with its baked model as chunk rendering does (every face, no culling): per render type
     * of the model, the quads of each side and the unculled ones, with the block entity's model data and the block
     * colour on tinted quads; block-local coordinates, full bright.
     */
    public static MultiBufferSource.BufferSource renderBlock(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        BlockState state = minecraft.level.getBlockState(pos);
        BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
        ModelData data = blockEntity == null ? ModelData.EMPTY : blockEntity.getModelData();
        BakedModel model = minecraft.getBlockRenderer().getBlockModel(state);
        RandomSource random = RandomSource.create(42L);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack.Pose pose = new PoseStack().last();
        for (RenderType renderType : model.getRenderTypes(state, random, data)) {
            VertexConsumer consumer = buffers.getBuffer(renderType);
            List<Direction> sides = new ArrayList<>(Arrays.asList(Direction.values()));
            sides.add(null);
            for (Direction side : sides) {
                // The seed is a fixed 42 at every position, while the game seeds from the block
                // state and position, so weighted random model variants here never change with
                // pos.
                random.setSeed(42L);
                for (BakedQuad quad : model.getQuads(state, side, random, data, renderType)) {
                    int color = quad.isTinted()
                            ? minecraft.getBlockColors().getColor(state, minecraft.level, pos, quad.getTintIndex()) : -1;
                    consumer.putBulkData(pose, quad, (color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F,
                            (color & 0xFF) / 255.0F, 1.0F, FULL_BRIGHT, NO_OVERLAY);
                }
            }
        }
        return buffers;
    }

    /** The server opened a menu for the player: the client shows its registered screen (nothing without a client). */
    public static void openMenuScreen(AbstractContainerMenu menu, Component title) {
        if (!running) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = MenuScreens.create(menu, minecraft.player.getInventory(), title);
        if (screen != null) {
            minecraft.setScreen(screen);
        }
    }

    /** A particle sent to the client: made by its type's registered provider in the client level (none without a client). */
    @Nullable
    public static Particle spawnParticle(ParticleOptions options, double x, double y, double z, double xSpeed,
            double ySpeed, double zSpeed) {
        if (!running) {
            return null;
        }
        return Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    // The crosshair target: the first block outline within the player's reach along the view (blocks only).
    private static void pick(Minecraft minecraft, float partialTick) {
        Player player = minecraft.player;
        if (player == null || minecraft.level == null) {
            minecraft.hitResult = null;
            return;
        }
        double reach = player.getAbilities().instabuild ? 5.0 : 4.5;
        Vec3 eye = player.getEyePosition(partialTick);
        Vec3 end = eye.add(player.getViewVector(partialTick).scale(reach));
        minecraft.hitResult = minecraft.level.source().clip(
                new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }
}
