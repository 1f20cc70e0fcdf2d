/*
 * Drives the targeting network end to end through GameHost: a server level holding a controller, a
 * radar, a missile mount and a seat panel, plus a joined client whose requests go out through
 * PacketDistributor.sendToServer. Server replies are read back from PacketDistributor.DELIVERED
 * and chat feedback from the player's message list. Each check is a send followed by a read of the
 * newest reply, with no tick in between, so the tests rely on requests being handled at once.
 * build must run first in the first two tests because it sets the host, level and gunner fields
 * the helpers use. The last test decodes a hand-built buffer to check the snapshot codec's count
 * limit.
 */
package com.nordalix.cbcaeronauticsmissiles.content.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.block.behavior.networks.config.IdentificationConfig;
import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.registry.ModBlocks;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.DesignateGroundPayload;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.DesignateTrackPayload;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.LaunchRequestPayload;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.LaunchResultPayload;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.MountSnapshot;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.SnapshotPayload;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.TrackSnapshot;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 15: snapshots for the seated player; designation and launch requests checked on the server and answered. */
class MissileNetworkTest {
    /**
     * Translation-key prefix shared by the targeting chat replies; each assertion appends the
     * reply name, such as invalid_target.
     */
    private static final String KEY = "message.cbcaeronauticsmissiles.targeting.";
    private static final BlockPos CONTROLLER = new BlockPos(100, 64, 100);
    private static final BlockPos SEAT = new BlockPos(100, 64, 104);
    /**
     * X of a stone column built in front of the seat at the seat's Z, from Y 60 to 71; the
     * gunner's eastward look ray meets its west face at X 125, which the ground-designation checks
     * use as the expected hit.
     */
    private static final int WALL_X = 125;
    private static final BlockPos CEILING = new BlockPos(100, 70, 90);
    /**
     * The mount hangs from the underside of CEILING, so it sits one block lower at (100, 69, 90);
     * FINS is the block west of it, where the first fin goes.
     */
    private static final BlockPos MOUNT = CEILING.below();
    private static final BlockPos FINS = MOUNT.relative(Direction.WEST);

    /**
     * Set by build and read by the helpers, so build must run before hold, body or seatVisitor.
     */
    private GameHost host;
    private ServerLevel level;
    private ServerPlayer gunner;

    /** A controller with a linked radar, a paired mount with glued fins, and a panel facing east over a seat. */
    private MissileMountBlockEntity build() {
        host = GameHost.start(true);
        level = host.overworld();
        final BlockPos radar = CONTROLLER.offset(4, 0, 0);
        level.setBlock(CONTROLLER, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        level.setBlock(radar, ModBlocks.STATIONARY_RADAR.getDefaultState(), 3);
        level.setBlock(SEAT, AllBlocks.SEATS.get(DyeColor.BLACK).getDefaultState(), 3);
        level.setBlock(CEILING, Blocks.STONE.defaultBlockState(), 3);
        // Twelve stone blocks, Y 60 to 71, span the gunner's eye height at the seat.
        for (int y = 60; y < 72; y++) level.setBlock(new BlockPos(WALL_X, y, SEAT.getZ()), Blocks.STONE.defaultBlockState(), 3);

        gunner = host.addPlayer("Gunner", new Vec3(100.5, 68, 88), 0, 0);
        // A data link used on the controller and then on the radar links the radar into the
        // controller's network.
        hold(ModBlocks.DATA_LINK_ITEM);
        host.use(gunner, CONTROLLER, Direction.UP);
        host.use(gunner, radar, Direction.UP);
        // The mount item is first paired to the controller, then used on the ceiling's bottom
        // face, which places the mount at MOUNT.
        hold(CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get());
        host.use(gunner, CONTROLLER, Direction.UP);
        host.use(gunner, CEILING, Direction.DOWN);
        // The first fin goes on the mount's west face at FINS, the second on the south face of
        // that fin, one block further in Z.
        hold(CbcAeronauticsMissiles.ACTUATOR_FINS_ITEM.get());
        host.use(gunner, MOUNT, Direction.WEST);
        host.use(gunner, FINS, Direction.SOUTH);
        // The glue box runs from FINS to its south neighbour, so it covers both fin blocks.
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(FINS).minmax(new AABB(FINS.offset(0, 0, 1)))));

