/*
 * Moves the first-person camera to the panel of the player's active targeting interface and
 * records the world view-projection so other client code can project world points onto the screen.
 * Each client tick checks whether the view is in use and, on the first tick it is, turns the
 * player to face the block. Each frame the FOV hook overwrites the camera position. The
 * after-level render stage then stores the matrices and the camera position that projectWorld
 * later combines. All state is static and is cleared whenever the view is left.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.nordalix.cbcaeronauticsmissiles.client.mixin.CameraAccessor;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlock;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector4f;

public final class TargetingInterfaceCamera {
    /**
     * Height of the panel centre above the block's base, in block units.
     */
    private static final double PANEL_CENTER_Y = 0.484375D;
    private static final double CAMERA_FORWARD_OFFSET = 0.27D;
    /**
     * Projection times model-view, filled in place each frame so that no new matrix is made per
     * frame.
     */
    private static final Matrix4f WORLD_VIEW_PROJECTION = new Matrix4f();

    /**
     * Camera position captured in the same frame as the matrix; projectWorld needs both to agree.
     */
    private static Vec3 projectionCameraPosition = Vec3.ZERO;
    private static boolean hasWorldProjection;

    /**
     * Remembers whether the last tick was in the view, so the rotation snap happens once per entry
     * rather than every tick.
     */
    private static boolean wasUsingView;

    private TargetingInterfaceCamera() {
    }

    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        final TargetingInterfaceBlockEntity display = activeDisplay(minecraft);
        final boolean usingView = display != null && minecraft.options.getCameraType() == CameraType.FIRST_PERSON;

        if (!usingView) {
            wasUsingView = false;
            hasWorldProjection = false;
            return;
        }

        // Setting the previous-tick rotations as well stops the render from interpolating between
        // the old look direction and the new one. Because wasUsingView is reset on exit, entering
        // the view again snaps the player once more.
        if (!wasUsingView && minecraft.player != null) {
            final Direction facing = display.getBlockState().getValue(TargetingInterfaceBlock.FACING);
            final float yaw = facing.toYRot();
            minecraft.player.setYRot(yaw);
            minecraft.player.setYHeadRot(yaw);
            minecraft.player.setXRot(0.0F);
            minecraft.player.yRotO = yaw;
            minecraft.player.xRotO = 0.0F;
            wasUsingView = true;
        }
    }

    public static void onComputeFov(final ViewportEvent.ComputeFov event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.getCameraType() != CameraType.FIRST_PERSON) {
            return;
        }

        final TargetingInterfaceBlockEntity display = activeDisplay(minecraft);
        if (display == null) {
            return;
        }

        final BlockState state = display.getBlockState();
        final Direction facing = state.getValue(TargetingInterfaceBlock.FACING);
        final BlockPos pos = display.getBlockPos();
        // Places the camera at the block centre pushed toward the facing side. For a north-facing
        // block at (10, 64, 20), stepZ is -1, giving (10.5, 64.484375, 19.73).
        final Vector3d cameraPosition = new Vector3d(
                pos.getX() + 0.5D + facing.getStepX() * CAMERA_FORWARD_OFFSET,
                pos.getY() + PANEL_CENTER_Y,
                pos.getZ() + 0.5D + facing.getStepZ() * CAMERA_FORWARD_OFFSET
        );

        final SubLevel body = Sable.HELPER.getContaining(display);
        // On a moving sub-level the block-local point is carried through that body's pose at the
        // current partial tick, so the camera follows the body smoothly. A client body supplies
        // its own render pose; any other body has its last pose interpolated toward its logical
        // pose.
        if (body != null) {
            final Pose3dc renderPose = body instanceof ClientSubLevel clientBody
                    ? clientBody.renderPose((float) event.getPartialTick())
                    : new Pose3d(body.lastPose()).lerp(body.logicalPose(), event.getPartialTick());
            renderPose.transformPosition(cameraPosition, cameraPosition);
        }

        ((CameraAccessor) event.getCamera()).cbcaeronauticsmissiles$setPosition(
                cameraPosition.x,
                cameraPosition.y,
                cameraPosition.z
        );
    }

    public static void onRenderLevelStage(final RenderLevelStageEvent event) {
        // Only the after-level stage is used, when this frame's projection and model-view matrices
        // are final.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        final Minecraft minecraft = Minecraft.getInstance();
        // Clearing the flag when the view is not active makes projectWorld return null, instead of
        // using matrices from an earlier frame.
        if (minecraft.options.getCameraType() != CameraType.FIRST_PERSON || activeDisplay(minecraft) == null) {
            hasWorldProjection = false;
            return;
        }

        WORLD_VIEW_PROJECTION.set(event.getProjectionMatrix()).mul(event.getModelViewMatrix());
        projectionCameraPosition = event.getCamera().getPosition();
        hasWorldProjection = true;
    }

    /**
     * Returns null until a frame has been captured in the view. The point is first made relative
     * to the captured camera because the matrices work in camera-relative space. The result is in
     * clip space, so the caller still has to divide by w.
     */
    static Vector4f projectWorld(final Vec3 worldPosition) {
        if (!hasWorldProjection) {
            return null;
        }

        final Vector4f clip = new Vector4f(
                (float) (worldPosition.x - projectionCameraPosition.x),
                (float) (worldPosition.y - projectionCameraPosition.y),
                (float) (worldPosition.z - projectionCameraPosition.z),
                1.0F
        );
        return WORLD_VIEW_PROJECTION.transform(clip);
    }

    /**
     * Returns null when there is no player or level, which is the case outside a world.
     */
    private static TargetingInterfaceBlockEntity activeDisplay(final Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null) {
            return null;
        }
        return TargetingInterfaceBlockEntity.findActive(minecraft.player).orElse(null);
    }
}
