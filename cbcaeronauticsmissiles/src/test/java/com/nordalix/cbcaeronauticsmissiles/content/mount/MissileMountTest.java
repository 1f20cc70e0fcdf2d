/*
 * Drives the missile mount block through the same clicks a player makes, on a new game host for
 * each test. The tests cover placing the mount under or beside stone, pairing it with a network
 * filterer block used as the radar controller, toggling its arm state, and wiring components or
 * data links onto its sides. Each test reads results from block state properties, the mount's
 * block entity, the player's latest chat message and, for the network view, the last snapshot
 * payload delivered. start() must run first: it puts stone at CEILING and a player south of it
 * looking south, which gives a hung mount its Z rail.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.block.datalink.DataLinkBlock;
import com.happysg.radar.block.datalink.DataLinkBlockItem;
import com.happysg.radar.registry.ModBlocks;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.MountSnapshot;
import com.nordalix.cbcaeronauticsmissiles.content.network.MissileNetworkPayloads.SnapshotPayload;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlockEntity;
import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 5: the missile mount as a player places, arms and pairs it. */
class MissileMountTest {
    /**
     * The mount always goes one block under the ceiling, at (0, 69, 0). The four side cells ring
     * it at that height: west and east are the sockets of a Z rail, and north and south are free
     * for data links.
     */
    private static final BlockPos CEILING = new BlockPos(0, 70, 0);
    private static final BlockPos MOUNT = CEILING.below();
    private static final BlockPos NORTH_SIDE = MOUNT.relative(Direction.NORTH);
    private static final BlockPos SOUTH_SIDE = MOUNT.relative(Direction.SOUTH);
    private static final BlockPos EAST_SIDE = MOUNT.relative(Direction.EAST);
    private static final BlockPos WEST_SIDE = MOUNT.relative(Direction.WEST);
    private GameHost host;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // These fields are rebuilt before every test, so no block, player or message carries over
        // between tests.
        host = GameHost.start(false);
        level = host.overworld();
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(CEILING, Blocks.STONE.defaultBlockState(), 3);
        // Looking south: a mount hung under the ceiling takes a Z rail, so its sockets are west and east.
        player = host.addPlayer("pilot", new Vec3(0.5, 68, -2), 0, 0);
    }

    private void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * Clicks the ceiling's underside with a fresh mount item. The cast yields null if no block
     * entity ends up at MOUNT.
     */
    private MissileMountBlockEntity placeMount() {
        hold(new ItemStack(CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get()));
        host.use(player, CEILING, Direction.DOWN);
        return (MissileMountBlockEntity) level.getBlockEntity(MOUNT);
    }

    private BlockState mount() {
        return level.getBlockState(MOUNT);
    }

    /**
     * Only the newest message is read, so each assertion must follow right after the click whose
     * reply it checks.
     */
    private String lastMessage() {
        return player.getMessages().getLast().text().getString();
    }

    private BlockPos placeController(BlockPos pos) {
        level.setBlock(pos, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        return pos;
    }

    /**
     * Builds the overworld reference that isBoundTo is checked against; the third part is left
     * null in every call here.
     */
    private static RadarControllerRef ref(BlockPos controller) {
        return new RadarControllerRef(ServerLevel.OVERWORLD.location(), controller, null);
    }

    /**
     * Only the axis of the facing matters to the socket checks below: fins along Z count on a Z
     * rail, and fins along X do not.
     */
    private BlockState fins(Direction facing) {
        return CbcAeronauticsMissiles.ACTUATOR_FINS.get().defaultBlockState().setValue(BlockStateProperties.FACING, facing);
    }

    /**
     * Pairing by item, then placement, fins, arming and the network view all run on one mount.
     */
    @Test
    void pairedMountIsPlacedArmedAndJoinsTheNetwork() {
        BlockPos controller = placeController(new BlockPos(4, 69, 0));
        hold(new ItemStack(CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get()));
        // Clicking a controller with the mount item pairs the item instead of placing a block,
        // which the air check above the controller confirms.
        host.use(player, controller, Direction.UP);
        assertEquals("Missile mount paired with the radar controller", lastMessage());
        assertTrue(level.getBlockState(controller.above()).isAir());

        // The same paired stack then places the mount under the ceiling, already linked to the
        // controller.
        host.use(player, CEILING, Direction.DOWN);
        MissileMountBlockEntity mount = (MissileMountBlockEntity) level.getBlockEntity(MOUNT);
        assertEquals(Direction.DOWN, mount().getValue(MissileMountBlock.FACING));
        assertEquals(Direction.Axis.Z, mount().getValue(MissileMountBlock.RAIL_AXIS));
        assertTrue(mount().getValue(MissileMountBlock.RADAR_LINKED));
        assertTrue(mount.isBoundTo(ref(controller)));

        // Fins put on the west socket lie along the rail and connect it.
        hold(new ItemStack(CbcAeronauticsMissiles.ACTUATOR_FINS_ITEM.get()));
        // Clicking the mount's west face puts the fins into WEST_SIDE. West is the negative socket
        // of a Z rail, and CONNECTED turns on when either socket does.
        host.use(player, MOUNT, Direction.WEST);
        assertEquals(Direction.Axis.Z, level.getBlockState(WEST_SIDE).getValue(BlockStateProperties.FACING).getAxis());
        assertTrue(mount().getValue(MissileMountBlock.NEGATIVE_CONNECTED));
        assertTrue(mount().getValue(MissileMountBlock.CONNECTED));

        // An empty hand while sneaking toggles arming. The first toggle gives SAFE, so a new mount
        // starts ARMED, and the saved tag stores the state by its enum name.
        hold(ItemStack.EMPTY);
        player.setShiftKeyDown(true);
        host.use(player, MOUNT, Direction.NORTH);
        assertEquals(MissileMountBlockEntity.ArmState.SAFE, mount.getArmState());
        assertEquals("Missile mount safe", lastMessage());
        assertEquals("SAFE", mount.saveWithoutMetadata(level.registryAccess()).getString(MissileMountBlockEntity.ARM_STATE_TAG));
        host.use(player, MOUNT, Direction.NORTH);
        assertEquals(MissileMountBlockEntity.ArmState.ARMED, mount.getArmState());
        assertEquals("Missile mount armed", lastMessage());
        player.setShiftKeyDown(false);

        // A seated player under a targeting interface paired with the controller sees the mount.
        BlockPos seat = new BlockPos(0, 69, -3);
        // The seat is at (0, 69, -3) with the targeting interface on top. Using the seat sits the
        // player, and 10 ticks give the snapshot time to be sent.
        level.setBlock(seat, AllBlocks.SEATS.get(DyeColor.RED).getDefaultState(), 3);
        level.setBlock(seat.above(), CbcAeronauticsMissiles.TARGETING_INTERFACE.get().defaultBlockState(), 3);
        ((TargetingInterfaceBlockEntity) level.getBlockEntity(seat.above())).setRadarController(ref(controller));
        host.use(player, seat, Direction.UP);
        host.tick(10);
        // reduce keeps the last matching payload, which is the newest snapshot. The mount must
        // appear under its network id with both flags true.
        SnapshotPayload snapshot = (SnapshotPayload) PacketDistributor.DELIVERED.stream()
                .filter(SnapshotPayload.class::isInstance).reduce((a, b) -> b).orElseThrow();
        assertTrue(snapshot.mounts().contains(new MountSnapshot(mount.getNetworkId(), true, true)));
        // Paired by item, the mount has no link to lose.
        assertTrue(mount.isBoundTo(ref(controller)));
    }

    @Test
    void placementFacesTheClickedFaceWithARailAcrossIt() {
        // The wall is at (5, 70, 0). The stack holds two mounts, so both placements below come
        // from one stack.
        BlockPos wall = new BlockPos(5, 70, 0);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        hold(new ItemStack(CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get(), 2));
        // Clicking the east face puts the mount at (6, 70, 0), facing that face, with the rail
        // across it along Z from the south look.
        host.use(player, wall, Direction.EAST);
        BlockState side = level.getBlockState(wall.relative(Direction.EAST));
        assertEquals(Direction.EAST, side.getValue(MissileMountBlock.FACING));
        assertEquals(Direction.Axis.Z, side.getValue(MissileMountBlock.RAIL_AXIS));

        // Sneaking turns it to the far side; looking west gives an X rail.
        player.setShiftKeyDown(true);
        // Yaw 90 turns the player to look west. Clicking the top face while sneaking gives a mount
        // at (5, 71, 0) facing down, the opposite of the clicked face.
        player.setYRot(90);
        host.use(player, wall, Direction.UP);
        BlockState top = level.getBlockState(wall.above());
        assertEquals(Direction.DOWN, top.getValue(MissileMountBlock.FACING));
        assertEquals(Direction.Axis.X, top.getValue(MissileMountBlock.RAIL_AXIS));
    }

    @Test
    void socketFlagsFollowOnlyComponentsAlongTheRail() {
        // No controller was paired, so this mount starts unlinked.
        placeMount();
        assertFalse(mount().getValue(MissileMountBlock.RADAR_LINKED));
        // East fins facing east lie along X, across the Z rail, and north is not a socket at all,
        // so neither sets a flag.
        level.setBlock(EAST_SIDE, fins(Direction.EAST), 3);
        level.setBlock(NORTH_SIDE, fins(Direction.SOUTH), 3);
        assertFalse(mount().getValue(MissileMountBlock.CONNECTED));

        // Turning the east fins to face north puts them along Z. East is the positive socket, so
        // only that flag comes on.
        level.setBlock(EAST_SIDE, fins(Direction.NORTH), 3);
        assertTrue(mount().getValue(MissileMountBlock.POSITIVE_CONNECTED));
        assertFalse(mount().getValue(MissileMountBlock.NEGATIVE_CONNECTED));
        level.setBlock(EAST_SIDE, Blocks.STONE.defaultBlockState(), 3);
        assertFalse(mount().getValue(MissileMountBlock.CONNECTED));

        // Set without a shape update, the component is found by the mount's lazy tick.
        level.setBlock(WEST_SIDE, fins(Direction.SOUTH), 2 | 16);
        assertFalse(mount().getValue(MissileMountBlock.NEGATIVE_CONNECTED));
        // Within six ticks that periodic check has seen the fins.
        host.tick(6);
        assertTrue(mount().getValue(MissileMountBlock.NEGATIVE_CONNECTED));
        assertTrue(mount().getValue(MissileMountBlock.CONNECTED));
    }

    @Test
    void dataLinkWithASelectedControllerLinksTheMountUntilTheLinkIsBroken() {
        MissileMountBlockEntity mount = placeMount();
        BlockPos controller = placeController(new BlockPos(4, 69, 0));
        // The stack holds four links, so placing one shows as a count of 3.
        ItemStack link = new ItemStack(ModBlocks.DATA_LINK_ITEM, 4);
        hold(link);
        // Clicking the controller stores it as the link's selected controller. Clicking the
        // mount's north face then places the link there.
        host.use(player, controller, Direction.UP);
        host.use(player, MOUNT, Direction.NORTH);

        BlockState placed = level.getBlockState(NORTH_SIDE);
        assertTrue(placed.is(ModBlocks.DATA_LINK.get()));
        assertEquals(DataLinkBlock.LinkStyle.CONTROLLER, placed.getValue(DataLinkBlock.LINK_STYLE));
        assertEquals("Missile mount linked to the radar controller", lastMessage());
        assertTrue(mount.isBoundTo(ref(controller)));
        assertEquals(NORTH_SIDE, mount.getRadarWeaponLinkPos().orElseThrow());
        assertTrue(mount().getValue(MissileMountBlock.RADAR_LINKED));
        // A successful link clears the selection and uses one item.
        assertTrue(DataLinkBlockItem.getSelectedController(link).isEmpty());
        assertEquals(3, link.getCount());

        // The binding holds while the link block stands. Once it is destroyed, six ticks clear
        // both the controller reference and RADAR_LINKED.
        host.tick(6);
        assertTrue(mount.isBoundTo(ref(controller)));
        level.destroyBlock(NORTH_SIDE, false);
        host.tick(6);
        assertFalse(mount.getRadarController().isPresent());
        assertFalse(mount().getValue(MissileMountBlock.RADAR_LINKED));
    }

    @Test
    void dataLinkRefusalsSayWhyAndPlaceNothing() {
        MissileMountBlockEntity mount = placeMount();
        ItemStack link = new ItemStack(ModBlocks.DATA_LINK_ITEM, 4);
        hold(link);
        // With no controller selected, the click only yields a message.
        host.use(player, MOUNT, Direction.NORTH);
        assertEquals("Select a radar controller first", lastMessage());

        // This controller sits 17 blocks east of the mount, and the link is refused as too far.
        // The selection is dropped even on refusal.
        BlockPos far = placeController(new BlockPos(17, 69, 0));
        host.use(player, far, Direction.UP);
        host.use(player, MOUNT, Direction.NORTH);
        // Create Radars' own key: the stand-in reads lang files by the key's namespace only.
        assertEquals(Component.translatable("create_radar.data_link.too_far").getString(), lastMessage());
        assertTrue(DataLinkBlockItem.getSelectedController(link).isEmpty());

        // The controller is selected, then removed before the mount is clicked. Nothing is placed,
        // the mount stays unbound, and the stack keeps all four links.
        BlockPos gone = placeController(new BlockPos(4, 69, 0));
        host.use(player, gone, Direction.UP);
        level.removeBlock(gone, false);
        host.use(player, MOUNT, Direction.NORTH);
        assertEquals("The radar controller is missing", lastMessage());
        assertTrue(level.getBlockState(NORTH_SIDE).isAir());
        assertFalse(mount.getRadarController().isPresent());
        assertEquals(4, link.getCount());

        // The controller is placed again and linked through the north face. A second selection and
        // a click on the south face are then refused; the south cell stays empty and the selection
        // is still cleared.
        BlockPos controller = placeController(gone);
        host.use(player, controller, Direction.UP);
        host.use(player, MOUNT, Direction.NORTH);
        host.use(player, controller, Direction.UP);
        host.use(player, MOUNT, Direction.SOUTH);
        assertEquals("This missile mount is already linked", lastMessage());
        assertTrue(level.getBlockState(SOUTH_SIDE).isAir());
        assertTrue(DataLinkBlockItem.getSelectedController(link).isEmpty());
    }
}
