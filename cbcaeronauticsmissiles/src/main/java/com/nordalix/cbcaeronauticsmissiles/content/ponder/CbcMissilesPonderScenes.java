/*
 * Builds two Ponder storyboards for the missile blocks. One shows a missile being assembled from
 * rear to nose and attached to a mount. The other shows a mount and a targeting interface being
 * paired with a radar network. register attaches both scenes to every id in ALL_BLOCKS under the
 * MISSILES tag, and CbcMissilesPonderTags reads that same array to fill the tag. Each storyboard
 * places all of its blocks with setBlock first, then reveals them with showSection, pausing with
 * idle between overlays. Both scenes use one grid layout: the missile spans x 1 to 5 at y 3, z 5,
 * the mount sits at (3,3,4), and the seat and interface are stacked at x 7, z 2.
 */
package com.nordalix.cbcaeronauticsmissiles.content.ponder;

import com.happysg.radar.registry.ModBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.actuator.ActuatorFinsBlock;
import com.nordalix.cbcaeronauticsmissiles.content.copycat.OctagonalCopycatBlock;
import com.nordalix.cbcaeronauticsmissiles.content.fuze.AircraftProximityFuzeBlock;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlock;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorBlock;
import com.nordalix.cbcaeronauticsmissiles.content.motor.RocketMotorBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;
import com.nordalix.cbcaeronauticsmissiles.content.targeting.TargetingInterfaceBlock;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import rbasamoyai.createbigcannons.index.CBCBlocks;

public final class CbcMissilesPonderScenes {
    /**
     * Ids of the seven blocks these scenes document, each built by id() in the mod namespace. The
     * array is public because the tag registration iterates it, so an id added here gains both the
     * scenes and MISSILES tag membership.
     */
    public static final ResourceLocation[] ALL_BLOCKS = {
            id("missile_mount"),
            id("targeting_interface"),
            id("rocket_motor"),
            id("actuator_fins"),
            id("octagonal_copycat"),
            id("guidance_computer"),
            id("aircraft_proximity_fuze")
    };

    private CbcMissilesPonderScenes() {
    }

