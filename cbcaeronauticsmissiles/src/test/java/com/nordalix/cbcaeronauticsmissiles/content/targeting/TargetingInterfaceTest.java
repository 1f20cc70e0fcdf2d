/*
 * Covers the targeting interface item and the panel it places. The item is paired by using it on a
 * controller, then used on a seat to place a panel in the cell above, which faces the way the
 * player looks and carries the pairing. A panel is active only for a player seated on the seat
 * below it, and findActive resolves that panel from the player. The second test covers the
 * refusals: an occupied seat, a seat with a block above it, and clicks on other blocks, along with
 * an unpaired install in creative mode.
 */
package com.nordalix.cbcaeronauticsmissiles.content.targeting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.registry.ModBlocks;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.radar.RadarControllerRef;
import com.simibubi.create.AllBlocks;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 13: the targeting interface pairs with a controller, installs on a seat and is active for its rider. */
class TargetingInterfaceTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);
    /**
     * The seat is three blocks east of the controller, in front of the player that playerWith
     * places.
     */
    private static final BlockPos SEAT = new BlockPos(3, 64, 0);

    private static String lastKey(final Player player) {
        final List<Player.Message> messages = player.getMessages();
        // Casts the newest chat message to MutableComponent and returns its translation key.
        return ((MutableComponent) messages.get(messages.size() - 1).text()).getKey();
    }

    private static ServerPlayer playerWith(final GameHost host, final ItemStack stack) {
        // Standing west of the seat, looking east.
        final ServerPlayer player = host.addPlayer("Gunner", new Vec3(1.5, 64, 0.5), -90, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    @Test
    void pairsInstallsOnSeatAndIsActiveForTheRider() {
        final GameHost host = GameHost.start(true);
        final ServerLevel level = host.overworld();
        level.setBlock(CONTROLLER, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        level.setBlock(SEAT, AllBlocks.SEATS.get(DyeColor.RED).getDefaultState(), 3);
        // Two items, so one is left after the install consumes one.
        final ServerPlayer player = playerWith(host, new ItemStack(CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get(), 2));

        assertEquals(InteractionResult.SUCCESS, host.use(player, CONTROLLER, Direction.UP));
        assertEquals("message.cbcaeronauticsmissiles.radar.targeting_interface_paired", lastKey(player));
        // The pairing is stored on the stack itself; it is read back here and compared with the
        // panel's later.
        final Optional<RadarControllerRef> pairing = TargetingInterfaceItem.getController(player.getMainHandItem());
        assertEquals(CONTROLLER, pairing.orElseThrow().controllerPos());

        assertEquals(InteractionResult.SUCCESS, host.use(player, SEAT, Direction.UP));
        assertEquals("message.cbcaeronauticsmissiles.targeting_interface.installed", lastKey(player));
        // The panel goes in the cell above the seat and faces EAST, the way the player looks.
        assertEquals(Direction.EAST, level.getBlockState(SEAT.above()).getValue(TargetingInterfaceBlock.FACING));
        final TargetingInterfaceBlockEntity panel = (TargetingInterfaceBlockEntity) level.getBlockEntity(SEAT.above());
        // The panel carries the same controller reference as the stack it came from.
        assertEquals(pairing, panel.getRadarController());
        // An install outside creative mode uses up one of the two items.
        assertEquals(1, player.getMainHandItem().getCount());

        // Not seated yet: nothing active. An empty-handed click sits the player down.
        assertTrue(TargetingInterfaceBlockEntity.findActive(player).isEmpty());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(player, SEAT, Direction.UP);
        // Once the player is seated, findActive returns this same panel for them.
        assertEquals(panel, TargetingInterfaceBlockEntity.findActive(player).orElseThrow());

        // The panel goes with its seat.
        level.removeBlock(SEAT, false);
        // Breaking the seat also clears the cell above it, and the player is left with no active
        // panel.
        assertTrue(level.getBlockState(SEAT.above()).isAir());
        assertTrue(TargetingInterfaceBlockEntity.findActive(player).isEmpty());
    }

    @Test
    void refusesOccupiedAndBlockedCellsAndOtherBlocks() {
        final GameHost host = GameHost.start(true);
        final ServerLevel level = host.overworld();
        level.setBlock(SEAT, AllBlocks.SEATS.get(DyeColor.RED).getDefaultState(), 3);
        // A second seat two blocks south, with stone above it so the panel's cell is taken.
        final BlockPos blockedSeat = SEAT.offset(0, 0, 2);
        level.setBlock(blockedSeat, AllBlocks.SEATS.get(DyeColor.BLUE).getDefaultState(), 3);
        level.setBlock(blockedSeat.above(), Blocks.STONE.defaultBlockState(), 3);
        final ServerPlayer player = playerWith(host, new ItemStack(CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get(), 1));
        // Creative mode, so installs do not consume the single item.
        player.getAbilities().instabuild = true;

        // Unpaired install; creative keeps the item.
        host.use(player, SEAT, Direction.UP);
        // The stack was never paired, so the install succeeds with the unpaired message and the
        // panel holds no controller.
        assertEquals("message.cbcaeronauticsmissiles.targeting_interface.installed_unpaired", lastKey(player));
        assertTrue(((TargetingInterfaceBlockEntity) level.getBlockEntity(SEAT.above())).getRadarController().isEmpty());
        assertEquals(1, player.getMainHandItem().getCount());

        // Clicking a seat that already has a panel still returns SUCCESS, with only the
        // already_installed message.
        assertEquals(InteractionResult.SUCCESS, host.use(player, SEAT, Direction.UP));
        assertEquals("message.cbcaeronauticsmissiles.targeting_interface.already_installed", lastKey(player));
        // The blocked seat returns FAIL and leaves the stone in place.
        assertEquals(InteractionResult.FAIL, host.use(player, blockedSeat, Direction.UP));
        assertEquals("message.cbcaeronauticsmissiles.targeting_interface.blocked", lastKey(player));
        assertTrue(level.getBlockState(blockedSeat.above()).is(Blocks.STONE));

        // Any other block: the item's own useOn refuses, so the panel is never placed as a plain block.
        assertEquals(InteractionResult.FAIL, host.use(player, blockedSeat.above(), Direction.UP));
        // Nothing appeared on top of the stone, so the click was not passed on to ordinary block
        // placement.
        assertTrue(level.getBlockState(blockedSeat.above(2)).isAir());

        // The item's useOn pairs on its own when the click reaches it.
        level.setBlock(CONTROLLER, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        // Calls useOn directly with a hit on the controller's top face, bypassing the host's click
        // handling.
        final UseOnContext onController = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(CONTROLLER), Direction.UP, CONTROLLER, false));
        assertTrue(player.getMainHandItem().useOn(onController).consumesAction());
        // The stack that was installed unpaired earlier is now paired by this call alone.
        assertFalse(TargetingInterfaceItem.getController(player.getMainHandItem()).isEmpty());
    }
}
