/*
 * Implements a missile hardpoint block that holds rail-aligned missile components on two sockets
 * and releases them as Sable physics bodies. The state stores FACING and a rail axis; the sockets
 * lie on the third, side axis, and their connection flags are recomputed on neighbour changes,
 * rotations, contraption transforms and launches, then drive the composite shape. A mount placed
 * in the world launches by having Sable gather the glue-bonded blocks on the socket side. A mount
 * carried by a Create contraption instead copies the missile blocks into an empty pocket of the
 * real level, assembles them, moves the body onto the carrier's pose and clears them from the
 * contraption. Both paths tag the body as released, store the target, try to arm guidance and add
 * a push along FACING.
 */
package com.nordalix.cbcaeronauticsmissiles.content.mount;

import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.foundation.block.IBE;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.network.TargetSolution;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * The three axes involved are always distinct: FACING's axis, the rail axis (sanitized so it never
 * equals FACING's axis) and the side axis left over. For example facing DOWN with rail X gives
 * side axis Z, so the sockets are NORTH and SOUTH, and a component counts only if its own FACING
 * lies on X.
 */
public final class MissileMountBlock extends Block implements IBE<MissileMountBlockEntity>, TransformableBlock
{
    /**
     * Upper bound on blocks in one missile, passed to Sable's gather in the world path and used as
     * the search cap in the contraption path, where going past it yields an empty set.
     */
    static final int MAX_MISSILE_BLOCKS = 4096;
    /**
     * Scale applied to the unit FACING vector, after it is rotated by the missile's orientation,
     * to give the separation push added to the body's velocity.
     */
    private static final double RELEASE_SPEED = 0.15D;
    /**
     * Converts Create's per-tick contact motion into the per-second velocity the rigid body takes;
     * for example 0.5 blocks per tick becomes 10 blocks per second.
     */
    private static final double TICKS_PER_SECOND = 20.0D;
    /**
     * Tag that marks missile parts; isMissileComponent also requires the block to carry a FACING
     * property, because compatibility is judged from that facing.
     */
    public static final TagKey<Block> MISSILE_COMPONENTS = TagKey.create(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", "missile_components")
    );

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<Direction.Axis> RAIL_AXIS = BlockStateProperties.AXIS;
    /**
     * Always kept equal to NEGATIVE_CONNECTED or POSITIVE_CONNECTED by updateConnections,
     * orientState and updateMovingMountState.
     */
    public static final BooleanProperty CONNECTED = BooleanProperty.create("connected");
    public static final BooleanProperty NEGATIVE_CONNECTED = BooleanProperty.create("negative_connected");
    public static final BooleanProperty POSITIVE_CONNECTED = BooleanProperty.create("positive_connected");
    /**
     * Set at placement when the placing item holds a controller; setPlacedBy then copies that
     * controller into the block entity.
     */
    public static final BooleanProperty RADAR_LINKED = BooleanProperty.create("radar_linked");

    /**
     * Canonical body in pixel units for facing DOWN with rail X: a plate at the top of the cell (y
     * 13 to 16) and a hanger below it, with nubs reaching toward z 2 and z 14.
     */
    private static final VoxelShape BASE_X_SHAPE =
            Shapes.or(
                    Block.box(2.0D, 13.0D, 3.0D, 14.0D, 16.0D, 13.0D),
                    Block.box(4.0D, 7.0D, 5.0D, 12.0D, 13.0D, 11.0D),
                    Block.box(5.0D, 5.0D, 2.0D, 11.0D, 7.0D, 14.0D),
                    Block.box(5.0D, 9.0D, 2.0D, 11.0D, 11.0D, 14.0D),
                    Block.box(3.0D, 5.5D, 4.0D, 13.0D, 10.5D, 12.0D)
            );

    /**
     * Rail piece drawn when NEGATIVE_CONNECTED is set; in the canonical pose it extends past the
     * north face (z below 0) into the neighbouring component's cell.
     */
    private static final VoxelShape NEGATIVE_X_RAIL =
            Shapes.or(
                    Block.box(5.0D, 5.0D, -26.0D / 12.0D, 11.0D, 7.0D, 2.0D),
                    Block.box(5.0D, 9.0D, -26.0D / 12.0D, 11.0D, 11.0D, 2.0D),
                    Block.box(5.0D, 9.5D, -62.0D / 12.0D, 11.0D, 12.75D, -26.0D / 12.0D),
                    Block.box(5.0D, 3.25D, -62.0D / 12.0D, 11.0D, 6.5D, -26.0D / 12.0D)
            );

    /**
     * Mirror of the negative rail, reaching past the south face (z above 16) toward the positive
     * socket's neighbour.
     */
    private static final VoxelShape POSITIVE_X_RAIL =
            Shapes.or(
                    Block.box(5.0D, 5.0D, 14.0D, 11.0D, 7.0D, 218.0D / 12.0D),
                    Block.box(5.0D, 9.0D, 14.0D, 11.0D, 11.0D, 218.0D / 12.0D),
                    Block.box(5.0D, 9.5D, 218.0D / 12.0D, 11.0D, 12.75D, 254.0D / 12.0D),
                    Block.box(5.0D, 3.25D, 218.0D / 12.0D, 11.0D, 6.5D, 254.0D / 12.0D)
            );

