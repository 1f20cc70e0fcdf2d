/*
 * Checks the guidance computer item's flow in a GameHost world. A plain click on actuator fins
 * stores their position on the stack. A sneaking click on a block top then places a computer
 * linked to those fins, but only when fins are selected, lie within 8 blocks and in the same
 * dimension, and still exist. Each refusal returns FAIL and sends a chat line, read back through
 * lastMessage, while tooltip renders the stack's hover text to show the selection state.
 * sneakPlace holds shift for its one click only, so other uses stay plain clicks.
 */
package com.nordalix.cbcaeronauticsmissiles.content.guidance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 10: the guidance computer item selects fins and is placed, linked, only where the link can hold. */
class GuidanceComputerTest {
    private static final BlockPos FINS = new BlockPos(0, 64, 0);

    private static String lastMessage(final ServerPlayer player) {
        // This is the newest message sent to the player, as plain text.
        return player.getMessages().getLast().text().getString();
    }

    private static List<String> tooltip(final ItemStack stack) {
        final List<Component> lines = new ArrayList<>();
        // The hover text is built with an empty tooltip context and the normal flag.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    /** A sneaking click on the top of the stone under the given spot. */
    private static InteractionResult sneakPlace(final GameHost host, final ServerPlayer player, final BlockPos spot) {
        // The stone below spot gives a top face to click, so a placed computer would land at spot.
        player.level().setBlock(spot.below(), Blocks.STONE.defaultBlockState(), 3);
        player.setShiftKeyDown(true);
        final InteractionResult result = host.use(player, spot.below(), Direction.UP);
        // Shift is released so later clicks are not sneaking.
        player.setShiftKeyDown(false);
        return result;
    }

    @Test
    void selectsFinsThenPlacesOnlyWithinRangeAndLinksThem() {
        final GameHost host = GameHost.start(false);
        final ServerLevel level = host.overworld();
        final ServerLevel nether = host.server().getLevel(Level.NETHER);
        level.setBlock(FINS, CbcAeronauticsMissiles.ACTUATOR_FINS.get().defaultBlockState(), 3);
        // Fins at the same coordinates in the nether make the nether attempt fail on dimension
        // rather than on missing fins.
        nether.setBlock(FINS, CbcAeronauticsMissiles.ACTUATOR_FINS.get().defaultBlockState(), 3);
        final ServerPlayer player = host.addPlayer("engineer", new Vec3(0.5, 64, 3.5), 180f, 20f);
        final ItemStack computers = new ItemStack(CbcAeronauticsMissiles.GUIDANCE_COMPUTER_ITEM.get(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, computers);

        // With no fins selected, placement is refused even though the spot is only 2 blocks from
        // the fins.
        assertEquals(InteractionResult.FAIL, sneakPlace(host, player, FINS.offset(2, 0, 0)));
        assertEquals("Use the guidance computer on actuator fins first", lastMessage(player));
        assertEquals(List.of("Use on actuator fins to select them"), tooltip(computers));

        // A plain click on the fins selects them and fills the tooltip with position, range and a
        // hint.
        host.use(player, FINS, Direction.SOUTH);
        assertEquals("Actuator fins selected at 0, 64, 0", lastMessage(player));
        assertEquals(List.of("Selected fins: 0, 64, 0", "Range: 8 blocks", "Sneak to place"), tooltip(computers));
        level.setBlock(FINS.offset(2, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        // A plain click on a block top is refused with a hint to sneak.
        assertEquals(InteractionResult.FAIL, host.use(player, FINS.offset(2, -1, 0), Direction.UP));
        assertEquals("Sneak to place the guidance computer", lastMessage(player));
        // This spot is 6 off on both x and z and is still refused, so the range is not measured
        // per axis; (8,0,0) below is the one that passes.
        assertEquals(InteractionResult.FAIL, sneakPlace(host, player, FINS.offset(6, 0, 6)));
        assertEquals("The actuator fins must be within 8 blocks", lastMessage(player));
        // The player moves to the nether while the stack still names overworld fins.
        player.setLevel(nether);
        assertEquals(InteractionResult.FAIL, sneakPlace(host, player, FINS.offset(2, 0, 0)));
        assertEquals("The selected actuator fins are in another dimension", lastMessage(player));
        // Nothing is placed in the nether.
        assertTrue(nether.getBlockState(FINS.offset(2, 0, 0)).isAir());
        player.setLevel(level);

        // A spot exactly 8 blocks away along x is accepted.
        assertTrue(sneakPlace(host, player, FINS.offset(8, 0, 0)).consumesAction());
        final GuidanceComputerBlockEntity computer = (GuidanceComputerBlockEntity) level.getBlockEntity(FINS.offset(8, 0, 0));
        assertEquals(Optional.of(FINS), computer.getActuatorPos());
        assertEquals(Optional.of(Level.OVERWORLD.location()), computer.getActuatorDimension());
        // One computer is taken from the stack of three, and the stack's selection is cleared.
        assertEquals(2, computers.getCount());
        assertEquals(Optional.empty(), GuidanceComputerItem.getSelectedActuator(computers));

        // The fins are selected again and then removed, so placement now fails because they are
        // gone.
        host.use(player, FINS, Direction.SOUTH);
        level.removeBlock(FINS, false);
        assertEquals(InteractionResult.FAIL, sneakPlace(host, player, FINS.offset(2, 0, 0)));
        assertEquals("The selected actuator fins are gone", lastMessage(player));
        // That refusal leaves the selection on the stack.
        assertTrue(GuidanceComputerItem.getSelectedActuator(computers).isPresent());
    }
}
