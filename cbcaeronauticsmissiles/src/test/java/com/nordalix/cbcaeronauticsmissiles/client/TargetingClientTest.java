/*
 * Drives the client side of the targeting interface for a seated player. buildNetwork places and
 * links a radar network controller, radar, missile mount with motor and fins, and a seat, then
 * seats the player. The tests then read TargetingInterfaceState after ticks. Number keys select
 * mounts, and rendered frames set the crosshair candidate before clientUse engages a track or a
 * sneaking ground point. The last chat message keys report each outcome, and leaving the seat or
 * losing the controller clears the state.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.registry.ModBlocks;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.ClientHost;
import standin.GameHost;

/** Job 16: the seated player's client selects mounts with number keys and engages tracks or ground points. */
class TargetingClientTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);
    private static final BlockPos RADAR = new BlockPos(0, 64, 4);
    private static final BlockPos MOUNT = new BlockPos(4, 64, 0);
    private static final BlockPos SEAT = new BlockPos(0, 64, 8);
    private static final BlockPos TARGET = new BlockPos(40, 65, 8);
    /**
     * The point the tests aim from for the seated player's camera.
     */
    private static final Vec3 PANEL_CAMERA = new Vec3(0.77, 65.484375, 8.5);
    /**
     * A ground point on top of the stone placed one block below it in buildNetwork.
     */
    private static final Vec3 GROUND = new Vec3(0.5, 64, 10.5);

    @Test
    void selectsMountEngagesTrackUnderCrosshairAndClearsOnLeaving() {
        final GameHost host = GameHost.start(true);
        // Passing true glues the missile, so the launch can succeed.
        final ServerPlayer player = buildNetwork(host, true);
        final ServerSubLevel target = spawnTarget(host.overworld());
        host.joinClient(player);
        // A player standing by gets an empty snapshot of their own, which never reaches this client.
        host.addPlayer("Bystander", new Vec3(-3.5, 64, 0.5), 0, 0);
        // Ten ticks let the interface state reach the client.
        host.tick(10);
        assertTrue(TargetingInterfaceState.isNetworkOnline());
        assertEquals(1, TargetingInterfaceState.getMounts().size());
        assertEquals(target.getUniqueId().toString(), TargetingInterfaceState.getTracks().get(0).id());

        // Key 2 names no mount; key 1 selects the ready, armed one and the hotbar slot comes back.
        player.getInventory().selected = 4;
        ClientHost.pressKey(GLFW.GLFW_KEY_2);
        assertNull(TargetingInterfaceState.getSelectedMount());
        ClientHost.pressKey(GLFW.GLFW_KEY_1);
        assertEquals(TargetingInterfaceState.getMounts().get(0).id(), TargetingInterfaceState.getSelectedMount());
        host.tick();
        assertEquals(4, player.getInventory().selected);

        // Aims from the panel camera at the track's reported position.
        aim(player, PANEL_CAMERA, TargetingInterfaceState.getTracks().get(0).position());
        // A rendered frame computes the crosshair candidate that the click then uses.
        ClientHost.renderFrame(1.0F);
        assertEquals(target.getUniqueId().toString(), TargetingInterfaceState.getCrosshairCandidate());
        // A returned hand means the click was taken by the interface.
        assertEquals(InteractionHand.MAIN_HAND, host.clientUse(player));
        // The designation and the launch each add a message; the launch needs no guidance to fire.
        assertEquals(List.of("targeting.track_designated", "targeting.missile_launched_unguided"), lastKeys(player, 2));
        assertEquals(target.getUniqueId().toString(), TargetingInterfaceState.getLockedTarget().trackId());
        assertNull(TargetingInterfaceState.getSelectedMount());
        assertFalse(TargetingInterfaceState.isLaunchPending());
        // Two sub-levels now exist: the target and the launched missile.
        assertEquals(2, SubLevelContainer.getContainer(host.overworld()).getAllSubLevels().size());
        // The emptied mount is no longer ready, so it cannot be selected again.
        host.tick(10);
        assertFalse(TargetingInterfaceState.getMounts().get(0).ready());
        ClientHost.pressKey(GLFW.GLFW_KEY_1);
        assertNull(TargetingInterfaceState.getSelectedMount());

        // Leaving the seat takes the network offline and clears the lock and the mount list.
        player.stopRiding();
        host.tick();
        assertFalse(TargetingInterfaceState.isNetworkOnline());
        assertTrue(TargetingInterfaceState.getLockedTarget().isNone());
        assertTrue(TargetingInterfaceState.getMounts().isEmpty());
    }

    @Test
    void refusesSafeMountsLetsUnengagedClicksThroughAndAppliesAFailedGroundLaunch() {
        final GameHost host = GameHost.start(true);
        final ServerPlayer player = buildNetwork(host, false);
        host.joinClient(player);
        // The first toggle disarms the mount, so key 1 selects nothing; the second re-arms it and
        // selection works again.
        toggleArm(host, player);
        host.tick(10);
        ClientHost.pressKey(GLFW.GLFW_KEY_1);
        assertNull(TargetingInterfaceState.getSelectedMount());
        toggleArm(host, player);
        host.tick(10);
        ClientHost.pressKey(GLFW.GLFW_KEY_1);
        assertEquals(TargetingInterfaceState.getMounts().get(0).id(), TargetingInterfaceState.getSelectedMount());

        // No track under the crosshair: the click is not taken and nothing goes to the server.
        final int messages = player.getMessages().size();
        ClientHost.renderFrame(1.0F);
        assertNull(host.clientUse(player));
        assertEquals(messages, player.getMessages().size());

        // Sneaking engages the ground point under the crosshair; the unglued missile fails to launch.
        player.setShiftKeyDown(true);
        // Aims from the eye position, not the panel camera.
        aim(player, player.getEyePosition(), GROUND);
        ClientHost.renderFrame(1.0F);
        assertEquals(InteractionHand.MAIN_HAND, host.clientUse(player));
        // The missile is unglued here, so designation succeeds but launching reports that glue is
        // required.
        assertEquals(List.of("targeting.ground_designated", "targeting.glue_required"), lastKeys(player, 2));
        assertFalse(TargetingInterfaceState.isLaunchPending());
        assertTrue(TargetingInterfaceState.getLockedTarget().isGround());
        // After the failed launch the mount stays selected.
        assertEquals(TargetingInterfaceState.getMounts().get(0).id(), TargetingInterfaceState.getSelectedMount());
        host.tick(10);
        // The designation synced back lies within 0.01 of GROUND.
        assertTrue(TargetingInterfaceState.getDesignation().position().distanceTo(GROUND) < 0.01);

        // The controller goes: the offline snapshot drops the selection and the keys do nothing.
        host.overworld().removeBlock(CONTROLLER, false);
        host.tick(10);
        assertFalse(TargetingInterfaceState.isNetworkOnline());
        ClientHost.pressKey(GLFW.GLFW_KEY_1);
        assertNull(TargetingInterfaceState.getSelectedMount());
    }

    private static void toggleArm(final GameHost host, final ServerPlayer player) {
        // A sneaking empty-handed use on the mount toggles its arming; sneaking is turned off
        // again so later clicks are normal.
        player.setShiftKeyDown(true);
        use(host, player, Items.AIR, MOUNT, Direction.UP);
        player.setShiftKeyDown(false);
    }

    /** Builds the radar network, an armed mount with a two-part missile and a paired seat panel, with the player seated. */
    private static ServerPlayer buildNetwork(final GameHost host, final boolean glued) {
        final ServerLevel level = host.overworld();
        level.setBlock(CONTROLLER, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        level.setBlock(RADAR, ModBlocks.STATIONARY_RADAR.getDefaultState(), 3);
        level.setBlock(MOUNT.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(SEAT, AllBlocks.SEATS.get(DyeColor.RED).getDefaultState(), 3);
        // BlockPos.containing(0.5, 64, 10.5) is (0, 64, 10), and below() is (0, 63, 10). Its top
        // face holds GROUND.
        level.setBlock(BlockPos.containing(GROUND).below(), Blocks.STONE.defaultBlockState(), 3);
        final ServerPlayer player = host.addPlayer("Gunner", new Vec3(-1.5, 64, 0.5), -90, 0);

        // The data link is used on the controller, then, still held (null item), on the radar.
        use(host, player, ModBlocks.DATA_LINK_ITEM, CONTROLLER, Direction.UP);
        use(host, player, null, RADAR, Direction.UP);
        // The mount is placed on top of the stone, at MOUNT.
        use(host, player, CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get(), MOUNT.below(), Direction.UP);
        // Used on the mount's south face, the motor lands at (4, 64, 1).
        use(host, player, CbcAeronauticsMissiles.ROCKET_MOTOR_ITEM.get(), MOUNT, Direction.SOUTH);
        // Sneaking, so the click places the fins instead of opening the motor's menu.
        player.setShiftKeyDown(true);
        // The fins go on the motor's east face, at (5, 64, 1).
        use(host, player, CbcAeronauticsMissiles.ACTUATOR_FINS_ITEM.get(), MOUNT.relative(Direction.SOUTH), Direction.EAST);
        player.setShiftKeyDown(false);
        // A second data link run links the controller to the mount.
        use(host, player, ModBlocks.DATA_LINK_ITEM, CONTROLLER, Direction.UP);
        use(host, player, null, MOUNT, Direction.UP);
        if (glued) {
            // The box from (4, 64, 1) to (6, 65, 2) covers exactly the motor and the fins.
            level.addFreshEntity(new SuperGlueEntity(level, new AABB(4, 64, 1, 6, 65, 2)));
        }

        // The targeting interface is used on the controller and stays in hand.
        use(host, player, CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get(), CONTROLLER, Direction.UP);
        player.moveTo(-1.5, 64, 8.5, -90, 0);
        // The first seat use keeps the interface in hand; the second, empty-handed, seats the
        // player.
        use(host, player, null, SEAT, Direction.UP);
        use(host, player, Items.AIR, SEAT, Direction.UP);
        return player;
    }

    private static void use(final GameHost host, final ServerPlayer player, final Item item, final BlockPos pos,
            final Direction face) {
        // A null item leaves whatever the player holds, so one item can be used on several blocks
        // in a row.
        if (item != null) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        }
        host.use(player, pos, face);
    }

    private static ServerSubLevel spawnTarget(final ServerLevel level) {
        level.setBlock(TARGET, Blocks.STONE.defaultBlockState(), 3);
        // Assembles the single stone block into its own sub-level, which the radar can then track.
        return SubLevelAssemblyHelper.assembleBlocks(level, TARGET, List.of(TARGET), null);
    }

    /** Turns the player so the crosshair, seen from the eye point, lies on the point. */
    private static void aim(final Player player, final Vec3 eye, final Vec3 point) {
        final Vec3 d = point.subtract(eye);
        // Yaw is atan2(−dx, dz) in degrees. A point straight along positive x (d = (1, 0, 0))
        // gives atan2(−1, 0) = −90.
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        // Pitch is minus the elevation angle, so a point above the eye gives a negative pitch.
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z))));
    }

    private static List<String> lastKeys(final Player player, final int count) {
        final List<Player.Message> messages = player.getMessages();
        // Takes the last count messages and strips the mod's message prefix from each key. The
        // cast assumes each message is a translatable MutableComponent.
        return messages.subList(messages.size() - count, messages.size()).stream()
                .map(message -> ((MutableComponent) message.text()).getKey().replace("message.cbcaeronauticsmissiles.", ""))
                .toList();
    }
}
