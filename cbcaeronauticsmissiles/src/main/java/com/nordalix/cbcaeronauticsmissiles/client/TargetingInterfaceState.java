/*
 * Holds the client's copy of the missile network as last reported by the server, together with
 * local choices: the selected mount, the locked target, the track under the crosshair and whether
 * a launch is awaiting a reply. Server snapshots overwrite the reported fields and prune local
 * choices that no longer apply. A launch sets launchPending, which blocks new selections and
 * engagements until a matching launch result arrives. clear resets everything to the offline
 * state.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TargetingInterfaceState {
    private static boolean controllerOnline;
    private static MissileNetworkPayloads.RadarStatus radarStatus = MissileNetworkPayloads.RadarStatus.OFFLINE;
    private static List<MissileNetworkPayloads.MountSnapshot> mounts = List.of();
    private static List<MissileNetworkPayloads.TrackSnapshot> tracks = List.of();
    private static TargetSolution designation = TargetSolution.none();
    private static TargetSolution lockedTarget = TargetSolution.none();
    private static UUID selectedMount;
    private static String crosshairCandidate;
    private static boolean launchPending;
    private static long serverGameTime;

    private TargetingInterfaceState() {
    }

    public static void acceptSnapshot(final MissileNetworkPayloads.SnapshotPayload payload) {
        controllerOnline = payload.controllerOnline();
        radarStatus = payload.radarStatus();
        mounts = payload.mounts();
        tracks = payload.tracks();
        designation = payload.designation();
        serverGameTime = payload.serverGameTime();

        // When the controller goes offline, every local choice is dropped. While it is online, a
        // selected mount that is missing from the new list is deselected. That does not happen
        // while a launch is pending, so the launch result can still match the selection.
        if (!controllerOnline) {
            selectedMount = null;
            crosshairCandidate = null;
            lockedTarget = TargetSolution.none();
            launchPending = false;
        } else if (!launchPending && selectedMount != null && mounts.stream().noneMatch(mount -> mount.id().equals(selectedMount))) {
            selectedMount = null;
        }
    }

    public static void acceptLaunchResult(final MissileNetworkPayloads.LaunchResultPayload payload) {
        // Results are ignored when nothing is pending or when they name a mount other than the
        // selected one.
        if (!launchPending || !payload.mountId().equals(selectedMount)) {
            return;
        }

        launchPending = false;
        // On success the server's target replaces the local guess and the mount is released. On
        // failure only the pending flag clears, which leaves the mount selected for another
        // attempt.
        if (payload.success()) {
            lockedTarget = payload.target();
            selectedMount = null;
        }
    }

    public static boolean isNetworkOnline() {
        return controllerOnline;
    }

    public static MissileNetworkPayloads.RadarStatus getRadarStatus() {
        return radarStatus;
    }

    public static List<MissileNetworkPayloads.MountSnapshot> getMounts() {
        return mounts;
    }

    public static List<MissileNetworkPayloads.TrackSnapshot> getTracks() {
        return tracks;
    }

    public static TargetSolution getDesignation() {
        return designation;
    }

    public static TargetSolution getLockedTarget() {
        return lockedTarget;
    }

    public static UUID getSelectedMount() {
        return selectedMount;
    }

    public static boolean isLaunchPending() {
        return launchPending;
    }

    public static long getServerGameTime() {
        return serverGameTime;
    }

    public static String getCrosshairCandidate() {
        return crosshairCandidate;
    }

    public static void setCrosshairCandidate(final String trackId) {
        crosshairCandidate = trackId;
    }

    /**
     * Returns the first track whose id matches, or empty for a null id.
     */
    public static Optional<MissileNetworkPayloads.TrackSnapshot> findTrack(final String trackId) {
        if (trackId == null) {
            return Optional.empty();
        }
        return tracks.stream().filter(track -> track.id().equals(trackId)).findFirst();
    }

    /**
     * The index refers to the current mounts list; with two mounts, index 2 returns false. The
     * mount must be both ready and armed. Choosing the mount that is already selected keeps the
     * locked target, while switching to another mount clears it.
     */
    public static boolean selectMount(final int index) {
        if (launchPending || index < 0 || index >= mounts.size()) {
            return false;
        }

        final MissileNetworkPayloads.MountSnapshot mount = mounts.get(index);
        if (!mount.ready() || !mount.armed()) {
            return false;
        }

        if (!mount.id().equals(selectedMount)) {
            selectedMount = mount.id();
            lockedTarget = TargetSolution.none();
        }
        return true;
    }

    /**
     * Sends the designation first and then the launch request for the same target. If no mount is
     * selected, only the designation goes out.
     */
    public static void engageTrack(final String trackId) {
        if (!controllerOnline || trackId == null || launchPending) {
            return;
        }

        final TargetSolution expected = TargetSolution.track(trackId);
        PacketDistributor.sendToServer(new MissileNetworkPayloads.DesignateTrackPayload(trackId));
        launchAfterDesignation(expected);
    }

    public static void engageGround(final ResourceLocation dimension, final Vec3 point) {
        if (!controllerOnline || point == null || launchPending) {
            return;
        }

        // The dimension is recorded only in the expected solution; the designation packet carries
        // just the point.
        final TargetSolution expected = TargetSolution.ground(dimension, point);
        PacketDistributor.sendToServer(new MissileNetworkPayloads.DesignateGroundPayload(point));
        launchAfterDesignation(expected);
    }

    /**
     * Launches at the designation the server last reported, so it does nothing until a designation
     * exists.
     */
    public static void launchSelected() {
        if (selectedMount == null || launchPending || designation.isNone()) {
            return;
        }

        launchAfterDesignation(designation);
    }

    /**
     * The locked target is set right away, before the server answers; acceptLaunchResult later
     * confirms it or clears the pending state.
     */
    private static void launchAfterDesignation(final TargetSolution expected) {
        if (selectedMount == null) {
            return;
        }
        launchPending = true;
        lockedTarget = expected;
        PacketDistributor.sendToServer(new MissileNetworkPayloads.LaunchRequestPayload(selectedMount, expected));
    }

    public static void clear() {
        controllerOnline = false;
        radarStatus = MissileNetworkPayloads.RadarStatus.OFFLINE;
        mounts = List.of();
        tracks = List.of();
        designation = TargetSolution.none();
        lockedTarget = TargetSolution.none();
        selectedMount = null;
        crosshairCandidate = null;
        launchPending = false;
        serverGameTime = 0L;
    }
}
