/*
 * Server-side coordination between targeting interfaces, radar networks and missile mounts. On
 * every tenth tick of each server player, it builds a snapshot of the radar network the player's
 * active interface is paired with and sends it to that player. The snapshot holds the mounts bound
 * to that controller, a capped list of tracks, the radar status and the current designation.
 * Mounts come from two shared registries: stationary block entities held weakly, and moving mounts
 * on contraptions keyed by network id. Designation and launch requests all pass through
 * networkAccess first. A launch fires only if the client's expected target still matches the
 * network's shared designation and every mount and target check passes.
 */
package com.nordalix.cbcaeronauticsmissiles.content.network;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountEndpoint;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountMovementBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MissileNetworkManager
{
    /**
     * Snapshots go out only on ticks where player.tickCount % 10 == 0, so each player gets one
     * every ten ticks rather than every tick.
     */
    private static final int SNAPSHOT_INTERVAL = 10;
    /**
     * Length in blocks of the server's own raycast along the player's view when validating a
     * ground designation.
     */
    private static final double GROUND_DESIGNATION_RANGE = 512.0;
    /**
     * Compared against squared distances, so the limit is 4 blocks: a server hit 3 blocks from the
     * client's point passes (9 <= 16), one 5 blocks away fails (25 > 16). Also used by sameTarget
     * for ground designations.
     */
    private static final double CLIENT_HIT_TOLERANCE_SQUARED = 4.0 * 4.0;
    /**
     * Weak keys let block entities that are no longer referenced drop out of the set without an
     * explicit untrack. Readers iterate over List.copyOf snapshots of it.
     */
    private static final Set<MissileMountBlockEntity> MOUNTS =
        Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Strong map, so entries stay until untrackMoving or pruneMovingMounts removes them; at most
     * one moving mount per network id.
     */
    private static final Map<UUID, MissileMountMovementBehaviour.MovingMount> MOVING_MOUNTS =
        new HashMap<>();

    private MissileNetworkManager()
    {
    }

    /**
     * Set semantics make repeated registration of the same block entity harmless.
     */
    public static void track(final MissileMountBlockEntity mount)
    {
        MOUNTS.add(mount);
    }

    /**
     * A later registration with the same network id replaces the earlier entry.
     */
    public static void trackMoving(final MissileMountMovementBehaviour.MovingMount mount)
    {
        MOVING_MOUNTS.put(mount.getNetworkId(), mount);
    }

    /**
     * Removes the entry only when its carrier is this exact instance (reference equality), so a
     * stale carrier cannot unregister a mount now held under the same id by another carrier;
     * returning null from computeIfPresent deletes the key.
     */
    public static void untrackMoving(final UUID mountId, final AbstractContraptionEntity carrier)
    {
        MOVING_MOUNTS.computeIfPresent(mountId, (id, mount) -> mount.carrier() == carrier ? null : mount);
    }

    public static void onPlayerTick(final PlayerTickEvent.Post event)
    {
        // Non-server players are skipped, as are all ticks not on the ten-tick interval.
        if (!(event.getEntity() instanceof ServerPlayer player) ||
            player.tickCount % SNAPSHOT_INTERVAL != 0)
            return;

        // An absent active interface and an interface with no paired controller both collapse to
        // null here.
        final var reference = TargetingInterfaceBlockEntity.findActive(player)
            .flatMap(TargetingInterfaceBlockEntity::getRadarController)
            .orElse(null);
        if (reference == null)
        {
            // The player still receives a snapshot each interval, with no mounts, tracks or
            // designation and OFFLINE status.
            sendEmptySnapshot(player);
            return;
        }

        // Sent even when the controller is offline; the controllerOnline flag in the payload
        // carries that state. The game time stamps the snapshot.
        final var view = CreateRadarsAdapter.getNetworkView(player.server, reference);
        final var mounts = collectMounts(reference);
        final var tracks = collectTracks(player, view);
        PacketDistributor.sendToPlayer(player, new MissileNetworkPayloads.SnapshotPayload(
            view.controllerOnline(),
            radarStatus(view.radarState()),
            mounts,
            tracks,
            view.designation(),
            player.serverLevel().getGameTime()));
    }

    public static boolean tryDesignateTrack(final ServerPlayer player, final String trackId)
    {
        // A null result means networkAccess has already shown the player a message.
        final var access = networkAccess(player);
        if (access == null)
            return false;

        // The adapter alone decides whether the track id is designatable.
        if (!CreateRadarsAdapter.designateTrack(access.view(), trackId)) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.invalid_target");
            return false;
        }

        player.displayClientMessage(Component.translatable(
            "message.cbcaeronauticsmissiles.targeting.track_designated"), true);
        return true;
    }

    public static boolean tryDesignateGround(final ServerPlayer player, final Vec3 clientHit)
    {
        final var access = networkAccess(player);
        // NaN or infinite client coordinates are refused silently, before any distance arithmetic.
        if (access == null || clientHit == null || !isFinite(clientHit))
            return false;
        // The paired controller's dimension must be the one the player is standing in.
        if (!access.reference().dimension().equals(player.serverLevel().dimension().location())) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.wrong_dimension");
            return false;
        }

        // Casts up to 512 blocks from the eye along the view direction, stopping at block
        // collision shapes and passing through fluids.
        final var eye = Sable.HELPER.getEyePositionInterpolated(player, 1.0f);
        final var end = eye.add(player.getViewVector(1.0f).scale(GROUND_DESIGNATION_RANGE));
        final var serverHit = player.serverLevel().clip(new ClipContext(
            eye,
            end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player));
        // A miss, such as looking at open sky, or a client point more than 4 blocks from the
        // server hit is rejected.
        if (serverHit.getType() != HitResult.Type.BLOCK ||
            serverHit.getLocation().distanceToSqr(clientHit) > CLIENT_HIT_TOLERANCE_SQUARED) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.ground_invalid");
            return false;
        }

        // The stored target is the server's hit location, never the client-supplied point.
        final var target = TargetSolution.ground(player.serverLevel().dimension().location(),
            serverHit.getLocation());
        if (!CreateRadarsAdapter.designateGround(access.view(), target)) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.ground_rejected");
            return false;
        }

        player.displayClientMessage(Component.translatable(
            "message.cbcaeronauticsmissiles.targeting.ground_designated"), true);
        return true;
    }

    public static LaunchAttempt tryLaunch(final ServerPlayer player, final UUID mountId,
        final TargetSolution expectedTarget)
    {
        final var access = networkAccess(player);
        if (access == null)
            return LaunchAttempt.failed();

        // The network's shared designation, not the client's copy, is what gets launched at.
        final var target = access.view().designation();
        // Catches a designation that changed since the client's last snapshot: expectedTarget must
        // match the shared one in kind and id, or in dimension and within 4 blocks.
        if (target.isNone() ||
            !sameTarget(target, expectedTarget)) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.no_designation");
            return LaunchAttempt.failed();
        }

        // findMount checks moving mounts before stationary ones.
        final var mount = findMount(access.reference(), mountId);
        if (mount == null || !mount.isReady()) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.missile_unavailable");
            return LaunchAttempt.failed();
        }

        if (mount.getArmState() != MissileMountBlockEntity.ArmState.ARMED) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.mount_safe");
            return LaunchAttempt.failed();
        }

        // Only track targets go through the body checks; ground targets are checked by dimension
        // below.
        if (target.isTrack() &&
            !validateTrackTarget(player, mount, access.view(), target))
            return LaunchAttempt.failed();

        if (target.isGround() &&
            !target.dimension().equals(access.reference().dimension())) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.wrong_dimension");
            return LaunchAttempt.failed();
        }

        // On failure the mount's glue flag selects which reason is shown.
        if (!mount.launchFromNetwork(target)) {
            reject(player, mount.wasLastLaunchBlockedByGlue()
                ? "message.cbcaeronauticsmissiles.targeting.glue_required"
                : "message.cbcaeronauticsmissiles.targeting.launch_failed");
            return LaunchAttempt.failed();
        }

        player.displayClientMessage(Component.translatable(mount.wasLastLaunchGuidanceArmed()
            ? "message.cbcaeronauticsmissiles.targeting.missile_launched_guided"
            : "message.cbcaeronauticsmissiles.targeting.missile_launched_unguided"), true);
        // The returned target is the shared designation that was fired at.
        return new LaunchAttempt(true, target);
    }

    /**
     * A track counts as valid only if it is still present and selectable, its id parses as a UUID,
     * and that UUID names a live server sub-level in the controller's root level. That sub-level
     * must be neither the player's own body nor the launcher's.
     */
    private static boolean validateTrackTarget(final ServerPlayer player,
        final MissileMountEndpoint mount, final CreateRadarsAdapter.NetworkView view,
        final TargetSolution target)
    {
        final var selectedTrack = view.findTrack(target.trackId()).orElse(null);
        if (selectedTrack == null || !selectedTrack.selectable()) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.target_lost");
            return false;
        }

        final UUID targetBodyId;
        try
        {
            // Track ids double as sub-level UUIDs; any id that does not parse is refused.
            targetBodyId = UUID.fromString(target.trackId());
        }
        catch (final IllegalArgumentException invalidId)
        {
            reject(player, "message.cbcaeronauticsmissiles.targeting.invalid_target");
            return false;
        }

        final var level = view.reference().rootLevel(player.server);
        final var container = level == null ? null : SubLevelContainer.getContainer(level);
        final SubLevel trackedBody = container == null ? null : container.getSubLevel(targetBodyId);
        if (!(trackedBody instanceof ServerSubLevel targetBody) || targetBody.isRemoved()) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.target_lost");
            return false;
        }

        final var ownBody = Sable.HELPER.getTrackingOrVehicleSubLevel(player);
        final var launcherBody = mount.containingBody();
        // Reference comparison, which stops a missile from being aimed at the ship it or its
        // operator is on.
        if (targetBody == ownBody || targetBody == launcherBody) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.invalid_target");
            return false;
        }
        return true;
    }

    private static NetworkAccess networkAccess(final ServerPlayer player)
    {
        // Each of the three checks shows its own message before returning null, so callers only
        // need to return.
        final var display = TargetingInterfaceBlockEntity.findActive(player).orElse(null);
        if (display == null) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.interface_required");
            return null;
        }

        final var reference = display.getRadarController().orElse(null);
        if (reference == null) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.interface_unpaired");
            return null;
        }

        final var view = CreateRadarsAdapter.getNetworkView(player.server, reference);
        if (!view.controllerOnline()) {
            reject(player, "message.cbcaeronauticsmissiles.targeting.network_offline");
            return null;
        }
        return new NetworkAccess(reference, view);
    }

    private static List<MissileNetworkPayloads.MountSnapshot> collectMounts(
        final RadarControllerRef reference)
    {
        final var result = new ArrayList<MissileNetworkPayloads.MountSnapshot>();
        // Only mounts that are loaded and bound to this controller are reported.
        for (var mount : List.copyOf(MOUNTS))
        {
            if (isLoadedMount(mount) && mount.isBoundTo(reference))
            {
                result.add(new MissileNetworkPayloads.MountSnapshot(
                    mount.getNetworkId(),
                    mount.isReady(),
                    mount.getArmState() == MissileMountBlockEntity.ArmState.ARMED));
            }
        }
        // Pruning before the loop keeps expired moving mounts out of the snapshot.
        pruneMovingMounts();
        for (var mount : List.copyOf(MOVING_MOUNTS.values()))
        {
            if (!mount.isBoundTo(reference))
                continue;

            // A moving mount's entry replaces any stationary entry with the same network id, so
            // the moving state wins.
            result.removeIf(snapshot -> snapshot.id().equals(mount.getNetworkId()));
            result.add(new MissileNetworkPayloads.MountSnapshot(
                mount.getNetworkId(),
                mount.isReady(),
                mount.getArmState() == MissileMountBlockEntity.ArmState.ARMED));
        }
        // Sorting by the UUID's string form gives the same mount order in every snapshot.
        result.sort(Comparator.comparing(mount -> mount.id().toString()));
        return result;
    }

    private static List<MissileNetworkPayloads.TrackSnapshot> collectTracks(
        final ServerPlayer player, final CreateRadarsAdapter.NetworkView view)
    {
        final var eye = Sable.HELPER.getEyePositionInterpolated(player, 1.0f);
        final var designatedId = view.designation().isTrack() ? view.designation().trackId() : "";
        final var sorted = new ArrayList<>(view.tracks());
        // Order: the designated track first (false sorts before true), then selectable tracks,
        // then nearest to the eye. Tracks with no position sort last. For example, a designated
        // track 100 blocks away still precedes a selectable one 5 blocks away.
        sorted.sort(Comparator
            .comparing((CreateRadarsAdapter.TrackView track) -> !track.track().getId().equals(designatedId))
            .thenComparing(track -> !track.selectable())
            .thenComparingDouble(track -> track.track().position() == null
                ? Double.POSITIVE_INFINITY
                : track.track().position().distanceToSqr(eye)));

        final var result = new ArrayList<MissileNetworkPayloads.TrackSnapshot>();
        for (var trackView : sorted)
        {
            // The cap counts only tracks actually added, so position-less tracks skipped below do
            // not use up slots.
            if (result.size() >= MissileNetworkPayloads.MAX_TRACKS_PER_SNAPSHOT)
                break;

            final var track = trackView.track();
            if (track.position() == null)
                continue;

            result.add(new MissileNetworkPayloads.TrackSnapshot(
                track.getId(),
                track.position(),
                track.velocity() == null ? Vec3.ZERO : track.velocity(),
                track.trackCategory().name(),
                track.entityType() == null ? "unknown" : track.entityType(),
                track.scannedTime(),
                trackView.friendly(),
                trackView.inSafeZone()));
        }
        return result;
    }

    /**
     * Returns a moving mount only if it is still live at its carrier level's current game time and
     * bound to this controller; pruning happens only during snapshots, so liveness is rechecked
     * here. Otherwise falls back to the first matching loaded stationary mount, or null.
     */
    private static MissileMountEndpoint findMount(final RadarControllerRef reference, final UUID mountId)
    {
        final var moving = MOVING_MOUNTS.get(mountId);
        if (moving != null &&
            moving.isLive(moving.carrier().level().getGameTime()) &&
            moving.isBoundTo(reference))
            return moving;

        for (var mount : List.copyOf(MOUNTS))
        {
            if (mountId.equals(mount.getNetworkId()) &&
                isLoadedMount(mount) &&
                mount.isBoundTo(reference))
                return mount;
        }
        return null;
    }

    private static void pruneMovingMounts()
    {
        // Each entry's liveness is judged against the game time of its own carrier's level.
        MOVING_MOUNTS.values().removeIf(mount ->
        {
            final var levelTime = mount.carrier().level().getGameTime();
            return !mount.isLive(levelTime);
        });
    }

    private static boolean isLoadedMount(final MissileMountBlockEntity mount)
    {
        // A mount counts as loaded only if its block entity is not removed, its chunk is loaded
        // and it sits in a server level. Its block state must also still be the missile mount
        // block and carry the CONNECTED property.
        return !mount.isRemoved() &&
            !mount.isChunkUnloaded() &&
            mount.getLevel() instanceof ServerLevel &&
            mount.getBlockState().is(CbcAeronauticsMissiles.MISSILE_MOUNT.get()) &&
            mount.getBlockState().hasProperty(MissileMountBlock.CONNECTED);
    }

    private static MissileNetworkPayloads.RadarStatus radarStatus(
        final CreateRadarsAdapter.RadarState radarState)
    {
        // One-to-one mapping from the adapter's radar state to the payload's status enum.
        return switch (radarState)
        {
            case ONLINE -> MissileNetworkPayloads.RadarStatus.ONLINE;
            case DEGRADED -> MissileNetworkPayloads.RadarStatus.DEGRADED;
            case OFFLINE -> MissileNetworkPayloads.RadarStatus.OFFLINE;
        };
    }

    private static void sendEmptySnapshot(final ServerPlayer player)
    {
        // Sent when the player has no paired interface, so the client still gets a snapshot
        // showing an offline network.
        PacketDistributor.sendToPlayer(player, new MissileNetworkPayloads.SnapshotPayload(
            false,
            MissileNetworkPayloads.RadarStatus.OFFLINE,
            List.of(),
            List.of(),
            TargetSolution.none(),
            player.serverLevel().getGameTime()));
    }

    private static boolean isFinite(final Vec3 value)
    {
        // Infinite or NaN coordinates in any axis make the vector unusable.
        return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    private static boolean sameTarget(final TargetSolution shared, final TargetSolution expected)
    {
        // A null expectation or a kind mismatch never matches.
        if (expected == null || shared.kind() != expected.kind())
            return false;
        if (shared.isTrack())
            return shared.trackId().equals(expected.trackId());
        if (shared.isGround())
        {
            // Ground targets match when they are in the same dimension and at most 4 blocks apart,
            // the same tolerance used for the client hit.
            return shared.dimension().equals(expected.dimension()) &&
                shared.position().distanceToSqr(expected.position()) <=
                    CLIENT_HIT_TOLERANCE_SQUARED;
        }
        // Any other kind, such as none, never matches.
        return false;
    }

    private static void reject(final ServerPlayer player, final String translationKey)
    {
        // The true flag shows the message on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable(translationKey), true);
    }

    /**
     * Pairs the controller reference with its resolved view, so callers need not resolve the view
     * a second time.
     */
    private record NetworkAccess(
        RadarControllerRef reference, CreateRadarsAdapter.NetworkView view
    )
    {
    }

    public record LaunchAttempt(boolean success, TargetSolution target)
    {
        /**
         * A failed attempt always carries the empty target solution.
         */
        private static LaunchAttempt failed()
        {
            return new LaunchAttempt(false, TargetSolution.none());
        }
    }
}
