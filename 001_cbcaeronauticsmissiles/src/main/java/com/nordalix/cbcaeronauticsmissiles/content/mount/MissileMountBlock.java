package com.nordalix.cbcaeronauticsmissiles.content.mount;

import com.simibubi.create.foundation.block.IBE;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3d;

public final class MissileMountBlock extends Block implements IBE<MissileMountBlockEntity> {

    /**
     * Upper bound on blocks examined when gathering a missile for assembly.
     */
    static final int MAX_MISSILE_BLOCKS = 4096;
    private static final double RELEASE_SPEED = 0.15;
    public static final TagKey<Block> MISSILE_COMPONENTS = TagKey.create(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", "missile_components")
    );
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<Direction.Axis> RAIL_AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    public static final BooleanProperty CONNECTED = BooleanProperty.create("connected");
    public static final BooleanProperty NEGATIVE_CONNECTED = BooleanProperty.create("negative_connected");
    public static final BooleanProperty POSITIVE_CONNECTED = BooleanProperty.create("positive_connected");
    public static final BooleanProperty RADAR_LINKED = BooleanProperty.create("radar_linked");

    // Shapes are defined for FACING=DOWN with the rails along X; Z variants are derived by swapping axes.
    private static final VoxelShape BASE_X_SHAPE = Shapes.or(
            Block.box(2.0D, 13.0D, 3.0D, 14.0D, 16.0D, 13.0D),
            Block.box(4.0D, 7.0D, 5.0D, 12.0D, 13.0D, 11.0D),
            Block.box(5.0D, 5.0D, 2.0D, 11.0D, 7.0D, 14.0D),
            Block.box(5.0D, 9.0D, 2.0D, 11.0D, 11.0D, 14.0D),
            Block.box(3.0D, 5.5D, 4.0D, 13.0D, 10.5D, 12.0D)
    );
    /**
     * Rail boxes reach past the 0 to 16 block bounds so that attached rails extend into the
     * neighbouring socket blocks.
     */
    private static final VoxelShape NEGATIVE_X_RAIL = Shapes.or(
        Block.box(5.0D, 5.0D, -2.1666666666666665D, 11.0D, 7.0D, 2.0D),
        Block.box(5.0D, 9.0D, -2.1666666666666665D, 11.0D, 11.0D, 2.0D),
        Block.box(5.0D, 9.5D, -5.166666666666667D, 11.0D, 12.75D, -2.1666666666666665D),
        Block.box(5.0D, 3.25D, -5.166666666666667D, 11.0D, 6.5D, -2.1666666666666665D)
    );
    private static final VoxelShape POSITIVE_X_RAIL = Shapes.or(
            Block.box(5.0D, 5.0D, 14.0D, 11.0D, 7.0D, 18.166666666666668D),
            Block.box(5.0D, 9.0D, 14.0D, 11.0D, 11.0D, 18.166666666666668D),
            Block.box(5.0D, 9.5D, 18.166666666666668D, 11.0D, 12.75D, 21.166666666666668D),
            Block.box(5.0D, 3.25D, 18.166666666666668D, 11.0D, 6.5D, 21.166666666666668D)
    );
    private static final VoxelShaper BASE_X_SHAPES =
            VoxelShaper.forDirectional(BASE_X_SHAPE, Direction.DOWN);
    private static final VoxelShaper NEGATIVE_X_RAIL_SHAPES =
            VoxelShaper.forDirectional(NEGATIVE_X_RAIL, Direction.DOWN);
    private static final VoxelShaper POSITIVE_X_RAIL_SHAPES =
            VoxelShaper.forDirectional(POSITIVE_X_RAIL, Direction.DOWN);
    private static final VoxelShaper BASE_Z_SHAPES =
            VoxelShaper.forDirectional(swapHorizontalAxes(BASE_X_SHAPE), Direction.DOWN);
    private static final VoxelShaper NEGATIVE_Z_RAIL_SHAPES =
            VoxelShaper.forDirectional(swapHorizontalAxes(NEGATIVE_X_RAIL), Direction.DOWN);
    private static final VoxelShaper POSITIVE_Z_RAIL_SHAPES =
            VoxelShaper.forDirectional(swapHorizontalAxes(POSITIVE_X_RAIL), Direction.DOWN);

