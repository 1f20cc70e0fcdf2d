/*
 * Latches a free-floating released missile body onto a missile mount by moving the missile's
 * blocks into the mount's own body. tryLatch checks the mount's two sockets in turn. For a socket,
 * tryLatchSocket collects nearby released missile sub-levels and ranks them by their closest
 * missile component, then tryLatchBody gathers that missile's connected blocks and picks a
 * rotation through findBestTransform, canPlace and snapDistanceSquared. The blocks are moved
 * first, then the result is checked, and only then is the emptied missile sub-level removed and
 * the mount's connection flags refreshed. All distances are compared in global space through
 * toGlobal, and the class keeps no mutable state.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

final class MissileMountLatch {
    /**
     * Half-width of the cube-shaped capture box built around the socket centre.
     */
    private static final double CAPTURE_DISTANCE = 0.9;
    /**
     * Must stay equal to CAPTURE_DISTANCE squared (0.9 * 0.9 = 0.81). findNearestComponent uses it
     * as its starting limit, so a component counts only if its centre is within 0.9 blocks of the
     * socket centre: a sphere inside the capture cube.
     */
    private static final double CAPTURE_DISTANCE_SQUARED = 0.81;
    /**
     * A radius of 2 makes findNearestComponent scan 5 * 5 * 5 = 125 positions around the socket in
     * the missile's local frame.
     */
    private static final int LOCAL_SEARCH_RADIUS = 2;

    private MissileMountLatch() {
    }

    /**
     * Returns false for any state that is not a missile mount. The negative socket is tried first,
     * and the positive one only if the negative is already connected or its latch fails. A socket
     * whose connected flag is set is never tried.
     */
    static boolean tryLatch(final ServerLevel level, final BlockPos mountPos, final BlockState mountState) {
        if (!mountState.is(CbcAeronauticsMissiles.MISSILE_MOUNT.get())) {
            return false;
        }

        if (!mountState.getValue(MissileMountBlock.NEGATIVE_CONNECTED)
                && tryLatchSocket(level, mountPos, mountState, MissileMountBlock.socketDirection(mountState, false))) {
            return true;
        }

        return !mountState.getValue(MissileMountBlock.POSITIVE_CONNECTED)
                && tryLatchSocket(level, mountPos, mountState, MissileMountBlock.socketDirection(mountState, true));
    }

    private static boolean tryLatchSocket(final ServerLevel level,
            final BlockPos mountPos,
            final BlockState mountState,
            final Direction socketDirection) {
        final BlockPos socketPos = mountPos.relative(socketDirection);
        // The socket must be replaceable, because the missile's anchor component is moved into
        // exactly this position.
        if (!level.getBlockState(socketPos).canBeReplaced()) {
            return false;
        }

        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return false;
        }

        // mountBody is null when the mount is not inside any sub-level; toGlobal then treats its
        // positions as already global.
        final SubLevel mountBody = Sable.HELPER.getContaining(level, mountPos);
        final Vector3d socketCenter = toGlobal(mountBody, socketPos.getCenter());
        final AABB captureArea = new AABB(
                socketCenter.x - CAPTURE_DISTANCE,
                socketCenter.y - CAPTURE_DISTANCE,
                socketCenter.z - CAPTURE_DISTANCE,
                socketCenter.x + CAPTURE_DISTANCE,
                socketCenter.y + CAPTURE_DISTANCE,
                socketCenter.z + CAPTURE_DISTANCE
        );

        final List<BodyAnchor> nearbyAnchors = new ArrayList<>();
        // Iterates a snapshot and skips the mount's own body, removed bodies, bodies without the
        // released-missile flag, and bodies whose bounding box misses the capture box.
        for (final ServerSubLevel missile : List.copyOf(container.getAllSubLevels())) {
            if (missile == mountBody
                    || missile.isRemoved()
                    || !isReleasedMissile(missile)
                    || !missile.boundingBox().intersects(captureArea)) {
                continue;
            }

            final AnchorCandidate anchor = findNearestComponent(level, missile, socketCenter);
            if (anchor != null) {
                nearbyAnchors.add(new BodyAnchor(missile, anchor.pos(), anchor.distanceSquared()));
            }
        }

        // Candidates are tried closest anchor first, and the first body that latches ends the
        // search. A failure in tryLatchBody falls through to the next candidate.
        nearbyAnchors.sort(Comparator.comparingDouble(BodyAnchor::distanceSquared));
        for (final BodyAnchor candidate : nearbyAnchors) {
            if (tryLatchBody(level, container, mountBody, mountPos, socketPos, mountState, socketDirection,
                    candidate.missile(), candidate.anchor())) {
                return true;
            }
        }

        return false;
    }

    private static boolean tryLatchBody(final ServerLevel level,
            final ServerSubLevelContainer container,
            final SubLevel mountBody,
            final BlockPos mountPos,
            final BlockPos socketPos,
            final BlockState mountState,
            final Direction socketDirection,
            final ServerSubLevel missile,
            final BlockPos localAnchor) {
        // Flood-fills from the anchor, crossing only into blocks that still belong to the same
        // missile sub-level and are not liquids, up to MAX_MISSILE_BLOCKS. Any result other than
        // SUCCESS abandons this body.
        final SubLevelAssemblyHelper.GatherResult gathered = SubLevelAssemblyHelper.gatherConnectedBlocks(
                localAnchor,
                level,
                MissileMountBlock.MAX_MISSILE_BLOCKS,
                (fromPos, fromState, toPos, toState, direction) ->
                        Sable.HELPER.getContaining(level, toPos) == missile
                                && !(toState.getBlock() instanceof LiquidBlock)
        );
        if (gathered.assemblyState() != SubLevelAssemblyHelper.GatherResult.State.SUCCESS) {
            return false;
        }

        // Positions are kept as immutable copies so the transform, placement and move steps all
        // read fixed coordinates.
        final List<BlockPos> blocks = gathered.blocks().stream().map(BlockPos::immutable).toList();
        final SubLevelAssemblyHelper.AssemblyTransform transform = findBestTransform(
                level,
                mountBody,
                missile,
                mountPos,
                socketPos,
                mountState,
                socketDirection,
                localAnchor,
                blocks
        );
        if (transform == null) {
            return false;
        }

        // Other content inside the gathered bounding box is moved before the blocks themselves. A
        // runtime failure is logged and reported as no latch, so the caller moves on to the next
        // candidate.
        try {
            SubLevelAssemblyHelper.moveOtherStuff(level, transform, blocks, gathered.boundingBox());
            SubLevelAssemblyHelper.moveBlocks(level, transform, blocks);
        } catch (final RuntimeException exception) {
            CbcAeronauticsMissiles.LOGGER.error("Failed to latch missile {} onto mount at {}",
                    missile.getUniqueId(), mountPos, exception);
            return false;
        }

        // After the move, the socket must hold a component compatible with the rail axis. If it
        // does not, the missile sub-level is left in place and false is returned.
        if (!MissileMountBlock.isCompatibleMissileComponent(level.getBlockState(socketPos), mountState.getValue(MissileMountBlock.RAIL_AXIS))) {
            CbcAeronauticsMissiles.LOGGER.error(
                    "Missile {} moved toward mount at {}, but its latch component was not restored at {}",
                    missile.getUniqueId(), mountPos, socketPos
            );
            return false;
        }

        // The emptied missile body is removed only after that check. The mount state is then read
        // again, because the move can change it, and it is written back only if updateConnections
        // changed it.
        container.removeSubLevel(missile, SubLevelRemovalReason.REMOVED);
        final BlockState currentMountState = level.getBlockState(mountPos);
        if (currentMountState.is(CbcAeronauticsMissiles.MISSILE_MOUNT.get())) {
            final BlockState latchedState = MissileMountBlock.updateConnections(currentMountState, level, mountPos);
            if (latchedState != currentMountState) {
                level.setBlock(mountPos, latchedState, Block.UPDATE_ALL);
            }
        }
        level.playSound(null, mountPos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.65F, 0.8F);
        return true;
    }

    private static SubLevelAssemblyHelper.AssemblyTransform findBestTransform(final ServerLevel level,
            final SubLevel mountBody,
            final ServerSubLevel missile,
            final BlockPos mountPos,
            final BlockPos socketPos,
            final BlockState mountState,
            final Direction socketDirection,
            final BlockPos localAnchor,
            final List<BlockPos> blocks) {
        // Tries all four rotations and keeps only those that turn the anchor's FACING onto the
        // horizontal rail axis. Example: anchor facing NORTH with rail axis X; NONE and
        // CLOCKWISE_180 give Z and are skipped, while CLOCKWISE_90 (EAST) and COUNTERCLOCKWISE_90
        // (WEST) are scored. The anchor's state must carry FACING, otherwise getValue throws.
        final Direction.Axis railAxis = mountState.getValue(MissileMountBlock.RAIL_AXIS);
        final BlockState anchorState = level.getBlockState(localAnchor);
        SubLevelAssemblyHelper.AssemblyTransform best = null;
        double bestScore = Double.POSITIVE_INFINITY;

        for (final Rotation rotation : Rotation.values()) {
            final Direction.Axis rotatedAxis = rotation.rotate(anchorState.getValue(BlockStateProperties.FACING)).getAxis();
            if (!rotatedAxis.isHorizontal() || rotatedAxis != railAxis) {
                continue;
            }

            // Each transform maps the missile's anchor onto the socket position and turns the
            // other blocks around it.
            final SubLevelAssemblyHelper.AssemblyTransform candidate = new SubLevelAssemblyHelper.AssemblyTransform(
                    localAnchor,
                    socketPos,
                    quarterTurns(rotation),
                    rotation,
                    level
            );
            if (!canPlace(level, mountBody, mountPos, socketDirection,
                    mountState.getValue(MissileMountBlock.FACING), candidate, blocks)) {
                continue;
            }

            final double score = snapDistanceSquared(mountBody, missile, candidate, blocks);
            // Strict less-than means that on a tie the earlier rotation stays. The method returns
            // null when no rotation can be placed.
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }

        return best;
    }

    private static boolean canPlace(final ServerLevel level,
            final SubLevel mountBody,
            final BlockPos mountPos,
            final Direction socketDirection,
            final Direction aircraftDirection,
            final SubLevelAssemblyHelper.AssemblyTransform transform,
            final List<BlockPos> blocks) {
        // A single bad target rejects the whole transform. Each target must be in world bounds, in
        // a loaded chunk, not the mount itself, inside the mount's body, on the missile side and
        // replaceable.
        for (final BlockPos sourcePos : blocks) {
            final BlockPos targetPos = transform.apply(sourcePos);
            if (!level.isInWorldBounds(targetPos)
                    || !level.getChunkSource().hasChunk(
                    SectionPos.blockToSectionCoord(targetPos.getX()),
                    SectionPos.blockToSectionCoord(targetPos.getZ()))
                    || targetPos.equals(mountPos)
                    || Sable.HELPER.getContaining(level, targetPos) != mountBody
                    || !isOnMissileSide(mountPos, socketDirection, aircraftDirection, targetPos)) {
                return false;
            }

            final BlockState occupyingState = level.getBlockState(targetPos);
            if (!occupyingState.canBeReplaced()) {
                return false;
            }
        }

        return true;
    }

    private static double snapDistanceSquared(final SubLevel mountBody,
            final ServerSubLevel missile,
            final SubLevelAssemblyHelper.AssemblyTransform transform,
            final List<BlockPos> blocks) {
        // Sums, over all blocks, the squared distance between each block's current global centre
        // in the missile and its snapped global centre in the mount body, so the smallest total
        // means the smallest jump.
        double score = 0.0;
        for (final BlockPos sourcePos : blocks) {
            final Vector3d currentGlobal = toGlobal(missile, sourcePos.getCenter());
            final Vector3d snappedGlobal = toGlobal(mountBody, transform.apply(sourcePos).getCenter());
            score += currentGlobal.distanceSquared(snappedGlobal);
        }
        return score;
    }

    private static AnchorCandidate findNearestComponent(final ServerLevel level,
            final ServerSubLevel missile,
            final Vector3d socketCenter) {
        // Moves the socket centre into the missile's local frame so the search runs over the
        // missile's own block grid.
        final Vector3d localSocket = missile.logicalPose().transformPositionInverse(socketCenter, new Vector3d());
        final BlockPos searchCenter = BlockPos.containing(localSocket.x(), localSocket.y(), localSocket.z());
        BlockPos bestPos = null;
        double bestDistanceSquared = CAPTURE_DISTANCE_SQUARED;

        for (int x = -LOCAL_SEARCH_RADIUS; x <= LOCAL_SEARCH_RADIUS; x++) {
            for (int y = -LOCAL_SEARCH_RADIUS; y <= LOCAL_SEARCH_RADIUS; y++) {
                for (int z = -LOCAL_SEARCH_RADIUS; z <= LOCAL_SEARCH_RADIUS; z++) {
                    final BlockPos candidatePos = searchCenter.offset(x, y, z);
                    final BlockState candidateState = level.getBlockState(candidatePos);
                    if (!MissileMountBlock.isMissileComponent(candidateState)
                            || Sable.HELPER.getContaining(level, candidatePos) != missile) {
                        continue;
                    }

                    final Vector3d globalCenter = toGlobal(missile, candidatePos.getCenter());
                    final double distanceSquared = globalCenter.distanceSquared(socketCenter);
                    // Using <= means a later position in scan order wins ties. Because the limit
                    // starts at 0.81, nothing farther than 0.9 blocks is accepted, and null is
                    // returned if no component qualifies.
                    if (distanceSquared <= bestDistanceSquared) {
                        bestDistanceSquared = distanceSquared;
                        bestPos = candidatePos.immutable();
                    }
                }
            }
        }

        return bestPos == null ? null : new AnchorCandidate(bestPos, bestDistanceSquared);
    }

    private static boolean isReleasedMissile(final ServerSubLevel missile) {
        // A body with no user data tag, or without the flag set to true, is not treated as a
        // released missile.
        return missile.getUserDataTag() != null
                && missile.getUserDataTag().getBoolean("CbcAeronauticsMissilesReleasedMissile");
    }

    private static boolean isOnMissileSide(final BlockPos mountPos,
            final Direction socketDirection,
            final Direction aircraftDirection,
            final BlockPos targetPos) {
        // Both values are dot products of the offset from the mount with a direction. Example:
        // mount at (0,0,0), socket EAST, aircraft UP; (1,0,0) gives 1 > 0 and 0 >= 0 and is
        // accepted, while (1,-1,0) gives an aircraft distance of -1 and is rejected. Targets must
        // lie strictly beyond the mount toward the socket and never behind it along the aircraft
        // direction.
        final int socketDistance = (targetPos.getX() - mountPos.getX()) * socketDirection.getStepX()
                + (targetPos.getY() - mountPos.getY()) * socketDirection.getStepY()
                + (targetPos.getZ() - mountPos.getZ()) * socketDirection.getStepZ();
        final int aircraftDistance = (targetPos.getX() - mountPos.getX()) * aircraftDirection.getStepX()
                + (targetPos.getY() - mountPos.getY()) * aircraftDirection.getStepY()
                + (targetPos.getZ() - mountPos.getZ()) * aircraftDirection.getStepZ();
        return socketDistance > 0 && aircraftDistance >= 0;
    }

    /**
     * Turn count passed to AssemblyTransform together with the Rotation: clockwise counts as -1,
     * counterclockwise as +1, and a half turn as 2.
     */
    private static int quarterTurns(final Rotation rotation) {
        return switch (rotation) {
            case NONE -> 0;
            case CLOCKWISE_90 -> -1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 1;
        };
    }

    /**
     * Always returns a new vector. A null body leaves the position unchanged, which is taken as
     * global.
     */
    private static Vector3d toGlobal(final SubLevel body, final Vec3 localPosition) {
        final Vector3d local = new Vector3d(localPosition.x, localPosition.y, localPosition.z);
        return body == null ? local : body.logicalPose().transformPosition(local, new Vector3d());
    }

    /**
     * Local position of the closest component and its squared global distance to the socket
     * centre.
     */
    private record AnchorCandidate(BlockPos pos, double distanceSquared) {
    }

    /**
     * Pairs a missile body with its anchor so candidates from different bodies can be sorted by
     * distance.
     */
    private record BodyAnchor(ServerSubLevel missile, BlockPos anchor, double distanceSquared) {
    }
}
