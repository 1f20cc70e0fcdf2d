/*
 * Seats a gunner at a targeting panel that is paired to a radar network, then checks the
 * first-person camera, its world projection and the HUD the client draws each frame. The helpers
 * build the network by clicking blocks in order with chosen items. They make ground tracks by
 * assembling single stone blocks into sub-levels. They aim the player by a yaw and pitch computed
 * from the panel camera. The second test checks that third person leaves the camera and HUD
 * untouched, and that returning to first person snaps the heading once more.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.registry.ModBlocks;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.client.mixin.CameraAccessor;
import com.simibubi.create.AllBlocks;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.ClientHost;
import standin.GameHost;

/** Job 17: the first-person view from the targeting panel and its HUD. */
class TargetingViewTest {
    /**
     * Controller, radar and seat positions at y 64, four blocks apart along z; seatedGunner builds
     * the network at these.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);
    private static final BlockPos RADAR = new BlockPos(0, 64, 4);
    private static final BlockPos SEAT = new BlockPos(0, 64, 8);
    /**
     * Camera position expected while viewing from the panel; it is compared within 1.0E-6, and
     * aimAt measures directions from it.
     */
    private static final Vec3 PANEL_CAMERA = new Vec3(0.77, 65.484375, 8.5);
    /**
     * Expected HUD fill colours: NEON for the candidate brackets and the other track's marker,
     * AMBER for the designation brackets.
     */
    private static final int NEON = 0xC85FEA7D;
    private static final int AMBER = 0xD8E2B84F;

    @Test
    void viewsFromThePanelAndDrawsTheHud() {
        final GameHost host = GameHost.start(true);
        // First person is set before seating, since the view and its yaw snap act only in first
        // person, as the second test shows.
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        final ServerPlayer player = seatedGunner(host);
        // Two stone targets 40 blocks east of the seat: one at z 8, in line with the panel's
        // facing, whose id is kept, and one 12 blocks further south.
        final String ahead = target(host.overworld(), new BlockPos(40, 65, 8));
        target(host.overworld(), new BlockPos(40, 65, 20));
        // Entering the view turns the player (looking south) to the panel's facing, east.
        assertEquals(0.0F, player.getYRot());
        // The turn takes effect over the following ticks, not at the moment of entering the seat.
        host.tick(10);
        assertEquals(270.0F, player.getYRot());

        final Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        assertInstanceOf(CameraAccessor.class, camera);
        // Aims at the track position as the client state reports it, not at the block, so the
        // track must already be known after the ten ticks.
        aimAt(player, TargetingInterfaceState.findTrack(ahead).orElseThrow().position());
        GuiGraphics hud = ClientHost.renderFrame(1.0F).gui();
        assertTrue(camera.getPosition().distanceTo(PANEL_CAMERA) < 1.0E-6);
        // projectWorld's w carries depth along the view: a point 10 blocks east of the camera,
        // close to the view axis, must give more than 9.9.
        assertTrue(TargetingInterfaceCamera.projectWorld(PANEL_CAMERA.add(10, 0, 0)).w > 9.9F);
        // Screen centre, where the crosshair sits; the bracket and marker checks below are pixel
        // offsets from it.
        final int cx = hud.guiWidth() / 2;
        final int cy = hud.guiHeight() / 2;
        assertEquals(ahead, TargetingInterfaceState.getCrosshairCandidate());
        // The HUD lines in draw order, with AGE lines dropped by texts(). The heading reads 090
        // for the east-facing view, and a single mount line shows the empty mount paired in
        // seatedGunner.
        assertEquals(List.of("HDG 090   SPD 0   ALT 64", "MSL", "1  EMPTY", "NET OK  RDR OK", "CAND",
                "RMB DESIGNATE  SHIFT+RMB GROUND"), texts(hud));
        // Candidate brackets at the crosshair, the other track's marker to its right, and the horizon rung
        // (two segments) just above the crosshair, as the view looks slightly down at the track.
        assertTrue(hud.fills().stream().anyMatch(f -> f.color() == NEON && f.x1() == cx - 7 && f.y1() == cy - 7));
        // The other track's marker is a five-pixel-wide fill more than 20 pixels right of centre
        // and within 8 pixels of it vertically.
        assertTrue(hud.fills().stream().anyMatch(f -> f.color() == NEON && f.x2() - f.x1() == 5 && f.x1() > cx + 20
                && Math.abs(f.y1() - cy) < 8));
        // The rung is found by its colour and by the pose translation's y (m31), which must lie
        // within 10 pixels above the centre.
        assertEquals(2, hud.fills().stream().filter(f -> f.color() == 0x7548B866 && f.pose().m31() < cy
                && f.pose().m31() > cy - 10).count());

        // A click with no mount selected designates the candidate; the next snapshot brings the designation.
        assertEquals(InteractionHand.MAIN_HAND, host.clientUse(player));
        // Ten ticks let the server's designation reach the client before the next frame is
        // rendered.
        host.tick(10);
        hud = ClientHost.renderFrame(1.0F).gui();
        // The designation lines show the first eight characters of the track id and a range of
        // 40m, for a target 40 blocks east of the seat.
        assertTrue(texts(hud).containsAll(List.of("DES", "ID " + ahead.substring(0, 8), "40m  SABLE")));
        // Amber designation brackets (radius 10) on the track, which has fallen a little since.
        assertTrue(hud.fills().stream().anyMatch(f -> f.color() == AMBER && f.x1() == cx - 10 && f.y1() > cy - 10));
    }

