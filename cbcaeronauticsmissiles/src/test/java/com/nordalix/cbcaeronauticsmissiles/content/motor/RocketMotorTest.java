/*
 * Tests the rocket motor block in a GameHost world. Its menu takes only powder charges, one per
 * slot. A redstone signal burns them while sending RocketExhaustParticleOptions particles. Saved
 * contents reload, and breaking the block drops the charges. The particle codec corrects bad
 * input. The second test glues a motor and a casing under a missile mount, launches them, and
 * checks the thrust along the motor's facing and the guidance flag set in the missile's user data
 * at burn-out.
 */
package com.nordalix.cbcaeronauticsmissiles.content.motor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;
import standin.GameHost;

/** Job 9: the rocket motor's menu, redstone burn, exhaust, drops, saving, and thrust on a released missile. */
class RocketMotorTest {
    /**
     * Powder charges are the only items the motor's slots accept.
     */
    private static ItemStack charges(final int count) {
        return new ItemStack(CBCBlocks.POWDER_CHARGE.get().asItem(), count);
    }

    /**
     * Every powder slot must hold exactly one charge.
     */
    private static void assertFull(final RocketMotorBlockEntity motor) {
        for (int slot = 0; slot < RocketMotorBlockEntity.POWDER_SLOT_COUNT; slot++) {
            assertEquals(1, motor.getItem(slot).getCount());
        }
    }

