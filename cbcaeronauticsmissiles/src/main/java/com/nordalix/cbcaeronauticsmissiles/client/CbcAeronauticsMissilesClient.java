/*
 * Sets up the client side of the missile mod when it is constructed. Create's model swapper wraps
 * the baked models of two blocks in OctagonalCopycatModel. Mod-bus listeners register colours,
 * renderers, screens, particles, extra models and the ponder plugin. Game-bus listeners drive the
 * targeting interface: number keys pick a missile mount, and a main-hand use click engages a
 * ground point or a tracked target. hotbarSlotToRestore is shared between the key and tick
 * handlers, so the hotbar selection returns to its earlier slot on the following tick.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.simibubi.create.CreateClient;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.client.model.OctagonalCopycatModel;
import com.nordalix.cbcaeronauticsmissiles.content.ponder.CbcMissilesPonderPlugin;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

// Client entry point: model replacement, client-side registration and event subscriptions.
@Mod(value = "cbcaeronauticsmissiles", dist = Dist.CLIENT)
public final class CbcAeronauticsMissilesClient {
    /**
     * Number keys 1 to 7 map to mount indices 0 to 6, and any key past that is ignored.
     */
    private static final int MAX_NUMBER_SELECTED_MISSILES = 7;
    /**
     * A value of -1 means no restore is pending. onKeyInput sets it, and onClientTick uses it or
     * resets it.
     */
    private static int hotbarSlotToRestore = -1;
    /**
     * Block id whose baked models are wrapped in OctagonalCopycatModel. The fuze id below gets the
     * same wrapper with a true flag.
     */
    private static final ResourceLocation OCTAGONAL_COPYCAT_ID = ResourceLocation.fromNamespaceAndPath(
        "cbcaeronauticsmissiles",
        "octagonal_copycat"
    );
    private static final ResourceLocation AIRCRAFT_PROXIMITY_FUZE_ID = ResourceLocation.fromNamespaceAndPath(
        "cbcaeronauticsmissiles",
        "aircraft_proximity_fuze"
    );

    /**
     * Registration-time hooks go on the mod event bus, while per-tick, per-frame and input hooks
     * go on NeoForge.EVENT_BUS. Handlers from several client classes share that game bus, so they
     * all see the same events.
     */
    public CbcAeronauticsMissilesClient(final IEventBus modEventBus) {
        CreateClient.MODEL_SWAPPER.getCustomBlockModels().register(
            OCTAGONAL_COPYCAT_ID,
            model -> new OctagonalCopycatModel(model)
        );
        CreateClient.MODEL_SWAPPER.getCustomBlockModels().register(
            AIRCRAFT_PROXIMITY_FUZE_ID,
            model -> new OctagonalCopycatModel(model, true)
        );
        modEventBus.addListener(CbcAeronauticsMissilesClient::registerBlockColors);
        modEventBus.addListener(CbcAeronauticsMissilesClient::registerBlockEntityRenderers);
        modEventBus.addListener(CbcAeronauticsMissilesClient::registerMenuScreens);
        modEventBus.addListener(CbcAeronauticsMissilesClient::registerParticleProviders);
        modEventBus.addListener(CbcAeronauticsMissilesClient::registerAdditionalModels);
        modEventBus.addListener(CbcAeronauticsMissilesClient::onClientSetup);
        NeoForge.EVENT_BUS.addListener(GuidanceComputerSelectionHandler::onClientTick);
        NeoForge.EVENT_BUS.addListener(TargetingInterfaceCamera::onClientTick);
        NeoForge.EVENT_BUS.addListener(TargetingInterfaceCamera::onComputeFov);
        NeoForge.EVENT_BUS.addListener(TargetingInterfaceCamera::onRenderLevelStage);
        NeoForge.EVENT_BUS.addListener(CbcAeronauticsMissilesClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(CbcAeronauticsMissilesClient::onKeyInput);
        NeoForge.EVENT_BUS.addListener(CbcAeronauticsMissilesClient::onInteractionInput);
        NeoForge.EVENT_BUS.addListener(TargetingInterfaceHud::onRenderGui);
    }

    /**
     * Adds the mod's ponder scenes to Create's ponder index during client setup.
     */
    static void onClientSetup(final FMLClientSetupEvent event) {
        PonderIndex.addPlugin(new CbcMissilesPonderPlugin());
    }

    /**
     * One colour handler, Create's copycat wrappedColor, is registered for both blocks.
     */
    static void registerBlockColors(final RegisterColorHandlersEvent.Block event) {
        event.register(
            CopycatBlock.wrappedColor(),
            CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get(),
            CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE.get()
        );
    }

    /**
     * Five block entity types share MissileCasingRenderer, and only the proximity fuze has its own
     * renderer.
     */
    static void registerBlockEntityRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
            CbcAeronauticsMissiles.MISSILE_MOUNT_BLOCK_ENTITY.get(),
            MissileCasingRenderer::new
        );
        event.registerBlockEntityRenderer(
            CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_BLOCK_ENTITY.get(),
            AircraftProximityFuzeRenderer::new
        );
        event.registerBlockEntityRenderer(
            CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_BLOCK_ENTITY.get(),
            MissileCasingRenderer::new
        );
        event.registerBlockEntityRenderer(
            CbcAeronauticsMissiles.CASED_COMPONENT_BLOCK_ENTITY.get(),
            MissileCasingRenderer::new
        );
        event.registerBlockEntityRenderer(
            CbcAeronauticsMissiles.ROCKET_MOTOR_BLOCK_ENTITY.get(),
            MissileCasingRenderer::new
        );
        event.registerBlockEntityRenderer(
            CbcAeronauticsMissiles.GUIDANCE_COMPUTER_BLOCK_ENTITY.get(),
            MissileCasingRenderer::new
        );
    }

    /**
     * These models are not referenced by any block state, so they must be registered here to be
     * baked and available to the renderers that look them up.
     */
    static void registerAdditionalModels(final ModelEvent.RegisterAdditional event) {
        event.register(MissileCasingRenderer.MODEL);
        event.register(AircraftProximityFuzeRenderer.indicatorModel());
    }

    static void registerMenuScreens(final RegisterMenuScreensEvent event) {
        event.register(
            CbcAeronauticsMissiles.ROCKET_MOTOR_MENU.get(),
            (menu, inventory, title) -> new RocketMotorScreen(menu, inventory, title)
        );
    }

    static void registerParticleProviders(final RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(
            CbcAeronauticsMissiles.ROCKET_EXHAUST.get(),
            RocketExhaustParticle.Provider::new
        );
    }

    /**
     * Runs after every client tick. While the targeting interface is unusable it drops any pending
     * restore and clears the targeting state. Otherwise it puts back the hotbar slot saved by
     * onKeyInput one tick after the key press.
     */
    static void onClientTick(final ClientTickEvent.Post event) {
        final var minecraft = Minecraft.getInstance();
        if (!TargetingInterfaceHud.canUseTargetingInterface(minecraft)) {
            hotbarSlotToRestore = -1;
            TargetingInterfaceState.clear();
            return;
        }
        if (hotbarSlotToRestore >= 0 && minecraft.player != null) {
            minecraft.player.getInventory().selected = hotbarSlotToRestore;
            hotbarSlotToRestore = -1;
        }
    }

    static void onKeyInput(final InputEvent.Key event) {
        // Only the initial press counts, so key repeats and releases never change the selection.
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        final var minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || !TargetingInterfaceHud.canUseTargetingInterface(minecraft)
            || !TargetingInterfaceState.isNetworkOnline()) {
            return;
        }

        // GLFW codes for keys 1 to 9 are consecutive, so key 1 gives 0 and key 7 gives 6. Key 8
        // gives 7 and fails the bound, and letter keys give values of 16 or more.
        final var missileIndex = event.getKey() - GLFW.GLFW_KEY_1;
        if (missileIndex < 0 || missileIndex >= MAX_NUMBER_SELECTED_MISSILES || minecraft.player == null) {
            return;
        }
        // Remember the hotbar slot only when a mount was selected, so it can be restored next tick.
        if (TargetingInterfaceState.selectMount(missileIndex)) {
            hotbarSlotToRestore = minecraft.player.getInventory().selected;
        }
    }

    /**
     * Takes over main-hand use clicks for targeting. Every guard must pass: no open screen, GUI
     * shown, first-person camera, interface usable, network online and no launch pending.
     */
    static void onInteractionInput(final InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        final var minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || minecraft.options.hideGui ||
            minecraft.options.getCameraType() != CameraType.FIRST_PERSON
            || !TargetingInterfaceHud.canUseTargetingInterface(minecraft) ||
            !TargetingInterfaceState.isNetworkOnline()
            || TargetingInterfaceState.isLaunchPending()) {
            return;
        }
        // Sneaking engages the ground point in the current dimension, and otherwise the track
        // under the crosshair is engaged. If nothing is found the method returns without
        // cancelling, so the normal use action still happens.
        if (minecraft.player != null && minecraft.player.isShiftKeyDown()) {
            final var groundPoint = TargetingInterfaceHud.findGroundPoint(minecraft);
            if (groundPoint == null || minecraft.level == null) {
                return;
            }
            TargetingInterfaceState.engageGround(minecraft.level.dimension().location(), groundPoint);
        } else {
            final var trackId = TargetingInterfaceHud.findCrosshairTarget(minecraft);
            if (trackId == null) {
                return;
            }
            TargetingInterfaceState.engageTrack(trackId);
        }
        // Cancelling consumes the click so the held item is not used, and setSwingHand(false)
        // suppresses the arm swing.
        event.setSwingHand(false);
        event.setCanceled(true);
    }
}
