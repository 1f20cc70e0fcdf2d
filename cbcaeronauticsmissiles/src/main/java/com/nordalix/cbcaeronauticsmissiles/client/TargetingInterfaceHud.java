/*
 * Draws the first-person targeting HUD, but only while the player is at an active targeting
 * interface. Each frame, renderHud builds a view basis from the interface block's facing, rotated
 * by the pose of the body carrying it. It then projects network radar tracks to the screen through
 * that view. The radar pass runs first because it picks the crosshair candidate and fills the
 * shared visibleTracks list. The target panel and findCrosshairTarget read that state back later.
 * The remaining passes draw the pitch ladder, flight data, missile mount sidebar, target status
 * panel and control prompt from TargetingInterfaceState.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.mojang.math.Axis;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlock;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Vector3d;
import org.joml.Vector4f;

/**
 * Holds only static drawing code and per-frame state, so it has a private constructor and is never
 * instantiated.
 */
public final class TargetingInterfaceHud {
    /**
     * Colours are ARGB ints passed straight to GuiGraphics fill and drawString; the high byte is
     * alpha, so every marker is partly transparent.
     */
    private static final int NEON = 0xC85FEA7D;
    private static final int DIM_NEON = 0x7548B866;
    private static final int FAINT_NEON = 0x483D9050;
    private static final int FRIENDLY = 0x604A9B58;
    private static final int AMBER = 0xD8E2B84F;
    private static final int TARGET_RED = 0xD8EE5555;
    private static final int PANEL = 0x2408170C;
    /**
     * Minimum clip-space w, and minimum forward distance in the cone test, for a point to count as
     * in front of the camera.
     */
    private static final double NEAR_PLANE = 0.2D;
    /**
     * Half-angle of the square viewing pyramid, applied separately to the horizontal and vertical
     * angle, so the full field is 90 degrees each way.
     */
    private static final double TARGET_DISPLAY_HALF_ANGLE_DEGREES = 45.0D;
    /**
     * Track age in game ticks beyond which a track is stale; at 20 ticks per second this is 4
     * seconds.
     */
    private static final long STALE_TRACK_TICKS = 80L;
    /**
     * Side in GUI pixels of the grid used to merge nearby markers into one cluster.
     */
    private static final int CLUSTER_CELL = 14;
    /**
     * Maximum pixel distance from screen centre for a track to become the crosshair candidate; it
     * is compared squared, as 324.
     */
    private static final int CANDIDATE_RADIUS = 18;
    private static final int SIDEBAR_LEFT = 8;
    private static final int SIDEBAR_TOP = 34;
    private static final int SIDEBAR_WIDTH = 68;
    private static final int SIDEBAR_ROW_HEIGHT = 11;
    private static final int MAX_SIDEBAR_ROWS = 5;
    /**
     * Distance along the display's forward axis at which the pitch ladder and axis dot are placed
     * before projection.
     */
    private static final double DISPLAY_AXIS_PROJECTION_DISTANCE = 64.0D;
    /**
     * Ladder lines at 85 degrees or more from the display pitch are skipped, because tan grows
     * without bound near 90 degrees.
     */
    private static final double MAX_PROJECTED_PITCH_DELTA = 85.0D;
    private static final int[] PITCH_LADDER_ANGLES = {-75, -60, -45, -30, 0, 30, 45, 60, 75};
    /**
     * Tracks projected during the last radar pass; replaced wholesale each frame and read by
     * findVisible within the same pass.
     */
    private static List<VisibleTrack> visibleTracks = List.of();

    private TargetingInterfaceHud() {
    }

