// Stand-in for Create's Contraption: the blocks (local positions from the anchor) a contraption entity carries, and their actors.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.AABB;

public class Contraption {
    public AbstractContraptionEntity entity;
    /** World position of local (0, 0, 0) when assembled. */
    public BlockPos anchor;
    protected final Map<BlockPos, StructureBlockInfo> blocks = new LinkedHashMap<>();
    protected final List<MovementContext> actors = new ArrayList<>();
    private AABB bounds;

    /**
     * Takes the given world blocks (with their block-entity data) into a new contraption anchored
     * at {@code anchor} and removes them from the world without dropping anything.
     */
    public static Contraption assemble(Level level, BlockPos anchor, Collection<BlockPos> positions) {
        Contraption contraption = new Contraption();
        contraption.anchor = anchor.immutable();
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            CompoundTag nbt = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
            BlockPos local = pos.subtract(anchor);
            contraption.blocks.put(local, new StructureBlockInfo(local, state, nbt));
            if (MovementBehaviour.REGISTRY.get(state.getBlock()) != null) {
                contraption.actors.add(new MovementContext(level, local, state, nbt, contraption));
            }
        }
        for (BlockPos pos : positions) {
            level.removeBlockEntity(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        return contraption;
    }

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public List<MovementContext> getActors() {
        return actors;
    }

    /** Drops the cached collision bounds; they are rebuilt from the current blocks. */
    public void invalidateColliders() {
        bounds = null;
    }

    /** Local bounds of the non-air blocks (for collisions). */
    public AABB getBounds() {
        if (bounds == null) {
            for (StructureBlockInfo info : blocks.values()) {
                if (!info.state().isAir()) {
                    AABB box = new AABB(info.pos());
                    bounds = bounds == null ? box : bounds.minmax(box);
                }
            }
        }
        return bounds;
    }

    /** Places the blocks back into the world through the transform, restoring block-entity data. */
    public void addBlocksToWorld(Level level, StructureTransform transform) {
        for (StructureBlockInfo info : blocks.values()) {
            if (info.state().isAir()) {
                continue;
            }
            BlockPos pos = transform.apply(info.pos());
            // This stub overwrites whatever is at the target; Create drops the carried block as an
            // item when the target cannot be replaced.
            level.setBlock(pos, transform.apply(info.state()), Block.UPDATE_ALL);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null && info.nbt() != null) {
                CompoundTag tag = info.nbt().copy();
                tag.putInt("x", pos.getX());
                tag.putInt("y", pos.getY());
                tag.putInt("z", pos.getZ());
                be.loadWithComponents(tag, level.registryAccess());
            }
        }
    }
}
