/*
 * Checks a mount carried on a Create contraption that moves and turns. The mount stays listed in
 * the network snapshot, and a launch request from the seated pilot's client releases its missile
 * with the carrier's motion. Refused requests leave the carrier as it was. world() runs before
 * each test and builds a controller networked to a stationary radar by a data link, a seat with a
 * paired targeting interface, and a seated pilot joined as a client, then designates a ground
 * point on a stone column. carrier() builds one carrier per call and sets it moving, and
 * stopCarriers() discards any carriers left after each test. Replies are compared by their
 * translation keys.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.registry.ModBlocks;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.OrientedContraptionEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 8: a mount carried on a moving contraption stays on the missile network and launches from it. */
class MovingMountTest {
    /**
     * The controller, the seat three blocks east of it and, later, the radar three blocks south
     * form the pilot's network.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);
    private static final BlockPos SEAT = new BlockPos(3, 64, 0);
    /** The carrier's stone; the mount hangs under it, the missile lies west of the mount along Z. */
    private static final BlockPos ANCHOR = new BlockPos(0, 70, 10);
    /**
     * FINS and MOTOR are contraption-local offsets from ANCHOR. The fins sit one block down and
     * west, beside the mount at local (0, -1, 0), and the motor is one block further south.
     */
    private static final BlockPos FINS = new BlockPos(-1, -1, 0);
    private static final BlockPos MOTOR = new BlockPos(-1, -1, 1);

    private GameHost host;
    private ServerLevel level;
    private ServerPlayer pilot;
    private TargetSolution target;

    /**
     * Keeps the mount's network id, read before assembly, because launch requests and snapshots
     * name the mount by it.
     */
    private record Carrier(OrientedContraptionEntity entity, UUID mountId) {
    }