    /**
     * forDirectional treats the canonical shapes as drawn for DOWN and rotates them to each
     * FACING, so the rails stay on the side axis for the default rail choice.
     */
    private static final VoxelShaper BASE_X_SHAPES = VoxelShaper.forDirectional(BASE_X_SHAPE, Direction.DOWN);
    private static final VoxelShaper NEGATIVE_X_RAIL_SHAPES = VoxelShaper.forDirectional(NEGATIVE_X_RAIL, Direction.DOWN);
    private static final VoxelShaper POSITIVE_X_RAIL_SHAPES = VoxelShaper.forDirectional(POSITIVE_X_RAIL, Direction.DOWN);
    /**
     * For a vertical FACING with rail Z the side axis is X, so these variants swap x and z before
     * rotation to put the rails along X.
     */
    private static final VoxelShaper BASE_Z_SHAPES =
            VoxelShaper.forDirectional(swapHorizontalAxes(BASE_X_SHAPE), Direction.DOWN);
    private static final VoxelShaper NEGATIVE_Z_RAIL_SHAPES =
            VoxelShaper.forDirectional(swapHorizontalAxes(NEGATIVE_X_RAIL), Direction.DOWN);
    private static final VoxelShaper POSITIVE_Z_RAIL_SHAPES =
            VoxelShaper.forDirectional(swapHorizontalAxes(POSITIVE_X_RAIL), Direction.DOWN);
    /**
     * Rail Y only occurs with a horizontal FACING; the canonical shapes are turned about the Z
     * axis so the plate stands against the east side, then forHorizontal rotates them from EAST to
     * the other horizontal facings.
     */
    private static final VoxelShaper BASE_Y_RAIL_SHAPES = VoxelShaper.forHorizontal(rotateAroundZ(BASE_X_SHAPE), Direction.EAST);
    private static final VoxelShaper NEGATIVE_Y_RAIL_SHAPES = VoxelShaper.forHorizontal(rotateAroundZ(NEGATIVE_X_RAIL), Direction.EAST);
    private static final VoxelShaper POSITIVE_Y_RAIL_SHAPES = VoxelShaper.forHorizontal(rotateAroundZ(POSITIVE_X_RAIL), Direction.EAST);

