package com.nordalix.cbcaeronauticsmissiles.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerItem;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;
import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 4: missile components placed by a player lie along a mount's rail and turn with their structure. */
class ComponentPlacementTest {
    private static final BlockPos STONE = BlockPos.ZERO;
    private static final BlockPos MOUNT = STONE.above();
    /**
     * Fins standing apart from the mount. The guidance computer item selects them before each
     * placement.
     */
    private static final BlockPos FINS = new BlockPos(3, 1, 3);
    private GameHost host;
    private ServerLevel level;
    private ServerPlayer player;

    /** Each component item, and whether it faces away from the face it is turned to (fins, motor). */
    private static Map<Item, Boolean> components() {
        // Map.of has no fixed iteration order. The loops check each item on its own and never
        // depend on the order.
        return Map.of(CbcAeronauticsMissiles.ACTUATOR_FINS_ITEM.get(), true, CbcAeronauticsMissiles.ROCKET_MOTOR_ITEM.get(), true,
                CbcAeronauticsMissiles.GUIDANCE_COMPUTER_ITEM.get(), false, CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get(), false,
                CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_ITEM.get(), false);
    }

    private void start() {
        this.host = GameHost.start(false);
        this.level = this.host.overworld();
        // Looking north, so the mount's rail runs north-south and its sockets are east and west.
        this.player = this.host.addPlayer("builder", new Vec3(0.5, 1, 4.5), 180, 30);
        this.level.setBlock(STONE, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        this.place(STONE, Direction.UP, CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get());
        this.level.setBlock(FINS, CbcAeronauticsMissiles.ACTUATOR_FINS.get().defaultBlockState(), Block.UPDATE_ALL);
    }

    private void place(final BlockPos against, final Direction face, final Item item) {
        this.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        if (item instanceof GuidanceComputerItem) {
            // The computer item first selects fins to link, and only places while sneaking.
            this.player.setShiftKeyDown(false);
            this.host.use(this.player, FINS, Direction.UP);
            this.player.setShiftKeyDown(true);
        }
        this.host.use(this.player, against, face);
    }

    /** The facing the item gets when placed against the face; the cell is cleared again. */
    private Direction placedFacing(final BlockPos against, final Direction face, final Item item, final boolean sneak) {
        this.player.setShiftKeyDown(sneak);
        this.place(against, face, item);
        // place leaves sneaking on for the computer. It is reset here so the next call starts from
        // a known state.
        this.player.setShiftKeyDown(false);
        final Direction facing = this.level.getBlockState(against.relative(face)).getValue(BlockStateProperties.FACING);
        // Clearing the cell lets the next placement go into the same spot.
        this.level.removeBlock(against.relative(face), false);
        return facing;
    }

    /** The facing expected from the face a component is turned to: fins and motor face away, sneaking flips. */
    private static Direction expected(final Direction face, final Item item, final boolean sneak) {
        // The computer always places while sneaking (see place), so it always counts as sneaking.
        // For example, fins not sneaking give true ^ false = flipped, so NORTH becomes SOUTH.
        final boolean flipped = components().get(item) ^ (sneak || item instanceof GuidanceComputerItem);
        return flipped ? face.getOpposite() : face;
    }

    @Test
    void componentsPlacedOnMountSocketLieAlongTheRail() {
        this.start();
        for (final Item item : components().keySet()) {
            this.place(MOUNT, Direction.EAST, item);
            assertEquals(expected(Direction.NORTH, item, false),
                    this.level.getBlockState(MOUNT.relative(Direction.EAST)).getValue(BlockStateProperties.FACING), item.toString());
            // A component in the east socket sets the mount's positive-side connection flag.
            assertTrue(this.level.getBlockState(MOUNT).getValue(MissileMountBlock.POSITIVE_CONNECTED), item.toString());
            // Undoes the sneaking that place sets for the computer, before the next item.
            this.player.setShiftKeyDown(false);
            this.level.removeBlock(MOUNT.relative(Direction.EAST), false);
        }
    }

    @Test
    void placementFollowsPlayerAndClickedFaceAndSneakFlips() {
        this.start();
        for (final Item item : components().keySet()) {
            // Sneaking on the socket flips along the rail.
            assertEquals(expected(Direction.NORTH, item, true), this.placedFacing(MOUNT, Direction.WEST, item, true), item.toString());
            // Away from a socket or a mount: the clicked face.
            assertEquals(expected(Direction.UP, item, true), this.placedFacing(MOUNT, Direction.UP, item, true), item.toString());
            assertEquals(expected(Direction.UP, item, false), this.placedFacing(MOUNT, Direction.UP, item, false), item.toString());
            assertEquals(expected(Direction.SOUTH, item, false), this.placedFacing(STONE, Direction.SOUTH, item, false), item.toString());
            // Looking across the rail, the socket gives the rail's positive direction.
            this.player.setYRot(-90);
            assertEquals(expected(Direction.SOUTH, item, false), this.placedFacing(MOUNT, Direction.WEST, item, false), item.toString());
            // Faces north again for the next item's checks.
            this.player.setYRot(180);

            final BlockState state = ((BlockItem) item).getBlock().defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.NORTH);
            // Rotating a NORTH-facing component 90° clockwise about Y gives EAST. A left-right
            // mirror gives SOUTH.
            assertEquals(Direction.EAST, new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.CLOCKWISE_90, Mirror.NONE)
                    .apply(state).getValue(BlockStateProperties.FACING));
            assertEquals(Direction.SOUTH, new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.NONE, Mirror.LEFT_RIGHT)
                    .apply(state).getValue(BlockStateProperties.FACING));
        }
    }
}
