/*
 * Drives a GameHost world through player clicks and explosions to check that an HE shell clicked
 * into an octagonal copycat casing or an aircraft proximity fuze becomes the block's copycat
 * material, facing the way the casing was placed. It also checks that an explosion reaching a
 * loaded casing removes the block and spawns a FuzedBigCannonProjectile in its place. Every test
 * calls start first, which fills the shared host, level and player fields that the helpers use.
 * placeLoaded places a casing and loads it with a second click, and shells collects the
 * projectiles fired so far. The last test assembles a loaded casing into a Sable sub-level and
 * checks that the shell spawns at the posed world position and turned facing.
 */
package com.nordalix.cbcaeronauticsmissiles.content.copycat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.casing.MissileCasingBehaviour;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

import standin.GameHost;

/** Job 3: shells loaded into the octagonal copycat and the fuze, and set off by explosions. */
class ShellPayloadTest {
    /**
     * These are set by start, and every helper reads them, so each test must call start before
     * anything else.
     */
    private GameHost host;
    private ServerLevel level;
    private ServerPlayer player;

    private void start() {
        this.host = GameHost.start(false);
        this.level = this.host.overworld();
        // The player stands at (0.5, 1, 8.5), south of the test positions near z 0, with yaw 180
        // and pitch 30.
        this.player = this.host.addPlayer("gunner", new Vec3(0.5, 1, 8.5), 180, 30);
    }

    private void use(final BlockPos pos, final Direction face, final ItemStack held) {
        // The held stack itself goes into the hand, not a copy, so whatever the click uses up is
        // taken from the caller's stack; the first test relies on this when it sees 2 shells drop
        // to 1.
        this.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        this.host.use(this.player, pos, face);
    }

    /** Places the casing from its item against the north face of a stone block and loads it from the shell stack. */
    private BlockPos placeLoaded(final BlockPos stone, final Item casing, final ItemStack shells) {
        // The stone gives the casing item a face to be placed against.
        this.level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        this.use(stone, Direction.NORTH, new ItemStack(casing));
        // The casing lands on the clicked side, one block north; for example, stone at (0,1,0)
        // puts the casing at (0,1,-1).
        final BlockPos pos = stone.relative(Direction.NORTH);
        // The second click, on the new casing with the shell stack, loads it.
        this.use(pos, Direction.UP, shells);
        return pos;
    }

    private BlockPos placeLoaded(final BlockPos stone, final Item casing) {
        // The casing is loaded from a fresh stack of one HE shell.
        return this.placeLoaded(stone, casing, new ItemStack(CBCBlocks.HE_SHELL.get()));
    }

    private List<FuzedBigCannonProjectile> shells() {
        final List<FuzedBigCannonProjectile> shells = new ArrayList<>();
        // Only fired shells are collected; other entities in the level are skipped.
        this.level.getAllEntities().forEach(entity -> {
            if (entity instanceof FuzedBigCannonProjectile shell) {
                shells.add(shell);
            }
        });
        return shells;
    }

    @Test
    void loadedShellsTakeTheCasingFacingAndSetEachOtherOff() {
        this.start();
        // The fuze stands at (20,1,-1), well east of the copycats at x 0 and 3 and the blasts near
        // them.
        final BlockPos fuze = this.placeLoaded(new BlockPos(20, 1, 0), CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_ITEM.get());
        // The expected material is the shell block facing north, the facing the casing got from
        // being placed on the stone's north face.
        final BlockState northShell = CBCBlocks.HE_SHELL.getDefaultState().setValue(BlockStateProperties.FACING, Direction.NORTH);
        assertEquals(northShell, ((CopycatBlockEntity) this.level.getBlockEntity(fuze)).getMaterial());

        final ItemStack shellItems = new ItemStack(CBCBlocks.HE_SHELL.get(), 2);
        // The stack holds two shells, and loading takes only one of them.
        final BlockPos first = this.placeLoaded(new BlockPos(0, 1, 0), CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get(), shellItems);
        assertEquals(1, shellItems.getCount());
        final CopycatBlockEntity firstEntity = (CopycatBlockEntity) this.level.getBlockEntity(first);
        assertEquals(northShell, firstEntity.getMaterial());
        // Besides using the shell as its material, the casing keeps it as its consumed item.
        assertTrue(firstEntity.getConsumedItem().is(CBCBlocks.HE_SHELL.get().asItem()));
        // The second casing stands at (3,1,-1), three blocks east of the first.
        final BlockPos second = this.placeLoaded(new BlockPos(3, 1, 0), CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get());

        // A small blast reaching the first casing fires its shell in place, at zero countdown.
        this.level.explode(null, 0.5, 1.5, -1.5, 1.0F, Level.ExplosionInteraction.BLOCK);
        // The first casing's block is gone while the second one, three blocks away, is untouched
        // by the radius-1 blast.
        assertTrue(this.level.getBlockState(first).isAir());
        assertFalse(this.level.getBlockState(second).isAir());
        final List<FuzedBigCannonProjectile> fired = this.shells();
        assertEquals(1, fired.size());
        // The shell spawns at the first casing's block centre (0.5, 1.5, -0.5) with orientation
        // (0,0,-1), which is north.
        assertEquals(Vec3.atCenterOf(first), fired.get(0).position());
        assertEquals(new Vec3(0, 0, -1), fired.get(0).getOrientation());
        assertEquals(0, fired.get(0).getExplosionCountdown());

        // The shell goes off on the next tick and sets off the neighbouring casing's shell, which goes off the tick after.
        this.host.tick();
        assertTrue(this.level.getBlockState(second).isAir());
        this.host.tick();
        assertTrue(this.shells().isEmpty());
        // There are three explosions: the test's own blast and one for each of the two shells.
        assertEquals(3, this.level.explosions.size());
        for (final Entity entity : this.level.getAllEntities()) {
            // No loose HE shell item may remain anywhere once both casings are gone.
            assertFalse(entity instanceof ItemEntity drop && drop.getItem().is(CBCBlocks.HE_SHELL.get().asItem()), "shell item dropped");
        }
    }

