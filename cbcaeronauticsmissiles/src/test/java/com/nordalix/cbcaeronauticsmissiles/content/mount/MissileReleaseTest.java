/*
 * Exercises network launches from a mount hung under a stone ceiling. Glued components at its west
 * socket are cut from the world into one Sable sub-level body, and a body tagged as released that
 * is held close to the empty socket is turned back into blocks. start() places the mount with a
 * player's click, so it gets a Z rail. launchGuidedMissile() builds a missile of fins, guidance
 * computer and motor, then launches it. hover() pins a body at a pose tick by tick, so capture can
 * be tested apart from the missile's own flight.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Jobs 6 and 7: a network launch releases the glued missile; a released missile latches back onto an empty socket. */
class MissileReleaseTest {
    /**
     * The mount is at (0, 69, 0). AHEAD and BEHIND are north and south of the west socket, and
     * OUTSIDE is one block further west.
     */
    private static final BlockPos CEILING = new BlockPos(0, 70, 0);
    private static final BlockPos MOUNT = CEILING.below();
    /** The mount hangs under the ceiling with a Z rail: its negative socket is west, the positive east. */
    private static final BlockPos WEST = MOUNT.relative(Direction.WEST);
    private static final BlockPos EAST = MOUNT.relative(Direction.EAST);
    private static final BlockPos AHEAD = WEST.relative(Direction.NORTH);
    private static final BlockPos BEHIND = WEST.relative(Direction.SOUTH);
    private static final BlockPos OUTSIDE = WEST.relative(Direction.WEST);
    /**
     * A ground point 200 blocks south of the mount at y 60, in the overworld.
     */
    private static final TargetSolution GROUND = TargetSolution.ground(ServerLevel.OVERWORLD.location(), new Vec3(0, 60, 200));
    private GameHost host;
    private ServerLevel level;
    private MissileMountBlockEntity mount;

    @BeforeEach
    void start() {
        host = GameHost.start(false);
        level = host.overworld();
        level.setBlock(CEILING, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = host.addPlayer("pilot", new Vec3(0.5, 68, -2), 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get()));
        host.use(player, CEILING, Direction.DOWN);
        mount = (MissileMountBlockEntity) level.getBlockEntity(MOUNT);
    }

