/*
 * Checks that, after GameHost starts, the ponder index holds the missiles tag covering exactly the
 * blocks registered in the mod's namespace. Each of those blocks must have two storyboards that
 * run to the end. Scenes are run without rendering and inspected through their instruction list,
 * shown positions, and the block entities and states they leave behind. The first storyboard
 * builds a missile section by section on a mount; the second sets up a network filterer and a
 * radar-linked mount.
 */
package com.nordalix.cbcaeronauticsmissiles.content.ponder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.registry.ModBlocks;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;
import standin.GameHost;

/** Job 20: client setup brings the ponder plugin to the index: the missiles tag and both storyboards for each block. */
class PonderTest {
    /**
     * Scene coordinates: the five sections run along X 1 to 5 at Y 3, Z 5, with the motor first
     * and the payload third, and the mount sits one block north of the payload.
     */
    private static final BlockPos MOTOR = new BlockPos(1, 3, 5);
    private static final BlockPos PAYLOAD = new BlockPos(3, 3, 5);
    private static final BlockPos MOUNT = new BlockPos(3, 3, 4);

    private static long count(final PonderScene scene, final String type) {
        // Counts the scene's instructions whose type string is exactly the given one.
        return scene.getInstructions().stream().filter(i -> i.type().equals(type)).count();
    }

    @Test
    void pluginTagsTheSevenBlocksAndBothStoryboardsRun() {
        GameHost.start(true);
        // The expected tag members come from the registry, so any new block in the mod's namespace
        // must join the tag and get both storyboards.
        final Set<ResourceLocation> blocks = BuiltInRegistries.BLOCK.keySet().stream()
                .filter(id -> id.getNamespace().equals(CbcAeronauticsMissiles.MOD_ID)).collect(Collectors.toSet());
        final PonderIndex.PonderTag tag = PonderIndex.getTags().get(CbcMissilesPonderTags.MISSILES);
        // Set equality: no mod block may be left out of the tag, and no other block may be in it.
        assertEquals(blocks, tag.components);
        assertTrue(tag.registered && tag.inIndex);
        assertEquals(CbcAeronauticsMissiles.MISSILE_MOUNT.get(), tag.item);

        for (final ResourceLocation block : blocks) {
            final List<PonderIndex.StoryBoardEntry> boards = PonderIndex.getStoryBoards(block);
            // Both scenes are expected for every block, always in the same order, each tagged only
            // with MISSILES.
            assertEquals(2, boards.size());
            for (final PonderIndex.StoryBoardEntry board : boards) {
                assertEquals(List.of(CbcMissilesPonderTags.MISSILES), board.tags());
            }

            // run plays the whole scene; finished shows it reached its end.
            final PonderScene assembly = boards.get(0).run();
            assertEquals("missile_assembly", assembly.id);
            assertTrue(assembly.finished);
            // Mount, then the five sections one by one; the turret seat and panel stay hidden.
            assertEquals(6, count(assembly, "show_section"));
            assertEquals(Set.of(MOUNT, MOTOR, new BlockPos(2, 3, 5), PAYLOAD, new BlockPos(4, 3, 5), new BlockPos(5, 3, 5)),
                    assembly.getShownPositions());
            final RocketMotorBlockEntity motor = (RocketMotorBlockEntity) assembly.getBlockEntity(MOTOR);
            // Every powder slot of the motor must hold a powder charge, not only the first.
            for (int slot = 0; slot < RocketMotorBlockEntity.POWDER_SLOT_COUNT; slot++) {
                assertTrue(RocketMotorBlockEntity.isPowderCharge(motor.getItem(slot)));
            }
            // The payload section is a copycat whose material is an east-facing HE shell, with the
            // shell's item recorded as the consumed item.
            final CopycatBlockEntity payload = (CopycatBlockEntity) assembly.getBlockEntity(PAYLOAD);
            assertEquals(CBCBlocks.HE_SHELL.get(), payload.getMaterial().getBlock());
            assertEquals(Direction.EAST, payload.getMaterial().getValue(BlockStateProperties.FACING));
            assertEquals(CBCBlocks.HE_SHELL.get().asItem(), payload.getConsumedItem().getItem());
            // Every text instruction, plain or attached to an outline, must carry non-blank text.
            assertTrue(assembly.getInstructions().stream().filter(i -> i.type().startsWith("show_text")
                    || i.type().equals("show_outline_with_text")).allMatch(i -> !((String) i.get("text")).isBlank()));

            final PonderScene radar = boards.get(1).run();
            assertEquals("radar_targeting", radar.id);
            assertTrue(radar.finished);
            // The radar scene leaves the network filterer at (1, 1, 2) and the mount marked as
            // radar linked.
            assertEquals(ModBlocks.NETWORK_FILTERER_BLOCK.get(), radar.getBlockState(new BlockPos(1, 1, 2)).getBlock());
            assertTrue(radar.getBlockState(MOUNT).getValue(MissileMountBlock.RADAR_LINKED));
            assertEquals(10, radar.getShownPositions().size());
        }
    }
}