    @Test
    void menuLoadsChargesAndRedstoneBurnsThemWithExhaust() {
        final GameHost host = GameHost.start(false);
        final ServerLevel level = host.overworld();
        final BlockPos ground = new BlockPos(0, 64, 0);
        final BlockPos motorPos = ground.above();
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        final ServerPlayer player = host.addPlayer("pilot", new Vec3(0.5, 65, 2.5), 180f, 30f);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CbcAeronauticsMissiles.ROCKET_MOTOR_ITEM.get()));
        // The motor goes on top of the ground block, at motorPos.
        host.use(player, ground, Direction.UP);
        final RocketMotorBlockEntity motor = assertInstanceOf(RocketMotorBlockEntity.class, level.getBlockEntity(motorPos));

        // Using the placed motor opens its menu on the player.
        host.use(player, motorPos, Direction.UP);
        final RocketMotorMenu menu = assertInstanceOf(RocketMotorMenu.class, player.containerMenu);
        // Inventory slots 9 and 10 appear in the menu as slots 4 and 5, after the four motor slots
        // 0 to 3.
        player.getInventory().setItem(9, new ItemStack(Blocks.STONE.asItem(), 3));
        player.getInventory().setItem(10, charges(6));
        // Stone goes in neither by shift-click nor by hand; charges fill the four slots one each.
        menu.clicked(4, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(4, 0, ClickType.PICKUP, player);
        menu.clicked(0, 0, ClickType.PICKUP, player);
        // The carried stack still holds 3 stone, because motor slot 0 refused it.
        assertEquals(3, menu.getCarried().getCount());
        menu.clicked(4, 0, ClickType.PICKUP, player);
        // A shift-click on the charge stack puts one charge in each of the four motor slots,
        // leaving 6 - 4 = 2.
        menu.clicked(5, 0, ClickType.QUICK_MOVE, player);
        assertFull(motor);
        assertEquals(2, player.getInventory().getItem(10).getCount());
        // A shift-click on motor slot 0 returns its charge (2 becomes 3), then the next
        // shift-click refills it before the full motor is saved.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertEquals(3, player.getInventory().getItem(10).getCount());
        menu.clicked(5, 0, ClickType.QUICK_MOVE, player);
        final CompoundTag saved = motor.saveWithoutMetadata(level.registryAccess());

        // Without power, 5 ticks give no burn and no particles.
        host.tick(5);
        assertTrue(level.particles.isEmpty());
        // A redstone block placed east of the motor powers it.
        level.setBlock(motorPos.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(level.getBlockState(motorPos).getValue(RocketMotorBlock.POWERED));
        host.tick(40);
        // After 40 ticks every charge has burnt.
        assertTrue(motor.isEmpty());
        // 1.5 s = 30 ticks of exhaust, 2 + 4 particles each, decoded from the wire; the motor
        // faces down into its support, so the exhaust rises.
        assertEquals(180, level.particles.size());
        for (final Level.AddedParticle particle : level.particles) {
            final RocketExhaustParticleOptions options = assertInstanceOf(RocketExhaustParticleOptions.class, particle.options());
            assertEquals(CbcAeronauticsMissiles.ROCKET_EXHAUST.get(), options.getType());
            assertEquals(0.34f, options.nozzleDiameter());
            assertTrue(particle.yd() > 0 && particle.y() > motorPos.getY() + 1);
        }

        // Loading the saved tag refills the burnt-out motor with its four charges.
        motor.loadWithComponents(saved, level.registryAccess());
        assertFull(motor);
        level.destroyBlock(motorPos, true, player, 512);
        // Breaking the block with drops leaves the four charges as items inside its own box.
        assertEquals(4, level.getEntities(null, new AABB(motorPos)).stream()
                .filter(e -> e instanceof ItemEntity item && RocketMotorBlockEntity.isPowderCharge(item.getItem()))
                .mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum());

        // The codec turns a negative nozzle diameter into 0.01, and the missing emission phase
        // reads as 0.
        final RocketExhaustParticleOptions parsed = CbcAeronauticsMissiles.ROCKET_EXHAUST.get().codec().codec()
                .parse(JsonOps.INSTANCE, JsonParser.parseString("{\"nozzle_diameter\":-1}")).getOrThrow();
        assertEquals(0.01f, parsed.nozzleDiameter());
        assertEquals(0f, parsed.emissionPhase());
    }

    @Test
    void releasedMotorThrustsAlongFacingAndDropsGuidanceAtBurnOut() {
        final GameHost host = GameHost.start(false);
        final ServerLevel level = host.overworld();
        final BlockPos wing = new BlockPos(0, 100, 0);
        level.setBlock(wing, Blocks.STONE.defaultBlockState(), 3);
        final ServerPlayer player = host.addPlayer("crew", new Vec3(-3, 98, 0.5), -90f, 0f);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get()));
        // The mount hangs under the stone at (0,100,0), so it sits at (0,99,0) and the motor goes
        // north of it at (0,99,-1), facing east.
        host.use(player, wing, Direction.DOWN);
        final BlockPos mountPos = wing.below();
        final BlockPos motorPos = mountPos.relative(Direction.NORTH);
        level.setBlock(motorPos, CbcAeronauticsMissiles.ROCKET_MOTOR.get().defaultBlockState()
                .setValue(RocketMotorBlock.FACING, Direction.EAST), 3);
        level.setBlock(motorPos.relative(Direction.WEST), CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get().defaultBlockState()
                .setValue(RocketMotorBlock.FACING, Direction.EAST), 3);
        // The glue covers the casing and the motor, the two blocks that divide the thrust in the
        // comment below.
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(motorPos.relative(Direction.WEST)).minmax(new AABB(motorPos))));
        ((RocketMotorBlockEntity) level.getBlockEntity(motorPos)).setItem(0, charges(1));
        ((RocketMotorBlockEntity) level.getBlockEntity(motorPos)).setItem(2, charges(1));

        final MissileMountBlockEntity mount = (MissileMountBlockEntity) level.getBlockEntity(mountPos);
        assertTrue(mount.launchFromNetwork(TargetSolution.ground(Level.OVERWORLD.location(), new Vec3(80, 60, 0))));
        // The missile is the only sub-level in the level after launch.
        final ServerSubLevel missile = SubLevelContainer.getContainer(level).getAllSubLevels().get(0);
        // After 29 ticks guidance is still on, and the 30th tick, 1.5 s at 20 ticks per second,
        // ends the burn and turns it off.
        host.tick(29);
        assertFalse(missile.getUserDataTag().getBoolean("CbcAeronauticsMissilesGuidanceDisabled"));
        host.tick(1);
        // Two charges for 1.5 s on two blocks: 100 x 2 x 1.5 / 2 = 150 blocks/s along EAST.
        assertEquals(150.0, RigidBodyHandle.of(missile).getLinearVelocity(new Vector3d()).x, 1e-6);
        assertTrue(missile.getUserDataTag().getBoolean("CbcAeronauticsMissilesGuidanceDisabled"));
        // Ten ticks later the x velocity is still 150, so no thrust is added after burn-out.
        host.tick(10);
        assertEquals(150.0, RigidBodyHandle.of(missile).getLinearVelocity(new Vector3d()).x, 1e-6);
    }
}
