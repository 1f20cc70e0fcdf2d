/*
 * Defines a directional block that carries a GuidanceComputerBlockEntity. Placement takes its
 * FACING from MissileMountBlock.componentPlacementFace and reverses it on secondary use, while
 * rotate and mirror keep FACING in step with structure transforms. Selection and collision shapes
 * come from one upright shape that VoxelShaper turns to match FACING. The block never occludes its
 * neighbours and mobs don't path through it. Creating and removing the block entity go through
 * Create's IBE interface.
 */
package com.nordalix.cbcaeronauticsmissiles.content.guidance;

import com.simibubi.create.foundation.block.IBE;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class GuidanceComputerBlock extends Block implements IBE<GuidanceComputerBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /**
     * Union of nine full-height boxes whose widths step in and out along Z, giving a stepped
     * cross-section. This shape is the one for FACING UP only.
     */
    private static final VoxelShape UPRIGHT_SHAPE = Shapes.or(
            Block.box(5.7909, 0.0, 2.6667, 10.2091, 16.0, 3.4477),
            Block.box(5.0099, 0.0, 3.4477, 10.9901, 16.0, 4.2288),
            Block.box(4.2288, 0.0, 4.2288, 11.7712, 16.0, 5.0099),
            Block.box(3.4477, 0.0, 5.0099, 12.5523, 16.0, 5.7909),
            Block.box(2.6667, 0.0, 5.7909, 13.3333, 16.0, 10.2091),
            Block.box(3.4477, 0.0, 10.2091, 12.5523, 16.0, 10.9901),
            Block.box(4.2288, 0.0, 10.9901, 11.7712, 16.0, 11.7712),
            Block.box(5.0099, 0.0, 11.7712, 10.9901, 16.0, 12.5523),
            Block.box(5.7909, 0.0, 12.5523, 10.2091, 16.0, 13.3333)
    );

    /**
     * Precomputes the shape for each direction by rotating the UP shape, so getShape and
     * getCollisionShape only do a lookup.
     */
    private static final VoxelShaper DIRECTIONAL_SHAPES = VoxelShaper.forDirectional(UPRIGHT_SHAPE, Direction.UP);

    public GuidanceComputerBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // The default of UP matches the unrotated UPRIGHT_SHAPE.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        Direction facing = MissileMountBlock.componentPlacementFace(context);
        // Secondary use, usually sneaking, flips the chosen face; for example, a computed UP
        // becomes DOWN.
        if (context.isSecondaryUseActive()) {
            facing = facing.getOpposite();
        }

        return defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        // Rotation turns only horizontal facings, so UP and DOWN stay as they are.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // FACING has to be added here, because registerDefaultState in the constructor sets it and
        // would fail on an unknown property.
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // The shape does not fill the cube, so an empty occlusion shape stops neighbouring faces
        // from being culled against it.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(final BlockState state, final PathComputationType pathComputationType) {
        return false;
    }

    @Override
    protected void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean movedByPiston) {
        // Hands off to Create's helper, which removes the block entity when the block is replaced;
        // the piston flag is not passed on.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<GuidanceComputerBlockEntity> getBlockEntityClass() {
        return GuidanceComputerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends GuidanceComputerBlockEntity> getBlockEntityType() {
        // The registry supplier is resolved on every call, so this only works once registration
        // has run.
        return CbcAeronauticsMissiles.GUIDANCE_COMPUTER_BLOCK_ENTITY.get();
    }
}