    @Test
    void leavesTheCameraAndHudAloneOutsideFirstPersonAndSnapsAgainOnReentry() {
        final GameHost host = GameHost.start(true);
        final ServerPlayer player = seatedGunner(host);
        // Ten first-person ticks, so the view and its yaw snap have happened before the camera
        // type is switched.
        host.tick(10);
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The finally block restores first person even if an assertion fails, so the checks after
        // it run in first person.
        try {
            final GuiGraphics hud = ClientHost.renderFrame(1.0F).gui();
            // Nothing at all is drawn: no text and no fills.
            assertTrue(hud.texts().isEmpty() && hud.fills().isEmpty());
            assertNotEquals(PANEL_CAMERA, Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
            // projectWorld gives null while the panel view is not active.
            assertNull(TargetingInterfaceCamera.projectWorld(PANEL_CAMERA));
            host.tick();
            // The yaw is changed while still in third person, so the first-person tick after the
            // finally block must snap it back to 270.
            player.setYRot(30.0F);
        } finally {
            Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        }
        host.tick();
        assertEquals(270.0F, player.getYRot());
        player.setYRot(30.0F);
        host.tick();
        // Only re-entry snaps the yaw; a later turn made in first person stays as set.
        assertEquals(30.0F, player.getYRot());
    }

    /** A radar network with a paired (empty) mount, and the player seated under a paired panel, client joined. */
    private static ServerPlayer seatedGunner(final GameHost host) {
        final ServerLevel level = host.overworld();
        level.setBlock(CONTROLLER, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        level.setBlock(RADAR, ModBlocks.STATIONARY_RADAR.getDefaultState(), 3);
        // Stone that carries the mount: the mount item is used on this block's top face on the
        // next clicks.
        level.setBlock(new BlockPos(4, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(SEAT, AllBlocks.SEATS.get(DyeColor.RED).getDefaultState(), 3);
        // The gunner stands west of the seat, facing east (yaw -90).
        final ServerPlayer player = host.addPlayer("Gunner", new Vec3(-1.5, 64, 8.5), -90, 0);
        // Each pair of clicks uses a fresh item on the controller, then the same held item (null
        // keeps it) on the block being paired.
        use(host, player, ModBlocks.DATA_LINK_ITEM, CONTROLLER);
        use(host, player, null, RADAR);
        use(host, player, CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get(), CONTROLLER);
        use(host, player, null, new BlockPos(4, 63, 0));
        use(host, player, CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get(), CONTROLLER);
        use(host, player, null, SEAT);
        // The client joins only after the server-side setup is done.
        host.joinClient(player);
        host.tick();
        // Yaw 0 faces south, so the test can see the seat entry turn the player east.
        player.setYRot(0.0F);
        // An empty hand on the seat sits the player down.
        use(host, player, Items.AIR, SEAT);
        return player;
    }

    private static void use(final GameHost host, final ServerPlayer player, final Item item, final BlockPos pos) {
        // A null item leaves whatever is held, so an item chosen in one call is still used in the
        // next.
        if (item != null) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        }
        host.use(player, pos, Direction.UP);
    }

    /**
     * Places a stone block and assembles it alone into a sub-level; that sub-level's unique id
     * string is the track id used by the HUD and TargetingInterfaceState.
     */
    private static String target(final ServerLevel level, final BlockPos pos) {
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        return SubLevelAssemblyHelper.assembleBlocks(level, pos, List.of(pos), null).getUniqueId().toString();
    }

    /**
     * Minecraft yaw is atan2(-dx, dz) and pitch is negative looking up. A point 40 east and 0.5 up
     * gives yaw -90 and pitch about -0.72.
     */
    private static void aimAt(final Player player, final Vec3 point) {
        final Vec3 d = point.subtract(PANEL_CAMERA);
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
    }

    /**
     * Lines starting with AGE are filtered out, so the exact list comparisons above ignore them.
     */
    private static List<String> texts(final GuiGraphics hud) {
        return hud.texts().stream().map(GuiGraphics.Text::text).filter(t -> !t.startsWith("AGE")).toList();
    }
}