    /** A pilot seated under a targeting interface paired with a controller, with a ground point designated. */
    @BeforeEach
    void world() {
        host = GameHost.start(false);
        level = host.overworld();
        level.setBlock(CONTROLLER, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        level.setBlock(SEAT, AllBlocks.SEATS.get(DyeColor.WHITE).getDefaultState(), 3);
        // A stone column at x 8, from y 60 to 74, which holds the designated point.
        for (int y = 60; y < 75; y++) {
            level.setBlock(new BlockPos(8, y, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        level.setBlock(CONTROLLER.offset(0, 0, 3), ModBlocks.STATIONARY_RADAR.getDefaultState(), 3);
        // Yaw -90 faces east, toward the column.
        pilot = host.addPlayer("pilot", Vec3.atCenterOf(SEAT), -90, 0);
        // A data link on the radar forms the controller's network.
        hold(pilot, ModBlocks.DATA_LINK_ITEM);
        // Clicking the controller selects it on the data link; clicking the radar then places the
        // link there.
        host.use(pilot, CONTROLLER, Direction.UP);
        host.use(pilot, CONTROLLER.offset(0, 0, 3), Direction.UP);
        // The interface item is paired with the controller, then placed by clicking the seat's
        // top.
        hold(pilot, CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get());
        host.use(pilot, CONTROLLER, Direction.UP);
        host.use(pilot, SEAT, Direction.UP);
        // An empty hand on the seat sits the pilot down.
        pilot.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(pilot, SEAT, Direction.UP);
        // Joining as a client lets the pilot send payloads to the server.
        host.joinClient(pilot);
        Vec3 eye = pilot.getEyePosition();
        // The point at x 8 at eye height lies on the column's west face, straight ahead of the
        // pilot.
        Vec3 hit = new Vec3(8, eye.y, eye.z);
        PacketDistributor.sendToServer(new MissileNetworkPayloads.DesignateGroundPayload(hit));
        assertEquals("message.cbcaeronauticsmissiles.targeting.ground_designated", lastMessage());
        // The same point as a target solution, sent with every launch request.
        target = TargetSolution.ground(level.dimension().location(), hit);
    }

    @Test
    void launchesFromMovingContraption() {
        // Two components, fins and a motor, with no guidance computer, hence the unguided launch.
        Carrier carrier = carrier(2, false);
        OrientedContraptionEntity entity = carrier.entity();
        assertTrue(lastSnapshot().mounts().contains(new MissileNetworkPayloads.MountSnapshot(carrier.mountId(), true, true)));

        launch(carrier.mountId());
        assertEquals("message.cbcaeronauticsmissiles.targeting.missile_launched_unguided", lastMessage());
        List<ServerSubLevel> bodies = SubLevelContainer.getContainer(level).getAllSubLevels();
        assertEquals(1, bodies.size());
        ServerSubLevel missile = bodies.get(0);
        assertTrue(missile.getUserDataTag().getBoolean("CbcAeronauticsMissilesReleasedMissile"));

        // The fins sit where their cell is on the turned, moving carrier.
        BlockPos plotFins = missile.getPlot().getBlocks().stream()
                .filter(pos -> level.getBlockState(pos).is(CbcAeronauticsMissiles.ACTUATOR_FINS.get())).findFirst().orElseThrow();
        Vec3 placed = missile.logicalPose().transformPosition(Vec3.atCenterOf(plotFins));
        // Partial tick 1 gives the carrier's current position for that cell.
        assertClose(entity.toGlobalVector(Vec3.atCenterOf(FINS), 1), placed);
        // It moves with the carrier's motion at that cell, per tick made per second, plus the push along the mount's facing (down).
        Vec3 carried = entity.toGlobalVector(Vec3.atCenterOf(FINS), 1).subtract(entity.toGlobalVector(Vec3.atCenterOf(FINS), 0));
        Vector3d velocity = missile.linearVelocity();
        assertClose(carried.scale(20).add(0, -0.15, 0), new Vec3(velocity.x, velocity.y, velocity.z));

        // The missile left the contraption, the mount's flags follow, and the staging pocket is empty again.
        var blocks = entity.getContraption().getBlocks();
        // The contraption's own block map now has air at both cells, and its copy of the mount
        // reports no connection.
        assertTrue(blocks.get(FINS).state().isAir() && blocks.get(MOTOR).state().isAir());
        assertFalse(blocks.get(new BlockPos(0, -1, 0)).state().getValue(MissileMountBlock.CONNECTED));
        // The cells 64 blocks above the anchor, offset by FINS and MOTOR, are the staging pocket,
        // and both must be air after the launch.
        assertTrue(level.getBlockState(ANCHOR.above(64).offset(FINS)).isAir());
        assertTrue(level.getBlockState(ANCHOR.above(64).offset(MOTOR)).isAir());

        // With no components left, the mount has nothing to launch.
        launch(carrier.mountId());
        assertEquals("message.cbcaeronauticsmissiles.targeting.missile_unavailable", lastMessage());

        // Put back in the world, the mount still shows its pairing once the level loads it.
        entity.disassemble();
        host.tick();
        MissileMountBlockEntity placedMount = level.getBlockEntities().stream().filter(MissileMountBlockEntity.class::isInstance)
                .map(MissileMountBlockEntity.class::cast).findFirst().orElseThrow();
        assertTrue(placedMount.getBlockState().getValue(MissileMountBlock.RADAR_LINKED));
    }

    @Test
    void refusesWithoutStagingAnything() {
        // One missile block: glue required, and the contraption keeps it.
        Carrier single = carrier(1, false);
        // One component and no glue: the request is refused, and the fins stay on the contraption.
        launch(single.mountId());
        assertEquals("message.cbcaeronauticsmissiles.targeting.glue_required", lastMessage());
        assertUnlaunched(single, false);

        // A carrier gone without stopping: its snapshot is stale and the mount is no longer offered.
        single.entity().discard();
        launch(single.mountId());
        assertEquals("message.cbcaeronauticsmissiles.targeting.missile_unavailable", lastMessage());
        host.tick(10);
        assertTrue(lastSnapshot().mounts().stream().noneMatch(mount -> mount.id().equals(single.mountId())));

        // The arm state comes from the mount's saved data.
        Carrier safe = carrier(2, true);
        launch(safe.mountId());
        assertEquals("message.cbcaeronauticsmissiles.targeting.mount_safe", lastMessage());
        safe.entity().discard();

        // No empty pocket above or below the carrier: the launch fails and nothing moves.
        Carrier boxedIn = carrier(2, false);
        // Stone goes at the FINS cell 64, 96, 128, 160 and 192 blocks above and below the anchor,
        // filling each of those positions.
        for (int offset = 64; offset <= 192; offset += 32) {
            level.setBlock(ANCHOR.above(offset).offset(FINS), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(ANCHOR.below(offset).offset(FINS), Blocks.STONE.defaultBlockState(), 3);
        }
        launch(boxedIn.mountId());
        assertEquals("message.cbcaeronauticsmissiles.targeting.launch_failed", lastMessage());
        // The motor must still be on the carrier, and the pocket above must be left empty.
        assertUnlaunched(boxedIn, true);
    }

    /** Stone, a mount paired with the controller under it, then fins and a motor west of the mount, assembled and set moving. */
    private Carrier carrier(int components, boolean safe) {
        // A separate builder three blocks north, facing south, does the building, so the pilot's
        // messages are left to the launch replies. Facing south also gives the mount a Z rail.
        ServerPlayer builder = host.addPlayer("builder", Vec3.atCenterOf(ANCHOR.offset(0, 0, -3)), 0, 0);
        BlockPos mount = ANCHOR.below();
        level.setBlock(ANCHOR, Blocks.STONE.defaultBlockState(), 3);
        hold(builder, CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get());
        // The mount item is paired with the controller first, then placed under the anchor.
        host.use(builder, CONTROLLER, Direction.UP);
        host.use(builder, ANCHOR, Direction.DOWN);
        List<BlockPos> parts = new ArrayList<>(List.of(ANCHOR, mount));
        if (components > 0) {
            hold(builder, CbcAeronauticsMissiles.ACTUATOR_FINS_ITEM.get());
            // The fins go on the mount's west face, at ANCHOR + FINS; the motor is then clicked
            // onto the fins' south face, at ANCHOR + MOTOR.
            host.use(builder, mount, Direction.WEST);
            parts.add(ANCHOR.offset(FINS));
        }
        if (components > 1) {
            hold(builder, CbcAeronauticsMissiles.ROCKET_MOTOR_ITEM.get());
            host.use(builder, ANCHOR.offset(FINS), Direction.SOUTH);
            parts.add(ANCHOR.offset(MOTOR));
        }
        if (safe) {
            // Sneaking with an empty hand sets the mount SAFE.
            builder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            builder.setShiftKeyDown(true);
            host.use(builder, mount, Direction.UP);
        }
        builder.discard();
        // The network id is read while the mount is still a block in the level, before assembly.
        UUID id = ((MissileMountBlockEntity) level.getBlockEntity(mount)).getNetworkId();
        // The parts list holds world positions, while the contraption keys its blocks relative to
        // ANCHOR, which is why FINS and MOTOR are local offsets.
        OrientedContraptionEntity entity = OrientedContraptionEntity.create(level, Contraption.assemble(level, ANCHOR, parts));
        // The carrier moves 0.5 blocks per tick along X and 0.25 along Z, turning at yaw speed 7.
        // Ten ticks put it well in motion before it is used.
        entity.setDeltaMovement(0.5, 0, 0.25);
        entity.setYawSpeed(7);
        level.addFreshEntity(entity);
        host.tick(10);
        return new Carrier(entity, id);
    }

    @AfterEach
    void stopCarriers() {
        // Discards every contraption entity left after a test, so none carries over.
        level.getAllEntities().forEach(entity -> {
            if (entity instanceof OrientedContraptionEntity) {
                entity.discard();
            }
        });
    }

    private void assertUnlaunched(Carrier carrier, boolean withMotor) {
        // Checks that no body exists, the fins are still on the carrier, the motor is present
        // exactly when expected, and the MOTOR cell 64 above the anchor is still air.
        assertEquals(0, SubLevelContainer.getContainer(level).getAllSubLevels().size());
        var blocks = carrier.entity().getContraption().getBlocks();
        assertTrue(blocks.get(FINS).state().is(CbcAeronauticsMissiles.ACTUATOR_FINS.get()));
        assertEquals(withMotor, blocks.containsKey(MOTOR) && blocks.get(MOTOR).state().is(CbcAeronauticsMissiles.ROCKET_MOTOR.get()));
        assertTrue(level.getBlockState(ANCHOR.above(64).offset(MOTOR)).isAir());
    }

    private void launch(UUID mountId) {
        // Sent from the pilot's client; the server answers with a chat message, which lastMessage
        // reads.
        PacketDistributor.sendToServer(new MissileNetworkPayloads.LaunchRequestPayload(mountId, target));
    }

    private MissileNetworkPayloads.SnapshotPayload lastSnapshot() {
        // Holds the list's lock while iterating and walks it newest first, so the latest snapshot
        // is returned.
        synchronized (PacketDistributor.DELIVERED) {
            return (MissileNetworkPayloads.SnapshotPayload) PacketDistributor.DELIVERED.reversed().stream()
                    .filter(MissileNetworkPayloads.SnapshotPayload.class::isInstance).findFirst().orElseThrow();
        }
    }

    private String lastMessage() {
        List<ServerPlayer.Message> messages = pilot.getMessages();
        // The cast expects a translatable reply, and its key is returned instead of its text.
        return ((MutableComponent) messages.get(messages.size() - 1).text()).getKey();
    }

    private static void hold(ServerPlayer player, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    private static void assertClose(Vec3 expected, Vec3 actual) {
        // Positions and velocities must agree within 1e-6.
        assertTrue(expected.distanceTo(actual) < 1e-6, () -> "expected " + expected + " but was " + actual);
    }
}
