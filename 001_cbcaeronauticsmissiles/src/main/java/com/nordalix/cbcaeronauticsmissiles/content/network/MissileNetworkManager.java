package com.nordalix.cbcaeronauticsmissiles.content.network;

import com.happysg.radar.block.radar.track.RadarTrack;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MissileNetworkManager {
    private static final int SNAPSHOT_INTERVAL = 10;
    private static final double GROUND_DESIGNATION_RANGE = 512.0D;
    private static final double CLIENT_HIT_TOLERANCE_SQUARED = 16.0D;
    /**
     * Weak keys let unloaded or discarded mounts drop out without an explicit untrack; iteration
     * always works on a copy so collection or concurrent adds cannot disturb the loop.
     */
    private static final Set<MissileMountBlockEntity> MOUNTS = Collections.newSetFromMap(new WeakHashMap<>());

    private MissileNetworkManager() {
    }

    public static void track(final MissileMountBlockEntity mount) {
        MOUNTS.add(mount);
    }

    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        // Runs on the server only, once every 10 ticks per player; each player's phase depends on
        // its own tickCount, so sends are spread across ticks.
        if (!(event.getEntity() instanceof final ServerPlayer player) || player.tickCount % SNAPSHOT_INTERVAL != 0) {
            return;
        }

        final RadarControllerRef reference = TargetingInterfaceBlockEntity.findActive(player)
                .flatMap(TargetingInterfaceBlockEntity::getRadarController)
                .orElse(null);
        // With no active interface or no paired controller the client still gets an empty offline
        // snapshot, so stale tracks and mounts are cleared instead of lingering.
        if (reference == null) {
            sendEmptySnapshot(player);
            return;
        }

        // Mounts are listed even when the controller is offline; only the online flag reports that
        // state.
        final CreateRadarsAdapter.NetworkView view = CreateRadarsAdapter.getNetworkView(player.server, reference);
        final List<MissileNetworkPayloads.MountSnapshot> mounts = collectMounts(reference);
        final List<MissileNetworkPayloads.TrackSnapshot> tracks = collectTracks(player, view);
        PacketDistributor.sendToPlayer(player, new MissileNetworkPayloads.SnapshotPayload(
                view.controllerOnline(),
                radarStatus(view.radarState()),
                mounts,
                tracks,
                view.designation(),
                player.serverLevel().getGameTime()));
    }

    /**
     * Returns false both when no network is reachable (already reported by networkAccess) and when
     * the adapter refuses the track id.
     */
    public static boolean tryDesignateTrack(final ServerPlayer player, final String trackId) {
        final NetworkAccess access = networkAccess(player);
        if (access == null) {
            return false;
        }
        if (!CreateRadarsAdapter.designateTrack(access.view(), trackId)) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.invalid_target");
            return false;
        }
        player.displayClientMessage(Component.translatable("message.cbcaeronauticsmissiles.targeting.track_designated"), true);
        return true;
    }

    public static boolean tryDesignateGround(final ServerPlayer player, final net.minecraft.world.phys.Vec3 clientHit) {
        final NetworkAccess access = networkAccess(player);
        // Null or non-finite client points are dropped silently, without a message to the player.
        if (access == null || clientHit == null || !isFinite(clientHit)) {
            return false;
        }
        // Ground designation is only allowed from the same dimension as the radar controller.
        if (!access.reference().dimension().equals(player.serverLevel().dimension().location())) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.wrong_dimension");
            return false;
        }

        final net.minecraft.world.phys.Vec3 eye = Sable.HELPER.getEyePositionInterpolated(player, 1.0F);
        final net.minecraft.world.phys.Vec3 end = eye.add(player.getViewVector(1.0F).scale(GROUND_DESIGNATION_RANGE));
        final BlockHitResult serverHit = player.serverLevel().clip(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        // The server casts its own ray from the player's eye and accepts the client point only
        // when both hits lie within 4 blocks (16 squared); the stored target is the server hit,
        // not the client value.
        if (serverHit.getType() != HitResult.Type.BLOCK || serverHit.getLocation().distanceToSqr(clientHit) > CLIENT_HIT_TOLERANCE_SQUARED) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.ground_invalid");
            return false;
        }

        final TargetSolution target = TargetSolution.ground(player.serverLevel().dimension().location(), serverHit.getLocation());
        if (!CreateRadarsAdapter.designateGround(access.view(), target)) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.ground_rejected");
            return false;
        }
        player.displayClientMessage(Component.translatable("message.cbcaeronauticsmissiles.targeting.ground_designated"), true);
        return true;
    }

    public static LaunchAttempt tryLaunch(
            final ServerPlayer player,
            final UUID mountId,
            final TargetSolution expectedTarget) {
        final NetworkAccess access = networkAccess(player);
        if (access == null) {
            return LaunchAttempt.failed();
        }
        final TargetSolution target = access.view().designation();
        // The launch must name the same target the network currently holds, so a designation
        // changed by someone else between snapshot and click fails instead of firing at the new
        // target.
        if (target.isNone() || !sameTarget(target, expectedTarget)) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.no_designation");
            return LaunchAttempt.failed();
        }
        final MissileMountBlockEntity mount = findMount(access.reference(), mountId);
        // Checks run cheapest and most general first: designation, mount presence and readiness,
        // arm state, then target-specific validation, and only then the launch itself.
        if (mount == null || !mount.isReady()) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.missile_unavailable");
            return LaunchAttempt.failed();
        }
        if (mount.getArmState() != MissileMountBlockEntity.ArmState.ARMED) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.mount_safe");
            return LaunchAttempt.failed();
        }
        if (target.isTrack() && !validateTrackTarget(player, mount, access.view(), target)) {
            return LaunchAttempt.failed();
        }
        // A ground target stored for another dimension than the controller is refused even if it
        // was designated earlier.
        if (target.isGround() && !target.dimension().equals(access.reference().dimension())) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.wrong_dimension");
            return LaunchAttempt.failed();
        }
        if (!mount.launchFromNetwork(target)) {
            // The glue flag reflects only the launch attempt just made, so it must be read right
            // after launchFromNetwork.
            reject(player, mount.wasLastLaunchBlockedByGlue()
                    ? "message.cbcaeronauticsmissiles.targeting.glue_required"
                    : "message.cbcaeronauticsmissiles.targeting.launch_failed");
            return LaunchAttempt.failed();
        }
        player.displayClientMessage(Component.translatable(mount.wasLastLaunchGuidanceArmed()
                ? "message.cbcaeronauticsmissiles.targeting.missile_launched_guided"
                : "message.cbcaeronauticsmissiles.targeting.missile_launched_unguided"), true);
        return new LaunchAttempt(true, target);
    }

    /**
     * Failed attempts always carry the none target; a successful one carries the designation that
     * was launched at.
     */
    public record LaunchAttempt(boolean success, TargetSolution target) {
        private static LaunchAttempt failed() {
            return new LaunchAttempt(false, TargetSolution.none());
        }
    }

    /**
     * Reports its own rejection message, so callers only need to stop on false.
     */
    private static boolean validateTrackTarget(
            final ServerPlayer player,
            final MissileMountBlockEntity mount,
            final CreateRadarsAdapter.NetworkView view,
            final TargetSolution target) {
        final CreateRadarsAdapter.TrackView track = view.findTrack(target.trackId()).orElse(null);
        if (track == null || !track.selectable()) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.target_lost");
            return false;
        }
        final UUID targetBodyId;
        try {
            // Track ids are expected to be sub-level UUIDs; an id that does not parse is treated
            // as an invalid target rather than a lost one.
            targetBodyId = UUID.fromString(target.trackId());
        } catch (final IllegalArgumentException invalidId) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.invalid_target");
            return false;
        }
        final ServerLevel rootLevel = view.reference().rootLevel(player.server);
        final ServerSubLevelContainer container = rootLevel == null ? null : SubLevelContainer.getContainer(rootLevel);
        final SubLevel candidate = container == null ? null : container.getSubLevel(targetBodyId);
        if (!(candidate instanceof final ServerSubLevel targetBody) || targetBody.isRemoved()) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.target_lost");
            return false;
        }
        final SubLevel playerBody = Sable.HELPER.getTrackingOrVehicleSubLevel(player);
        final SubLevel mountBody = Sable.HELPER.getContaining(mount);
        // A missile may not target the body the player rides or tracks, nor the body carrying the
        // mount itself.
        if (targetBody == playerBody || targetBody == mountBody) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.invalid_target");
            return false;
        }
        return true;
    }

    /**
     * Returns null after telling the player why; callers must not send a second message for that
     * case.
     */
    private static NetworkAccess networkAccess(final ServerPlayer player) {
        final TargetingInterfaceBlockEntity display = TargetingInterfaceBlockEntity.findActive(player).orElse(null);
        if (display == null) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.interface_required");
            return null;
        }
        final RadarControllerRef reference = display.getRadarController().orElse(null);
        if (reference == null) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.interface_unpaired");
            return null;
        }
        final CreateRadarsAdapter.NetworkView view = CreateRadarsAdapter.getNetworkView(player.server, reference);
        if (!view.controllerOnline()) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.network_offline");
            return null;
        }
        return new NetworkAccess(reference, view);
    }

    /**
     * Sorted by id string so the client receives mounts in a stable order between snapshots.
     */
    private static List<MissileNetworkPayloads.MountSnapshot> collectMounts(final RadarControllerRef reference) {
        final List<MissileNetworkPayloads.MountSnapshot> result = new ArrayList<>();
        for (final MissileMountBlockEntity mount : List.copyOf(MOUNTS)) {
            if (isLoadedMount(mount) && mount.isBoundTo(reference)) {
                result.add(new MissileNetworkPayloads.MountSnapshot(
                        mount.getNetworkId(),
                        mount.isReady(),
                        mount.getArmState() == MissileMountBlockEntity.ArmState.ARMED));
            }
        }
        result.sort(Comparator.comparing(snapshot -> snapshot.id().toString()));
        return result;
    }

    private static List<MissileNetworkPayloads.TrackSnapshot> collectTracks(
            final ServerPlayer player,
            final CreateRadarsAdapter.NetworkView view) {
        final net.minecraft.world.phys.Vec3 eye = Sable.HELPER.getEyePositionInterpolated(player, 1.0F);
        // Empty string stands for no designated track, so no track id is expected to equal it.
        final String designatedId = view.designation().isTrack() ? view.designation().trackId() : "";
        final List<CreateRadarsAdapter.TrackView> sorted = new ArrayList<>(view.tracks());
        // Designated track first, then selectable tracks, then nearest to the player's eye.
        sorted.sort(Comparator
                .comparing((CreateRadarsAdapter.TrackView track) -> !track.track().getId().equals(designatedId))
                .thenComparing(track -> !track.selectable())
                .thenComparingDouble(track -> track.track().position() == null
                        ? Double.POSITIVE_INFINITY
                        : track.track().position().distanceToSqr(eye)));

        final List<MissileNetworkPayloads.TrackSnapshot> result = new ArrayList<>();
        for (final CreateRadarsAdapter.TrackView viewTrack : sorted) {
            // At most 128 tracks are sent; since the list is sorted first, the designated and
            // selectable nearby tracks are the ones kept.
            if (result.size() >= 128) {
                break;
            }
            final RadarTrack track = viewTrack.track();
            // Tracks without a position are skipped; the sort already put them last within their
            // group via infinite distance.
            if (track.position() == null) {
                continue;
            }
            result.add(new MissileNetworkPayloads.TrackSnapshot(
                    track.getId(),
                    track.position(),
                    track.velocity() == null ? net.minecraft.world.phys.Vec3.ZERO : track.velocity(),
                    track.trackCategory().name(),
                    track.entityType() == null ? "unknown" : track.entityType(),
                    track.scannedTime(),
                    viewTrack.friendly(),
                    viewTrack.inSafeZone()));
        }
        return result;
    }

    private static MissileMountBlockEntity findMount(
            final RadarControllerRef reference,
            final UUID mountId) {
        for (final MissileMountBlockEntity mount : List.copyOf(MOUNTS)) {
            if (mountId.equals(mount.getNetworkId()) && isLoadedMount(mount) && mount.isBoundTo(reference)) {
                return mount;
            }
        }
        return null;
    }

    /**
     * A mount counts only while its block entity is live, in a loaded server chunk, and its block
     * is still the missile mount with the CONNECTED property.
     */
    private static boolean isLoadedMount(final MissileMountBlockEntity mount) {
        return !mount.isRemoved()
                && !mount.isChunkUnloaded()
                && mount.getLevel() instanceof ServerLevel
                && mount.getBlockState().is(CbcAeronauticsMissiles.MISSILE_MOUNT.get())
                && mount.getBlockState().hasProperty(MissileMountBlock.CONNECTED);
    }

    private static MissileNetworkPayloads.RadarStatus radarStatus(final CreateRadarsAdapter.RadarState state) {
        return switch (state) {
            case ONLINE -> MissileNetworkPayloads.RadarStatus.ONLINE;
            case DEGRADED -> MissileNetworkPayloads.RadarStatus.DEGRADED;
            case OFFLINE -> MissileNetworkPayloads.RadarStatus.OFFLINE;
        };
    }

    private static void sendEmptySnapshot(final ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new MissileNetworkPayloads.SnapshotPayload(
                false,
                MissileNetworkPayloads.RadarStatus.OFFLINE,
                List.of(),
                List.of(),
                TargetSolution.none(),
                player.serverLevel().getGameTime()));
    }

    private static boolean isFinite(final net.minecraft.world.phys.Vec3 value) {
        return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    /**
     * A null expected target, or a kind of none on both sides, never matches.
     */
    private static boolean sameTarget(final TargetSolution shared, final TargetSolution expected) {
        if (expected == null || shared.kind() != expected.kind()) {
            return false;
        }
        if (shared.isTrack()) {
            return shared.trackId().equals(expected.trackId());
        }
        if (shared.isGround()) {
            // Ground targets match when within the same 4-block tolerance used for client hits,
            // since positions sent back by the client need not equal the stored ones exactly.
            return shared.dimension().equals(expected.dimension())
                    && shared.position().distanceToSqr(expected.position()) <= CLIENT_HIT_TOLERANCE_SQUARED;
        }
        return false;
    }

    private static void reject(final ServerPlayer player, final String translationKey) {
        player.displayClientMessage(Component.translatable(translationKey), true);
    }

    private record NetworkAccess(RadarControllerRef reference, CreateRadarsAdapter.NetworkView view) {
    }
}
