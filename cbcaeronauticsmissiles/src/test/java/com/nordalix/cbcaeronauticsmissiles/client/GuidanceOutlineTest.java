/*
 * Checks the client-side outline shown for actuator fins selected with a guidance computer.
 * selectFins places fins on stone, uses the computer on them, then joins the client. Each test
 * ticks the host and counts the outlines held by the Outliner. The outline must match the fins'
 * shape bounds and a fixed colour, stay while the computer is in either hand, and vanish in
 * another dimension or once the fins are removed.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;

import java.util.Collection;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 18: a held guidance computer with a selection outlines the selected fins. */
class GuidanceOutlineTest {
    private static final BlockPos BASE = new BlockPos(0, 64, 0);
    /**
     * Fins placed on the top face of the stone at BASE land here, one block up.
     */
    private static final BlockPos FINS = BASE.above();

    private static Collection<Outliner.Outline> outlines() {
        return Outliner.getInstance().getOutlines().values();
    }

    private static ServerPlayer selectFins(final GameHost host) {
        final ServerLevel level = host.overworld();
        // Flag 3 both notifies neighbours and sends the change to clients.
        level.setBlock(BASE, Blocks.STONE.defaultBlockState(), 3);
        final ServerPlayer player = host.addPlayer("Builder", new Vec3(2.5, 64, 0.5), 90, 30);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CbcAeronauticsMissiles.ACTUATOR_FINS_ITEM.get()));
        // Using the fins item on the stone's top face places the fins at FINS.
        host.use(player, BASE, Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CbcAeronauticsMissiles.GUIDANCE_COMPUTER_ITEM.get()));
        // The guidance computer used on the fins is what selects them.
        host.use(player, FINS, Direction.UP);
        // The client joins only after the server-side setup is done.
        host.joinClient(player);
        return player;
    }

    @Test
    void outlinesTheSelectedFinsWhileTheComputerIsHeld() {
        final GameHost host = GameHost.start(true);
        final ServerPlayer player = selectFins(host);
        // The outline is not expected until a tick has passed.
        host.tick();
        // The outline is read before the size check. With no outlines, next() throws rather than
        // the assertion failing.
        final Outliner.Outline outline = outlines().iterator().next();
        assertEquals(1, outlines().size());
        final ServerLevel level = host.overworld();
        assertTrue(level.getBlockState(FINS).is(CbcAeronauticsMissiles.ACTUATOR_FINS.get()));
        // Shape bounds are block-local, and move(FINS) shifts them to world coordinates. For
        // example, a full cube at (0, 65, 0) becomes 0 to 1, 65 to 66, 0 to 1.
        assertEquals(level.getBlockState(FINS).getShape(level, FINS).bounds().move(FINS), outline.getBounds());
        assertEquals(0x5B9DFF, outline.getColor());

        // Held in the off hand, it still outlines; with neither hand holding it the outline goes.
        player.setItemInHand(InteractionHand.OFF_HAND, player.getMainHandItem());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.STONE.asItem()));
        host.tick();
        assertEquals(1, outlines().size());
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        host.tick();
        assertTrue(outlines().isEmpty());
    }

    @Test
    void removesTheOutlineInAnotherDimensionOrWhenTheFinsAreGone() {
        final GameHost host = GameHost.start(true);
        final ServerPlayer player = selectFins(host);
        host.tick();
        // The same fins at the same position in the nether: still not the selected ones.
        final ServerLevel nether = host.server().getLevel(Level.NETHER);
        // Copies the overworld fins' exact block state to the same position in the nether. Only
        // the dimension differs from the selection.
        nether.setBlock(FINS, host.overworld().getBlockState(FINS), 3);
        player.setLevel(nether);
        host.tick();
        assertTrue(outlines().isEmpty());
        player.setLevel(host.overworld());
        host.tick();
        // Back in the overworld the outline returns, so changing dimension hides the outline
        // without dropping the selection.
        assertEquals(1, outlines().size());
        // With the fins gone, the outline is removed even though the computer is still held.
        host.overworld().removeBlock(FINS, false);
        host.tick();
        assertTrue(outlines().isEmpty());
    }
}
