/*
 * Builds a missile under a mount on a stone block in a server-only host and loads the motor with
 * powder charges. It links the guidance computer to fins, glues the parts and fires the missile
 * through the mount at a ground target. launch returns the level's first sub-level as the flying
 * missile, and the tests read its pose and user data tag as ticks pass. The first test tracks the
 * angle between the missile's local +x axis and the line to the target. The second checks fin
 * commands, relinking after the linked fins are removed, and the shutdown of guidance.
 */
package com.nordalix.cbcaeronauticsmissiles.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.actuator.ActuatorFinsBlock;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.index.CBCBlocks;
import standin.GameHost;

/** Jobs 9, 10 and 11 together: a guided missile launched from its mount steers toward a ground target. */
class GuidedFlightTest {
    /**
     * The mount is placed against this stone's bottom face, so it sits at WING.below(), which is
     * where launch looks it up.
     */
    private static final BlockPos WING = new BlockPos(0, 100, 0);
    /** Along x at z = -1 under the mount: fins B, fins A, motor (socket), computer, payload; thrust east. */
    private static final BlockPos MOTOR = new BlockPos(0, 99, -1);

    private GameHost host;
    private ServerLevel level;

    /** Builds and glues the missile (mounts start armed), then launches it at the target through the mount. */
    private ServerSubLevel launch(final int charges, final Vec3 target) {
        host = GameHost.start(false);
        level = host.overworld();
        level.setBlock(WING, Blocks.STONE.defaultBlockState(), 3);
        final ServerPlayer crew = host.addPlayer("crew", new Vec3(-3, 98, 0.5), -90f, 0f);
        crew.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get()));
        host.use(crew, WING, Direction.DOWN);
        final BlockState fins = CbcAeronauticsMissiles.ACTUATOR_FINS.get().defaultBlockState().setValue(ActuatorFinsBlock.FACING, Direction.EAST);
        // The fins' FACING property is reused to set the motor and copycat states; every part
        // faces east.
        level.setBlock(MOTOR, CbcAeronauticsMissiles.ROCKET_MOTOR.get().defaultBlockState().setValue(ActuatorFinsBlock.FACING, Direction.EAST), 3);
        level.setBlock(MOTOR.relative(Direction.WEST), fins, 3);
        level.setBlock(MOTOR.relative(Direction.WEST, 2), fins, 3);
        level.setBlock(MOTOR.relative(Direction.EAST, 2), CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get().defaultBlockState()
                .setValue(ActuatorFinsBlock.FACING, Direction.EAST), 3);
        // Each charge goes into its own motor slot; zero charges leaves the motor empty, as in the
        // second test.
        for (int slot = 0; slot < charges; slot++) {
            ((RocketMotorBlockEntity) level.getBlockEntity(MOTOR)).setItem(slot, new ItemStack(CBCBlocks.POWDER_CHARGE.get().asItem()));
        }
        crew.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CbcAeronauticsMissiles.GUIDANCE_COMPUTER_ITEM.get()));
        // The first click, not sneaking, selects the fins at x -1 for linking; sneaking then
        // places the computer on the motor's east face, at x 1.
        host.use(crew, MOTOR.relative(Direction.WEST), Direction.UP);
        crew.setShiftKeyDown(true);
        host.use(crew, MOTOR, Direction.EAST);
        // The glue box spans from the fins at x -2 to the payload at x 2, so all five parts are
        // joined.
        level.addFreshEntity(new SuperGlueEntity(level, new AABB(MOTOR.relative(Direction.WEST, 2)).minmax(new AABB(MOTOR.relative(Direction.EAST, 2)))));

        final MissileMountBlockEntity mount = (MissileMountBlockEntity) level.getBlockEntity(WING.below());
        // The launch must succeed and report armed guidance, or the flight checks that follow
        // would test nothing.
        assertTrue(mount.launchFromNetwork(TargetSolution.ground(Level.OVERWORLD.location(), target)));
        assertTrue(mount.wasLastLaunchGuidanceArmed());
        return SubLevelContainer.getContainer(level).getAllSubLevels().get(0);
    }

    private static double headingError(final ServerSubLevel missile, final Vec3 target) {
        // Heading is the missile's local +x direction turned by its pose; the result is its angle
        // to the vector from the missile to the target, in degrees.
        final Vector3d heading = missile.logicalPose().transformNormal(new Vector3d(1, 0, 0), new Vector3d());
        final Vector3d toTarget = new Vector3d(target.x, target.y, target.z).sub(missile.logicalPose().position());
        return Math.toDegrees(heading.angle(toTarget));
    }

    @Test
    void missileTurnsTowardGroundTargetUntilBurnOut() {
        // From the launch near (0, 99, -1), heading east, the target lies about (160, -39, 111)
        // away, an error of about 36 degrees, hence the check above 35.
        final Vec3 target = new Vec3(160, 60, 110);
        final ServerSubLevel missile = launch(4, target);
        final double startX = missile.logicalPose().position().x;
        double error = headingError(missile, target);
        assertTrue(error > 35);
        // Four checks, seven ticks apart, each requiring a smaller error, so the turn must be
        // steady, not merely end closer.
        for (int tick = 0; tick < 28; tick += 7) {
            host.tick(7);
            assertTrue(headingError(missile, target) < error, "the heading turns toward the target");
            error = headingError(missile, target);
        }
        assertTrue(error < 8, "heading error " + error);
        assertFalse(missile.getUserDataTag().getBoolean("CbcAeronauticsMissilesGuidanceDisabled"));
        // Two more ticks make 30 in all, which is 1.5 s at 20 ticks per second.
        host.tick(2);
        // Burn-out after 1.5 s drops guidance and the fins get no more commands.
        assertTrue(missile.getUserDataTag().getBoolean("CbcAeronauticsMissilesGuidanceDisabled"));
        assertEquals(0, GuidanceComputerBlockEntity.getActuatorCommand(missile, finsOf(missile)).length());
        // The missile still travelled more than 80 blocks east under thrust.
        assertTrue(missile.logicalPose().position().x - startX > 80);
    }

    /**
     * Fins position linked by the first guidance computer on the missile; orElseThrow fails the
     * test if there is no computer or no link.
     */
    private static BlockPos finsOf(final ServerSubLevel missile) {
        return missile.getPlot().getBlockEntityActors().stream().filter(GuidanceComputerBlockEntity.class::isInstance)
                .map(actor -> ((GuidanceComputerBlockEntity) actor).getActuatorPos().orElseThrow()).findFirst().orElseThrow();
    }

    @Test
    void guidanceCommandsFinsRecoversLostLinkAndStopsWhenDisabled() {
        // Launched with no powder charges, toward a target due south, 90 degrees off the eastward
        // heading.
        final ServerSubLevel missile = launch(0, new Vec3(0, 60, 100));
        final BlockPos linked = finsOf(missile);
        host.tick(1);
        // A command length above 0.5 shows the fins get a strong steering command for that large
        // error.
        assertTrue(GuidanceComputerBlockEntity.getActuatorCommand(missile, linked).length() > 0.5);
        // Removing the linked fins forces the computer to find others: the fins one block further
        // west.
        level.removeBlock(linked, false);
        host.tick(1);
        final BlockPos recovered = finsOf(missile);
        assertEquals(linked.relative(Direction.WEST), recovered);
        assertTrue(GuidanceComputerBlockEntity.getActuatorCommand(missile, recovered).length() > 0.5);

        // After disabling, a single tick clears the command, and prepareMissileGuidance then
        // returns false.
        GuidanceComputerBlockEntity.disableMissileGuidance(missile);
        host.tick(1);
        assertEquals(0, GuidanceComputerBlockEntity.getActuatorCommand(missile, recovered).length());
        assertFalse(GuidanceComputerBlockEntity.prepareMissileGuidance(missile));
    }
}