    private void put(BlockPos pos, Block component) {
        // Every component faces south, so each one lies along the Z rail.
        level.setBlock(pos, component.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.SOUTH), 3);
    }

    /** Super glue over both sockets, the mount and the row above them. */
    private void glue() {
        // The box spans x -1 to 1, y 69 to 70 and z -1 to 1. It covers WEST, AHEAD, BEHIND, EAST,
        // the mount and the cells above them, but not OUTSIDE at x -2.
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(-1, 69, -1, 2, 71, 2)));
    }

    private BlockState mountState() {
        return level.getBlockState(MOUNT);
    }

    private List<ServerSubLevel> subLevels() {
        // Lists every body in the level. A count of zero means nothing was released, or the
        // released body has latched back.
        return SubLevelContainer.getContainer(level).getAllSubLevels();
    }

    /** Fins in the west socket with a guidance computer ahead and a motor behind, glued. */
    private ServerSubLevel launchGuidedMissile() {
        put(WEST, CbcAeronauticsMissiles.ACTUATOR_FINS.get());
        put(AHEAD, CbcAeronauticsMissiles.GUIDANCE_COMPUTER.get());
        put(BEHIND, CbcAeronauticsMissiles.ROCKET_MOTOR.get());
        glue();
        assertTrue(mount.launchFromNetwork(GROUND));
        // Callers assume this launch made the only body.
        return subLevels().getFirst();
    }

    /** Holds the missile still at a pose for some ticks, as if it drifted there. */
    private void hover(ServerSubLevel missile, Vector3d position, Quaterniond orientation, int ticks) {
        // Teleporting the body and clearing both velocities each tick keeps it at the chosen pose.
        // The loop ends early once the body is removed, which is how a latch shows.
        for (int i = 0; i < ticks && !missile.isRemoved(); i++) {
            RigidBodyHandle.of(missile).teleport(position, orientation);
            missile.linearVelocity().zero();
            missile.angularVelocity().zero();
            host.tick();
        }
    }

    @Test
    void armedMountReleasesOnlyItsGluedSocketSideMissile() {
        // The stone above the west socket is inside the glue but above the downward-facing mount.
        // The motor at OUTSIDE is unglued, and the east fins sit on the other socket.
        level.setBlock(WEST.above(), Blocks.STONE.defaultBlockState(), 3);
        put(OUTSIDE, CbcAeronauticsMissiles.ROCKET_MOTOR.get());
        put(EAST, CbcAeronauticsMissiles.ACTUATOR_FINS.get());
        ServerSubLevel missile = launchGuidedMissile();

        assertEquals(1, subLevels().size());
        // Three blocks: the fins, the computer and the motor.
        assertEquals(3, missile.getPlot().getBlocks().size());
        assertTrue(level.getBlockState(WEST).isAir() && level.getBlockState(AHEAD).isAir());
        // Behind the mount's facing plane, unglued, or on the other socket: left where they are.
        assertTrue(level.getBlockState(WEST.above()).is(Blocks.STONE));
        assertTrue(level.getBlockState(OUTSIDE).is(CbcAeronauticsMissiles.ROCKET_MOTOR.get()));
        assertTrue(level.getBlockState(EAST).is(CbcAeronauticsMissiles.ACTUATOR_FINS.get()));

        assertTrue(missile.getUserDataTag().getBoolean("CbcAeronauticsMissilesReleasedMissile"));
        assertEquals("GROUND", missile.getUserDataTag().getString("GuidanceTargetKind"));
        assertEquals("Guided Missile", missile.getName());
        // Fins plus a guidance computer give an armed guided launch named "Guided Missile". The
        // finless missile in the next test is named "Released Missile" instead.
        assertTrue(mount.wasLastLaunchGuidanceArmed());
        // The launch speed is 0.15 along the mount's facing, which is down.
        assertTrue(missile.linearVelocity().equals(new Vector3d(0, -0.15, 0), 1e-9));
        // Only the emptied west socket clears; the east fins keep the positive flag on.
        assertFalse(mountState().getValue(MissileMountBlock.NEGATIVE_CONNECTED));
        assertTrue(mountState().getValue(MissileMountBlock.POSITIVE_CONNECTED));

        // Held right at the socket, it is not taken back for 20 ticks.
        hover(missile, new Vector3d(missile.logicalPose().position()), new Quaterniond(), 19);
        assertFalse(missile.isRemoved());
        assertTrue(level.getBlockState(WEST).isAir());
    }

    @Test
    void safeUngluedOrEmptyMountsDoNotLaunchAndFinlessMissilesFlyUnguided() {
        // A computer and a motor without glue are refused, and the mount records glue as the
        // reason.
        put(WEST, CbcAeronauticsMissiles.GUIDANCE_COMPUTER.get());
        put(BEHIND, CbcAeronauticsMissiles.ROCKET_MOTOR.get());
        assertFalse(mount.launchFromNetwork(GROUND));
        assertTrue(mount.wasLastLaunchBlockedByGlue());

        glue();
        // This toggle from the default ARMED gives SAFE. The refusal is then not put down to glue,
        // and nothing moves.
        mount.toggleArmState();
        assertFalse(mount.launchFromNetwork(GROUND));
        assertFalse(mount.wasLastLaunchBlockedByGlue());
        assertTrue(subLevels().isEmpty());
        assertTrue(level.getBlockState(WEST).is(CbcAeronauticsMissiles.GUIDANCE_COMPUTER.get()));

        mount.toggleArmState();
        // Back at ARMED, the same finless missile launches unguided, yet the target kind is still
        // written on the body.
        assertTrue(mount.launchFromNetwork(GROUND));
        ServerSubLevel missile = subLevels().getFirst();
        assertEquals("Released Missile", missile.getName());
        assertFalse(mount.wasLastLaunchGuidanceArmed());
        assertEquals("GROUND", missile.getUserDataTag().getString("GuidanceTargetKind"));

        // With the west socket emptied and nothing on the east, no socket is connected. A further
        // launch therefore fails, and the single body stays the only one.
        assertFalse(mountState().getValue(MissileMountBlock.CONNECTED));
        assertFalse(mount.launchFromNetwork(GROUND));
        assertEquals(1, subLevels().size());
    }

    @Test
    void releasedMissileDriftingIntoTheEmptySocketLatchesBack() {
        ServerSubLevel missile = launchGuidedMissile();
        Vector3d launchPosition = new Vector3d(missile.logicalPose().position());
        // Twenty ticks of free flight carry the body more than a block from where it started.
        host.tick(20);
        assertTrue(missile.logicalPose().position().distance(launchPosition) > 1);

        // Back within 0.9 of the socket, slightly off and turned: snapped onto the rail.
        Vector3d near = new Vector3d(launchPosition).add(0.3, -0.2, 0.25);
        hover(missile, near, new Quaterniond().rotateY(Math.toRadians(10)), 10);
        assertTrue(missile.isRemoved());
        assertTrue(subLevels().isEmpty());
        assertEquals(Direction.SOUTH, level.getBlockState(WEST).getValue(BlockStateProperties.FACING));
        assertTrue(level.getBlockState(WEST).is(CbcAeronauticsMissiles.ACTUATOR_FINS.get()));
        assertTrue(level.getBlockState(AHEAD).is(CbcAeronauticsMissiles.GUIDANCE_COMPUTER.get()));
        assertTrue(level.getBlockState(BEHIND).is(CbcAeronauticsMissiles.ROCKET_MOTOR.get()));
        assertTrue(mountState().getValue(MissileMountBlock.NEGATIVE_CONNECTED));
    }

    @Test
    void onlyReleasedMissilesWithinCaptureRangeLatch() {
        ServerSubLevel missile = launchGuidedMissile();
        Vector3d launchPosition = new Vector3d(missile.logicalPose().position());
        // A point exactly 1.0 below the launch point is outside the 0.9 range, and 30 ticks
        // outlast the 20-tick hold, so the body stays free.
        hover(missile, new Vector3d(launchPosition).add(0, -1.0, 0), new Quaterniond(), 30);
        assertFalse(missile.isRemoved());

        // Without the release tag, even a body held at the launch pose well past the hold is not
        // taken back.
        missile.getUserDataTag().remove("CbcAeronauticsMissilesReleasedMissile");
        hover(missile, launchPosition, new Quaterniond(), 10);
        assertFalse(missile.isRemoved());
        assertTrue(level.getBlockState(WEST).isAir());
    }
}
