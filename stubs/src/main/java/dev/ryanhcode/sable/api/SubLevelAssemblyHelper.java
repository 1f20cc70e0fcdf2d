// Stand-in for Sable's SubLevelAssemblyHelper: gathers connected blocks, turns them into sub-levels, moves blocks back.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public final class SubLevelAssemblyHelper {
    /** Block update flags: send to clients, and (for placement) leave neighbour shapes alone. */
    private static final int UPDATE_ALL = 3;
    private static final int PLACE_QUIET = 2 | 16;

    private SubLevelAssemblyHelper() {
    }

    @FunctionalInterface
    public interface ConnectionFilter {
        boolean test(BlockPos fromPos, BlockState fromState, BlockPos toPos, BlockState toState, Direction direction);
    }

    public record GatherResult(State assemblyState, List<BlockPos> blocks, BoundingBox3i boundingBox, int checkedBlocks) {
        public enum State {
            SUCCESS, NO_BLOCKS, TOO_MANY_BLOCKS
        }
    }

    /** Moves positions by quarter turns about +Y (positive = counter-clockwise from above) taking from onto to. */
    public record AssemblyTransform(BlockPos from, BlockPos to, int quarterTurns, Rotation rotation, ServerLevel level) {
        public BlockPos apply(BlockPos pos) {
            int x = pos.getX() - from.getX(), z = pos.getZ() - from.getZ();
            for (int i = 0; i < Math.floorMod(quarterTurns, 4); i++) {
                int t = x;
                x = z;
                z = -t;
            }
            return new BlockPos(to.getX() + x, to.getY() + pos.getY() - from.getY(), to.getZ() + z);
        }

        public Vec3 apply(Vec3 pos) {
            double x = pos.x - from.getX() - 0.5, z = pos.z - from.getZ() - 0.5;
            for (int i = 0; i < Math.floorMod(quarterTurns, 4); i++) {
                double t = x;
                x = z;
                z = -t;
            }
            return new Vec3(to.getX() + 0.5 + x, to.getY() + pos.y - from.getY(), to.getZ() + 0.5 + z);
        }
    }

    /** Walks face neighbours (skipping air) from the anchor while the filter allows each step. */
    public static GatherResult gatherConnectedBlocks(BlockPos anchor, ServerLevel level, int limit, ConnectionFilter filter) {
        BlockState anchorState = level.getBlockState(anchor);
        if (anchorState.isAir()) return new GatherResult(GatherResult.State.NO_BLOCKS, List.of(), null, 1);
        Set<BlockPos> found = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        found.add(anchor.immutable());
        queue.add(anchor.immutable());
        int checked = 1;
        while (!queue.isEmpty()) {
            BlockPos from = queue.poll();
            BlockState fromState = level.getBlockState(from);
            for (Direction direction : Direction.values()) {
                BlockPos to = from.relative(direction).immutable();
                if (found.contains(to)) continue;
                BlockState toState = level.getBlockState(to);
                if (toState.isAir()) continue;
                checked++;
                if (!filter.test(from, fromState, to, toState, direction)) continue;
                found.add(to);
                if (found.size() > limit) {
                    return new GatherResult(GatherResult.State.TOO_MANY_BLOCKS, List.copyOf(found), BoundingBox3i.from(found), checked);
                }
                queue.add(to);
            }
        }
        return new GatherResult(GatherResult.State.SUCCESS, List.copyOf(found), BoundingBox3i.from(found), checked);
    }

    private record Captured(BlockPos pos, BlockState state, CompoundTag data) {
    }

    private static List<Captured> capture(ServerLevel level, Collection<BlockPos> blocks) {
        List<Captured> captured = new ArrayList<>();
        for (BlockPos p : blocks) {
            BlockState state = level.getBlockState(p);
            if (state.isAir()) continue;
            BlockEntity be = level.getBlockEntity(p);
            captured.add(new Captured(p.immutable(), state, be == null ? null : be.saveWithoutMetadata(level.registryAccess())));
        }
        return captured;
    }

    /** Removes the block entity first so nothing drops, then the block. */
    private static void removeQuietly(ServerLevel level, BlockPos pos) {
        level.removeBlockEntity(pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
    }

    private static void place(ServerLevel level, BlockPos pos, BlockState state, CompoundTag data, int flags) {
        level.setBlock(pos, state, flags);
        if (data == null) return;
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return;
        CompoundTag tag = data.copy();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        be.loadWithComponents(tag, level.registryAccess());
        be.setChanged();
    }

    /**
     * Moves the blocks (with block-entity data) into a new sub-level's plot and removes them where
     * they were; the sub-level is posed (and moving) so they stay where they were in the world.
     */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Collection<BlockPos> blocks, BoundingBox3i bounds) {
        List<Captured> captured = capture(level, blocks);
        if (captured.isEmpty()) throw new IllegalArgumentException("Nothing to assemble at " + anchor);
        if (bounds == null) bounds = BoundingBox3i.from(captured.stream().map(Captured::pos).toList());
        SubLevel parent = Sable.HELPER.getContaining(level, anchor);

        ServerSubLevel subLevel = SubLevelContainer.getContainer(level).createSubLevel();
        int dx = subLevel.getPlot().centerX() - (bounds.minX() + bounds.maxX()) / 2;
        int dz = subLevel.getPlot().centerZ() - (bounds.minZ() + bounds.maxZ()) / 2;
        for (Captured c : captured) {
            BlockPos target = c.pos().offset(dx, 0, dz);
            place(level, target, c.state(), c.data(), PLACE_QUIET);
            subLevel.getPlot().addBlock(target);
        }
        for (Captured c : captured) {
            removeQuietly(level, c.pos());
        }

        subLevel.getMassTracker().update(subLevel.getPlot().getBlocks());
        Vector3d com = new Vector3d(subLevel.getMassTracker().getCenterOfMass());
        Vector3d source = new Vector3d(com).sub(dx, 0, dz);
        subLevel.logicalPose().rotationPoint().set(com);
        if (parent == null) {
            subLevel.logicalPose().position().set(source);
        } else {
            parent.logicalPose().transformPosition(source, subLevel.logicalPose().position());
            subLevel.logicalPose().orientation().set(parent.logicalPose().orientation());
            parent.getVelocityAt(subLevel.logicalPose().position(), subLevel.linearVelocity());
            if (parent instanceof ServerSubLevel p) subLevel.angularVelocity().set(p.angularVelocity());
        }
        subLevel.updateLastPose();
        return subLevel;
    }

    /** Moves blocks (turned by the transform's rotation, with block-entity data) to their transformed positions. */
    public static void moveBlocks(ServerLevel level, AssemblyTransform transform, Collection<BlockPos> blocks) {
        List<Captured> captured = capture(level, blocks);
        for (Captured c : captured) {
            removeQuietly(level, c.pos());
        }
        for (Captured c : captured) {
            place(level, transform.apply(c.pos()), c.state().rotate(transform.rotation()), c.data(), UPDATE_ALL);
        }
    }

    /** Moves the entities inside the blocks' bounds along with them. */
    public static void moveOtherStuff(ServerLevel level, AssemblyTransform transform, Collection<BlockPos> blocks, BoundingBox3i bounds) {
        if (bounds == null) bounds = BoundingBox3i.from(blocks);
        if (bounds == null) return;
        AABB box = new AABB(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX() + 1, bounds.maxY() + 1, bounds.maxZ() + 1);
        for (Entity entity : level.getEntities(null, box)) {
            entity.setPos(transform.apply(entity.position()));
        }
    }
}