    /**
     * Both storyboards share the structure path "missile/assembly" and are chained in this order,
     * so assembly comes before radar targeting for every listed block.
     */
    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        helper.forComponents(ALL_BLOCKS)
                .addStoryBoard("missile/assembly", CbcMissilesPonderScenes::assembleMissile,
                        CbcMissilesPonderTags.MISSILES)
                .addStoryBoard("missile/assembly", CbcMissilesPonderScenes::setupRadarTargeting,
                        CbcMissilesPonderTags.MISSILES);
    }

    /**
     * Reveals the missile in build order: mount, motor with powder, fins, payload with a shell,
     * then fin selection with the guidance computer item, the computer itself, the fuze, and
     * finally glue and attachment. Each caption lasts N ticks and the following idle is N plus 10.
     * For example, the mount outline shows for 75 ticks and the scene waits 85, so each caption
     * ends before the next one starts.
     */
    private static void assembleMissile(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("missile_assembly", "Building an Aircraft Missile");
        // A 9-by-9 plate from the origin. Every position used below has x and z between 1 and 7,
        // so the whole layout sits on the plate.
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.72F);
        scene.setSceneOffsetY(-0.5F);

        // The missile lies along +X at y 3, z 5, with the motor at x 1 as the rear and the fuze at
        // x 5 as the nose. This matches the EAST facing given to every section below. The mount at
        // z 4 sits beside the payload at x 3, the middle of the five sections.
        BlockPos motorPos = util.grid().at(1, 3, 5);
        BlockPos actuatorPos = util.grid().at(2, 3, 5);
        BlockPos payloadPos = util.grid().at(3, 3, 5);
        BlockPos guidancePos = util.grid().at(4, 3, 5);
        BlockPos fuzePos = util.grid().at(5, 3, 5);
        BlockPos mountPos = util.grid().at(3, 3, 4);
        BlockPos turretPos = util.grid().at(7, 1, 2);
        BlockPos interfacePos = util.grid().at(7, 2, 2);

        var motor = util.select().position(motorPos);
        var actuators = util.select().position(actuatorPos);
        var payload = util.select().position(payloadPos);
        var guidance = util.select().position(guidancePos);
        var fuze = util.select().position(fuzePos);
        // A cuboid from x 1 to x 5 in one row, covering exactly the five missile sections. It is
        // used for the green glue outline.
        var missile = util.select().fromTo(motorPos, fuzePos);
        var mount = util.select().position(mountPos);
        var turretExample = util.select().position(turretPos).add(util.select().position(interfacePos));

        // Place the whole missile up front; sections are revealed one by one below.
        scene.world().setBlock(motorPos, CbcAeronauticsMissiles.ROCKET_MOTOR.get().defaultBlockState()
                .setValue(RocketMotorBlock.FACING, Direction.EAST)
                .setValue(RocketMotorBlock.POWERED, false), false);
        scene.world().setBlock(actuatorPos, CbcAeronauticsMissiles.ACTUATOR_FINS.get().defaultBlockState()
                .setValue(ActuatorFinsBlock.FACING, Direction.EAST), false);
        scene.world().setBlock(payloadPos, CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get().defaultBlockState()
                .setValue(OctagonalCopycatBlock.FACING, Direction.EAST), false);
        scene.world().setBlock(guidancePos, CbcAeronauticsMissiles.GUIDANCE_COMPUTER.get().defaultBlockState()
                .setValue(GuidanceComputerBlock.FACING, Direction.EAST), false);
        scene.world().setBlock(fuzePos, CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE.get().defaultBlockState()
                .setValue(AircraftProximityFuzeBlock.FACING, Direction.EAST), false);

        // The mount points DOWN with its rail along X, parallel to the missile. The missile at z 5
        // is one step toward positive Z from the mount at z 4, and only POSITIVE_CONNECTED is
        // true. RADAR_LINKED stays false here; the radar scene sets it true.
        scene.world().setBlock(mountPos, CbcAeronauticsMissiles.MISSILE_MOUNT.get().defaultBlockState()
                .setValue(MissileMountBlock.FACING, Direction.DOWN)
                .setValue(MissileMountBlock.RAIL_AXIS, Direction.Axis.X)
                .setValue(MissileMountBlock.CONNECTED, true)
                .setValue(MissileMountBlock.NEGATIVE_CONNECTED, false)
                .setValue(MissileMountBlock.POSITIVE_CONNECTED, true)
                .setValue(MissileMountBlock.RADAR_LINKED, false), false);

        // The interface at y 2 sits directly above the seat at y 1. This is the same stacking the
        // radar scene describes as installing the interface on a seat.
        scene.world().setBlock(turretPos, AllBlocks.SEATS.get(DyeColor.GRAY).getDefaultState(), false);
        scene.world().setBlock(interfacePos, CbcAeronauticsMissiles.TARGETING_INTERFACE.get().defaultBlockState()
                .setValue(TargetingInterfaceBlock.FACING, Direction.SOUTH), false);

        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(mount, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showOutlineWithText(mount, 75)
                .colored(PonderPalette.BLUE)
                .text("Place the Missile Mount beneath the aircraft wing. A missile can be attached on each side.")
                .placeNearTarget();
        scene.idle(85);

        scene.world().showSection(motor, Direction.WEST);
        scene.idle(18);
        // This one stack is shown in the control hint and copied into the motor's slots below.
        ItemStack powder = CBCBlocks.POWDER_CHARGE.get().asItem().getDefaultInstance();
        scene.overlay().showControls(util.vector().centerOf(motorPos), Pointing.DOWN, 55)
                .rightClick()
                .withItem(powder);
        scene.world().modifyBlockEntity(motorPos, RocketMotorBlockEntity.class,
                rocketMotor -> {
                    // The loop fills however many slots POWDER_SLOT_COUNT declares, so the filled
                    // motor follows that constant. Each slot gets its own copy, because ItemStack
                    // is mutable and a shared instance would tie all the slots together.
                    for (int slot = 0; slot < RocketMotorBlockEntity.POWDER_SLOT_COUNT; slot++) {
                        rocketMotor.setItem(slot, powder.copy());
                    }
                });
        scene.overlay().showText(80)
                .colored(PonderPalette.INPUT)
                .text("Start at the rear with a Rocket Motor. Its menu accepts up to four CBC Powder Charges; each charge adds 100 thrust.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(motorPos, Direction.WEST));
        scene.idle(90);

        scene.world().showSection(actuators, Direction.WEST);
        scene.idle(18);
        scene.overlay().showOutlineWithText(actuators, 70)
                .colored(PonderPalette.BLUE)
                .text("Place Actuator Fins ahead of the motor. They stabilize the missile and steer it while guidance is active.")
                .placeNearTarget();
        scene.idle(80);

        scene.world().showSection(payload, Direction.WEST);
        scene.idle(18);
        BlockState shellCamouflage = CBCBlocks.HE_SHELL.get().defaultBlockState();
        // Not every block state has FACING, and setValue on a missing property throws. The check
        // leaves the shell in its default state when FACING is absent.
        if (shellCamouflage.hasProperty(BlockStateProperties.FACING))
            shellCamouflage = shellCamouflage.setValue(BlockStateProperties.FACING, Direction.EAST);
        // The lambda below needs an effectively final variable, and shellCamouflage may be
        // reassigned above, so its final value is captured here.
        BlockState finalShellCamouflage = shellCamouflage;
        ItemStack shell = CBCBlocks.HE_SHELL.get().asItem().getDefaultInstance();
        scene.overlay().showControls(util.vector().centerOf(payloadPos), Pointing.DOWN, 55)
                .rightClick()
                .withItem(shell);
        // Setting the material makes the payload casing render as the HE shell. The consumed item
        // records the shell as what was used to dress the copycat.
        scene.world().modifyBlockEntity(payloadPos, CopycatBlockEntity.class,
                copycat -> {
                    copycat.setMaterial(finalShellCamouflage);
                    copycat.setConsumedItem(shell.copy());
                });
        scene.overlay().showText(80)
                .colored(PonderPalette.RED)
                .text("Right-click a Payload Casing with a Create Big Cannons shell (it's a copycat block). It will detonate with the shell's explosive.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(payloadPos));
        scene.idle(90);

        // The guidance computer item is shown over the fins before the computer block is revealed,
        // matching the order in the captions: select the fins first, then place the linked
        // computer.
        scene.overlay().showControls(util.vector().centerOf(actuatorPos), Pointing.DOWN, 45)
                .rightClick()
                .withItem(CbcAeronauticsMissiles.GUIDANCE_COMPUTER_ITEM.get().getDefaultInstance());
        scene.overlay().showText(65)
                .text("Hold the Guidance Computer in your hand and right-click the Actuator Fins to select them.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(actuatorPos));
        scene.idle(75);

        scene.world().showSection(guidance, Direction.WEST);
        scene.idle(18);
        scene.overlay().showOutlineWithText(guidance, 75)
                .colored(PonderPalette.BLUE)
                .text("Place the linked Guidance Computer here. It continually guides the selected fins toward the designated target.")
                .placeNearTarget();
        scene.idle(85);

        scene.world().showSection(fuze, Direction.WEST);
        scene.idle(18);
        // The scroll hint is anchored on the fuze's top face, while the caption points at its east
        // face, the nose.
        scene.overlay().showControls(util.vector().blockSurface(fuzePos, Direction.UP), Pointing.DOWN, 55)
                .scroll();
        scene.overlay().showText(80)
                .colored(PonderPalette.RED)
                .text("Finish the nose with the Aircraft Proximity Fuze. Scroll to set its trigger distance from 1 to 8 blocks; the default is 5.")
                .placeNearTarget()
                .pointAt(util.vector().blockSurface(fuzePos, Direction.EAST));
        scene.idle(90);

        scene.overlay().showControls(util.vector().centerOf(payloadPos), Pointing.DOWN, 55)
                .rightClick()
                .withItem(AllItems.SUPER_GLUE.get().getDefaultInstance());
        // "glued_missile" is the slot key for this outline. It covers the whole five-block row
        // rather than a single joint.
        scene.overlay().showOutline(PonderPalette.GREEN, "glued_missile", missile, 75);
        scene.overlay().showText(85)
                .colored(PonderPalette.GREEN)
                .text("Glue every neighboring missile section together with Super Glue or Honey Glue. The mount will refuse to release an unglued missile.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(payloadPos));
        scene.idle(95);

        // The green line runs from the payload's center to the mount's center, marking the socket
        // the missile body rests against.
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().centerOf(payloadPos), util.vector().centerOf(mountPos), 65);
        scene.overlay().showText(75)
                .text("Keep the missile sideways, parallel to the mount's rail, and place any missile body section against one socket.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(mountPos));
        scene.idle(85);

        // Reached after the last idle, which waits 85 ticks and covers the 75-tick attachment
        // caption.
        scene.markAsFinished();
    }

    /**
     * Uses the same missile, mount, seat and interface positions as the assembly scene and adds a
     * radar network at x 1, z 2 to 3. Steps run in this order: show the network, pair the mount at
     * the controller, reveal the missile and mount, arm the mount, pair the interface, install it
     * on the seat, then three captions on use. The 10-tick gap between each caption and its idle
     * holds here too.
     */
    private static void setupRadarTargeting(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title("radar_targeting", "Setting Up Radar Targeting");
        scene.configureBasePlate(0, 0, 9);
        scene.scaleSceneView(0.72F);
        scene.setSceneOffsetY(-0.5F);

        BlockPos controllerPos = util.grid().at(1, 1, 2);
        BlockPos antennaPos = util.grid().at(1, 1, 3);
        BlockPos motorPos = util.grid().at(1, 3, 5);
        BlockPos actuatorPos = util.grid().at(2, 3, 5);
        BlockPos payloadPos = util.grid().at(3, 3, 5);
        BlockPos guidancePos = util.grid().at(4, 3, 5);
        BlockPos fuzePos = util.grid().at(5, 3, 5);
        BlockPos mountPos = util.grid().at(3, 3, 4);
        BlockPos turretPos = util.grid().at(7, 1, 2);
        BlockPos interfacePos = util.grid().at(7, 2, 2);

        // The controller at (1,1,2) and the radar at (1,1,3) are neighbors along Z. Both are
        // revealed together in one step.
        var network = util.select().position(controllerPos).add(util.select().position(antennaPos));
        var missile = util.select().fromTo(motorPos, fuzePos);
        var mount = util.select().position(mountPos);
        // The missile and mount appear in one step here, unlike the section-by-section reveal in
        // the assembly scene.
        var missileAndMount = missile.add(mount);
        var targeting = util.select().position(turretPos).add(util.select().position(interfacePos));

        // Both radar blocks go in with their default states; nothing in this scene changes them
        // afterward.
        scene.world().setBlock(controllerPos, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), false);
        scene.world().setBlock(antennaPos, ModBlocks.STATIONARY_RADAR.getDefaultState(), false);

        scene.world().setBlock(motorPos, CbcAeronauticsMissiles.ROCKET_MOTOR.get().defaultBlockState()
                .setValue(RocketMotorBlock.FACING, Direction.EAST)
                .setValue(RocketMotorBlock.POWERED, false), false);
        scene.world().setBlock(actuatorPos, CbcAeronauticsMissiles.ACTUATOR_FINS.get().defaultBlockState()
                .setValue(ActuatorFinsBlock.FACING, Direction.EAST), false);
        scene.world().setBlock(payloadPos, CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get().defaultBlockState()
                .setValue(OctagonalCopycatBlock.FACING, Direction.EAST), false);
        scene.world().setBlock(guidancePos, CbcAeronauticsMissiles.GUIDANCE_COMPUTER.get().defaultBlockState()
                .setValue(GuidanceComputerBlock.FACING, Direction.EAST), false);
        scene.world().setBlock(fuzePos, CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE.get().defaultBlockState()
                .setValue(AircraftProximityFuzeBlock.FACING, Direction.EAST), false);

        // The same mount state as in the assembly scene, except that RADAR_LINKED is true to show
        // the mount already paired.
        scene.world().setBlock(mountPos, CbcAeronauticsMissiles.MISSILE_MOUNT.get().defaultBlockState()
                .setValue(MissileMountBlock.FACING, Direction.DOWN)
                .setValue(MissileMountBlock.RAIL_AXIS, Direction.Axis.X)
                .setValue(MissileMountBlock.CONNECTED, true)
                .setValue(MissileMountBlock.NEGATIVE_CONNECTED, false)
                .setValue(MissileMountBlock.POSITIVE_CONNECTED, true)
                .setValue(MissileMountBlock.RADAR_LINKED, true), false);

        scene.world().setBlock(turretPos, AllBlocks.SEATS.get(DyeColor.GRAY).getDefaultState(), false);
        scene.world().setBlock(interfacePos, CbcAeronauticsMissiles.TARGETING_INTERFACE.get().defaultBlockState()
                .setValue(TargetingInterfaceBlock.FACING, Direction.SOUTH), false);
        // The mount item is held when pairing at the controller. The interface item is shown
        // twice: once when pairing it at the controller and once when installing it on the seat.
        ItemStack pairingTool = CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get().getDefaultInstance();
        ItemStack interfaceTool = CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get().getDefaultInstance();

        scene.showBasePlate();
        scene.idle(10);
        scene.world().showSection(network, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showOutlineWithText(network, 85)
                .colored(PonderPalette.BLUE)
                .text("Build a Create: Radars network with a Network Controller and a powered antenna or Plane Radar.")
                .placeNearTarget();
        scene.idle(95);

        scene.overlay().showControls(util.vector().topOf(controllerPos), Pointing.DOWN, 55)
                .rightClick()
                .withItem(pairingTool);
        scene.overlay().showText(85)
                .colored(PonderPalette.INPUT)
                .text("Hold the Missile Mount and right-click the Network Controller to pair the mount directly to that network.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(controllerPos));
        scene.idle(95);

        // The network is already visible at this point, so only the missile and mount are added to
        // the scene.
        scene.world().showSection(missileAndMount, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showOutlineWithText(util.select().position(mountPos), 95)
                .colored(PonderPalette.BLUE)
                .text("Place the paired Missile Mount beneath the aircraft. It connects to the controller by itself, so no separate Weapon Link is needed.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(mountPos));
        scene.idle(105);

        // No item is attached to this hint, matching the empty-hand sneak-click the caption
        // describes.
        scene.overlay().showControls(util.vector().centerOf(mountPos), Pointing.DOWN, 50)
                .rightClick()
                .whileSneaking();
        scene.overlay().showText(80)
                .colored(PonderPalette.RED)
                .text("Sneak-right-click the Missile Mount with an empty hand to switch it from SAFE to ARMED.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(mountPos));
        scene.idle(90);

        scene.overlay().showControls(util.vector().topOf(controllerPos), Pointing.DOWN, 55)
                .rightClick()
                .withItem(interfaceTool);
        scene.overlay().showText(90)
                .colored(PonderPalette.INPUT)
                .text("Before installing it, hold the Targeting Interface and right-click the same Network Controller to pair it.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(controllerPos));
        scene.idle(100);

        // Reveals the seat and the interface above it together, right after the step that pairs
        // the interface.
        scene.world().showSection(targeting, Direction.DOWN);
        scene.idle(20);
        scene.overlay().showControls(util.vector().topOf(turretPos), Pointing.DOWN, 55)
                .rightClick()
                .withItem(interfaceTool);
        scene.overlay().showText(90)
                .colored(PonderPalette.BLUE)
                .text("Right-click a Create seat with the paired Targeting Interface. The block above the seat must be clear.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(interfacePos));
        scene.idle(100);

        // The last two captions reveal no blocks. They only point at the interface, which is
        // already shown.
        scene.overlay().showText(100)
                .colored(PonderPalette.BLUE)
                .text("Sit in that seat in first person. Use number keys 1 through 7 to select a ready, armed missile mount.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(interfacePos));
        scene.idle(110);

        scene.overlay().showText(110)
                .colored(PonderPalette.OUTPUT)
                .text("Aim at an eligible radar contact and right-click to designate and launch. Sneak-right-click designates a ground point instead.")
                .placeNearTarget()
                .pointAt(util.vector().centerOf(interfacePos));
        scene.idle(120);
        // Reached after the final 120-tick idle, which covers the 110-tick launch caption.
        scene.markAsFinished();
    }

    /**
     * Builds an id in the "cbcaeronauticsmissiles" namespace, the same string the plugin returns
     * as its mod id.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", path);
    }
}
