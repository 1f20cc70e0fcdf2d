/*
 * Builds a glued missile on a missile mount in a GameHost world, launches it with a ground target
 * solution, and checks how aircraft proximity fuzes on the launched sub-level arm, sense other
 * bodies or world blocks, and detonate. buildMissile places the mount, casing and fuzes by player
 * clicks, optionally loads HE shells, then glues the parts. launch tells the new sub-level apart
 * by comparing the container's list before and after launchFromNetwork. fuze picks a fuze on the
 * missile by facing, worldPos maps a plot block centre through the missile's pose, and body makes
 * a free one-block stone sub-level as something to sense. The first test checks a full detonation
 * and the flags left in the missile's user data; the second covers the range setting, a fast pass
 * caught only by the swept volume, and a world block below.
 */
package com.nordalix.cbcaeronauticsmissiles.content.fuze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.copycat.OctagonalCopycatBlock;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;
import standin.GameHost;

/** Job 12: the proximity fuze on a launched missile arms, senses what is ahead and sets off the missile. */
class ProximityFuzeTest {
    /**
     * These are keys in the missile sub-level's user data tag, read after detonation.
     */
    private static final String RELEASED = AircraftProximityFuzeBlockEntity.RELEASED_MISSILE_TAG;
    private static final String DETONATED = AircraftProximityFuzeBlockEntity.DETONATED_MISSILE_TAG;

