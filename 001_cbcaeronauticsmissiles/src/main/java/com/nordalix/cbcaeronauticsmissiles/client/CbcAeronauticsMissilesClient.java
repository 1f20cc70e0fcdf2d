package com.nordalix.cbcaeronauticsmissiles.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.client.model.OctagonalCopycatModel;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-only entry point; registers model swaps, render hooks and the targeting-interface input
 * handlers.
 */
@Mod(value = "cbcaeronauticsmissiles", dist = Dist.CLIENT)
public final class CbcAeronauticsMissilesClient {
    /**
     * Number keys 1 to 7 map to mount indices 0 to 6.
     */
    private static final int MAX_NUMBER_SELECTED_MISSILES = 7;
    /**
     * Holds the hotbar slot to put back after a number key selects a mount; -1 means nothing is
     * pending.
     */
    private static int hotbarSlotToRestore = -1;

    private static final ResourceLocation OCTAGONAL_COPYCAT_ID =
            ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", "octagonal_copycat");
    private static final ResourceLocation AIRCRAFT_PROXIMITY_FUZE_ID =
            ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", "aircraft_proximity_fuze");

    public CbcAeronauticsMissilesClient(IEventBus modEventBus) {
        // Both blocks use the octagonal copycat model; the fuze variant passes true to the second
        // constructor.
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
     * Copycat blocks take their tint from the block they wrap.
     */
    static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register(CopycatBlock.wrappedColor(), CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get(),
                CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE.get());
    }

    static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(CbcAeronauticsMissiles.MISSILE_MOUNT_BLOCK_ENTITY.get(), MissileCasingRenderer::new);
        event.registerBlockEntityRenderer(CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_BLOCK_ENTITY.get(), AircraftProximityFuzeRenderer::new);
        event.registerBlockEntityRenderer(CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_BLOCK_ENTITY.get(), MissileCasingRenderer::new);
        event.registerBlockEntityRenderer(CbcAeronauticsMissiles.CASED_COMPONENT_BLOCK_ENTITY.get(), MissileCasingRenderer::new);
        event.registerBlockEntityRenderer(CbcAeronauticsMissiles.ROCKET_MOTOR_BLOCK_ENTITY.get(), MissileCasingRenderer::new);
        event.registerBlockEntityRenderer(CbcAeronauticsMissiles.GUIDANCE_COMPUTER_BLOCK_ENTITY.get(), MissileCasingRenderer::new);
    }

    static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(MissileCasingRenderer.MODEL);
        event.register(AircraftProximityFuzeRenderer.indicatorModel());
    }

    static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(
                CbcAeronauticsMissiles.ROCKET_MOTOR_MENU.get(),
                (menu, inventory, title) -> new RocketMotorScreen(menu, inventory, title)
        );
    }

    static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(CbcAeronauticsMissiles.ROCKET_EXHAUST.get(), RocketExhaustParticle.Provider::new);
    }

    /**
     * Runs after the vanilla tick, so it undoes the hotbar change the same number key made earlier
     * in the tick.
     */
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Leaving the targeting interface drops any pending restore and the selection state.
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

    /**
     * Only presses count; repeats and releases are ignored so a held key selects once.
     */
    static void onKeyInput(InputEvent.Key event) {
        if (event.getAction() != InputConstants.PRESS) return;

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || !TargetingInterfaceHud.canUseTargetingInterface(minecraft) || !TargetingInterfaceState.isNetworkOnline()) {
            return;
        }

        // Offset from KEY_1, so keys below it give a negative index and are rejected.
        int missileIndex = event.getKey() - InputConstants.KEY_1;
        if (missileIndex >= 0 && missileIndex < MAX_NUMBER_SELECTED_MISSILES && minecraft.player != null) {
            // The slot is saved only when selection succeeds, so a failed key press leaves the
            // hotbar alone.
            if (TargetingInterfaceState.selectMount(missileIndex)) {
                hotbarSlotToRestore = minecraft.player.getInventory().selected;
            }
        }
    }

    /**
     * Turns a main-hand use into an engage command: sneaking targets the ground under the
     * crosshair, otherwise the track under it.
     */
    static void onInteractionInput(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND) return;

        Minecraft minecraft = Minecraft.getInstance();
        // No engaging from a menu, with the HUD hidden, outside first person, offline, or while a
        // launch is still pending.
        if (minecraft.screen != null
                || minecraft.options.hideGui
                || minecraft.options.getCameraType() != CameraType.FIRST_PERSON
                || !TargetingInterfaceHud.canUseTargetingInterface(minecraft)
                || !TargetingInterfaceState.isNetworkOnline()
                || TargetingInterfaceState.isLaunchPending()) {
            return;
        }
        if (minecraft.player != null && minecraft.player.isShiftKeyDown()) {
            Vec3 groundPoint = TargetingInterfaceHud.findGroundPoint(minecraft);
            if (groundPoint == null || minecraft.level == null) {
                return;
            }
            TargetingInterfaceState.engageGround(minecraft.level.dimension().location(), groundPoint);
        } else {
            String trackId = TargetingInterfaceHud.findCrosshairTarget(minecraft);
            if (trackId == null) {
                return;
            }
            TargetingInterfaceState.engageTrack(trackId);
        }
        // Cancelled only after an engage is sent, so a use with nothing targeted still works
        // normally.
        event.setSwingHand(false);
        event.setCanceled(true);
    }
}
