/*
 * Defines the targeting interface as a thin, horizontally facing display that can only exist on
 * top of a Create seat and owns a TargetingInterfaceBlockEntity through Create's IBE helper.
 * Facing is set on placement and kept in step by rotate and mirror, and it selects one of four
 * precomputed outline shapes. The block has no collision or occlusion, so the seated player and
 * pathing mobs pass through it. It turns to air when the block below it stops being a seat.
 */
package com.nordalix.cbcaeronauticsmissiles.content.targeting;

import com.simibubi.create.content.contraptions.actors.seat.SeatBlock;
import com.simibubi.create.foundation.block.IBE;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TargetingInterfaceBlock extends Block implements IBE<TargetingInterfaceBlockEntity> {
    /**
     * Only the four horizontal directions are valid; NORTH is the default.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Each outline is a wide panel plus a narrower post, in pixel units where one block spans 0 to
     * 16. The panel runs from -4 to 20 along its width, so it overhangs the block by 4 pixels on
     * each side; for NORTH it sits at z 1 to 4 and is 15.5 high, with the post at x 12 to 15, z 3
     * to 11, 13 high.
     */
    private static final VoxelShape NORTH_OUTLINE = Shapes.or(
            Block.box(-4.0D, 0.0D, 1.0D, 20.0D, 15.5D, 4.0D),
            Block.box(12.0D, 0.0D, 3.0D, 15.0D, 13.0D, 11.0D));
    /**
     * The other three outlines are the NORTH shapes turned a quarter turn at a time; for example,
     * EAST's panel spans z -4 to 20 against the east side at x 12 to 15.
     */
    private static final VoxelShape EAST_OUTLINE = Shapes.or(
            Block.box(12.0D, 0.0D, -4.0D, 15.0D, 15.5D, 20.0D),
            Block.box(5.0D, 0.0D, 12.0D, 13.0D, 13.0D, 15.0D));
    private static final VoxelShape SOUTH_OUTLINE = Shapes.or(
            Block.box(-4.0D, 0.0D, 12.0D, 20.0D, 15.5D, 15.0D),
            Block.box(1.0D, 0.0D, 5.0D, 4.0D, 13.0D, 13.0D));
    private static final VoxelShape WEST_OUTLINE = Shapes.or(
            Block.box(1.0D, 0.0D, -4.0D, 4.0D, 15.5D, 20.0D),
            Block.box(3.0D, 0.0D, 1.0D, 11.0D, 13.0D, 4.0D));

    public TargetingInterfaceBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    /**
     * Rotating a NORTH display by CLOCKWISE_90 gives EAST, which then selects EAST_OUTLINE in
     * getShape.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /**
     * The mirror is converted to the rotation it implies for the current facing and applied
     * through rotate, so only the facing property changes.
     */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    /**
     * Survival depends only on a seat directly below; the interface's own state is not consulted.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.below()).getBlock() instanceof SeatBlock;
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbourState, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change from below can remove the display; when the seat is broken or replaced,
        // this state becomes air.
        if (direction == Direction.DOWN && !this.canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbourState, level, pos, neighbourPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any facing outside the three listed, in practice NORTH, falls to the default shape.
        return switch (state.getValue(FACING)) {
            case EAST -> EAST_OUTLINE;
            case SOUTH -> SOUTH_OUTLINE;
            case WEST -> WEST_OUTLINE;
            default -> NORTH_OUTLINE;
        };
    }

    /**
     * An empty collision shape keeps the wide outline from blocking the seated player or anyone
     * walking past.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    /**
     * Empty occlusion keeps neighbouring faces rendered behind the thin display.
     */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    /**
     * Reported as pathfindable for every computation type, consistent with having no collision.
     */
    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType) {
        return true;
    }

    /**
     * Removal is handed to Create's IBE helper instead of the vanilla default; that helper deals
     * with the block entity when the block goes away.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<TargetingInterfaceBlockEntity> getBlockEntityClass() {
        return TargetingInterfaceBlockEntity.class;
    }

    /**
     * Resolved through the registered holder each time it is requested.
     */
    @Override
    public BlockEntityType<? extends TargetingInterfaceBlockEntity> getBlockEntityType() {
        return CbcAeronauticsMissiles.TARGETING_INTERFACE_BLOCK_ENTITY.get();
    }
}
