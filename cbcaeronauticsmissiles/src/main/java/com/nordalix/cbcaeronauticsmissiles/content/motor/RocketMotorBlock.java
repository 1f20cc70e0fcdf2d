/*
 * Defines a directional rocket motor block that keeps redstone power in its POWERED state and
 * leaves storage and burning to RocketMotorBlockEntity. Placement takes a facing from the mount's
 * placement-face helper. The server samples power again whenever a neighbour changes, and the
 * entity's ticks read FACING and POWERED to decide when to burn. Right-clicking opens the entity's
 * menu, and replacing the block spills its charges. The outline is built once for the upright
 * facing and rotated for each of the other facings.
 */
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RocketMotorBlock extends Block implements IBE<RocketMotorBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /**
     * Upright outline in pixel units: nine stepped slabs from y 5.12 to 16 form a rounded body,
     * and a square base from 2.4 to 13.6 sits from y 0 to 5.76.
     */
    private static final VoxelShape UPRIGHT_SHAPE = Shapes.or(
        Block.box(5.7909, 5.12, 2.6667, 10.2091, 16.0, 3.4477),
        Block.box(5.0099, 5.12, 3.4477, 10.9901, 16.0, 4.2288),
        Block.box(4.2288, 5.12, 4.2288, 11.7712, 16.0, 5.0099),
        Block.box(3.4477, 5.12, 5.0099, 12.5523, 16.0, 5.7909),
        Block.box(2.6667, 5.12, 5.7909, 13.3333, 16.0, 10.2091),
        Block.box(3.4477, 5.12, 10.2091, 12.5523, 16.0, 10.9901),
        Block.box(4.2288, 5.12, 10.9901, 11.7712, 16.0, 11.7712),
        Block.box(5.0099, 5.12, 11.7712, 10.9901, 16.0, 12.5523),
        Block.box(5.7909, 5.12, 12.5523, 10.2091, 16.0, 13.3333),
        Block.box(2.4, 0.0, 2.4, 13.6, 5.76, 13.6)
    );
    /**
     * Rotates the upright outline into every facing once, so each shape query is only a lookup by
     * FACING.
     */
    private static final VoxelShaper DIRECTIONAL_SHAPES = VoxelShaper.forDirectional(UPRIGHT_SHAPE, Direction.UP);

    public RocketMotorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // A new motor faces up and is unpowered until placement or a neighbour update sets
        // otherwise.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP).setValue(POWERED, false));
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The facing points away from the face the mount helper reports.
        Direction direction = MissileMountBlock.componentPlacementFace(context).getOpposite();
        // Sneaking reverses the chosen facing, so the motor can be placed pointing the other way.
        if (context.isSecondaryUseActive()) direction = direction.getOpposite();
        return defaultBlockState()
            .setValue(FACING, direction)
            .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(final BlockState state, final Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, POWERED);
    }

    @Override
    protected void neighborChanged(
        final BlockState state,
        final Level level,
        final BlockPos position,
        final Block neighborBlock,
        final BlockPos neighborPosition,
        final boolean movedByPiston
    ) {
        // Only the server samples power, and UPDATE_CLIENTS sends the changed state to clients.
        if (!level.isClientSide) {
            final boolean powered = level.hasNeighborSignal(position);
            // Skips setBlock when power has not changed, which avoids a redundant block update on
            // every neighbour change.
            if (state.getValue(POWERED) != powered) {
                level.setBlock(position, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
            }
        }

        super.neighborChanged(state, level, position, neighborBlock, neighborPosition, movedByPiston);
    }

    @Override
    protected VoxelShape getShape(
        final BlockState state,
        final BlockGetter level,
        final BlockPos position,
        final CollisionContext context
    ) {
        // Selection and collision both use the same rotated outline.
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(
        final BlockState state,
        final BlockGetter level,
        final BlockPos position,
        final CollisionContext context
    ) {
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(
        final BlockState state,
        final BlockGetter level,
        final BlockPos position
    ) {
        // An empty occlusion shape means neighbouring faces are never culled against this partial
        // model.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(final BlockState state, final PathComputationType type) {
        // Mobs never plan paths through the motor.
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(
        final BlockState state,
        final Level level,
        final BlockPos position,
        final Player player,
        final BlockHitResult hitResult
    ) {
        // Spectators get PASS and cannot open the menu.
        if (player.isSpectator()) return InteractionResult.PASS;

        // The menu opens only on the server; sidedSuccess returns SUCCESS on the client and
        // CONSUME on the server.
        if (!level.isClientSide && level.getBlockEntity(position) instanceof RocketMotorBlockEntity entity) {
            player.openMenu(entity, position);
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(
        final BlockState state,
        final Level level,
        final BlockPos position,
        final BlockState newState,
        final boolean movedByPiston
    ) {
        // Drops the charges only when a different block replaces this one. State-only changes such
        // as POWERED toggling keep the same block, so they never spill the contents.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(position) instanceof RocketMotorBlockEntity entity) {
            Containers.dropContents(level, position, entity);
        }

        // The contents are dropped before IBE.onRemove, because the block entity must still exist
        // for its slots to be read.
        IBE.onRemove(state, level, position, newState);
    }

    @Override
    public Class<RocketMotorBlockEntity> getBlockEntityClass() {
        return RocketMotorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RocketMotorBlockEntity> getBlockEntityType() {
        // The block entity is created from the type registered in the mod's main class.
        return CbcAeronauticsMissiles.ROCKET_MOTOR_BLOCK_ENTITY.get();
    }
}