    @Test
    void casingsRefuseOtherMaterialsAndEmptyCasingsJustBreak() {
        this.start();
        final List<Item> casings = List.of(CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get(), CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_ITEM.get());
        final List<Item> refused = List.of(Items.STONE, CBCBlocks.POWDER_CHARGE.get().asItem());
        for (int i = 0; i < casings.size(); i++) {
            for (int j = 0; j < refused.size(); j++) {
                // The positions x = i*10 + j*3 give casings at (0,1,-1), (3,1,-1), (10,1,-1) and
                // (13,1,-1), so the fuze offered stone sits at (10,1,-1) and is reused below.
                final BlockPos pos = this.placeLoaded(new BlockPos(i * 10 + j * 3, 1, 0), casings.get(i), new ItemStack(refused.get(j)));
                // A refused item leaves the plain copycat base as the block's material.
                assertTrue(AllBlocks.COPYCAT_BASE.has(((CopycatBlockEntity) this.level.getBlockEntity(pos)).getMaterial()));
            }
        }
        // With its casing enabled, the fuze still takes the shell (not a full cube) as its payload.
        final BlockPos fuze = new BlockPos(10, 1, -1);
        // A wrench click on that still-empty fuze enables its missile casing behaviour, as the
        // checks below confirm.
        this.use(fuze, Direction.UP, new ItemStack(AllItems.WRENCH.get()));
        this.use(fuze, Direction.UP, new ItemStack(CBCBlocks.HE_SHELL.get()));
        assertEquals(CBCBlocks.HE_SHELL.get(), ((CopycatBlockEntity) this.level.getBlockEntity(fuze)).getMaterial().getBlock());
        assertTrue(MissileCasingBehaviour.get(this.level, fuze).isEnabled());
        // The enabled casing keeps a metal girder as its own material, apart from the shell held
        // as the copycat material.
        assertEquals(AllBlocks.METAL_GIRDER.getDefaultState(), MissileCasingBehaviour.get(this.level, fuze).getMaterial());

        // This is the octagonal casing from the first loop pass, which was refused stone and so
        // holds no shell.
        final BlockPos empty = new BlockPos(0, 1, -1);
        // A radius-0.5 blast at its block centre must break it without firing anything.
        this.level.explode(null, 0.5, 1.5, -0.5, 0.5F, Level.ExplosionInteraction.BLOCK);
        assertTrue(this.level.getBlockState(empty).isAir());
        assertTrue(this.shells().isEmpty());
    }

    @Test
    void shellInsideSubLevelFiresThroughItsPose() {
        this.start();
        final BlockPos pos = this.placeLoaded(new BlockPos(0, 1, 0), CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get());
        // The loaded casing moves into a new sub-level, and its block is afterwards read back from
        // the sub-level's plot.
        final ServerSubLevel subLevel = SubLevelAssemblyHelper.assembleBlocks(this.level, pos, List.of(pos), null);
        // A quarter turn about Y plus a move to (100,60,100) make the world pose clearly differ
        // from the plot position.
        subLevel.logicalPose().orientation().set(new Quaterniond().rotateY(Math.PI / 2));
        subLevel.logicalPose().position().set(100, 60, 100);
        final BlockPos plotPos = subLevel.getPlot().getBlocks().get(0);

        // The blast is aimed one block above the plot block's centre, in the level's own
        // coordinates where the plot blocks live.
        this.level.explode(null, plotPos.getX() + 0.5, plotPos.getY() + 1.5, plotPos.getZ() + 0.5, 1.0F, Level.ExplosionInteraction.BLOCK);
        assertTrue(this.level.getBlockState(plotPos).isAir());
        final FuzedBigCannonProjectile shell = this.shells().get(0);
        // The expected spawn point is the plot block centre mapped through the sub-level's logical
        // pose.
        final Vec3 expected = subLevel.logicalPose().transformPosition(Vec3.atCenterOf(plotPos));
        assertTrue(shell.position().distanceTo(expected) < 1.0E-9, shell.position() + " vs " + expected);
        // Facing north (-Z) turned a quarter about Y points west (-X).
        assertTrue(shell.getOrientation().distanceTo(new Vec3(-1, 0, 0)) < 1.0E-9, shell.getOrientation().toString());
    }
}
