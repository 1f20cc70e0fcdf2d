/*
 * Links missile mounts to radar network controllers, then turns each network's state into a
 * snapshot that other code can read and write back through. A right-click with a data-link item on
 * a mount reads the controller position stored on the item and checks both distances. It then
 * places the data-link block next to the mount and gives the mount a RadarControllerRef.
 * getNetworkView resolves that reference, finds the controller's network group and builds a
 * NetworkView holding the radar state, classified tracks, safe zones and current designation.
 * designateTrack and designateGround take that view and write a track lock through the controller
 * or a ground lock into RadarDesignationData, and each also resets the other kind of lock.
 */
package com.nordalix.cbcaeronauticsmissiles.content.radar;

import com.happysg.radar.block.arad.aradnetworks.JamRegistry;
import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.behavior.networks.config.AutoTargetingHelper;
import com.happysg.radar.block.behavior.networks.config.DetectionConfig;
import com.happysg.radar.block.behavior.networks.config.IdentificationConfig;
import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.block.datalink.DataLinkBlock;
import com.happysg.radar.block.datalink.DataLinkBlockItem;
import com.happysg.radar.block.monitor.MonitorBlockEntity;
import com.happysg.radar.block.radar.behavior.IRadar;
import com.happysg.radar.block.radar.track.RadarTrack;
import com.happysg.radar.block.radar.track.TrackCategory;
import com.happysg.radar.config.RadarConfig;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Adapter over Create Radars APIs.
 *
 * <p>Touches the Create Radars controller, data link, network data, JamRegistry,
 * track, and AutoTargetingHelper directly.
 */
public final class CreateRadarsAdapter {

    /**
     * Key in the data-link item's custom data that holds the selected controller position.
     * clearDataLinkSelection removes the whole custom-data component, not just this key.
     */
    private static final String SELECTED_CONTROLLER_TAG = "SelectedFiltererPos";

    /**
     * Private, so the class is used only through its static methods.
     */
    private CreateRadarsAdapter() {
    }

    // ---- Data-link linking ----------------------------------------------------------------------

    public static Optional<RadarControllerRef> controllerAt(Level level, BlockPos pos) {
        // Returns empty when no block entity is there or it is not a network controller; otherwise
        // returns a reference holding the dimension, the position and any containing sub-level.
        return level.getBlockEntity(pos) instanceof NetworkFiltererBlockEntity controller
                ? Optional.of(RadarControllerRef.from(controller))
                : Optional.empty();
    }