    public MissileMountBlock(Properties properties)
    {
        super(properties);
        // Default matches the canonical shape: hanging DOWN, rail X, no connections and no radar
        // link.
        this.registerDefaultState(this.defaultBlockState()
                .setValue(FACING, Direction.DOWN)
                .setValue(RAIL_AXIS, Direction.Axis.X)
                .setValue(CONNECTED, false)
                .setValue(NEGATIVE_CONNECTED, false)
                .setValue(POSITIVE_CONNECTED, false)
                .setValue(RADAR_LINKED, false));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context)
    {
        // The clicked face becomes FACING, pointing away from the supporting block; sneaking flips
        // it to point into the support.
        Direction facing = context.getClickedFace();
        if (context.isSecondaryUseActive()) {
            facing = facing.getOpposite();
        }
        // Vertical facings take the rail along the player's horizontal look, e.g. facing UP while
        // looking NORTH gives rail Z; horizontal facings take the other horizontal axis, e.g.
        // facing EAST gives rail Z.
        Direction.Axis axis = facing.getAxis().isVertical()
                ? context.getHorizontalDirection().getAxis()
                : perpendicularHorizontalAxis(facing.getAxis());
        BlockState state = this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(RAIL_AXIS, axis)
                .setValue(CONNECTED, false)
                .setValue(NEGATIVE_CONNECTED, false)
                .setValue(POSITIVE_CONNECTED, false)
                .setValue(RADAR_LINKED, MissileMountItem.getController(context.getItemInHand()).isPresent());
        // Flags are computed right away so components already sitting on the socket sides show
        // their rails as soon as the mount is placed.
        return updateConnections(state, context.getLevel(), context.getClickedPos());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack)
    {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs on the server only, and only if the block entity exists at pos; an item without a
        // controller leaves the block entity unchanged.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MissileMountBlockEntity mount) {
            MissileMountItem.getController(stack).ifPresent(mount::setRadarController);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston)
    {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            Direction direction,
            BlockState neighborState,
            LevelAccessor level,
            BlockPos pos,
            BlockPos neighborPos
    )
    {
        // Only neighbours along the side axis sit in a socket, so only they can change the flags;
        // changes on other faces fall through to the default handling.
        if (direction.getAxis() == sideAxis(state)) {
            return updateConnections(state, level, pos);
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation)
    {
        // The negative socket is read before the axes change so orientState can tell whether the
        // stored flags now describe the opposite side and must be swapped.
        Direction oldNegativeSocket = socketDirection(state, false);
        Direction.Axis railAxis = state.getValue(RAIL_AXIS);
        // A quarter turn swaps a horizontal rail between X and Z because the whole mount turns
        // about Y; a Y rail stays Y. Half turns and NONE keep the axis.
        if ((rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)
                && railAxis.isHorizontal()) {
            railAxis = railAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        }
        Direction facing = rotation.rotate(state.getValue(FACING));
        // For example facing DOWN, rail X, socket NORTH turned clockwise gives rail Z, side axis X
        // and new negative socket WEST, while the old negative socket has turned to EAST, so the
        // flags get swapped.
        return orientState(state, facing, railAxis, rotation.rotate(oldNegativeSocket));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror)
    {
        Direction facing = mirror.mirror(state.getValue(FACING));
        // Mirroring never changes which axis a line lies on, so the rail axis is kept and only the
        // facing and the socket direction are mirrored.
        return orientState(state, facing, state.getValue(RAIL_AXIS), mirror.mirror(socketDirection(state, false)));
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform)
    {
        // Contraption assembly and disassembly pass through here; the same socket tracking as
        // rotate keeps each flag on its physical rail.
        return orientState(
                state,
                transform.rotateFacing(state.getValue(FACING)),
                transform.rotateAxis(state.getValue(RAIL_AXIS)),
                transform.rotateFacing(socketDirection(state, false))
        );
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        super.createBlockStateDefinition(builder);
        builder.add(FACING, RAIL_AXIS, CONNECTED, NEGATIVE_CONNECTED, POSITIVE_CONNECTED, RADAR_LINKED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos)
    {
        // An empty occlusion shape keeps the thin model from culling neighbouring faces or
        // blocking light like a full cube.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType)
    {
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    )
    {
        // Spectators pass so they cannot change the arm state.
        if (player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // Sneaking with an empty hand toggles arming; the toggle and the action-bar message happen
        // on the server only.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof MissileMountBlockEntity mount) {
                mount.toggleArmState();
                player.displayClientMessage(Component.translatable(
                        mount.getArmState() == MissileMountBlockEntity.ArmState.ARMED
                                ? "message.cbcaeronauticsmissiles.mount.armed"
                                : "message.cbcaeronauticsmissiles.mount.safe"
                ), true);
            }
            // Both sides report success so the client swing and the server toggle agree; a plain
            // click without sneaking falls through to PASS.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    /**
     * Recomputes both socket flags from the live level: a socket is connected when the block next
     * to it is a missile component whose FACING axis equals the rail axis. The sanitized rail axis
     * is written back so a state holding a rail on FACING's axis is repaired.
     */
    static BlockState updateConnections(BlockState state, BlockGetter level, BlockPos mountPos)
    {
        Direction facing = state.getValue(FACING);
        Direction.Axis railAxis = sanitizeAxis(facing, state.getValue(RAIL_AXIS));
        Direction negativeSocket = socketDirection(state, false);
        Direction positiveSocket = socketDirection(state, true);
        boolean negativeConnected = isCompatibleMissileComponent(
                level.getBlockState(mountPos.relative(negativeSocket)),
                railAxis
        );
        boolean positiveConnected = isCompatibleMissileComponent(
                level.getBlockState(mountPos.relative(positiveSocket)),
                railAxis
        );

        return state.setValue(RAIL_AXIS, railAxis)
                .setValue(NEGATIVE_CONNECTED, negativeConnected)
                .setValue(POSITIVE_CONNECTED, positiveConnected)
                .setValue(CONNECTED, negativeConnected || positiveConnected);
    }

    /**
     * World launch. Picks the first occupied socket, lets Sable gather the glue-bonded blocks on
     * that side, assembles them into a sub-level, tags and targets it and pushes it away along
     * FACING. Returns false without changing blocks on every failure path; only a run with no
     * usable socket also refreshes the mount's flags.
     */
    static boolean releaseMissile(
            ServerLevel level,
            BlockPos mountPos,
            BlockState mountState,
            TargetSolution target
    )
    {
        // The negative socket is tried first, so with both sockets loaded one launch takes the
        // negative missile and a later one the positive.
        Direction socketDirection = firstLoadedSocket(level, mountPos, mountState);
        if (socketDirection == null) {
            // The flags must have been stale, so they are refreshed before reporting failure.
            level.setBlock(mountPos, updateConnections(mountState, level, mountPos), Block.UPDATE_CLIENTS);
            return false;
        }

        BlockPos missileAnchor = mountPos.relative(socketDirection);
        BlockState anchorState = level.getBlockState(missileAnchor);
        Direction.Axis railAxis = mountState.getValue(RAIL_AXIS);
        if (!isCompatibleMissileComponent(anchorState, railAxis)) {
            level.setBlock(mountPos, updateConnections(mountState, level, mountPos), Block.UPDATE_CLIENTS);
            return false;
        }

        // The glue selection is captured before gathering; the gather filter asks it whether each
        // step crosses a bond, and usedBond reports afterwards whether any did.
        MissileGlueSelection glueSelection = MissileGlueSelection.capture(level);
        // Sable walks outward from the anchor; a step is accepted only if the target lies strictly
        // on the socket side of the mount, not behind the FACING plane, and is glued to the block
        // it came from, so the mount and the aircraft body stay behind.
        SubLevelAssemblyHelper.GatherResult gathered = SubLevelAssemblyHelper.gatherConnectedBlocks(
                missileAnchor,
                level,
                MAX_MISSILE_BLOCKS,
                (fromPos, fromState, toPos, toState, connectionDirection) ->
                        isMissileSideConnection(
                                mountPos,
                                socketDirection,
                                mountState.getValue(FACING),
                                toPos,
                                toState
                        ) && glueSelection.isBonded(fromPos, toPos)
        );

        // Any result other than SUCCESS, such as hitting the limit, aborts with nothing assembled,
        // and the numbers are logged.
        if (gathered.assemblyState() != SubLevelAssemblyHelper.GatherResult.State.SUCCESS) {
            CbcAeronauticsMissiles.LOGGER.warn(
                    "Missile release at {} aborted: Sable assembly returned {} after checking {} blocks (limit {})",
                    mountPos,
                    gathered.assemblyState(),
                    gathered.checkedBlocks(),
                    MAX_MISSILE_BLOCKS
            );
            return false;
        }
        // A lone anchor block or a gather that never crossed a bond counts as unglued; the block
        // entity records this so the failure can be reported.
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

        // Assembly turns the gathered blocks into a Sable sub-level anchored at the socket block.
        ServerSubLevel missile = SubLevelAssemblyHelper.assembleBlocks(
                level,
                missileAnchor,
                gathered.blocks(),
                gathered.boundingBox()
        );
        // The user data tag may be absent on a fresh sub-level, so one is created and attached
        // before writing to it.
        CompoundTag missileData = missile.getUserDataTag();
        if (missileData == null) {
            missileData = new CompoundTag();
            missile.setUserDataTag(missileData);
        }
        // Marks the body as released and clears any detonation marker so the new missile starts
        // undetonated.
        missileData.putBoolean("CbcAeronauticsMissilesReleasedMissile", true);
        missileData.remove("CbcAeronauticsMissilesDetonatedMissile");

        // The target is stored even when null or none; guidance counts as armed only when a real
        // target exists and the guidance preparation on the body succeeds.
        GuidanceComputerBlockEntity.setTarget(missile, target);
        boolean guidanceArmed = target != null
                && !target.isNone()
                && GuidanceComputerBlockEntity.prepareMissileGuidance(missile);
        missile.setName(guidanceArmed ? "Guided Missile" : "Released Missile");
        // The mount is told to hold off latching with an argument of 20 and remembers whether the
        // launched missile was guided.
        if (level.getBlockEntity(mountPos) instanceof MissileMountBlockEntity mount) {
            mount.preventLatchFor(20);
            mount.recordLaunchGuidanceState(guidanceArmed);
        }

        // The push is FACING as a unit vector rotated into world space by the new body's
        // orientation, times RELEASE_SPEED, and is only applied when Sable holds a valid rigid
        // body for it.
        RigidBodyHandle body = RigidBodyHandle.of(missile);
        if (body.isValid()) {
            Vector3d separationVelocity = new Vector3d(
                    mountState.getValue(FACING).getStepX(),
                    mountState.getValue(FACING).getStepY(),
                    mountState.getValue(FACING).getStepZ()
            );
            missile.logicalPose().orientation().transform(separationVelocity).mul(RELEASE_SPEED);
            body.addLinearAndAngularVelocity(separationVelocity, new Vector3d());
        }

        // The state is read again because assembly removed the missile blocks; flags are refreshed
        // only when the block is still a mount showing a connection.
        BlockState currentMountState = level.getBlockState(mountPos);
        if (currentMountState.is(CbcAeronauticsMissiles.MISSILE_MOUNT.get())
                && currentMountState.getValue(CONNECTED)) {
            level.setBlock(mountPos, updateConnections(currentMountState, level, mountPos), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /**
     * True when the contraption's block map holds a rail-aligned component next to either socket
     * of the mount at mountPos.
     */
    static boolean hasLoadedMovingSocket(
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks,
            BlockPos mountPos,
            BlockState state
    )
    {
        return firstLoadedMovingSocket(blocks, mountPos, state) != null;
    }

    /**
     * Contraption launch. Reads the missile out of the contraption's block map, copies it into an
     * empty loaded pocket of the real level, assembles a sub-level there, moves the body onto the
     * carrier's current pose and removes the blocks from the contraption. Glue is not consulted
     * here: every rail-aligned component reachable by face contact from the socket is taken.
     */
    static MovingLaunchResult releaseMovingMissile(
            ServerLevel level,
            MovementContext context,
            TargetSolution target
    )
    {
        AbstractContraptionEntity carrier = context.contraption.entity;
        Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = context.contraption.getBlocks();
        StructureTemplate.StructureBlockInfo mountInfo = blocks.get(context.localPos);
        // Without a carrier entity or a mount at the context position nothing can be launched;
        // glueRequired is false because no missile was examined.
        if (carrier == null
                || mountInfo == null
                || !mountInfo.state().is(CbcAeronauticsMissiles.MISSILE_MOUNT.get())) {
            return MovingLaunchResult.failed(false);
        }

        BlockState mountState = mountInfo.state();
        // When no socket is loaded the carried mount's flags are refreshed so stale rails
        // disappear.
        Direction socket = firstLoadedMovingSocket(blocks, context.localPos, mountState);
        if (socket == null) {
            updateMovingMountState(context, mountInfo);
            return MovingLaunchResult.failed(false);
        }

        BlockPos missileAnchor = context.localPos.relative(socket);
        Set<BlockPos> missileBlocks = gatherMovingMissile(blocks, missileAnchor, mountState.getValue(RAIL_AXIS));
        // Fewer than two blocks, including the empty set returned for an oversized missile, fails
        // with glueRequired set.
        if (missileBlocks.size() < 2) {
            return MovingLaunchResult.failed(true);
        }

        // The list fixes an order so stagedPositions.get(i) always matches
        // localMissilePositions.get(i).
        List<BlockPos> localMissilePositions = new ArrayList<>(missileBlocks);
        BlockPos stageOrigin = findSafeStagingOrigin(level, context.contraption.anchor, localMissilePositions);
        if (stageOrigin == null) {
            CbcAeronauticsMissiles.LOGGER.warn("Moving missile release aborted: no empty loaded transfer pocket was available");
            return MovingLaunchResult.failed(false);
        }

        // Every target cell is checked again before anything is written, so a pocket that filled
        // since the search aborts with no blocks placed.
        List<BlockPos> stagedPositions = new ArrayList<>(missileBlocks.size());
        for (BlockPos localPos : localMissilePositions) {
            BlockPos stagePos = stageOrigin.offset(localPos).immutable();
            if (!level.hasChunkAt(stagePos) || !level.getBlockState(stagePos).isAir()) {
                CbcAeronauticsMissiles.LOGGER.warn(
                        "Moving missile release aborted: the safe staging position {} is occupied",
                        stagePos
                );
                return MovingLaunchResult.failed(false);
            }
            stagedPositions.add(stagePos);
        }

        // Counts how many cells were actually written so the cleanup removes only those and never
        // clears pre-existing blocks.
        int stagedCount = 0;
        try {
            for (int i = 0; i < stagedPositions.size(); i++) {
                BlockPos localPos = localMissilePositions.get(i);
                StructureTemplate.StructureBlockInfo info = blocks.get(localPos);
                BlockPos stagePos = stagedPositions.get(i);
                if (info == null
                        || info.state().isAir()
                        || !level.setBlock(stagePos, info.state(), Block.UPDATE_CLIENTS)) {
                    throw new IllegalStateException("Could not stage missile block at " + stagePos);
                }
                stagedCount++;
                // Block entity data is reapplied after setBlock has created the block entity at
                // the staging cell.
                restoreBlockEntityData(level, stagePos, info.nbt());
            }
        } catch (RuntimeException stagingFailure) {
            clearStagedBlocks(level, stagedPositions, stagedCount);
            CbcAeronauticsMissiles.LOGGER.warn("Moving missile release aborted while staging blocks", stagingFailure);
            return MovingLaunchResult.failed(false);
        }

        ServerSubLevel missile;
        try {
            // The anchor is shifted by the same origin as every other block so its place within
            // the missile is preserved.
            BlockPos stagedAnchor = stageOrigin.offset(missileAnchor);
            missile = SubLevelAssemblyHelper.assembleBlocks(
                    level,
                    stagedAnchor,
                    stagedPositions,
                    BoundingBox3i.from(stagedPositions)
            );
        } catch (RuntimeException assemblyFailure) {
            // Assembly failed after every block was staged, so all staged cells are cleared.
            clearStagedBlocks(level, stagedPositions, stagedPositions.size());
            CbcAeronauticsMissiles.LOGGER.error("Sable could not assemble a missile from the moving Create contraption", assemblyFailure);
            return MovingLaunchResult.failed(false);
        }

        // Same tagging, targeting and guidance steps as the world launch, so both paths produce
        // equally marked bodies.
        CompoundTag missileData = missile.getUserDataTag();
        if (missileData == null) {
            missileData = new CompoundTag();
            missile.setUserDataTag(missileData);
        }
        missileData.putBoolean("CbcAeronauticsMissilesReleasedMissile", true);
        missileData.remove("CbcAeronauticsMissilesDetonatedMissile");
        GuidanceComputerBlockEntity.setTarget(missile, target);
        boolean guidanceArmed = target != null
                && !target.isNone()
                && GuidanceComputerBlockEntity.prepareMissileGuidance(missile);
        missile.setName(guidanceArmed ? "Guided Missile" : "Released Missile");

        // The body was assembled in the staging pocket and must be relocated before it can appear
        // under the carrier.
        placeAtCarrierPose(missile, carrier, stageOrigin, missileAnchor, mountState.getValue(FACING));

        // Only after the body exists are the missile cells replaced with air in the contraption,
        // so a failure earlier leaves the carried missile intact.
        for (BlockPos localPos : missileBlocks) {
            carrier.setBlock(
                    localPos,
                    new StructureTemplate.StructureBlockInfo(
                            localPos,
                            Blocks.AIR.defaultBlockState(),
                            null
                    )
            );
        }
        // Colliders are rebuilt because cells were removed, then the mount's flags are recomputed
        // from the updated block map.
        context.contraption.invalidateColliders();
        updateMovingMountState(context, mountInfo);
        return new MovingLaunchResult(true, guidanceArmed, false);
    }

    /**
     * Breadth-first search over the contraption's block map from the anchor, crossing the six face
     * neighbours and keeping only rail-aligned missile components. A position can enter the queue
     * more than once, so already accepted positions are skipped.
     */
    private static Set<BlockPos> gatherMovingMissile(
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks,
            BlockPos anchor,
            Direction.Axis railAxis
    )
    {
        Set<BlockPos> result = new LinkedHashSet<>();
        Queue<BlockPos> frontier = new ArrayDeque<>();
        frontier.add(anchor);
        // The loop stops once the set exceeds the limit; a set that ended larger than
        // MAX_MISSILE_BLOCKS is replaced by an empty one so callers reject it.
        while (!frontier.isEmpty() && result.size() <= MAX_MISSILE_BLOCKS) {
            BlockPos pos = frontier.remove();
            if (result.contains(pos)) {
                continue;
            }
            StructureTemplate.StructureBlockInfo info = blocks.get(pos);
            if (info == null || !isCompatibleMissileComponent(info.state(), railAxis)) {
                continue;
            }
            result.add(pos.immutable());
            for (Direction direction : Direction.values()) {
                frontier.add(pos.relative(direction));
            }
        }
        return result.size() <= MAX_MISSILE_BLOCKS ? result : Set.of();
    }

    /**
     * Tries origins straight above or below the contraption anchor at growing distances and
     * returns the first one where every offset missile cell is inside build height, loaded, inside
     * the world border and air, and whose bounding box holds no entities. Returns null when all
     * ten offsets fail.
     */
    private static BlockPos findSafeStagingOrigin(
            ServerLevel level,
            BlockPos originalOrigin,
            List<BlockPos> localMissilePositions
    )
    {
        // Keep the horizontal position but look above and below for an empty, loaded pocket free of entities.
        int[] verticalOffsets = {64, -64, 96, -96, 128, -128, 160, -160, 192, -192};
        // Offsets alternate up and down, e.g. with anchor (100, 70, 100) and local cell (0, 1, 2)
        // the first candidate puts that cell at (100, 135, 102), the second at (100, 7, 102).
        for (int verticalOffset : verticalOffsets) {
            BlockPos candidateOrigin = originalOrigin.above(verticalOffset);
            // The bounds start inverted so the first accepted cell sets them.
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            boolean available = true;
            for (BlockPos localPos : localMissilePositions) {
                BlockPos stagePos = candidateOrigin.offset(localPos);
                if (level.isOutsideBuildHeight(stagePos)
                        || !level.hasChunkAt(stagePos)
                        || !level.getWorldBorder().isWithinBounds(stagePos)
                        || !level.getBlockState(stagePos).isAir()) {
                    available = false;
                    break;
                }
                minX = Math.min(minX, stagePos.getX());
                minY = Math.min(minY, stagePos.getY());
                minZ = Math.min(minZ, stagePos.getZ());
                maxX = Math.max(maxX, stagePos.getX());
                maxY = Math.max(maxY, stagePos.getY());
                maxZ = Math.max(maxZ, stagePos.getZ());
            }
            // The box spans from the lowest to one past the highest cell on each axis, covering
            // whole blocks, e.g. cells 3 to 5 on x give 3.0 to 6.0.
            if (available) {
                AABB transferBounds = new AABB(
                        minX,
                        minY,
                        minZ,
                        maxX + 1.0D,
                        maxY + 1.0D,
                        maxZ + 1.0D
                );
                if (level.getEntities(null, transferBounds).isEmpty()) {
                    return candidateOrigin.immutable();
                }
            }
        }
        return null;
    }

    /**
     * Same socket choice as the world path, with the contraption's block map in place of the
     * level; missing entries count as empty and the negative socket wins when both are loaded.
     */
    private static Direction firstLoadedMovingSocket(
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks,
            BlockPos mountPos,
            BlockState state
    )
    {
        Direction.Axis railAxis = state.getValue(RAIL_AXIS);
        Direction negative = socketDirection(state, false);
        StructureTemplate.StructureBlockInfo negativeInfo = blocks.get(mountPos.relative(negative));
        if (negativeInfo != null && isCompatibleMissileComponent(negativeInfo.state(), railAxis)) {
            return negative;
        }
        Direction positive = socketDirection(state, true);
        StructureTemplate.StructureBlockInfo positiveInfo = blocks.get(mountPos.relative(positive));
        return positiveInfo != null && isCompatibleMissileComponent(positiveInfo.state(), railAxis) ? positive : null;
    }

    /**
     * Recomputes the carried mount's flags from the block map and writes the new state both to the
     * movement context and to the carrier's copy of the block, keeping the old block entity data.
     */
    private static void updateMovingMountState(MovementContext context, StructureTemplate.StructureBlockInfo oldInfo)
    {
        Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = context.contraption.getBlocks();
        BlockState state = oldInfo.state();
        Direction.Axis railAxis = state.getValue(RAIL_AXIS);
        StructureTemplate.StructureBlockInfo negative = blocks.get(context.localPos.relative(socketDirection(state, false)));
        StructureTemplate.StructureBlockInfo positive = blocks.get(context.localPos.relative(socketDirection(state, true)));
        boolean negativeConnected = negative != null && isCompatibleMissileComponent(negative.state(), railAxis);
        boolean positiveConnected = positive != null && isCompatibleMissileComponent(positive.state(), railAxis);
        BlockState updated = state.setValue(NEGATIVE_CONNECTED, negativeConnected)
                .setValue(POSITIVE_CONNECTED, positiveConnected)
                .setValue(CONNECTED, negativeConnected || positiveConnected);
        context.state = updated;
        context.contraption.entity.setBlock(
                context.localPos,
                new StructureTemplate.StructureBlockInfo(context.localPos, updated, oldInfo.nbt())
        );
    }

    /**
     * Loads saved block entity data into the block entity now at pos; null data or a cell without
     * a block entity is skipped.
     */
    private static void restoreBlockEntityData(ServerLevel level, BlockPos pos, CompoundTag sourceTag)
    {
        if (sourceTag == null) {
            return;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return;
        }
        // The saved tag is copied and its x, y and z overwritten so the block entity loads with
        // its staging position rather than its contraption-local one.
        CompoundTag tag = sourceTag.copy();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        blockEntity.loadWithComponents(tag, level.registryAccess());
        blockEntity.setChanged();
    }

    /**
     * Removes the first count entries of stagedPositions only.
     */
    private static void clearStagedBlocks(ServerLevel level, List<BlockPos> stagedPositions, int count)
    {
        for (int i = 0; i < count; i++) {
            level.removeBlock(stagedPositions.get(i), false);
        }
    }

    /**
     * Moves the freshly assembled body from its staging pocket onto the carrier. The body's
     * current position is expressed in carrier space, the stage origin is subtracted to recover
     * the contraption-local point, and the carrier maps that point back to world space. When the
     * contraption sits inside a Sable sub-level, its pose is unwound first and reapplied last.
     */
    private static void placeAtCarrierPose(
            ServerSubLevel missile,
            AbstractContraptionEntity carrier,
            BlockPos stageOrigin,
            BlockPos missileAnchor,
            Direction separationDirection
    )
    {
        // A contraption inside another Sable sub-level has coordinates in that sub-level's space;
        // parent is null when it is in the plain level.
        SubLevel parent = Sable.HELPER.getContaining(carrier);
        Vector3d initialPosition = new Vector3d(missile.logicalPose().position());
        Vector3d initialCarrierSpace = new Vector3d(initialPosition);
        if (parent != null) {
            parent.logicalPose().transformPositionInverse(initialCarrierSpace);
        }

        // Subtracting the integer stage origin turns the staged position into the
        // contraption-local point it came from, since staging only added that origin.
        Vec3 localPosePoint = new Vec3(
                initialCarrierSpace.x - stageOrigin.getX(),
                initialCarrierSpace.y - stageOrigin.getY(),
                initialCarrierSpace.z - stageOrigin.getZ()
        );
        Vec3 desiredCarrierPosition = carrier.toGlobalVector(localPosePoint, 1.0F);
        Vector3d desiredPosition = new Vector3d(
                desiredCarrierPosition.x,
                desiredCarrierPosition.y,
                desiredCarrierPosition.z
        );
        if (parent != null) {
            parent.logicalPose().transformPosition(desiredPosition);
        }
        // The missile's final orientation is the carrier's rotation, preceded by the parent's
        // orientation when there is one.
        Quaterniond createOrientation = carrierOrientation(carrier);
        Quaterniond desiredOrientation = parent == null
                ? createOrientation
                : new Quaterniond(parent.logicalPose().orientation()).mul(createOrientation);

        // The logical pose is set and also recorded as the last pose before the physics body is
        // teleported to match.
        missile.logicalPose().position().set(desiredPosition);
        missile.logicalPose().orientation().set(desiredOrientation);
        missile.updateLastPose();
        RigidBodyHandle body = RigidBodyHandle.of(missile);
        if (!body.isValid()) {
            return;
        }
        body.teleport(desiredPosition, desiredOrientation);

        // The missile inherits the carrier's motion at the anchor cell, so a moving or turning
        // aircraft does not leave it behind. Create gives it per tick; the body moves per second.
        Vec3 anchorInCarrier = carrier.toGlobalVector(Vec3.atCenterOf(missileAnchor), 1.0F);
        // Motion is sampled at the anchor cell's centre, so a turning carrier passes on the
        // rotational speed of that point as well as its linear speed.
        Vec3 inheritedMotion = carrier.getContactPointMotion(anchorInCarrier).scale(TICKS_PER_SECOND);
        Vector3d releaseVelocity = new Vector3d(inheritedMotion.x, inheritedMotion.y, inheritedMotion.z);
        // The inherited velocity is in the parent's frame, so it is rotated by the parent's
        // orientation but not translated.
        if (parent != null) {
            parent.logicalPose().orientation().transform(releaseVelocity);
        }
        // The push is FACING as a unit vector rotated by the final orientation times
        // RELEASE_SPEED, added on top of the inherited velocity.
        Vector3d separationVelocity = new Vector3d(
                separationDirection.getStepX(),
                separationDirection.getStepY(),
                separationDirection.getStepZ()
        );
        desiredOrientation.transform(separationVelocity).mul(RELEASE_SPEED);
        releaseVelocity.add(separationVelocity);
        body.addLinearAndAngularVelocity(releaseVelocity, new Vector3d());
    }

    /**
     * Builds the carrier's rotation by applying it to the three unit axes and using the images as
     * matrix columns; getNormalizedRotation then extracts a unit quaternion from that matrix.
     */
    private static Quaterniond carrierOrientation(AbstractContraptionEntity carrier)
    {
        Vec3 x = carrier.applyRotation(new Vec3(1.0D, 0.0D, 0.0D), 1.0F);
        Vec3 y = carrier.applyRotation(new Vec3(0.0D, 1.0D, 0.0D), 1.0F);
        Vec3 z = carrier.applyRotation(new Vec3(0.0D, 0.0D, 1.0D), 1.0F);
        return new Matrix3d()
                .setColumn(0, x.x, x.y, x.z)
                .setColumn(1, y.x, y.y, y.z)
                .setColumn(2, z.x, z.y, z.z)
                .getNormalizedRotation(new Quaterniond());
    }

    /**
     * launched is true only for a completed release; glueRequired is set only when a loaded socket
     * yielded fewer than two missile blocks.
     */
    record MovingLaunchResult(boolean launched, boolean guidanceArmed, boolean glueRequired)
    {
        private static MovingLaunchResult failed(boolean glueRequired)
        {
            return new MovingLaunchResult(false, false, glueRequired);
        }
    }

    /**
     * Tagged blocks whose FACING lies on another axis are refused, so a missile block turned
     * across the rail does not connect to or launch from the mount.
     */
    static boolean isCompatibleMissileComponent(BlockState state, Direction.Axis railAxis)
    {
        if (!isMissileComponent(state)) {
            return false;
        }
        Direction.Axis componentAxis = state.getValue(BlockStateProperties.FACING).getAxis();
        // Only components aligned with the rail axis count as missile parts; other orientations
        // stay ordinary aircraft/contraption blocks.
        return componentAxis == railAxis;
    }

    static boolean isMissileComponent(BlockState state)
    {
        return state.is(MISSILE_COMPONENTS) && state.hasProperty(BlockStateProperties.FACING);
    }

    /**
     * Filter for the world gather. socketDistance and aircraftDistance are the candidate's offsets
     * from the mount projected on the socket direction and on FACING. Liquids are never taken.
     */
    private static boolean isMissileSideConnection(
            BlockPos mountPos,
            Direction socketDirection,
            Direction aircraftDirection,
            BlockPos candidatePos,
            BlockState candidateState
    )
    {
        if (candidateState.getBlock() instanceof LiquidBlock) {
            return false;
        }

        // Example: mount at (0, 0, 0), socket NORTH, facing DOWN. Candidate (0, -1, -2) gives
        // socketDistance 2 and aircraftDistance 1 and is accepted; candidate (0, 1, -1) gives
        // aircraftDistance -1 and is refused, as is anything in the mount's own side plane where
        // socketDistance is 0.
        int socketDistance = (candidatePos.getX() - mountPos.getX()) * socketDirection.getStepX()
                + (candidatePos.getY() - mountPos.getY()) * socketDirection.getStepY()
                + (candidatePos.getZ() - mountPos.getZ()) * socketDirection.getStepZ();
        int aircraftDistance = (candidatePos.getX() - mountPos.getX()) * aircraftDirection.getStepX()
                + (candidatePos.getY() - mountPos.getY()) * aircraftDirection.getStepY()
                + (candidatePos.getZ() - mountPos.getZ()) * aircraftDirection.getStepZ();

        // Keep the assembly strictly on the socket side and reject anything behind the
        // aircraft-facing plane.
        return socketDistance > 0 && aircraftDistance >= 0;
    }

    /**
     * True while at least one socket shows no connected component.
     */
    static boolean hasEmptySocket(BlockState state)
    {
        return !state.getValue(NEGATIVE_CONNECTED)
                || !state.getValue(POSITIVE_CONNECTED);
    }

    /**
     * Sockets are the two directions on the side axis, e.g. facing DOWN with rail X gives NORTH as
     * negative and SOUTH as positive.
     */
    static Direction socketDirection(BlockState state, boolean positive)
    {
        Direction.Axis sideAxis = sideAxis(state);
        return Direction.get(positive ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE, sideAxis);
    }

    /**
     * Chooses the FACING for a component placed by clicking a mount. Clicking any face other than
     * a socket face, or a non-mount block, keeps the clicked face.
     */
    public static Direction componentPlacementFace(BlockPlaceContext context)
    {
        Direction clickedFace = context.getClickedFace();
        BlockPos supportingPos = context.getClickedPos().relative(clickedFace.getOpposite());
        BlockState supportingState = context.getLevel().getBlockState(supportingPos);
        if (!supportingState.is(CbcAeronauticsMissiles.MISSILE_MOUNT.get())) {
            return clickedFace;
        }

        Direction negativeSocket = socketDirection(supportingState, false);
        Direction positiveSocket = socketDirection(supportingState, true);
        if (clickedFace != negativeSocket && clickedFace != positiveSocket) {
            return clickedFace;
        }

        // On a socket face the component is turned onto the rail axis so it counts as compatible:
        // the player's horizontal direction when it lies on that axis, else the positive
        // direction, e.g. rail X while looking NORTH gives EAST, and rail Y always gives UP.
        Direction.Axis railAxis = supportingState.getValue(RAIL_AXIS);
        Direction playerDirection = context.getHorizontalDirection();
        return playerDirection.getAxis() == railAxis
                ? playerDirection
                : Direction.get(Direction.AxisDirection.POSITIVE, railAxis);
    }

    /**
     * Reads the live level; negative first, then positive, null when neither neighbour is a
     * rail-aligned component.
     */
    private static Direction firstLoadedSocket(BlockGetter level, BlockPos mountPos, BlockState state)
    {
        Direction.Axis railAxis = state.getValue(RAIL_AXIS);
        Direction negative = socketDirection(state, false);
        if (isCompatibleMissileComponent(level.getBlockState(mountPos.relative(negative)), railAxis)) {
            return negative;
        }

        Direction positive = socketDirection(state, true);
        return isCompatibleMissileComponent(level.getBlockState(mountPos.relative(positive)), railAxis)
                ? positive
                : null;
    }

    /**
     * Returns the one axis that is neither FACING's axis nor the sanitized rail axis; the
     * sanitizing guarantees those two differ, so one axis always remains.
     */
    private static Direction.Axis sideAxis(BlockState state)
    {
        Direction.Axis facingAxis = state.getValue(FACING).getAxis();
        Direction.Axis railAxis = sanitizeAxis(state.getValue(FACING), state.getValue(RAIL_AXIS));
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != facingAxis && axis != railAxis) {
                return axis;
            }
        }
        throw new IllegalStateException("Hardpoint axes are not perpendicular");
    }

    /**
     * A rail on FACING's own axis is replaced by the first other axis in X, Y, Z order, e.g.
     * facing UP with rail Y gives X; any other rail is returned unchanged.
     */
    private static Direction.Axis sanitizeAxis(Direction facing, Direction.Axis railAxis)
    {
        if (railAxis == facing.getAxis()) {
            for (Direction.Axis candidate : Direction.Axis.values()) {
                if (candidate != facing.getAxis()) {
                    return candidate;
                }
            }
        }
        return railAxis;
    }

    /**
     * Only called with a horizontal axis, so X maps to Z and Z to X.
     */
    private static Direction.Axis perpendicularHorizontalAxis(Direction.Axis facingAxis)
    {
        return facingAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    /**
     * Starts from the body for the current facing and rail and adds one rail piece per connected
     * flag; the union is optimized before it is returned.
     */
    private static VoxelShape shapeFor(BlockState state)
    {
        Direction facing = state.getValue(FACING);
        Direction.Axis railAxis = sanitizeAxis(facing, state.getValue(RAIL_AXIS));
        if (railAxis == Direction.Axis.Y) {
            VoxelShape shape = BASE_Y_RAIL_SHAPES.get(facing);
            // For SOUTH and WEST facings the flags pick the opposite canonical rail pieces,
            // negative drawing the positive shape and positive drawing the negative one.
            boolean sideReversed = facing == Direction.SOUTH || facing == Direction.WEST;
            if (state.getValue(NEGATIVE_CONNECTED)) {
                shape = Shapes.or(shape, (sideReversed ? POSITIVE_Y_RAIL_SHAPES : NEGATIVE_Y_RAIL_SHAPES).get(facing));
            }
            if (state.getValue(POSITIVE_CONNECTED)) {
                shape = Shapes.or(shape, (sideReversed ? NEGATIVE_Y_RAIL_SHAPES : POSITIVE_Y_RAIL_SHAPES).get(facing));
            }
            return shape.optimize();
        }

        // Horizontal facings with a horizontal rail always use the X-canonical set, which
        // forDirectional rotates; only vertical facings with rail Z need the swapped set.
        boolean useZCanonical = facing.getAxis().isVertical() && railAxis == Direction.Axis.Z;
        VoxelShape shape = (useZCanonical ? BASE_Z_SHAPES : BASE_X_SHAPES).get(facing);
        if (state.getValue(NEGATIVE_CONNECTED)) {
            shape = Shapes.or(shape, (useZCanonical ? NEGATIVE_Z_RAIL_SHAPES : NEGATIVE_X_RAIL_SHAPES).get(facing));
        }
        if (state.getValue(POSITIVE_CONNECTED)) {
            shape = Shapes.or(shape, (useZCanonical ? POSITIVE_Z_RAIL_SHAPES : POSITIVE_X_RAIL_SHAPES).get(facing));
        }
        return shape.optimize();
    }

    /**
     * Rebuilds the shape box by box with x and z exchanged, e.g. a box spanning x 0.3 to 0.7 and z
     * 0.1 to 0.9 becomes x 0.1 to 0.9 and z 0.3 to 0.7. The one-element array lets the lambda
     * replace the running union.
     */
    private static VoxelShape swapHorizontalAxes(VoxelShape source)
    {
        VoxelShape[] result = {Shapes.empty()};
        source.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> result[0] = Shapes.or(
                result[0],
                Shapes.box(minZ, minY, minX, maxZ, maxY, maxX)
        ));
        return result[0].optimize();
    }

    /**
     * Rebuilds each box turned about the Z axis: new x is 1 minus old y and new y is old x, e.g.
     * old y 0.8 to 1.0 and x 0.2 to 0.8 become x 0.0 to 0.2 and y 0.2 to 0.8.
     */
    private static VoxelShape rotateAroundZ(VoxelShape source)
    {
        VoxelShape[] result = {Shapes.empty()};
        source.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> result[0] = Shapes.or(
                result[0],
                Shapes.box(1.0D - maxY, minX, minZ, 1.0D - minY, maxX, maxZ)
        ));
        return result[0].optimize();
    }

    /**
     * Applies a new facing and sanitized rail axis. If the transformed old negative socket is no
     * longer the new negative socket, the two flags are swapped so each still marks the rail that
     * has a component, and CONNECTED is recomputed.
     */
    private static BlockState orientState(
            BlockState state,
            Direction facing,
            Direction.Axis railAxis,
            Direction transformedOldNegativeSocket
    )
    {
        BlockState oriented = state
                .setValue(FACING, facing)
                .setValue(RAIL_AXIS, sanitizeAxis(facing, railAxis));
        if (transformedOldNegativeSocket != socketDirection(oriented, false)) {
            boolean negative = oriented.getValue(NEGATIVE_CONNECTED);
            oriented = oriented
                    .setValue(NEGATIVE_CONNECTED, oriented.getValue(POSITIVE_CONNECTED))
                    .setValue(POSITIVE_CONNECTED, negative);
        }
        // CONNECTED is rebuilt from the possibly swapped flags so it always equals their OR.
        return oriented.setValue(CONNECTED, oriented.getValue(NEGATIVE_CONNECTED) || oriented.getValue(POSITIVE_CONNECTED));
    }

    /**
     * Used by the IBE helpers to type the block entity at a mount position.
     */
    @Override
    public Class<MissileMountBlockEntity> getBlockEntityClass()
    {
        return MissileMountBlockEntity.class;
    }

    /**
     * The registered block entity type that is created for each placed mount.
     */
    @Override
    public BlockEntityType<? extends MissileMountBlockEntity> getBlockEntityType()
    {
        return CbcAeronauticsMissiles.MISSILE_MOUNT_BLOCK_ENTITY.get();
    }
}