        // Yaw -90 faces the gunner east toward the wall; the head rotation is set to match so the
        // look direction is east too, and the panel installed next takes that facing.
        gunner.moveTo(100.5, 64, 103, -90, 0);
        gunner.setYHeadRot(-90);
        hold(CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get());
        // The panel item is paired to the controller first, then installed on the seat, which puts
        // the panel above it.
        host.use(gunner, CONTROLLER, Direction.UP);
        host.use(gunner, SEAT, Direction.UP);
        // Emptying the hand makes the next click on the seat sit the gunner down instead of
        // installing again.
        hold(null);
        // The gunner becomes the client, so later sendToServer calls are sent as the gunner.
        host.joinClient(gunner);
        return (MissileMountBlockEntity) level.getBlockEntity(MOUNT);
    }

    private void hold(final Item item) {
        // Four items, so the stack survives uses that consume one; null empties the hand.
        gunner.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item, 4));
    }

    private ServerSubLevel body(final BlockPos pos) {
        // Places one stone block and assembles only that block into its own sub-level, which the
        // radar reports as a track keyed by the sub-level's UUID string.
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        return SubLevelAssemblyHelper.assembleBlocks(level, pos, List.of(pos), null);
    }

    private static String id(final ServerSubLevel body) {
        return body.getUniqueId().toString();
    }

    private static String lastKey(final ServerPlayer player) {
        // Casts the newest chat message to MutableComponent and returns its translation key; a
        // message without one fails the cast.
        return ((MutableComponent) player.getMessages().getLast().text()).getKey();
    }

    private static <T> T last(final Class<T> type) {
        // Holds the delivered list's monitor while reading it, walks it from newest to oldest and
        // returns the first payload of the type, throwing if none has arrived.
        synchronized (PacketDistributor.DELIVERED) {
            return PacketDistributor.DELIVERED.reversed().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
        }
    }

    private static List<String> trackIds(final SnapshotPayload snapshot) {
        return snapshot.tracks().stream().map(TrackSnapshot::id).toList();
    }

    private static LaunchResultPayload launch(final UUID mount, final TargetSolution expected) {
        // Sends a launch request naming the mount and the solution the client expects, then
        // returns the newest launch result; if the server sent none for this request, that is an
        // older result.
        PacketDistributor.sendToServer(new LaunchRequestPayload(mount, expected));
        return last(LaunchResultPayload.class);
    }

    /** Installs a panel from the stack over a seat in the visitor's level and sits the visitor there. */
    private void seatVisitor(final ServerPlayer visitor, final ItemStack panel) {
        visitor.level().setBlock(SEAT, AllBlocks.SEATS.get(DyeColor.BLACK).getDefaultState(), 3);
        visitor.setItemInHand(InteractionHand.MAIN_HAND, panel);
        host.use(visitor, SEAT, Direction.UP);
        // With the panel placed and the hand empty, the second click on the seat sits the visitor
        // down.
        visitor.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(visitor, SEAT, Direction.UP);
    }

    @Test
    void seatedGunnerSeesTheNetworkDesignatesAndLaunches() {
        final MissileMountBlockEntity mount = build();
        // near is at X 110 and far 60 blocks further east; ally sits above the seat and is named
        // to match the friendly list below.
        final ServerSubLevel near = body(new BlockPos(110, 90, 104));
        final ServerSubLevel far = body(new BlockPos(160, 90, 104));
        final ServerSubLevel ally = body(new BlockPos(100, 80, 108));
        ally.setName("Ally");
        // 127 filler bodies on a grid ten wide, X 120 to 129 and Y 90 to 102 (i / 10 runs 0 to
        // 12), all at the seat's Z.
        for (int i = 0; i < 127; i++) body(new BlockPos(120 + i % 10, 90 + i / 10, 104));
        ((NetworkFiltererBlockEntity) level.getBlockEntity(CONTROLLER)).setIdentificationConfig(new IdentificationConfig(List.of("ally"), ""));

        // Standing: an empty snapshot on the 10th tick.
        host.tick(10);
        // While standing, the gunner has no active panel, and the snapshot reports the controller
        // offline with no mounts or tracks.
        final SnapshotPayload empty = last(SnapshotPayload.class);
        assertFalse(empty.controllerOnline());
        assertTrue(empty.mounts().isEmpty() && empty.tracks().isEmpty());

        // An empty-handed click on the seat sits the gunner under the panel.
        host.use(gunner, SEAT, Direction.UP);
        host.tick(9);
        // Nine ticks after sitting, the newest snapshot is still the same object: sitting does not
        // push an update at once, and the next one comes on the tenth tick.
        assertSame(empty, last(SnapshotPayload.class));
        host.tick(1);
        SnapshotPayload snapshot = last(SnapshotPayload.class);
        assertTrue(snapshot.controllerOnline());
        assertEquals(MissileNetworkPayloads.RadarStatus.ONLINE, snapshot.radarStatus());
        // Exactly one mount is listed, the one paired in build, under its network id.
        assertEquals(List.of(new MountSnapshot(mount.getNetworkId(), true, true)), snapshot.mounts());
        // Selectable tracks first, nearest first, 128 at most: the far one and the friendly, nearest one are cut.
        assertEquals(128, snapshot.tracks().size());
        // near, at X 110, is closer than every filler body at X 120 or more, so it leads.
        assertEquals(id(near), trackIds(snapshot).get(0));
        assertFalse(trackIds(snapshot).contains(id(far)) || trackIds(snapshot).contains(id(ally)));
        assertTrue(snapshot.designation().isNone());
        // The timestamp equals the current level time, so it is taken when the snapshot is built.
        assertEquals(level.getGameTime(), snapshot.serverGameTime());

        // The friendly body is refused even though the radar tracks it.
        PacketDistributor.sendToServer(new DesignateTrackPayload(id(ally)));
        assertEquals(KEY + "invalid_target", lastKey(gunner));
        // far is accepted although the last snapshot cut it, so the check runs against the
        // server's own tracks, not the truncated list the client saw.
        PacketDistributor.sendToServer(new DesignateTrackPayload(id(far)));
        assertEquals(KEY + "track_designated", lastKey(gunner));
        host.tick(10);
        snapshot = last(SnapshotPayload.class);
        assertEquals(TargetSolution.track(id(far)), snapshot.designation());
        // The designated track now sorts first, ahead of the nearest, which moves near to second.
        assertEquals(List.of(id(far), id(near)), trackIds(snapshot).subList(0, 2));

        // The server recasts the gunner's ray to the wall: a point 3 blocks off passes, 5 blocks off doesn't.
        final Vec3 eye = gunner.getEyePosition();
        // The expected hit is where the eastward ray from the eye meets the wall's face at X 125,
        // at eye height and the seat's Z.
        final Vec3 wall = new Vec3(WALL_X, eye.y, eye.z);
        PacketDistributor.sendToServer(new DesignateGroundPayload(wall.add(0, 5, 0)));
        assertEquals(KEY + "ground_invalid", lastKey(gunner));
        PacketDistributor.sendToServer(new DesignateGroundPayload(wall.add(0, 3, 0)));
        assertEquals(KEY + "ground_designated", lastKey(gunner));
        host.tick(10);
        // The stored point is the server's own hit on the wall, not the point 3 blocks above it
        // that the client sent.
        assertTrue(last(SnapshotPayload.class).designation().position().distanceTo(wall) < 1e-6);
        final TargetSolution ground = TargetSolution.ground(Level.OVERWORLD.location(), wall);

        // The old track is no longer the target; unknown and safe mounts are refused.
        assertFalse(launch(mount.getNetworkId(), TargetSolution.track(id(far))).success());
        assertEquals(KEY + "no_designation", lastKey(gunner));
        // A random UUID matches no mount on the network.
        launch(UUID.randomUUID(), ground);
        assertEquals(KEY + "missile_unavailable", lastKey(gunner));
        // One toggle makes the mount safe; the second, after the check, rearms it for the real
        // launch.
        mount.toggleArmState();
        launch(mount.getNetworkId(), ground);
        assertEquals(KEY + "mount_safe", lastKey(gunner));
        mount.toggleArmState();

        // A successful result echoes the mount id and the ground solution, and a ground target
        // gives the unguided-launch message.
        assertEquals(new LaunchResultPayload(true, mount.getNetworkId(), ground), launch(mount.getNetworkId(), ground));
        assertEquals(KEY + "missile_launched_unguided", lastKey(gunner));
        // After the launch the fin block is gone, leaving air at FINS.
        assertTrue(level.getBlockState(FINS).isAir());
        // The emptied mount has no missile left, so the same request now fails as unavailable.
        launch(mount.getNetworkId(), ground);
        assertEquals(KEY + "missile_unavailable", lastKey(gunner));
    }

    @Test
    void requestsNeedAnActivePairedOnlineInterfaceAndALiveForeignTarget() {
        final UUID mount = build().getNetworkId();
        final ServerSubLevel target = body(new BlockPos(110, 90, 104));
        // Before sitting, the gunner has no active panel, so this request is refused.
        PacketDistributor.sendToServer(new DesignateTrackPayload(id(target)));
        assertEquals(KEY + "interface_required", lastKey(gunner));

        host.use(gunner, SEAT, Direction.UP);
        // One tick after sitting is enough for the designation that follows.
        host.tick(1);
        PacketDistributor.sendToServer(new DesignateTrackPayload(id(target)));
        // The body is removed after it was designated, so the designation names a track that no
        // longer exists.
        SubLevelContainer.getContainer(level).removeSubLevel(target, SubLevelRemovalReason.REMOVED);
        host.tick(1);
        // The expected solution matches the designation, so the refusal comes from the vanished
        // body.
        launch(mount, TargetSolution.track(id(target)));
        assertEquals(KEY + "target_lost", lastKey(gunner));

        // The mount's own stand, made a body the radar tracks, can't be its target.
        final ServerSubLevel stand = SubLevelAssemblyHelper.assembleBlocks(level, CEILING,
                List.of(CEILING, MOUNT, FINS, FINS.offset(0, 0, 1)), null);
        host.tick(1);
        PacketDistributor.sendToServer(new DesignateTrackPayload(id(stand)));
        launch(mount, TargetSolution.track(id(stand)));
        assertEquals(KEY + "invalid_target", lastKey(gunner));

        // A seat in the nether: under an unpaired panel, then under one paired with the overworld controller.
        final ServerLevel nether = host.server().getLevel(Level.NETHER);
        // A second player in the nether, joined as the client, so the next requests are sent as
        // the visitor.
        final ServerPlayer visitor = new ServerPlayer(host.server(), nether, "Visitor");
        nether.addNewPlayer(visitor);
        host.joinClient(visitor);
        // A fresh panel stack that was never used on a controller installs unpaired.
        seatVisitor(visitor, new ItemStack(CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get()));
        PacketDistributor.sendToServer(new DesignateGroundPayload(Vec3.ZERO));
        assertEquals(KEY + "interface_unpaired", lastKey(visitor));
        // Clears the unpaired panel above the nether seat so a paired one can be installed there.
        nether.removeBlock(SEAT.above(), false);
        hold(CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get());
        // The gunner pairs a panel stack with the overworld controller, and that same stack is
        // handed to the visitor.
        host.use(gunner, CONTROLLER, Direction.UP);
        seatVisitor(visitor, gunner.getMainHandItem());
        PacketDistributor.sendToServer(new DesignateGroundPayload(Vec3.ZERO));
        // This panel is paired and active, but its controller lies in another dimension.
        assertEquals(KEY + "wrong_dimension", lastKey(visitor));

        level.removeBlock(CONTROLLER, false);
        // Rejoining the gunner as the client sends the next request as the gunner, still seated in
        // the overworld.
        host.joinClient(gunner);
        PacketDistributor.sendToServer(new DesignateTrackPayload(id(target)));
        // With the controller block gone, the gunner's panel is paired to nothing live, and the
        // request reports network_offline.
        assertEquals(KEY + "network_offline", lastKey(gunner));
    }

    @Test
    void snapshotCodecRefusesOversizedCounts() {
        final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        // A boolean and a byte fill the leading fields. The count that follows is one over
        // MAX_MOUNTS_PER_SNAPSHOT and no mount entries come after it, so the decoder must refuse
        // on the count alone.
        buffer.writeBoolean(true);
        buffer.writeByte(1);
        buffer.writeVarInt(MissileNetworkPayloads.MAX_MOUNTS_PER_SNAPSHOT + 1);
        assertThrows(IllegalArgumentException.class, () -> SnapshotPayload.STREAM_CODEC.decode(buffer));
    }
}
