/*
 * Exercises CreateRadarsAdapter against a live network built the way a player builds it: a
 * controller linked by data links to a radar and to a monitor that holds a safe zone. Each check
 * after a change fetches a new NetworkView through view(ref); designateTrack and designateGround
 * act on a view and report acceptance as a boolean. A ground point clears the network's selected
 * target, and a later track designation clears the ground point stored in RadarDesignationData.
 * The last test saves and reloads RadarDesignationData through a shared file map.
 */
package com.nordalix.cbcaeronauticsmissiles.content.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.happysg.radar.block.arad.aradnetworks.JamRegistry;
import com.happysg.radar.block.behavior.networks.NetworkData;
import com.happysg.radar.block.behavior.networks.config.DetectionConfig;
import com.happysg.radar.block.behavior.networks.config.IdentificationConfig;
import com.happysg.radar.block.controller.networkcontroller.NetworkFiltererBlockEntity;
import com.happysg.radar.block.monitor.MonitorBlockEntity;
import com.happysg.radar.block.radar.RadarBlockEntity;
import com.happysg.radar.block.radar.track.TrackCategory;
import com.happysg.radar.registry.ModBlocks;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter.NetworkView;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter.RadarState;
import com.nordalix.cbcaeronauticsmissiles.content.radar.CreateRadarsAdapter.TrackView;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 14: the network view of a paired controller, track and ground designation, saved ground designations. */
class RadarNetworkTest {
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);
    private static final BlockPos RADAR = new BlockPos(4, 64, 0);
    private static final BlockPos MONITOR = new BlockPos(0, 64, 4);
    /**
     * Safe zone spanning X -20 to 20, Y 60 to 140 and Z 30 to 60; the sheltered body at (0, 100,
     * 40) and the ground point (0, 70, 45) both fall inside it.
     */
    private static final AABB SAFE_ZONE = new AABB(-20, 60, 30, 20, 140, 60);

    private GameHost host;
    private ServerLevel level;
    /**
     * Filled by buildNetwork, which the tests that read these fields call first.
     */
    private ServerSubLevel hostile;
    private ServerSubLevel ally;
    private ServerSubLevel sheltered;
    private ServerPlayer operator;
    private ServerPlayer stranger;

    /** Controller, radar and monitor joined by data links as a player does; three bodies and two players in range. */
    private RadarControllerRef buildNetwork() {
        host = GameHost.start(true);
        level = host.overworld();
        level.setBlock(CONTROLLER, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        level.setBlock(RADAR, ModBlocks.STATIONARY_RADAR.getDefaultState(), 3);
        level.setBlock(MONITOR, ModBlocks.MONITOR.getDefaultState(), 3);
        operator = host.addPlayer("Operator", new Vec3(2, 64, 2), 0, 0);
        stranger = host.addPlayer("Stranger", new Vec3(10, 64, -10), 0, 0);
        operator.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.DATA_LINK_ITEM, 2));
        // The same two clicks, controller then endpoint, link first the radar and then the
        // monitor, using both data links in the stack.
        for (BlockPos endpoint : List.of(RADAR, MONITOR)) {
            host.use(operator, CONTROLLER, Direction.UP);
            host.use(operator, endpoint, Direction.UP);
        }
        ((MonitorBlockEntity) level.getBlockEntity(MONITOR)).addSafeZone(SAFE_ZONE);
        hostile = body(new BlockPos(30, 100, 0));
        ally = body(new BlockPos(-30, 100, 0));
        ally.setName("Ally");
        sheltered = body(new BlockPos(0, 100, 40));
        // The names are listed in lower case, yet the body named Ally and the player Operator both
        // come out friendly, as the first test checks.
        controller().setIdentificationConfig(new IdentificationConfig(List.of("ally", "operator"), ""));
        // Resolves the controller at its position into the reference the adapter takes for every
        // later read.
        return CreateRadarsAdapter.controllerAt(level, CONTROLLER).orElseThrow();
    }

    private ServerSubLevel body(final BlockPos pos) {
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        return SubLevelAssemblyHelper.assembleBlocks(level, pos, List.of(pos), null);
    }

    private NetworkFiltererBlockEntity controller() {
        return (NetworkFiltererBlockEntity) level.getBlockEntity(CONTROLLER);
    }

    private NetworkView view(final RadarControllerRef ref) {
        // Builds a new view on each call; the tests call it again after every designation or
        // config change.
        return CreateRadarsAdapter.getNetworkView(host.server(), ref);
    }

    private static TrackView track(final NetworkView view, final ServerSubLevel body) {
        // Looks up a track by the body's sub-level UUID string and throws if the radar does not
        // report it.
        return view.findTrack(body.getUniqueId().toString()).orElseThrow();
    }

    private static TrackView track(final NetworkView view, final ServerPlayer player) {
        // Players are tracked under their own UUID string.
        return view.findTrack(player.getUUID().toString()).orElseThrow();
    }

    @Test
    void viewsTracksAndDesignatesTrackThenGround() {
        final RadarControllerRef ref = buildNetwork();
        NetworkView view = view(ref);
        assertTrue(view.controllerOnline());
        assertEquals(RadarState.ONLINE, view.radarState());
        // Five tracks: the three bodies and both players.
        assertEquals(5, view.tracks().size());
        assertTrue(track(view, hostile).selectable());
        assertTrue(track(view, ally).friendly());
        assertTrue(track(view, sheltered).inSafeZone());
        assertTrue(track(view, operator).friendly());
        // The stranger is not on the friendly list and is outside the zone, and as a player is not
        // selectable either.
        assertFalse(track(view, stranger).friendly() || track(view, stranger).inSafeZone() || track(view, stranger).selectable());
        assertTrue(view.designation().isNone());

        // Only a selectable track can be designated: a player is shown but never selectable.
        assertFalse(CreateRadarsAdapter.designateTrack(view, sheltered.getUniqueId().toString()));
        assertFalse(CreateRadarsAdapter.designateTrack(view, stranger.getUUID().toString()));
        assertTrue(CreateRadarsAdapter.designateTrack(view, hostile.getUniqueId().toString()));
        // The designation is read from a new view, since the one above was taken before the
        // designation.
        view = view(ref);
        assertEquals(TargetSolution.track(hostile.getUniqueId().toString()), view.designation());

        // A ground point in a safe zone is refused and the track lock stays; outside, it replaces it.
        final TargetSolution inZone = TargetSolution.ground(Level.OVERWORLD.location(), new Vec3(0, 70, 45));
        // Refused because (0, 70, 45) lies inside the monitor's safe zone.
        assertFalse(CreateRadarsAdapter.designateGround(view, inZone));
        assertTrue(view(ref).designation().isTrack());
        final TargetSolution ground = TargetSolution.ground(Level.OVERWORLD.location(), new Vec3(50, 64, 0));
        assertTrue(CreateRadarsAdapter.designateGround(view, ground));
        assertEquals(ground, view(ref).designation());
        // Storing a ground point clears the selected target that NetworkData keeps for the
        // controller's group.
        assertEquals(null, NetworkData.get(level).getSelectedTargetId(controller().getNetworkGroup()));

        // A track designated afterwards clears the stored ground point.
        assertTrue(CreateRadarsAdapter.designateTrack(view(ref), hostile.getUniqueId().toString()));
        assertTrue(RadarDesignationData.get(level).getGround(ref).isNone());
    }

    @Test
    void radarStateFollowsJammerStopAndDetectionAndMissingController() {
        final RadarControllerRef ref = buildNetwork();
        // A jammer 8 blocks east of the radar, at (12, 64, 0), registered with 10.
        final BlockPos jammer = RADAR.offset(8, 0, 0);
        JamRegistry.registerJammer(level, jammer, 10);
        // Jamming lowers the state to DEGRADED but all five tracks are still reported.
        assertEquals(RadarState.DEGRADED, view(ref).radarState());
        assertEquals(5, view(ref).tracks().size());
        // Unregistering the jammer restores the normal state for the checks that follow.
        JamRegistry.unregisterJammer(level, jammer);

        // Player detection off drops the players and keeps the bodies.
        controller().setDetectionConfig(new DetectionConfig(false, true, true, true, true, true));
        assertEquals(RadarState.ONLINE, view(ref).radarState());
        // Only the three sub-level bodies remain, all in the SABLE category.
        assertEquals(List.of(TrackCategory.SABLE, TrackCategory.SABLE, TrackCategory.SABLE),
                view(ref).tracks().stream().map(track -> track.track().trackCategory()).toList());

        ((RadarBlockEntity) level.getBlockEntity(RADAR)).setRunning(false);
        // Stopping the radar makes the state OFFLINE while the controller itself is still present.
        assertEquals(RadarState.OFFLINE, view(ref).radarState());

        // A controller without a network is online but offline for radar; a missing one is offline.
        final BlockPos lone = new BlockPos(0, 64, -8);
        level.setBlock(lone, ModBlocks.NETWORK_FILTERER_BLOCK.getDefaultState(), 3);
        final NetworkView loneView = view(CreateRadarsAdapter.controllerAt(level, lone).orElseThrow());
        assertTrue(loneView.controllerOnline());
        assertEquals(RadarState.OFFLINE, loneView.radarState());
        // Once the original controller block is removed, the same reference reports the controller
        // offline.
        level.removeBlock(CONTROLLER, false);
        assertFalse(view(ref).controllerOnline());
    }

    @Test
    void groundDesignationsSurviveSaveAndLoad() {
        // A reference with a random UUID and no controller block behind it; only the stored data
        // is checked.
        final RadarControllerRef ref = new RadarControllerRef(Level.OVERWORLD.location(), CONTROLLER, UUID.randomUUID());
        // The ground point is in the nether while the reference names the overworld, so the stored
        // solution keeps its own dimension.
        final TargetSolution ground = TargetSolution.ground(Level.NETHER.location(), new Vec3(12.5, 64, -3.25));
        // Shared map of saved files; the second ServerLevel built on it reads what the first one
        // wrote.
        final Map<String, CompoundTag> files = new HashMap<>();
        final ServerLevel saved = new ServerLevel(GameHost.start(true).server(), Level.OVERWORLD, files);
        RadarDesignationData.get(saved).setGround(ref, ground);
        // Writes the designation data into the shared map.
        saved.getDataStorage().save();
        final RadarDesignationData loaded = RadarDesignationData.get(new ServerLevel(saved.getServer(), Level.OVERWORLD, files));
        assertEquals(ground, loaded.getGround(ref));
        // The same dimension and position with a null UUID find nothing, so a lookup needs the
        // full reference, UUID included.
        assertTrue(loaded.getGround(new RadarControllerRef(ref.dimension(), CONTROLLER, null)).isNone());
    }
}