    private static void use(final GameHost host, final ServerPlayer player, final ItemLike item, final BlockPos pos, final Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        host.use(player, pos, face);
        // The hand is emptied after each click so no leftover item carries into the next use.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    /**
     * A mount hung under a stone at o, rail along x; on its north socket a glued missile: casing, fuze facing east in
     * front of it, optionally a fuze facing west behind it, optionally every part loaded with an HE shell. Mounts start armed.
     */
    private static MissileMountBlockEntity buildMissile(final GameHost host, final ServerPlayer player, final BlockPos o,
            final boolean rearFuze, final boolean shells) {
        final ServerLevel level = host.overworld();
        // The stone above o gives the mount item a bottom face to hang from.
        level.setBlock(o.above(), Blocks.STONE.defaultBlockState(), 3);
        use(host, player, CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get(), o.above(), Direction.DOWN);
        // The casing is placed on the mount's north side, so it stands one block north of o.
        final BlockPos casing = o.relative(Direction.NORTH);
        use(host, player, CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get(), o, Direction.NORTH);
        // Clicking the casing's east face puts the front fuze one block east of it, facing east;
        // the rear fuze goes on the west face, facing west.
        use(host, player, CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_ITEM.get(), casing, Direction.EAST);
        if (rearFuze) use(host, player, CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_ITEM.get(), casing, Direction.WEST);
        for (final BlockPos part : List.of(casing, casing.relative(Direction.EAST), casing.relative(Direction.WEST))) {
            // Only positions holding a copycat block are loaded, so the empty rear slot is skipped
            // when there is no rear fuze.
            if (shells && level.getBlockState(part).getBlock() instanceof CopycatBlock) use(host, player, CBCBlocks.HE_SHELL.get(), part, Direction.UP);
        }
        // The glue box runs from the west slot to the east slot, three blocks along x, covering
        // the casing and both fuze positions.
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(casing.relative(Direction.WEST)).minmax(new AABB(casing.relative(Direction.EAST)))));
        return (MissileMountBlockEntity) level.getBlockEntity(o);
    }

    private static ServerSubLevel launch(final MissileMountBlockEntity mount) {
        final ServerLevel level = (ServerLevel) mount.getLevel();
        // The list of sub-levels is taken before the launch; the launched missile is the one
        // sub-level missing from it.
        final List<ServerSubLevel> before = SubLevelContainer.getContainer(level).getAllSubLevels();
        assertTrue(mount.launchFromNetwork(TargetSolution.ground(level.dimension().location(), new Vec3(60, 64, 0))));
        return SubLevelContainer.getContainer(level).getAllSubLevels().stream().filter(s -> !before.contains(s)).findFirst().orElseThrow();
    }

    /** A one-block body of stone, free in the air. */
    private static void body(final ServerLevel level, final BlockPos pos) {
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        SubLevelAssemblyHelper.assembleBlocks(level, pos, List.of(pos), null);
    }

    private static AircraftProximityFuzeBlockEntity fuze(final ServerSubLevel missile, final Direction facing) {
        // Each block in the missile's plot is checked; null comes back when no fuze has that
        // facing, for example WEST on a missile built without a rear fuze.
        for (final BlockPos pos : missile.getPlot().getBlocks()) {
            if (missile.getLevel().getBlockEntity(pos) instanceof AircraftProximityFuzeBlockEntity fuze
                    && fuze.getBlockState().getValue(AircraftProximityFuzeBlock.FACING) == facing) return fuze;
        }
        return null;
    }

    private static Vec3 worldPos(final ServerSubLevel missile, final BlockPos pos) {
        return missile.logicalPose().transformPosition(Vec3.atCenterOf(pos));
    }

    @Test
    void armedFuzeNearAnotherBodySetsOffTheWholeMissile() {
        final GameHost host = GameHost.start(false);
        final ServerLevel level = host.overworld();
        final ServerPlayer player = host.addPlayer("Pilot", new Vec3(-3, 100, 2), -90, 0);
        // With o at (0,100,0), the casing is at (0,100,-1), the front fuze at (1,100,-1) and the
        // rear fuze at (-1,100,-1), all of them loaded.
        final MissileMountBlockEntity mount = buildMissile(host, player, new BlockPos(0, 100, 0), true, true);
        // 3.5 blocks ahead of the front fuze (default range 5); it falls along with the missile.
        body(level, new BlockPos(5, 100, -1));
        final ServerSubLevel missile = launch(mount);
        final AircraftProximityFuzeBlockEntity front = fuze(missile, Direction.EAST);
        final AircraftProximityFuzeBlockEntity rear = fuze(missile, Direction.WEST);
        final BlockPos casing = front.getBlockPos().relative(Direction.WEST);
        assertTrue(level.getBlockState(casing).getBlock() instanceof OctagonalCopycatBlock);

        // Nothing has gone off after 20 ticks but something has after 22, so the fuze arms within
        // that window.
        host.tick(20);
        assertTrue(level.explosions.isEmpty(), "still arming");
        // The front fuze is still the same block entity at its plot position.
        assertSame(front, level.getBlockEntity(front.getBlockPos()));
        // The rear fuze's world position is recorded before the blast, to show afterwards that the
        // wreck keeps its place.
        final Vec3 rearPos = worldPos(missile, rear.getBlockPos());

        host.tick(2);
        // Three HE shells: the front fuze's at the hit point, the casing's and the rear fuze's in place.
        final List<Explosion> explosions = List.copyOf(level.explosions);
        // Each of the three HE shells gives radius 4.
        assertEquals(List.of(4.0f, 4.0f, 4.0f), explosions.stream().map(Explosion::radius).toList());
        // Rounded to a tenth and sorted, the x centres -0.5, 0.5 and 1.5 match the columns x = -1,
        // 0 and 1 of the rear fuze, casing and front fuze, and z -0.5 is row -1.
        assertEquals(List.of(-0.5, 0.5, 1.5), explosions.stream().map(e -> (double) Math.round(e.center().x * 10) / 10).sorted().toList());
        explosions.forEach(e -> assertEquals(-0.5, e.center().z, 1e-6));
        assertTrue(front.isDetectionPulsing());
        assertTrue(level.getBlockState(front.getBlockPos()).isAir());
        assertTrue(level.getBlockState(casing).isAir());
        // The rear fuze block survives, but its shell payload is spent.
        assertSame(rear, level.getBlockEntity(rear.getBlockPos()));
        assertTrue(rear.getConsumedItem().isEmpty());
        // What is left of the missile stays where it was in the world, falling on.
        final Vec3 rearNow = worldPos(missile, rear.getBlockPos());
        // The wreck drifts less than 0.05 on x and z while falling by between 0 and 2 blocks.
        assertEquals(rearPos.x, rearNow.x, 0.05);
        assertEquals(rearPos.z, rearNow.z, 0.05);
        assertTrue(rearNow.y < rearPos.y && rearNow.y > rearPos.y - 2, "rear fuze at " + rearNow);
        // Detonation flags the missile as detonated and not released, turns its guidance off and
        // removes the target kind key.
        final CompoundTag data = missile.getUserDataTag();
        assertTrue(data.getBoolean(DETONATED));
        assertFalse(data.getBoolean(RELEASED));
        assertTrue(data.getBoolean("CbcAeronauticsMissilesGuidanceDisabled"));
        assertFalse(data.contains("GuidanceTargetKind"));

        // The rear fuze is spent with the missile: a body right behind it no longer sets anything off.
        body(level, BlockPos.containing(rearPos.x - 2, worldPos(missile, rear.getBlockPos()).y, rearPos.z));
        host.tick(6);
        // The count stays at the three earlier explosions, and the rear fuze block is still there.
        assertEquals(3, level.explosions.size());
        assertSame(rear, level.getBlockEntity(rear.getBlockPos()));
    }

    @Test
    void rangeSweepAndWhatTheFuzeIgnores() {
        final GameHost host = GameHost.start(false);
        final ServerLevel level = host.overworld();
        final ServerPlayer player = host.addPlayer("Pilot", new Vec3(-3, 100, 2), -90, 0);
        final MissileMountBlockEntity mount = buildMissile(host, player, new BlockPos(0, 100, 0), false, false);

        // Before launch, the front fuze sits in the world at (1,100,-1).
        final AircraftProximityFuzeBlockEntity placed = (AircraftProximityFuzeBlockEntity) level.getBlockEntity(new BlockPos(1, 100, -1));
        final ScrollValueBehaviour range = placed.getBehaviour(ScrollValueBehaviour.TYPE);
        // The fuze starts at the default range and unconfigured; any setValue marks it configured.
        assertEquals(AircraftProximityFuzeBlockEntity.DEFAULT_RANGE, range.getValue());
        assertFalse(placed.isConfigured());
        // The range is clamped to 1..8, so 0 becomes 1 and 12 becomes 8.
        range.setValue(0);
        assertEquals(1, range.getValue());
        assertTrue(placed.isConfigured());
        range.setValue(12);
        assertEquals(8, range.getValue());
        range.setValue(2);
        // The sync tag carries both the Configured flag and the value 2, and the check after
        // launch shows both survive on the launched fuze.
        final CompoundTag sync = placed.getUpdateTag(level.registryAccess());
        assertTrue(sync.getBoolean("Configured"));
        assertEquals(2, sync.getInt("ScrollValue"));

        // Behind the fuze within range: a body and a column of world blocks. Ahead just out of range: a body 2.5 blocks
        // away and a column 2.1 blocks away on the diagonal.
        for (int y = 80; y < 100; y++) {
            level.setBlock(new BlockPos(-1, y, -1), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(3, y, -3), Blocks.STONE.defaultBlockState(), 3);
        }
        // This body occupies the rear slot, which is empty because rearFuze is false.
        body(level, new BlockPos(-1, 100, -1));
        body(level, new BlockPos(4, 100, -1));
        final ServerSubLevel missile = launch(mount);
        final AircraftProximityFuzeBlockEntity fuze = fuze(missile, Direction.EAST);
        assertEquals(2, fuze.getBehaviour(ScrollValueBehaviour.TYPE).getValue());
        assertTrue(fuze.isConfigured());
        // After 30 ticks the fuze is armed, yet nothing within range 2 has set it off.
        host.tick(30);
        assertTrue(fuze.isArmed());
        assertTrue(level.explosions.isEmpty());

        // So fast that the body ahead is behind the fuze at the next scan: only the swept volume holds it.
        RigidBodyHandle.of(missile).addLinearAndAngularVelocity(new Vector3d(200, 0, 0), new Vector3d());
        host.tick(4);
        assertEquals(1, level.explosions.size());
        final Explosion small = level.explosions.get(0);
        // With no payload the blast has radius 2, against 4 for an HE shell.
        assertEquals(2.0f, small.radius(), "no payload: the fuze's own small explosion");
        // The hit point lies between x 2.5 and 6, around the body ahead at x 4 to 5.
        assertTrue(small.center().x > 2.5 && small.center().x < 6, "hit point " + small.center());
        assertTrue(level.getBlockState(fuze.getBlockPos()).isAir());

        // A world block below and ahead of a second missile's fuze sets it off once armed.
        final MissileMountBlockEntity second = buildMissile(host, player, new BlockPos(0, 100, 40), false, false);
        level.setBlock(new BlockPos(1, 92, 39), Blocks.STONE.defaultBlockState(), 3);
        final AircraftProximityFuzeBlockEntity secondFuze = fuze(launch(second), Direction.EAST);
        // After 20 ticks only the first missile's explosion exists; two ticks later the second
        // fuze has fired.
        host.tick(20);
        assertEquals(1, level.explosions.size());
        host.tick(2);
        assertEquals(2, level.explosions.size());
        final Vec3 hit = level.explosions.get(1).center();
        // The hit is at x 1.5 and z 39.5, the centre column of the stone block.
        assertEquals(1.5, hit.x, 1e-6);
        assertEquals(39.5, hit.z, 1e-6);
        assertTrue(level.getBlockState(secondFuze.getBlockPos()).isAir());
    }
}