    /**
     * Render-event entry point; it draws nothing while a screen is open, the GUI is hidden or the
     * camera is not first person, because projection assumes the player's own eye.
     */
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!canUseTargetingInterface(minecraft)
                || minecraft.screen != null
                || minecraft.options.hideGui
                || minecraft.options.getCameraType() != CameraType.FIRST_PERSON) {
            return;
        }

        renderHud(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(true));
    }

    /**
     * True only with a player, a level and an active interface found for that player; renderHud
     * relies on these three holding.
     */
    public static boolean canUseTargetingInterface(Minecraft minecraft) {
        return minecraft.player != null
                && minecraft.level != null
                && TargetingInterfaceBlockEntity.findActive(minecraft.player).isPresent();
    }

    /**
     * The call order matters: renderRadarPicture sets the crosshair candidate that
     * renderTargetPanel reads later in the same frame.
     */
    private static void renderHud(GuiGraphics graphics, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        Vec3 eyePosition = camera.getPosition();
        TargetDisplayView targetDisplayView = targetDisplayView(minecraft, eyePosition, partialTick);

        renderRadarPicture(graphics, minecraft, eyePosition, targetDisplayView, width, height);

        // Speed comes from the body the player tracks or rides when there is one; otherwise
        // per-tick movement times 20 gives blocks per second.
        SubLevel currentBody = Sable.HELPER.getTrackingOrVehicleSubLevel(minecraft.player);
        Vector3d feetPosition = Sable.HELPER.getFeetPos(minecraft.player, partialTick);
        Vec3 velocity = currentBody == null
                ? minecraft.player.getDeltaMovement().scale(20.0D)
                : Sable.HELPER.getVelocity(minecraft.level, currentBody, minecraft.player.position());

        // Without a view the ladder pitch defaults to 0 and the axis is null, which makes
        // renderAttitudeReference return early.
        double displayPitch = targetDisplayView == null ? 0.0D : displayPitch(targetDisplayView);
        ProjectedPoint displayAxis = targetDisplayView == null ? null : project(displayAxisPoint(targetDisplayView), width, height);
        renderAttitudeReference(graphics, width, height, displayPitch, displayAxis, targetDisplayView);
        renderFlightData(graphics, minecraft.font, width, feetPosition.y(), velocity);
        renderMissileSidebar(graphics, minecraft.font, width);
        renderTargetPanel(graphics, minecraft.font, eyePosition, width, height);
        renderPrompt(graphics, minecraft.font, width, height);
    }

    /**
     * Projects the network tracks and picks the crosshair candidate. It also draws clustered track
     * markers, the candidate brackets and the designation and lock markers. Offline or with no
     * view, it clears visibleTracks and the candidate so that stale picks are not kept.
     */
    private static void renderRadarPicture(GuiGraphics graphics, Minecraft minecraft, Vec3 eyePosition,
                                           TargetDisplayView targetDisplayView, int width, int height) {
        if (!TargetingInterfaceState.isNetworkOnline() || targetDisplayView == null) {
            visibleTracks = List.of();
            TargetingInterfaceState.setCrosshairCandidate(null);
            return;
        }

        List<VisibleTrack> frameTracks = new ArrayList<>();
        for (MissileNetworkPayloads.TrackSnapshot track : TargetingInterfaceState.getTracks()) {
            ProjectedPoint projected = project(track.position(), width, height);
            // A track is kept only if it lies inside the display's pyramid and also projects in
            // front of, and within the margins of, the player's camera.
            if (insideTargetDisplayCone(track.position(), targetDisplayView) && projected.inFront() && projected.onScreen()) {
                frameTracks.add(new VisibleTrack(track, projected));
            }
        }
        visibleTracks = List.copyOf(frameTracks);

        // The candidate is the selectable, non-stale track closest to screen centre within
        // CANDIDATE_RADIUS. Ties are broken by the smaller squared distance from the eye. Example:
        // tracks at 5 and 12 pixels from centre give the 5-pixel one, whatever its range.
        String candidate = frameTracks.stream()
                .filter(target -> target.track().selectable())
                .filter(target -> !isStale(target.track()))
                .filter(target -> target.projected().distanceToCenterSquared(width, height) <= CANDIDATE_RADIUS * CANDIDATE_RADIUS)
                .min(Comparator
                        .comparingDouble((VisibleTrack target) -> target.projected().distanceToCenterSquared(width, height))
                        .thenComparingDouble(target -> eyePosition.distanceToSqr(target.track().position())))
                .map(target -> target.track().id())
                .orElse(null);
        TargetingInterfaceState.setCrosshairCandidate(candidate);

        TargetSolution designation = TargetingInterfaceState.getDesignation();
        TargetSolution locked = TargetingInterfaceState.getLockedTarget();
        Map<Long, MarkerCluster> clusters = new HashMap<>();
        // The candidate, designation and lock are left out of clusters because they get their own
        // brackets or diamonds further down.
        for (VisibleTrack visible : frameTracks) {
            String id = visible.track().id();
            if (id.equals(candidate) || matches(designation, id) || matches(locked, id)) {
                continue;
            }
            // Integer division buckets positions into 14-pixel cells; for example (30, 20) falls
            // in cell (2, 1). On-screen points are non-negative, so truncation behaves like floor
            // here.
            int cellX = visible.projected().x() / CLUSTER_CELL;
            int cellY = visible.projected().y() / CLUSTER_CELL;
            // Pack the screen grid cell coordinates into a single map key
            long key = ((long) cellX << 32) ^ (cellY & 0xFFFFFFFFL);
            clusters.computeIfAbsent(key, ignored -> new MarkerCluster()).add(visible);
        }

        for (MarkerCluster cluster : clusters.values()) {
            cluster.draw(graphics, minecraft.font);
        }

        // Candidate brackets are skipped when the candidate is already designated or locked; that
        // marker is drawn below in its own colour and size.
        if (candidate != null && !matches(designation, candidate) && !matches(locked, candidate)) {
            findVisible(candidate).ifPresent(target -> drawSquareBrackets(graphics, target.projected().x(), target.projected().y(), 7, NEON));
        }

        // The lock is drawn after the designation with a larger radius, so its red marker sits on
        // top when both point at the same track.
        drawTargetSolution(graphics, eyePosition, width, height, targetDisplayView, designation, 10, AMBER);
        drawTargetSolution(graphics, eyePosition, width, height, targetDisplayView, locked, 14, TARGET_RED);
    }

    /**
     * Marks one designation or lock. Ground fixes use their stored position and track targets look
     * up the live track. A missing track, or a point outside the display pyramid, draws nothing.
     * Points inside the pyramid but off-screen or behind the camera get an edge diamond instead.
     */
    private static void drawTargetSolution(GuiGraphics graphics, Vec3 eyePosition, int width, int height,
                                           TargetDisplayView targetDisplayView, TargetSolution target, int radius, int color) {
        if (target == null || target.isNone()) {
            return;
        }

        Vec3 position = target.isGround()
                ? target.position()
                : TargetingInterfaceState.findTrack(target.trackId())
                .map(MissileNetworkPayloads.TrackSnapshot::position)
                .orElse(null);
        if (position == null) {
            return;
        }
        if (!insideTargetDisplayCone(position, targetDisplayView)) {
            return;
        }

        ProjectedPoint point = project(position, width, height);
        if (point.inFront() && point.onScreen()) {
            if (target.isGround()) {
                drawDiamond(graphics, point.x(), point.y(), radius, color);
            } else {
                drawSquareBrackets(graphics, point.x(), point.y(), radius, color);
            }
            return;
        }

        drawOffscreenIndicator(graphics, position, width, height, color);
    }

    /**
     * Maps a world point to GUI pixels through clip space. When there is no clip result, the w
     * value is not finite or it is at most NEAR_PLANE, it returns the screen centre flagged as not
     * in front.
     */
    private static ProjectedPoint project(Vec3 worldPosition, int width, int height) {
        Vector4f clip = TargetingInterfaceCamera.projectWorld(worldPosition);
        if (clip == null || !Float.isFinite(clip.w) || clip.w <= NEAR_PLANE) {
            double depth = clip == null ? 0.0D : clip.w;
            return new ProjectedPoint(width / 2, height / 2, depth, false, false);
        }

        double inverseW = 1.0D / clip.w;
        double normalizedX = clip.x * inverseW;
        double normalizedY = clip.y * inverseW;
        // Normalised device coordinates run from -1 to 1; with width 400, an x of 0.5 maps to 200
        // + 0.5 * 200 = 300. Y is negated because GUI y grows downward.
        int x = (int) Math.round(width * 0.5D + normalizedX * width * 0.5D);
        int y = (int) Math.round(height * 0.5D - normalizedY * height * 0.5D);
        // Points within 4 pixels of the sides or 24 pixels of the top and bottom count as
        // off-screen, which keeps markers clear of the text rows.
        boolean onScreen = x >= 4 && x < width - 4 && y >= 24 && y < height - 24;
        return new ProjectedPoint(x, y, clip.w, true, onScreen);
    }

    /**
     * Puts a small diamond near the screen edge in the target's direction, using the raw clip x
     * and y rather than dividing by w.
     */
    private static void drawOffscreenIndicator(GuiGraphics graphics, Vec3 target, int width, int height, int color) {
        Vector4f clip = TargetingInterfaceCamera.projectWorld(target);
        if (clip == null) {
            return;
        }

        double horizontal = clip.x;
        double vertical = -clip.y;
        // Points behind the camera project mirrored, so flip them back
        if (clip.w < 0.0F) {
            horizontal = -horizontal;
            vertical = -vertical;
        }

        // Scales the direction so that its larger component reaches 42% of the width or 38% of the
        // height from centre. Example with a 400 by 300 screen and direction (10, 2): scale =
        // max(10/168, 2/114) ≈ 0.0595, giving x ≈ 368 and y ≈ 184.
        double scale = Math.max(
                Math.abs(horizontal) / Math.max(1.0D, width * 0.42D),
                Math.abs(vertical) / Math.max(1.0D, height * 0.38D)
        );
        // A direction with almost no lateral component would divide by nearly zero, so the
        // indicator is sent to the bottom edge instead.
        if (scale < 0.001D) {
            vertical = height;
            scale = 1.0D;
        }

        // Clamping keeps the diamond at least 14 pixels from the sides and 28 from the top and
        // bottom.
        int x = Mth.clamp((int) Math.round(width * 0.5D + horizontal / scale), 14, width - 14);
        int y = Mth.clamp((int) Math.round(height * 0.5D + vertical / scale), 28, height - 28);
        drawDiamond(graphics, x, y, 4, color);
    }

    /**
     * Tests each axis angle on its own, which makes the volume a square pyramid rather than a
     * round cone. With 10 blocks forward, an offset of 10 sideways is exactly 45 degrees and
     * passes, while 11 fails.
     */
    private static boolean insideTargetDisplayCone(Vec3 target, TargetDisplayView view) {
        Vec3 delta = target.subtract(view.origin());
        double forward = dot(delta, view.forward());
        if (forward <= NEAR_PLANE) {
            return false;
        }

        double horizontal = Math.abs(dot(delta, view.right()));
        double vertical = Math.abs(dot(delta, view.up()));
        double horizontalAngle = Math.toDegrees(Math.atan2(horizontal, forward));
        double verticalAngle = Math.toDegrees(Math.atan2(vertical, forward));
        return horizontalAngle <= TARGET_DISPLAY_HALF_ANGLE_DEGREES && verticalAngle <= TARGET_DISPLAY_HALF_ANGLE_DEGREES;
    }

    /**
     * Builds the targeting basis from the block's horizontal facing, with right as its clockwise
     * neighbour and up as +Y. The origin is the camera eye position passed in, not the block.
     * Returns null when the player has no active interface.
     */
    private static TargetDisplayView targetDisplayView(Minecraft minecraft, Vec3 origin, float partialTick) {
        TargetingInterfaceBlockEntity display = TargetingInterfaceBlockEntity.findActive(minecraft.player).orElse(null);
        if (display == null) {
            return null;
        }

        Direction facing = display.getBlockState().getValue(TargetingInterfaceBlock.FACING);
        Direction rightFacing = facing.getClockWise();
        Vector3d forward = new Vector3d(facing.getStepX(), 0.0D, facing.getStepZ());
        Vector3d right = new Vector3d(rightFacing.getStepX(), 0.0D, rightFacing.getStepZ());
        Vector3d up = new Vector3d(0.0D, 1.0D, 0.0D);

        // If the block sits on a moving body, the basis is rotated by that body's pose
        // interpolated to partialTick. A client body supplies its render pose; otherwise the last
        // and logical poses are blended.
        SubLevel body = Sable.HELPER.getContaining(display);
        if (body != null) {
            Pose3dc renderPose = body instanceof ClientSubLevel clientBody
                    ? clientBody.renderPose(partialTick)
                    : new Pose3d(body.lastPose()).lerp(body.logicalPose(), partialTick);
            renderPose.transformNormal(forward, forward);
            renderPose.transformNormal(right, right);
            renderPose.transformNormal(up, up);
        }

        // The vectors are normalised after rotation because dot products in the cone test and
        // ladder offsets assume unit length.
        return new TargetDisplayView(origin, forward.normalize(), right.normalize(), up.normalize());
    }

    /**
     * Draws a pitch ladder in the display's frame. Each rung sits at 64 * tan(ladder angle -
     * display pitch) along the display's up axis. Example: display pitch 10 and rung 30 give 64 *
     * tan 20 ≈ 23.3 blocks up.
     */
    private static void renderAttitudeReference(GuiGraphics graphics, int width, int height, double displayPitch,
                                                ProjectedPoint displayAxis, TargetDisplayView view) {
        if (view == null || displayAxis == null || !displayAxis.inFront()) {
            return;
        }

        for (int ladderAngle : PITCH_LADDER_ANGLES) {
            double pitchDelta = ladderAngle - displayPitch;
            if (Math.abs(pitchDelta) >= MAX_PROJECTED_PITCH_DELTA) {
                continue;
            }

            double verticalOffset = DISPLAY_AXIS_PROJECTION_DISTANCE * Math.tan(Math.toRadians(pitchDelta));
            // Rung half-widths are angles converted to lateral offsets at 64 blocks. The horizon
            // spans 8 to 18.5 degrees, the 45 rungs reach 14 and the others 11, leaving a central
            // gap.
            double outerAngle = ladderAngle == 0 ? 18.5D : Math.abs(ladderAngle) == 45 ? 14.0D : 11.0D;
            double innerAngle = ladderAngle == 0 ? 8.0D : 5.5D;
            double outerOffset = DISPLAY_AXIS_PROJECTION_DISTANCE * Math.tan(Math.toRadians(outerAngle));
            double innerOffset = DISPLAY_AXIS_PROJECTION_DISTANCE * Math.tan(Math.toRadians(innerAngle));
            int color = ladderAngle == 0 ? DIM_NEON : FAINT_NEON;
            drawProjectedPitchSegment(graphics, view, verticalOffset, -outerOffset, -innerOffset, width, height, color);
            drawProjectedPitchSegment(graphics, view, verticalOffset, innerOffset, outerOffset, width, height, color);
        }

        // Fixed wings at zero offset and a dot at the projected axis mark where the display is
        // pointing.
        double referenceOuter = DISPLAY_AXIS_PROJECTION_DISTANCE * Math.tan(Math.toRadians(9.5D));
        double referenceInner = DISPLAY_AXIS_PROJECTION_DISTANCE * Math.tan(Math.toRadians(3.5D));
        drawProjectedPitchSegment(graphics, view, 0.0D, -referenceOuter, -referenceInner, width, height, NEON);
        drawProjectedPitchSegment(graphics, view, 0.0D, referenceInner, referenceOuter, width, height, NEON);
        graphics.fill(displayAxis.x(), displayAxis.y() - 1, displayAxis.x() + 1, displayAxis.y() + 2, NEON);
    }

    /**
     * Projects both ends of a ladder segment and draws it only if both are in front. Ends outside
     * the screen margins are still drawn.
     */
    private static void drawProjectedPitchSegment(GuiGraphics graphics, TargetDisplayView view, double verticalOffset,
                                                  double startLateralOffset, double endLateralOffset, int width,
                                                  int height, int color) {
        ProjectedPoint start = project(pointOnDisplayPlane(view, verticalOffset, startLateralOffset), width, height);
        ProjectedPoint end = project(pointOnDisplayPlane(view, verticalOffset, endLateralOffset), width, height);
        if (start.inFront() && end.inFront()) {
            coloredLine(graphics, start.x(), start.y(), end.x(), end.y(), color);
        }
    }

    /**
     * Returns the point 64 blocks along forward, moved by the given amounts along the display's up
     * and right axes.
     */
    private static Vec3 pointOnDisplayPlane(TargetDisplayView view, double verticalOffset, double lateralOffset) {
        Vector3d forward = view.forward();
        Vector3d right = view.right();
        Vector3d up = view.up();
        return view.origin().add(
                forward.x * DISPLAY_AXIS_PROJECTION_DISTANCE + up.x * verticalOffset + right.x * lateralOffset,
                forward.y * DISPLAY_AXIS_PROJECTION_DISTANCE + up.y * verticalOffset + right.y * lateralOffset,
                forward.z * DISPLAY_AXIS_PROJECTION_DISTANCE + up.z * verticalOffset + right.z * lateralOffset
        );
    }

    private static Vec3 displayAxisPoint(TargetDisplayView view) {
        Vector3d forward = view.forward();
        return view.origin().add(
                forward.x * DISPLAY_AXIS_PROJECTION_DISTANCE,
                forward.y * DISPLAY_AXIS_PROJECTION_DISTANCE,
                forward.z * DISPLAY_AXIS_PROJECTION_DISTANCE
        );
    }

    /**
     * Elevation of the forward vector above the horizontal plane, in degrees: positive when the
     * display points upward.
     */
    private static double displayPitch(TargetDisplayView view) {
        Vector3d forward = view.forward();
        return Math.toDegrees(Math.atan2(forward.y, Math.hypot(forward.x, forward.z)));
    }

    private static void renderFlightData(GuiGraphics graphics, Font font, int width, double altitude, Vec3 velocity) {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Adding 180 to the camera yaw gives a compass-style heading, with north 0, east 90 and
        // south 180. %03.0f pads it, so 7 shows as 007.
        double heading = Mth.positiveModulo(camera.getYRot() + 180.0F, 360.0F);
        drawCenteredText(graphics, font,
                String.format(Locale.ROOT, "HDG %03.0f   SPD %.0f   ALT %.0f", heading, velocity.length(), altitude),
                width / 2, 9, DIM_NEON);
    }

    /**
     * Lists up to five mounts, one row each, with an overflow count below. It is hidden entirely
     * while the network is offline.
     */
    private static void renderMissileSidebar(GuiGraphics graphics, Font font, int width) {
        if (!TargetingInterfaceState.isNetworkOnline()) {
            return;
        }

        List<MissileNetworkPayloads.MountSnapshot> mounts = TargetingInterfaceState.getMounts();
        // The selection highlight's right edge is the sidebar width, pulled in to 4 pixels from
        // the screen edge on very narrow screens.
        int right = Math.min(width - 4, SIDEBAR_LEFT + SIDEBAR_WIDTH);
        drawText(graphics, font, "MSL", SIDEBAR_LEFT, SIDEBAR_TOP, DIM_NEON);
        if (mounts.isEmpty()) {
            drawText(graphics, font, "--", SIDEBAR_LEFT, SIDEBAR_TOP + SIDEBAR_ROW_HEIGHT, DIM_NEON);
            return;
        }

        int count = Math.min(MAX_SIDEBAR_ROWS, mounts.size());
        for (int index = 0; index < count; index++) {
            MissileNetworkPayloads.MountSnapshot mount = mounts.get(index);
            int rowTop = sidebarRowTop(index);
            boolean selected = mount.id().equals(TargetingInterfaceState.getSelectedMount());
            if (selected) {
                graphics.fill(SIDEBAR_LEFT - 2, rowTop, right, rowTop + SIDEBAR_ROW_HEIGHT - 1, 0x353ACF5A);
            }

            // Unarmed mounts read SAFE; armed and ready mounts read SEL when selected and RDY
            // otherwise; armed mounts that are not ready read EMPTY.
            String status = !mount.armed() ? "SAFE" : mount.ready() ? selected ? "SEL" : "RDY" : "EMPTY";
            drawText(graphics, font, String.format(Locale.ROOT, "%d  %s", index + 1, status), SIDEBAR_LEFT, rowTop + 1,
                    mount.armed() && mount.ready() ? DIM_NEON : 0x6FA8A86A);
        }

        if (mounts.size() > MAX_SIDEBAR_ROWS) {
            drawText(graphics, font, "+" + (mounts.size() - MAX_SIDEBAR_ROWS), SIDEBAR_LEFT, sidebarRowTop(MAX_SIDEBAR_ROWS), DIM_NEON);
        }
    }

    /**
     * Shows network and radar health and then the current target. A lock takes precedence over a
     * designation; with neither, the panel shows CAND if a crosshair candidate exists, or NO TGT.
     */
    private static void renderTargetPanel(GuiGraphics graphics, Font font, Vec3 eye, int width, int height) {
        int panelWidth = 90;
        int x = width - panelWidth - 8;
        int y = 32;
        graphics.fill(x - 3, y - 3, width - 5, y + 47, PANEL);

        String network = TargetingInterfaceState.isNetworkOnline() ? "NET OK" : "NET FAIL";
        // The switch covers each radar status value, so the label is always set.
        String radar = switch (TargetingInterfaceState.getRadarStatus()) {
            case ONLINE -> "RDR OK";
            case DEGRADED -> "RDR DEG";
            case OFFLINE -> "RDR OFF";
        };
        int statusColor = TargetingInterfaceState.getRadarStatus() == MissileNetworkPayloads.RadarStatus.ONLINE
                ? DIM_NEON
                : AMBER;
        drawText(graphics, font, network + "  " + radar, x, y, statusColor);

        TargetSolution target = !TargetingInterfaceState.getLockedTarget().isNone()
                ? TargetingInterfaceState.getLockedTarget()
                : TargetingInterfaceState.getDesignation();
        String state = !TargetingInterfaceState.getLockedTarget().isNone()
                ? "LOCK"
                : !TargetingInterfaceState.getDesignation().isNone()
                ? "DES"
                : TargetingInterfaceState.getCrosshairCandidate() != null ? "CAND" : "NO TGT";
        int targetColor = "LOCK".equals(state) ? TARGET_RED : "DES".equals(state) ? AMBER : DIM_NEON;
        drawText(graphics, font, state, x, y + 11, targetColor);

        // For a track target, the panel shows the shortened id and either TRACK LOST or the range
        // and category. The age, in seconds, turns amber beyond the stale limit; for example 50
        // ticks shows AGE 2.5s.
        if (target.isTrack()) {
            MissileNetworkPayloads.TrackSnapshot track = TargetingInterfaceState.findTrack(target.trackId()).orElse(null);
            drawText(graphics, font, "ID " + shortId(target.trackId()), x, y + 22, targetColor);
            if (track == null) {
                drawText(graphics, font, "TRACK LOST", x, y + 33, AMBER);
            } else {
                long age = trackAge(track);
                drawText(graphics, font,
                        String.format(Locale.ROOT, "%.0fm  %s", eye.distanceTo(track.position()), track.category()),
                        x, y + 33, targetColor);
                drawText(graphics, font, String.format(Locale.ROOT, "AGE %.1fs", age / 20.0D), x + 47, y + 11,
                        age > STALE_TRACK_TICKS ? AMBER : DIM_NEON);
            }
        } else if (target.isGround()) {
            drawText(graphics, font, "GND FIX", x, y + 22, targetColor);
            drawText(graphics, font, String.format(Locale.ROOT, "%.0fm", eye.distanceTo(target.position())), x, y + 33, targetColor);
        }
    }

    /**
     * Shows LAUNCH while a launch is pending, the selected mount's slot otherwise, or the
     * designate prompt when no mount is selected.
     */
    private static void renderPrompt(GuiGraphics graphics, Font font, int width, int height) {
        if (!TargetingInterfaceState.isNetworkOnline()) {
            drawCenteredText(graphics, font, "INTERFACE NET OFFLINE", width / 2, height - 18, AMBER);
            return;
        }

        UUID selected = TargetingInterfaceState.getSelectedMount();
        String prompt;
        int color = DIM_NEON;
        if (TargetingInterfaceState.isLaunchPending()) {
            prompt = "LAUNCH";
            color = TARGET_RED;
        } else if (selected != null) {
            int index = -1;
            List<MissileNetworkPayloads.MountSnapshot> mounts = TargetingInterfaceState.getMounts();
            for (int i = 0; i < mounts.size(); i++) {
                if (mounts.get(i).id().equals(selected)) {
                    index = i;
                    break;
                }
            }
            // If the selected id is not in the mount list, index stays -1 and max shows the slot
            // as 01.
            prompt = String.format(Locale.ROOT, "MSL %02d  RMB ENGAGE  SHIFT+RMB GROUND", Math.max(1, index + 1));
        } else {
            prompt = "RMB DESIGNATE  SHIFT+RMB GROUND";
        }
        drawCenteredText(graphics, font, prompt, width / 2, height - 18, color);
    }

    /**
     * Returns the candidate chosen by the most recent radar pass; that pass sets it to null while
     * the network is offline or there is no view.
     */
    public static String findCrosshairTarget(Minecraft minecraft) {
        return TargetingInterfaceState.getCrosshairCandidate();
    }

    /**
     * Only an actual block hit yields a ground point; it is the exact hit location, not the block
     * centre.
     */
    public static Vec3 findGroundPoint(Minecraft minecraft) {
        if (!(minecraft.hitResult instanceof BlockHitResult blockHit) || blockHit.getType() != HitResult.Type.BLOCK) {
            return null;
        }
        return blockHit.getLocation();
    }

    private static Optional<VisibleTrack> findVisible(String id) {
        return visibleTracks.stream().filter(target -> target.track().id().equals(id)).findFirst();
    }

    private static boolean matches(TargetSolution target, String id) {
        return target != null && target.isTrack() && target.trackId().equals(id);
    }

    /**
     * The stale test uses a strict greater-than, so a track exactly 80 ticks old is still fresh.
     */
    private static boolean isStale(MissileNetworkPayloads.TrackSnapshot track) {
        return trackAge(track) > STALE_TRACK_TICKS;
    }

    /**
     * Age is the server game time minus the scan time, floored at zero in case the scan time is
     * ahead of the server time.
     */
    private static long trackAge(MissileNetworkPayloads.TrackSnapshot track) {
        return Math.max(0L, TargetingInterfaceState.getServerGameTime() - track.scannedTime());
    }

    private static String shortId(String id) {
        return id.length() <= 8 ? id : id.substring(0, 8);
    }

    private static int sidebarRowTop(int index) {
        return SIDEBAR_TOP + 16 + index * SIDEBAR_ROW_HEIGHT;
    }

    /**
     * Draws only the four corners of a square. Each corner arm is at least 3 pixels long; radius
     * 14 gives arms of 7.
     */
    private static void drawSquareBrackets(GuiGraphics graphics, int x, int y, int radius, int color) {
        int segment = Math.max(3, radius / 2);
        coloredHLine(graphics, x - radius, x - radius + segment, y - radius, color);
        coloredVLine(graphics, x - radius, y - radius, y - radius + segment, color);
        coloredHLine(graphics, x + radius - segment, x + radius, y - radius, color);
        coloredVLine(graphics, x + radius, y - radius, y - radius + segment, color);
        coloredHLine(graphics, x - radius, x - radius + segment, y + radius, color);
        coloredVLine(graphics, x - radius, y + radius - segment, y + radius, color);
        coloredHLine(graphics, x + radius - segment, x + radius, y + radius, color);
        coloredVLine(graphics, x + radius, y + radius - segment, y + radius, color);
    }

    /**
     * Draws a diamond outline one pixel wide, with its top and bottom tips radius pixels from the
     * centre.
     */
    private static void drawDiamond(GuiGraphics graphics, int x, int y, int radius, int color) {
        for (int offset = 0; offset < radius; offset++) {
            graphics.fill(x - offset, y - radius + offset, x - offset + 1, y - radius + offset + 1, color);
            graphics.fill(x + offset, y - radius + offset, x + offset + 1, y - radius + offset + 1, color);
            graphics.fill(x - offset, y + radius - offset, x - offset + 1, y + radius - offset + 1, color);
            graphics.fill(x + offset, y + radius - offset, x + offset + 1, y + radius - offset + 1, color);
        }
    }

    /**
     * Draws a small triangle with its apex two pixels above the point and a five-pixel base one
     * pixel below it.
     */
    private static void drawTriangleMarker(GuiGraphics graphics, int x, int y, int color) {
        graphics.fill(x, y - 2, x + 1, y - 1, color);
        graphics.fill(x - 1, y - 1, x, y, color);
        graphics.fill(x + 1, y - 1, x + 2, y, color);
        coloredHLine(graphics, x - 2, x + 2, y + 1, color);
    }

    private static double dot(Vec3 vector, Vector3d basis) {
        return vector.x * basis.x + vector.y * basis.y + vector.z * basis.z;
    }

    /**
     * Draws a sloped one-pixel line by rotating a flat fill about the start point. The extra pixel
     * in length covers the end point.
     */
    private static void coloredLine(GuiGraphics graphics, int startX, int startY, int endX, int endY, int color) {
        double deltaX = endX - startX;
        double deltaY = endY - startY;
        int length = Math.max(1, (int) Math.round(Math.hypot(deltaX, deltaY)));
        graphics.pose().pushPose();
        graphics.pose().translate(startX, startY, 0.0F);
        graphics.pose().mulPose(Axis.ZP.rotation((float) Math.atan2(deltaY, deltaX)));
        graphics.fill(0, 0, length + 1, 1, color);
        graphics.pose().popPose();
    }

    /**
     * Both ends are inclusive and may come in either order; fill takes an exclusive max, hence the
     * +1.
     */
    private static void coloredHLine(GuiGraphics graphics, int minX, int maxX, int y, int color) {
        if (maxX < minX) {
            int swap = minX;
            minX = maxX;
            maxX = swap;
        }
        graphics.fill(minX, y, maxX + 1, y + 1, color);
    }

    private static void coloredVLine(GuiGraphics graphics, int x, int minY, int maxY, int color) {
        if (maxY < minY) {
            int swap = minY;
            minY = maxY;
            maxY = swap;
        }
        graphics.fill(x, minY, x + 1, maxY + 1, color);
    }

    /**
     * Text is drawn without a drop shadow.
     */
    private static void drawText(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        graphics.drawString(font, text, x, y, color, false);
    }

    /**
     * Centres horizontally by subtracting half the rendered width.
     */
    private static void drawCenteredText(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
        drawText(graphics, font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * Accumulates the markers that share one grid cell and draws them as one triangle at their
     * average position, with a count when there is more than one.
     */
    private static final class MarkerCluster {
        private int count;
        private int xTotal;
        private int yTotal;
        private boolean friendlyOnly = true;
        private boolean staleOnly = true;

        private void add(VisibleTrack visible) {
            count++;
            xTotal += visible.projected().x();
            yTotal += visible.projected().y();
            // The flags start true and are ANDed, so a cluster stays friendly only if every member
            // is friendly or in a safe zone, and stale only if every member is stale.
            friendlyOnly &= visible.track().friendly() || visible.track().safeZone();
            staleOnly &= isStale(visible.track());
        }

        private void draw(GuiGraphics graphics, Font font) {
            int x = xTotal / Math.max(1, count);
            int y = yTotal / Math.max(1, count);
            // Colour priority is friendly first, then all-stale, then normal; counts above nine
            // show as 9+.
            int color = friendlyOnly ? FRIENDLY : staleOnly ? FAINT_NEON : NEON;
            drawTriangleMarker(graphics, x, y, color);
            if (count > 1) {
                drawText(graphics, font, count > 9 ? "9+" : Integer.toString(count), x + 3, y - 4, FAINT_NEON);
            }
        }
    }

    /**
     * The depth field holds clip-space w; inFront and onScreen carry the checks made in project.
     */
    private record ProjectedPoint(int x, int y, double depth, boolean inFront, boolean onScreen) {
        private double distanceToCenterSquared(int width, int height) {
            double dx = x - width * 0.5D;
            double dy = y - height * 0.5D;
            return dx * dx + dy * dy;
        }
    }

    private record VisibleTrack(MissileNetworkPayloads.TrackSnapshot track, ProjectedPoint projected) {
    }

    /**
     * The origin is the camera eye; forward, right and up are unit vectors in world space derived
     * from the display block.
     */
    private record TargetDisplayView(Vec3 origin, Vector3d forward, Vector3d right, Vector3d up) {
    }
}
