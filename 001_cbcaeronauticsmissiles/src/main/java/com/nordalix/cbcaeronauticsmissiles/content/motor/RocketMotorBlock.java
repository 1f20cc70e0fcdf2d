package com.nordalix.cbcaeronauticsmissiles.content.motor;

import com.simibubi.create.foundation.block.IBE;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RocketMotorBlock extends Block implements IBE<RocketMotorBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /**
     * Model outline with FACING up: an octagonal-ish body built from stacked slabs spanning the
     * full height, plus four thin fins 7 px tall at the base.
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
            Block.box(5.7909, 0.0, 12.5523, 10.2091, 16.0, 13.3333),
            Block.box(13.3333, 0.0, 7.5, 15.5, 7.0, 8.5),
            Block.box(0.5, 0.0, 7.5, 2.6667, 7.0, 8.5),
            Block.box(7.5, 0.0, 13.3333, 8.5, 7.0, 15.5),
            Block.box(7.5, 0.0, 0.5, 8.5, 7.0, 2.6667));
    /**
     * Derives the five other facings by rotating the UP shape, so only the upright form needs to
     * be maintained.
     */
    private static final VoxelShaper DIRECTIONAL_SHAPES = VoxelShaper.forDirectional(UPRIGHT_SHAPE, Direction.UP);

    public RocketMotorBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces away from the chosen mount face by default. Sneaking flips it to face toward that
        // face.
        Direction facing = MissileMountBlock.componentPlacementFace(context).getOpposite();
        if (context.isSecondaryUseActive()) {
            facing = facing.getOpposite();
        }
        return this.defaultBlockState().setValue(FACING, facing);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType) {
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player.isSpectator()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof RocketMotorBlockEntity motor) {
            player.openMenu(motor, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the block really changes. A state change that keeps the same
        // block, such as a rotation, keeps the inventory.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof RocketMotorBlockEntity motor) {
            Containers.dropContents(level, pos, motor);
        }
        // Called in every case so that IBE can deal with removing the block entity.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<RocketMotorBlockEntity> getBlockEntityClass() {
        return RocketMotorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RocketMotorBlockEntity> getBlockEntityType() {
        return CbcAeronauticsMissiles.ROCKET_MOTOR_BLOCK_ENTITY.get();
    }
}