    /** True if the block at {@code pos} is a Create Radars data-link block in weapon-link mode. */
    public static boolean isWeaponLinkAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The block check has to come first, because getValue on a state that lacks the LINK_STYLE
        // property throws.
        return state.getBlock() instanceof DataLinkBlock
                && state.getValue(DataLinkBlock.LINK_STYLE) == DataLinkBlock.LinkStyle.CONTROLLER;
    }

    /**
     * Handles a right-click on a {@link MissileMountBlockEntity} while holding a Create Radars
     * data-link item: a sneak-click is ignored, the radar-controller position read from the
     * data-link stack must resolve and be within link range, then the data-link block is placed
     * and registered with the mount.
     */
    public static void onWeaponLinkUse(PlayerInteractEvent.RightClickBlock event) {
        // Returns without touching the event when the item is not a data link or the clicked block
        // is not a mount, so normal handling goes on.
        if (!(event.getItemStack().getItem() instanceof DataLinkBlockItem dataLinkItem)
                || !(event.getLevel().getBlockEntity(event.getPos()) instanceof MissileMountBlockEntity mount)) {
            return;
        }
        // A sneak-click also returns without cancelling, which leaves the event to the normal
        // interaction path.
        if (event.getEntity().isShiftKeyDown()) {
            return;
        }

        ItemStack dataLink = event.getItemStack();
        // A stack with no custom data yields an empty tag, so readBlockPos finds nothing and the
        // player is told to select a controller first.
        CompoundTag linkTag = dataLink.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        BlockPos controllerPos = NbtUtils.readBlockPos(linkTag, SELECTED_CONTROLLER_TAG).orElse(null);
        if (controllerPos == null) {
            // Messages are sent only on the server, but both sides cancel the event so the client
            // does not go on with the default use.
            if (!event.getLevel().isClientSide) {
                event.getEntity().displayClientMessage(
                        Component.translatable("message.cbcaeronauticsmissiles.radar.select_controller_first")
                                .withStyle(ChatFormatting.RED), true);
            }
            finishDataLinkInteraction(event, InteractionResult.FAIL);
            return;
        }
        // A mount that already has a working link refuses a second one. The item's selection is
        // wiped, so the player has to select again.
        if (mount.hasWorkingWeaponLink()) {
            if (!event.getLevel().isClientSide) {
                event.getEntity().displayClientMessage(
                        Component.translatable("message.cbcaeronauticsmissiles.radar.mount_already_linked")
                                .withStyle(ChatFormatting.RED), true);
            }
            clearDataLinkSelection(dataLink);
            finishDataLinkInteraction(event, InteractionResult.FAIL);
            return;
        }

        // Looks up the controller in the clicking player's level at the stored position. Anything
        // other than a controller there falls through to the controller_missing message.
        BlockEntity selected = event.getLevel().getBlockEntity(controllerPos);
        if (selected instanceof NetworkFiltererBlockEntity controller) {
            BlockPlaceContext placementContext =
                    new BlockPlaceContext(event.getEntity(), event.getHand(), dataLink, event.getHitVec());
            // getClickedPos is the clicked block if it is replaceable, otherwise the neighbour on
            // the clicked face. Immutable because the mount keeps it.
            BlockPos weaponLinkPos = placementContext.getClickedPos().immutable();

            double linkRange = RadarConfig.server().radarLinkRange.get();
            // Compares squared distances. With a link range of 32, the controller may be at most
            // 1024 squared blocks from the new link. The limit of 2.0 from the mount allows face
            // neighbours (1.0) and edge diagonals (2.0) but not corner diagonals (3.0).
            if (controllerPos.distSqr(weaponLinkPos) > linkRange * linkRange
                    || mount.getBlockPos().distSqr(weaponLinkPos) > 2.0) {
                if (!event.getLevel().isClientSide) {
                    event.getEntity().displayClientMessage(
                            Component.translatable("create_radar.data_link.too_far")
                                    .withStyle(ChatFormatting.RED), true);
                }
                clearDataLinkSelection(dataLink);
                finishDataLinkInteraction(event, InteractionResult.FAIL);
                return;
            }

            // The placement result alone is not enough, so the state at weaponLinkPos is read
            // again to confirm that a data-link block actually ended up there.
            InteractionResult placement = dataLinkItem.place(placementContext);
            BlockState placedState = event.getLevel().getBlockState(weaponLinkPos);
            if (!placement.consumesAction() || !(placedState.getBlock() instanceof DataLinkBlock)) {
                if (!event.getLevel().isClientSide) {
                    event.getEntity().displayClientMessage(
                            Component.translatable("message.cbcaeronauticsmissiles.radar.link_place_failed")
                                    .withStyle(ChatFormatting.RED), true);
                }
                clearDataLinkSelection(dataLink);
                finishDataLinkInteraction(event, InteractionResult.FAIL);
                return;
            }

            // The block is forced into CONTROLLER style, which is the style isWeaponLinkAt checks
            // for. UPDATE_ALL updates neighbours and syncs to clients.
            if (placedState.getValue(DataLinkBlock.LINK_STYLE) != DataLinkBlock.LinkStyle.CONTROLLER) {
                event.getLevel().setBlock(weaponLinkPos,
                        placedState.setValue(DataLinkBlock.LINK_STYLE, DataLinkBlock.LinkStyle.CONTROLLER), Block.UPDATE_ALL);
            }
            // Only the server registers the controller and link position on the mount. The real
            // placement result is passed on as the cancellation result.
            if (!event.getLevel().isClientSide) {
                mount.setRadarController(RadarControllerRef.from(controller), weaponLinkPos);
                event.getEntity().displayClientMessage(
                        Component.translatable("message.cbcaeronauticsmissiles.radar.mount_linked")
                                .withStyle(ChatFormatting.AQUA), true);
            }
            // The selection is cleared on every path that reaches a decision, success or failure,
            // so one selection serves one link attempt.
            clearDataLinkSelection(dataLink);
            finishDataLinkInteraction(event, placement);
            return;
        }

        // Reached when the stored position no longer holds a network controller.
        if (!event.getLevel().isClientSide) {
            event.getEntity().displayClientMessage(
                    Component.translatable("message.cbcaeronauticsmissiles.radar.controller_missing")
                            .withStyle(ChatFormatting.RED), true);
        }
        clearDataLinkSelection(dataLink);
        finishDataLinkInteraction(event, InteractionResult.FAIL);
    }

    /**
     * An empty stack is left alone; otherwise the entire custom-data component is removed.
     */
    private static void clearDataLinkSelection(ItemStack dataLink) {
        if (!dataLink.isEmpty()) {
            dataLink.remove(DataComponents.CUSTOM_DATA);
        }
    }

    private static void finishDataLinkInteraction(PlayerInteractEvent.RightClickBlock event,
                                                  InteractionResult result) {
        // Denies both block use and item use, then cancels. Neither the mount's own interaction
        // nor the item's default placement runs after this, and the given result is what the
        // interaction reports.
        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.FALSE);
        event.setCancellationResult(result);
        event.setCanceled(true);
    }

    // ---- Read side (payload builders) -----------------------------------------------------------

    public static NetworkView getNetworkView(MinecraftServer server, RadarControllerRef reference) {
        // An unresolved reference gives a view with a null controller, so controllerOnline is
        // false for it.
        Optional<NetworkFiltererBlockEntity> resolved = reference.resolve(server);
        if (resolved.isEmpty()) return NetworkView.missing(reference);

        NetworkFiltererBlockEntity controller = resolved.get();
        // A controller whose level is not a server level is handled like a missing one.
        if (!(controller.getLevel() instanceof ServerLevel controllerLevel)) {
            return NetworkView.missing(reference);
        }
        NetworkData networkData = NetworkData.get(controllerLevel);
        NetworkData.Group group = networkData.getGroup(controllerLevel.dimension(), controller.getBlockPos());
        // If the controller exists but belongs to no network group, the view is OFFLINE and empty,
        // and the stored ground lock is not read.
        if (group == null) {
            return new NetworkView(reference, controller, controllerLevel, RadarState.OFFLINE,
                    List.of(), TargetSolution.none(), List.of());
        }

        // Safe zones are collected even when the radar is off, so designateGround can still refuse
        // coordinates inside them.
        List<AABB> safeZones = collectSafeZones(controllerLevel, group);
        IRadar radar = resolveRadar(controllerLevel, group);
        RadarState radarState = RadarState.OFFLINE;
        List<TrackView> tracks = List.of();
        // Tracks are listed only when the group's radar position holds a running IRadar. A spoofed
        // radar still supplies tracks, but the state is reported as DEGRADED.
        if (radar != null && radar.isRunning()) {
            radarState = group.radarPos != null && JamRegistry.isRadarSpoofed(controllerLevel, group.radarPos)
                    ? RadarState.DEGRADED
                    : RadarState.ONLINE;
            tracks = filterTracks(controllerLevel, group, radar, safeZones);
        }

        // Designation: the network's selected target is the track-mode lock; otherwise the stored
        // ground lock (if any) is the current designation.
        ServerLevel rootLevel = reference.rootLevel(server);
        // rootLevel is the dimension named in the reference. Ground locks are stored there even
        // when the controller sits in a sub-level.
        TargetSolution designation = TargetSolution.none();
        String selectedId = networkData.getSelectedTargetId(group);
        // A blank selected id counts as no track lock.
        if (selectedId != null && !selectedId.isBlank()) {
            // Track-mode: clear the ground lock so the input path agrees with the displayed designation.
            designation = TargetSolution.track(selectedId);
            if (rootLevel != null) RadarDesignationData.get(rootLevel).clear(reference);
        } else if (rootLevel != null) {
            designation = RadarDesignationData.get(rootLevel).getGround(reference);
        }

        return new NetworkView(reference, controller, controllerLevel, radarState, tracks, designation, safeZones);
    }

    // ---- Designation writes ---------------------------------------------------------------------

    /** Designates a SABLE track by id. Clears any prior ground lock. */
    public static boolean designateTrack(NetworkView view, String trackId) {
        // Searches only the snapshot's tracks. A track dropped by the detection filter, or missing
        // because the radar is off, cannot be designated.
        TrackView selected = view.findTrack(trackId).orElse(null);
        if (selected == null || !selected.selectable()) return false;
        // Track designation goes through the monitor path.
        view.controller().receiveSelectedTargetFromMonitor(selected.track(), view.safeZones());
        // The track becomes the network's selected target; drop any persisted ground coordinate.
        ServerLevel rootLevel = view.reference().rootLevel(view.controllerLevel().getServer());
        if (rootLevel != null) RadarDesignationData.get(rootLevel).clear(view.reference());
        return true;
    }

    /**
     * Designates a ground coordinate. Clears any track lock on the controller and stores the
     * coordinate as the network's designation.
     */
    public static boolean designateGround(NetworkView view, TargetSolution target) {
        // Both rejections happen before any state changes.
        if (!target.isGround()) return false;
        if (AutoTargetingHelper.isInSafeZone(target.position(), view.safeZones())) return false;
        // Clear any prior track lock.
        view.controller().receiveSelectedTargetFromMonitor(null, view.safeZones());
        // Store the ground coordinate.
        ServerLevel rootLevel = view.reference().rootLevel(view.controllerLevel().getServer());
        // Fails when the reference's dimension is not loaded on the server.
        if (rootLevel == null) return false;
        RadarDesignationData.get(rootLevel).setGround(view.reference(), target);
        return true;
    }

    // ---- Internals ------------------------------------------------------------------------------

    private static IRadar resolveRadar(ServerLevel level, NetworkData.Group group) {
        // Returns null when the network has no radar position or the block entity there is not an
        // IRadar.
        if (group.radarPos == null) return null;
        return level.getBlockEntity(group.radarPos) instanceof IRadar radar ? radar : null;
    }

    /**
     * Combines the safe zones of every monitor endpoint that holds a MonitorBlockEntity and skips
     * the rest. Duplicates are kept, and an unmodifiable copy is returned.
     */
    private static List<AABB> collectSafeZones(ServerLevel level, NetworkData.Group group) {
        List<AABB> zones = new ArrayList<>();
        for (BlockPos monitorPos : group.monitorEndpoints) {
            if (level.getBlockEntity(monitorPos) instanceof MonitorBlockEntity monitor) {
                zones.addAll(monitor.safeZones);
            }
        }
        return List.copyOf(zones);
    }

    private static List<TrackView> filterTracks(ServerLevel level, NetworkData.Group group,
            IRadar radar, List<AABB> safeZones) {
        // A group without a stored config tag falls back to the defaults.
        DetectionConfig detection = group.detectionTag == null
                ? DetectionConfig.DEFAULT
                : DetectionConfig.fromTag(group.detectionTag);
        IdentificationConfig identification = group.identificationTag == null
                ? IdentificationConfig.DEFAULT
                : IdentificationConfig.fromTag(group.identificationTag);
        Set<String> ignoredIdentities = buildIgnoreSet(identification);

        Collection<RadarTrack> radarTracks = radar.getTracks();
        List<TrackView> result = new ArrayList<>(radarTracks.size());
        for (RadarTrack track : radarTracks) {
            // Null tracks and tracks rejected by detection are left out completely. Friendly and
            // safe-zone tracks are still listed, but selectable() turns them down.
            if (track == null || !detection.test(track)) continue;
            boolean friendly;
            try {
                // If identification throws, the track is treated as not friendly. It stays listed
                // and may still be selectable.
                friendly = AutoTargetingHelper.isIgnoredByIdentification(track, level, ignoredIdentities);
            } catch (RuntimeException malformedTrack) {
                friendly = false;
            }
            // A track without a position never counts as inside a safe zone.
            boolean inSafeZone = track.position() != null
                    && AutoTargetingHelper.isInSafeZone(track.position(), safeZones);
            result.add(new TrackView(track, friendly, inSafeZone));
        }
        return List.copyOf(result);
    }

    /**
     * Merges the usernames and the label into one lower-case set and skips null and blank entries.
     * Locale.ROOT keeps the case folding independent of the default locale.
     */
    private static Set<String> buildIgnoreSet(IdentificationConfig identification) {
        Set<String> ignored = new HashSet<>();
        for (String entry : identification.usernames()) {
            if (entry != null && !entry.isBlank()) ignored.add(entry.toLowerCase(Locale.ROOT));
        }
        if (identification.label() != null && !identification.label().isBlank()) {
            ignored.add(identification.label().toLowerCase(Locale.ROOT));
        }
        return ignored;
    }

    /**
     * OFFLINE covers an unresolved controller, no network group, and a missing or stopped radar.
     * DEGRADED means the radar is running but JamRegistry reports it spoofed.
     */
    public enum RadarState {
        OFFLINE,
        ONLINE,
        DEGRADED
    }

    /**
     * Per-track server classification. {@code selectable()} is the track-designation gate.
     */
    public record TrackView(RadarTrack track, boolean friendly, boolean inSafeZone) {

        /**
         * Example: a SABLE track whose identity matches an ignored username is listed with
         * friendly=true and cannot be designated.
         */
        public boolean selectable() {
            return track.trackCategory() == TrackCategory.SABLE && !friendly && !inSafeZone;
        }
    }

    /** Server-resolved snapshot of a radar network. */
    public record NetworkView(
            RadarControllerRef reference,
            NetworkFiltererBlockEntity controller,
            ServerLevel controllerLevel,
            RadarState radarState,
            List<TrackView> tracks,
            TargetSolution designation,
            List<AABB> safeZones) {

        /**
         * Used when the controller cannot be resolved or its level is not a server level.
         */
        private static NetworkView missing(RadarControllerRef reference) {
            return new NetworkView(reference, null, null, RadarState.OFFLINE,
                    List.of(), TargetSolution.none(), List.of());
        }

        /**
         * True for any view built from a resolved controller, including OFFLINE views that have no
         * network group.
         */
        public boolean controllerOnline() {
            return controller != null && controllerLevel != null;
        }

        public Optional<TrackView> findTrack(String trackId) {
            if (trackId == null) return Optional.empty();
            // Returns the first track whose id matches. A null id gives empty, and calling equals
            // on trackId means a track with a null id never matches.
            return tracks.stream().filter(track -> trackId.equals(track.track().getId())).findFirst();
        }
    }
}
