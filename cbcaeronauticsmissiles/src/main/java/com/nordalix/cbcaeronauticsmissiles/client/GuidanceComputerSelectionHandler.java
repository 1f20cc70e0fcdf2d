/*
 * On each client tick, draws a blue box around the actuator fins block selected on a held guidance
 * computer, using Create's outliner. The main hand is checked before the offhand. Every pass uses
 * one private key, so each tick either refreshes that single box or removes it. It is removed when
 * a check fails: no player or level, no guidance computer held, no selection, a selection in
 * another dimension, a block that is no longer actuator fins, or an empty shape.
 */
package com.nordalix.cbcaeronauticsmissiles.client;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerItem;

import java.util.Optional;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class GuidanceComputerSelectionHandler {
    /**
     * An identity-only key, so showing or removing touches just this handler's outline and no
     * other outliner entries.
     */
    private static final Object ACTUATOR_OUTLINE_KEY = new Object();
    private static final int CREATE_BLUE = 0x5B9DFF;

    private GuidanceComputerSelectionHandler() {}

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            removeOutline();
            return;
        }

        ItemStack stack = minecraft.player.getMainHandItem();
        if (!(stack.getItem() instanceof GuidanceComputerItem)) {
            // The offhand is read only when the main hand does not hold a guidance computer.
            stack = minecraft.player.getOffhandItem();
        }
        if (!(stack.getItem() instanceof GuidanceComputerItem)) {
            removeOutline();
            return;
        }

        Optional<GuidanceComputerItem.SelectedActuator> selected =
                GuidanceComputerItem.getSelectedActuator(stack);
        // The selection stores a dimension id. Comparing it with the current level keeps the same
        // coordinates in another dimension from being outlined.
        if (selected.isEmpty() || !selected.get().dimension().equals(minecraft.level.dimension().location())) {
            removeOutline();
            return;
        }

        BlockPos pos = selected.get().pos();
        BlockState state = minecraft.level.getBlockState(pos);
        if (!state.is(CbcAeronauticsMissiles.ACTUATOR_FINS.get())) {
            removeOutline();
            return;
        }

        VoxelShape shape = state.getShape(minecraft.level, pos);
        if (shape.isEmpty()) {
            removeOutline();
            return;
        }

        // Shape bounds are block-local, so they are moved by pos into world coordinates. The same
        // key is reused every tick for the updated box.
        Outliner.getInstance()
                .showAABB(ACTUATOR_OUTLINE_KEY, shape.bounds().move(pos))
                .colored(CREATE_BLUE)
                .lineWidth(1 / 16f);
    }

    private static void removeOutline() {
        Outliner.getInstance().remove(ACTUATOR_OUTLINE_KEY);
    }
}