    public MissileMountBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.DOWN)
                .setValue(RAIL_AXIS, Direction.Axis.X)
                .setValue(CONNECTED, false)
                .setValue(NEGATIVE_CONNECTED, false)
                .setValue(POSITIVE_CONNECTED, false)
                .setValue(RADAR_LINKED, false));
    }

    /**
     * Sneaking mounts the block facing into the clicked face instead of out of it. On a floor or
     * ceiling the rails follow the player's horizontal axis; on a wall they run perpendicular to
     * the facing axis.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getClickedFace();
        if (context.isSecondaryUseActive()) facing = facing.getOpposite();
        Direction.Axis railAxis = facing.getAxis().isVertical()
                ? context.getHorizontalDirection().getAxis()
                : perpendicularHorizontalAxis(facing.getAxis());
        BlockState state = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(RAIL_AXIS, railAxis)
                .setValue(CONNECTED, false)
                .setValue(NEGATIVE_CONNECTED, false)
            .setValue(POSITIVE_CONNECTED, false)
                .setValue(RADAR_LINKED, false);
        return updateConnections(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only neighbours on the socket axis can change the connection flags, so other updates
        // skip the rescan.
        if (direction.getAxis() == sideAxis(state)) {
            return updateConnections(state, level, pos);
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        Direction.Axis railAxis = state.getValue(RAIL_AXIS);
        // A quarter turn swaps the rail axis between X and Z; a half turn leaves it unchanged.
        // sanitizeAxis then keeps it off a horizontal facing axis.
        if (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90) {
            railAxis = railAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        }
        Direction facing = rotation.rotate(state.getValue(FACING));
        return state.setValue(FACING, facing).setValue(RAIL_AXIS, sanitizeAxis(facing, railAxis));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring can move FACING onto the rail axis, so the axis is sanitized afterwards.
        Direction facing = mirror.mirror(state.getValue(FACING));
        return state.setValue(FACING, facing)
                .setValue(RAIL_AXIS, sanitizeAxis(facing, state.getValue(RAIL_AXIS)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, RAIL_AXIS, CONNECTED, NEGATIVE_CONNECTED, POSITIVE_CONNECTED, RADAR_LINKED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        return shapeFor(state);
    }

    /**
     * With an empty occlusion shape the mount never hides the faces of neighbouring blocks.
     */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType) {
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (player.isSpectator()) return InteractionResult.PASS;

        // Only sneaking use toggles arming, and only on the server. The client still reports
        // success so both sides agree the use was consumed.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof MissileMountBlockEntity mount) {
                mount.toggleArmState();
                player.displayClientMessage(Component.translatable(
                        mount.getArmState() == MissileMountBlockEntity.ArmState.ARMED
                                ? "message.cbcaeronauticsmissiles.mount.armed"
                                : "message.cbcaeronauticsmissiles.mount.safe"
                ), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        return InteractionResult.PASS;
    }

    static BlockState updateConnections(BlockState state, BlockGetter level, BlockPos mountPos) {
        Direction facing = state.getValue(FACING);
        // Passing the rail axis through sanitizeAxis here means a stored state whose rail axis
        // lies along a horizontal facing is repaired on every neighbour update, not only at
        // placement.
        Direction.Axis railAxis = sanitizeAxis(facing, state.getValue(RAIL_AXIS));
        Direction negativeSocket = socketDirection(state, false);
        Direction positiveSocket = socketDirection(state, true);
        boolean negativeConnected =
                isCompatibleMissileComponent(
                        level.getBlockState(mountPos.relative(negativeSocket)), railAxis);
        boolean positiveConnected =
                isCompatibleMissileComponent(
                        level.getBlockState(mountPos.relative(positiveSocket)), railAxis);

        return state.setValue(RAIL_AXIS, railAxis)
                .setValue(NEGATIVE_CONNECTED, negativeConnected)
                .setValue(POSITIVE_CONNECTED, positiveConnected)
                .setValue(CONNECTED, negativeConnected || positiveConnected);
    }

    static boolean releaseMissile(ServerLevel level, BlockPos mountPos, BlockState mountState,
                                  TargetSolution target) {
        Direction socketDirection = firstLoadedSocket(level, mountPos, mountState);
        // With no compatible component in either socket, the state is refreshed so the rail shapes
        // and CONNECTED flags drop any stale attachment.
        if (socketDirection == null) {
            level.setBlock(mountPos, updateConnections(mountState, level, mountPos), Block.UPDATE_CLIENTS);
            return false;
        }

        BlockPos missileAnchor = mountPos.relative(socketDirection);
        BlockState anchorState = level.getBlockState(missileAnchor);
        Direction.Axis railAxis = mountState.getValue(RAIL_AXIS);
        // This rechecks the same compatibility as firstLoadedSocket and refreshes the state the
        // same way on failure.
        if (!isCompatibleMissileComponent(anchorState, railAxis)) {
            level.setBlock(mountPos, updateConnections(mountState, level, mountPos), Block.UPDATE_CLIENTS);
            return false;
        }

        // Glue bonds are captured before gathering so the connection predicate can consult them.
        // The same selection object then reports afterwards whether any bond was actually used.
        MissileGlueSelection glueSelection = MissileGlueSelection.capture(level);
        // The walk starts at the socket component and stops at MAX_MISSILE_BLOCKS. Any result
        // other than SUCCESS, such as hitting the limit, aborts the whole release with nothing
        // assembled.
        SubLevelAssemblyHelper.GatherResult gathered = SubLevelAssemblyHelper.gatherConnectedBlocks(
                missileAnchor,
                level,
            MAX_MISSILE_BLOCKS,
                (fromPos, fromState, toPos, toState, connectionDirection) ->
                        isMissileSideConnection(mountPos, socketDirection,
                                mountState.getValue(FACING), toPos, toState)
                                && glueSelection.isBonded(fromPos, toPos)
        );
        if (gathered.assemblyState() != SubLevelAssemblyHelper.GatherResult.State.SUCCESS) {
            CbcAeronauticsMissiles.LOGGER.warn(
                    "Missile release at {} aborted: Sable assembly returned {} after checking {} blocks (limit {})",
                    mountPos, gathered.assemblyState(), gathered.checkedBlocks(), MAX_MISSILE_BLOCKS
            );
            return false;
        }

        // If no bond was used or only the anchor was gathered, the component is not glued to
        // anything. Such a release is refused and recorded on the mount instead.
        if (!glueSelection.usedBond() || gathered.blocks().size() < 2) {
            if (level.getBlockEntity(mountPos) instanceof MissileMountBlockEntity mount) {
                mount.recordGlueLaunchFailure();
            }
            CbcAeronauticsMissiles.LOGGER.debug(
                    "Missile release at {} aborted: the socket component has no Super Glue or Honey Glue bond",
                    mountPos
            );
            return false;
        }

        ServerSubLevel missile = SubLevelAssemblyHelper.assembleBlocks(
                level, missileAnchor, gathered.blocks(), gathered.boundingBox()
        );
        CompoundTag missileData = missile.getUserDataTag();
        if (missileData == null) {
            missileData = new CompoundTag();
            missile.setUserDataTag(missileData);
        }
        // The released flag is set and any detonated flag cleared, so a reused user-data tag
        // cannot carry an old detonation into the new missile.
        missileData.putBoolean("CbcAeronauticsMissilesReleasedMissile", true);
        missileData.remove("CbcAeronauticsMissilesDetonatedMissile");
        GuidanceComputerBlockEntity.setTarget(missile, target);
        // Guidance is only prepared for a non-null target that is not none. Otherwise the missile
        // is still released, but unguided and named accordingly.
        boolean guidanceArmed = target != null && !target.isNone()
                && GuidanceComputerBlockEntity.prepareMissileGuidance(missile);
        missile.setName(guidanceArmed ? "Guided Missile" : "Released Missile");
        if (level.getBlockEntity(mountPos) instanceof MissileMountBlockEntity mount) {
            mount.preventLatchFor(20);
            mount.recordLaunchGuidanceState(guidanceArmed);
        }

        RigidBodyHandle body = RigidBodyHandle.of(missile);
        if (body.isValid()) {
            // The mount's facing is taken as a vector in the missile's local frame, rotated into
            // world space by the missile's orientation, and scaled to RELEASE_SPEED. A DOWN-facing
            // mount pushes the missile 0.15 along its rotated down vector, with no added spin.
            Vector3d separationVelocity = new Vector3d(
                    mountState.getValue(FACING).getStepX(),
                    mountState.getValue(FACING).getStepY(),
                    mountState.getValue(FACING).getStepZ()
            );
            missile.logicalPose().orientation().transform(separationVelocity).mul(RELEASE_SPEED);
            body.addLinearAndAngularVelocity(separationVelocity, new Vector3d());
        }

        // The mount state is re-read because assembly removed the missile blocks from the world.
        // The refresh runs only if the block is still a mount that believes it is connected.
        BlockState currentMountState = level.getBlockState(mountPos);
        if (currentMountState.is(CbcAeronauticsMissiles.MISSILE_MOUNT.get())
                && currentMountState.getValue(CONNECTED)) {
            level.setBlock(mountPos, updateConnections(currentMountState, level, mountPos),
                    Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /**
     * A component fits only if it is in the tag, has a FACING property, and its FACING axis is
     * horizontal and equal to the rail axis. A vertically facing component never fits.
     */
    static boolean isCompatibleMissileComponent(BlockState state, Direction.Axis railAxis) {
        if (!isMissileComponent(state)) return false;
        Direction.Axis componentAxis = state.getValue(BlockStateProperties.FACING).getAxis();
        return componentAxis.isHorizontal() && componentAxis == railAxis;
    }

    static boolean isMissileComponent(BlockState state) {
        return state.is(MISSILE_COMPONENTS) && state.hasProperty(BlockStateProperties.FACING);
    }

    /**
     * Limits the missile gather to blocks on the socket's side of the mount and not behind the
     * mount's facing. Each check projects the offset from the mount onto a unit step vector.
     */
    private static boolean isMissileSideConnection(BlockPos mountPos, Direction socketDirection,
                                                   Direction aircraftDirection, BlockPos candidatePos,
                                                   BlockState candidateState) {
        // Liquids are never pulled into the assembled missile.
        if (candidateState.getBlock() instanceof LiquidBlock) return false;
        int socketDistance =
                (candidatePos.getX() - mountPos.getX()) * socketDirection.getStepX()
                        + (candidatePos.getY() - mountPos.getY()) * socketDirection.getStepY()
                        + (candidatePos.getZ() - mountPos.getZ()) * socketDirection.getStepZ();
        int aircraftDistance =
                (candidatePos.getX() - mountPos.getX()) * aircraftDirection.getStepX()
                        + (candidatePos.getY() - mountPos.getY()) * aircraftDirection.getStepY()
                        + (candidatePos.getZ() - mountPos.getZ()) * aircraftDirection.getStepZ();
        // The socket side must be strictly positive, so the mount's own plane and anything across
        // it are excluded. The facing side may be zero, so blocks level with the mount count. For
        // example, with socket SOUTH and facing DOWN, the block at mount+(0,0,2) passes and
        // mount+(0,1,2) fails because it is one step against DOWN.
        return socketDistance > 0 && aircraftDistance >= 0;
    }

    /**
     * True when at least one of the two sockets is free.
     */
    static boolean hasEmptySocket(BlockState state) {
        return !state.getValue(NEGATIVE_CONNECTED) || !state.getValue(POSITIVE_CONNECTED);
    }

    static Direction socketDirection(BlockState state, boolean positive) {
        // Sockets sit on the one axis perpendicular to both FACING and the rail axis. For example,
        // FACING=DOWN with rails along X gives side axis Z, so the sockets face NORTH and SOUTH.
        Direction.Axis sideAxis = sideAxis(state);
        return Direction.get(positive ? Direction.AxisDirection.POSITIVE
                : Direction.AxisDirection.NEGATIVE, sideAxis);
    }

    /**
     * When a component is placed against a mount's socket face, it is turned to lie along the rail
     * axis so it becomes compatible. The player's direction is used if it already lies on that
     * axis; otherwise the positive rail direction is used.
     */
    public static Direction componentPlacementFace(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        BlockPos supportingPos = context.getClickedPos().relative(clickedFace.getOpposite());
        BlockState supportingState = context.getLevel().getBlockState(supportingPos);
        if (!supportingState.is(CbcAeronauticsMissiles.MISSILE_MOUNT.get())) return clickedFace;

        Direction negativeSocket = socketDirection(supportingState, false);
        Direction positiveSocket = socketDirection(supportingState, true);
        if (clickedFace != negativeSocket && clickedFace != positiveSocket) return clickedFace;

        Direction.Axis railAxis = supportingState.getValue(RAIL_AXIS);
        Direction playerDirection = context.getHorizontalDirection();
        return playerDirection.getAxis() == railAxis
                ? playerDirection
                : Direction.get(Direction.AxisDirection.POSITIVE, railAxis);
    }

    /**
     * The negative socket is preferred. The positive socket is used only when the negative one
     * holds no compatible component.
     */
    private static Direction firstLoadedSocket(BlockGetter level, BlockPos mountPos,
                                               BlockState state) {
        Direction.Axis railAxis = state.getValue(RAIL_AXIS);
        Direction negative = socketDirection(state, false);
        if (isCompatibleMissileComponent(level.getBlockState(mountPos.relative(negative)), railAxis)) {
            return negative;
        }
        Direction positive = socketDirection(state, true);
        return isCompatibleMissileComponent(level.getBlockState(mountPos.relative(positive)), railAxis)
                ? positive : null;
    }

    private static Direction.Axis sideAxis(BlockState state) {
        Direction.Axis facingAxis = state.getValue(FACING).getAxis();
        Direction.Axis railAxis = sanitizeAxis(state.getValue(FACING), state.getValue(RAIL_AXIS));
        // RAIL_AXIS is always horizontal and sanitizeAxis keeps it off a horizontal facing axis,
        // so the loop always finds exactly one remaining axis.
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != facingAxis && axis != railAxis) return axis;
        }
        throw new IllegalStateException("Hardpoint axes are not perpendicular");
    }

    private static Direction.Axis sanitizeAxis(Direction facing, Direction.Axis railAxis) {
        if (facing.getAxis().isHorizontal() && railAxis == facing.getAxis()) {
            return perpendicularHorizontalAxis(facing.getAxis());
        }
        return railAxis;
    }

    private static Direction.Axis perpendicularHorizontalAxis(Direction.Axis facingAxis) {
        return facingAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    /**
     * Separate Z shapes are only needed for vertical facings. For horizontal facings VoxelShaper's
     * rotation of the X shapes already places the rails correctly.
     */
    private static VoxelShape shapeFor(BlockState state) {
        Direction facing = state.getValue(FACING);
        boolean useZCanonical = facing.getAxis().isVertical()
                && state.getValue(RAIL_AXIS) == Direction.Axis.Z;
        VoxelShape shape =
                (useZCanonical ? BASE_Z_SHAPES : BASE_X_SHAPES).get(facing);
        if (state.getValue(NEGATIVE_CONNECTED)) {
            shape = Shapes.or(shape, (useZCanonical
                    ? NEGATIVE_Z_RAIL_SHAPES
                    : NEGATIVE_X_RAIL_SHAPES).get(facing));
        }
        if (state.getValue(POSITIVE_CONNECTED)) {
            shape = Shapes.or(shape, (useZCanonical
                    ? POSITIVE_Z_RAIL_SHAPES
                    : POSITIVE_X_RAIL_SHAPES).get(facing));
        }
        return shape.optimize();
    }

    /**
     * Rebuilds the shape box by box with X and Z exchanged, giving the rails-along-Z variant of a
     * rails-along-X shape.
     */
    private static VoxelShape swapHorizontalAxes(VoxelShape source) {
        VoxelShape[] result = {Shapes.empty()};
        source.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) ->
                result[0] = Shapes.or(result[0],
                        Shapes.box(minZ, minY, minX, maxZ, maxY, maxX)));
        return result[0].optimize();
    }

    @Override
    public Class<MissileMountBlockEntity> getBlockEntityClass() {
        return MissileMountBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends MissileMountBlockEntity> getBlockEntityType() {
        return CbcAeronauticsMissiles.MISSILE_MOUNT_BLOCK_ENTITY.get();
    }
}
