/*
 * Places each missile component block on its own and drives its casing behaviour through
 * right-clicks with a wrench and with block items. The helpers share the host, level and player
 * set up by start, which each test calls first. The first test walks every component through
 * enabling, a first material, a replacement that returns the old item, schematic requirements and
 * drops on breaking. The second covers refused clicks and creative mode.
 */
package com.nordalix.cbcaeronauticsmissiles.content.casing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 2: a player enables a component's casing with the wrench and gives it a full-cube material. */
class MissileCasingTest {
    private GameHost host;
    private ServerLevel level;
    private ServerPlayer player;

    /**
     * Sets the block with all update flags, then fetches the casing behaviour at that position.
     */
    private MissileCasingBehaviour place(final Block block, final BlockPos pos) {
        this.level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return MissileCasingBehaviour.get(this.level, pos);
    }

    /**
     * The given stack itself goes into the hand, so the test can read its count after the click;
     * the top face is clicked.
     */
    private InteractionResult click(final BlockPos pos, final ItemStack held) {
        this.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return this.host.use(this.player, pos, Direction.UP);
    }

    private void start() {
        this.host = GameHost.start(false);
        this.level = this.host.overworld();
        this.player = this.host.addPlayer("builder", new Vec3(0.5, 1, 4.5), 180, 30);
    }

    @Test
    void wrenchEnablesCasingOnEveryComponentAndItKeepsOneMaterial() {
        this.start();
        final List<Block> components = List.of(CbcAeronauticsMissiles.ACTUATOR_FINS.get(), CbcAeronauticsMissiles.ROCKET_MOTOR.get(),
                CbcAeronauticsMissiles.GUIDANCE_COMPUTER.get(), CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE.get(),
                CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get());
        for (int i = 0; i < components.size(); i++) {
            // Components stand three blocks apart along x, so they do not touch one another.
            final BlockPos pos = new BlockPos(i * 3, 1, 0);
            final MissileCasingBehaviour casing = this.place(components.get(i), pos);
            // Cleared so that the stone handed back below is the only stone in the inventory.
            this.player.getInventory().clearContent();

            assertEquals(InteractionResult.SUCCESS, this.click(pos, new ItemStack(AllItems.WRENCH.get())));
            assertTrue(casing.isEnabled());
            final ItemStack stone = new ItemStack(Items.STONE, 5);
            assertEquals(InteractionResult.SUCCESS, this.click(pos, stone));
            assertEquals(Blocks.STONE.defaultBlockState(), casing.getMaterial());
            // Five stone become four: exactly one item goes into the casing.
            assertEquals(4, stone.getCount());

            // A new material replaces the old one, whose item is handed back.
            final ItemStack concrete = new ItemStack(Items.RED_CONCRETE);
            this.click(pos, concrete);
            assertEquals(Blocks.RED_CONCRETE.defaultBlockState(), casing.getMaterial());
            assertTrue(concrete.isEmpty());
            // The replaced stone comes back to the inventory as a single item.
            assertEquals(1, this.player.getInventory().items.stream().filter(s -> s.is(Items.STONE)).mapToInt(ItemStack::getCount).sum());

            // A schematic asks for the kept item; breaking the component drops it.
            assertTrue(ItemRequirement.of(this.level.getBlockState(pos), this.level.getBlockEntity(pos)).getRequiredItems().stream()
                    .anyMatch(req -> req.stack().is(Items.RED_CONCRETE) && req.stack().getCount() == 1), components.get(i).toString());
            // Breaking with drops must yield exactly one red concrete at the block's position,
            // counted by droppedAt.
            this.level.destroyBlock(pos, true);
            assertEquals(1, this.droppedAt(pos, Items.RED_CONCRETE));
        }
    }

    /**
     * Sums counts of matching item entities whose block position equals pos; a drop that lands in
     * a neighbouring block is not counted.
     */
    private int droppedAt(final BlockPos pos, final Item item) {
        int count = 0;
        for (final Entity entity : this.level.getAllEntities()) {
            if (entity instanceof ItemEntity drop && drop.getItem().is(item) && drop.blockPosition().equals(pos)) {
                count += drop.getItem().getCount();
            }
        }
        return count;
    }

    @Test
    void casingRefusesUntilWrenchedAndRefusesUnfitBlocks() {
        this.start();
        final BlockPos pos = new BlockPos(0, 1, 0);
        final MissileCasingBehaviour casing = this.place(CbcAeronauticsMissiles.ACTUATOR_FINS.get(), pos);

        // Not enabled: a block item does nothing to the casing; a sneaking wrench does not enable it.
        this.click(pos, new ItemStack(Items.STONE));
        this.player.setShiftKeyDown(true);
        this.click(pos, new ItemStack(AllItems.WRENCH.get()));
        this.player.setShiftKeyDown(false);
        assertFalse(casing.isEnabled());
        // While disabled, the casing reports the metal girder state as its material.
        assertEquals(AllBlocks.METAL_GIRDER.getDefaultState(), casing.getMaterial());

        // A wrench click without sneaking enables the casing now.
        this.click(pos, new ItemStack(AllItems.WRENCH.get()));
        // Refused: stairs, two of the component items and a seat.
        for (final Item refused : List.of(Items.STONE_STAIRS, CbcAeronauticsMissiles.ROCKET_MOTOR_ITEM.get(),
                CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get(),
                AllBlocks.SEATS.get(DyeColor.RED).get().asItem())) {
            // The cell above is cleared each time, since a refused block item may have been placed
            // there by the click instead.
            this.level.removeBlock(pos.above(), false);
            this.click(pos, new ItemStack(refused));
            assertEquals(AllBlocks.METAL_GIRDER.getDefaultState(), casing.getMaterial(), refused.toString());
        }

        // Creative: the held stack keeps its count and nothing is handed back.
        this.player.getAbilities().instabuild = true;
        this.player.getInventory().clearContent();
        final ItemStack stone = new ItemStack(Items.STONE, 3);
        this.click(pos, stone);
        this.click(pos, new ItemStack(Items.RED_CONCRETE));
        // The held stack is not consumed: it keeps its three items.
        assertEquals(3, stone.getCount());
        assertEquals(Blocks.RED_CONCRETE.defaultBlockState(), casing.getMaterial());
        // s != stone excludes the held stack itself, so only a stone handed back would fail this
        // check.
        assertFalse(this.player.getInventory().items.stream().anyMatch(s -> s.is(Items.STONE) && s != stone));
        // Even with drops turned off, the kept material still drops as one red concrete.
        this.level.destroyBlock(pos, false);
        assertEquals(1, this.droppedAt(pos, Items.RED_CONCRETE));
    }
}
