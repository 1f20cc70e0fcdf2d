/*
 * Makes a directional control-fin block that also feeds aerodynamic forces into the Sable physics
 * step. Block state holds a single FACING value, which picks the rotated shape and doubles as the
 * lift-provider normal. During each physics step, sable$contributeLiftAndDrag builds an
 * orthonormal frame around FACING and reads a steering vector from GuidanceComputerBlockEntity. It
 * splits that vector across four deflectable surfaces and adds each surface's drag impulse and
 * torque to the shared accumulators. A body-lift impulse that resists sideways motion is added
 * once per block after the surfaces.
 */
package com.nordalix.cbcaeronauticsmissiles.content.actuator;

import static java.lang.Math.abs;
import static java.lang.Math.clamp;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import com.simibubi.create.foundation.block.IBE;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.casing.CasedMissileComponentBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.guidance.GuidanceComputerBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;

import dev.ryanhcode.sable.api.block.BlockSubLevelLiftProvider;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.config.dimension_physics.DimensionPhysicsData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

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

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class ActuatorFinsBlock extends Block implements BlockSubLevelLiftProvider,
        IBE<CasedMissileComponentBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Scales surface drag impulse; multiplied by normal speed, airspeed multiplier, air pressure
     * and step length.
     */
    private static final double SURFACE_DRAG_SCALAR = 0.4;
    /**
     * Upper bound of the speed-based multiplier; speeds below 1 use 1, so the factor stays in [1,
     * 4].
     */
    private static final double MAX_AIRSPEED_FORCE_MULTIPLIER = 4.0;
    private static final double BODY_LIFT_SCALAR = 6.0;
    /**
     * A command of ±1 tilts a surface by ±20 degrees toward the fin axis.
     */
    private static final double MAX_DEFLECTION_RADIANS = Math.toRadians(20.0);
    /**
     * Negative, so the force centre sits 0.35 blocks behind the block centre, opposite FACING.
     */
    private static final double AERODYNAMIC_CENTER_OFFSET = -0.35;
    /**
     * Distance from the shifted centre to each of the four surfaces along the control axes.
     */
    private static final double SURFACE_RADIAL_OFFSET = 0.38;

    /**
     * Below this normal speed a surface adds nothing, which avoids near-zero impulses.
     */
    private static final double MIN_NORMAL_SPEED = 0.001;

    /**
     * Shape for FACING UP, in 1/16-block units; other facings are rotated from it by
     * DIRECTIONAL_SHAPES.
     */
    private static final VoxelShape UPRIGHT_SHAPE = Shapes.or(
        box(5.7909, 0.0, 2.6667, 10.2091, 16.0, 3.4477),
        box(5.0099, 0.0, 3.4477, 10.9901, 16.0, 4.2288),
        box(4.2288, 0.0, 4.2288, 11.7712, 16.0, 5.0099),
        box(3.4477, 0.0, 5.0099, 12.5523, 16.0, 5.7909),
        box(2.6667, 0.0, 5.7909, 13.3333, 16.0, 10.2091),
        box(3.4477, 0.0, 10.2091, 12.5523, 16.0, 10.9901),
        box(4.2288, 0.0, 10.9901, 11.7712, 16.0, 11.7712),
        box(5.0099, 0.0, 11.7712, 10.9901, 16.0, 12.5523),
        box(5.7909, 0.0, 12.5523, 10.2091, 16.0, 13.3333),
        box(13.3333, 0.0, 7.0, 15.984, 14.0, 9.0),
        box(0.016, 0.0, 7.0, 2.6667, 14.0, 9.0),
        box(7.0, 0.0, 13.3333, 9.0, 14.0, 15.984),
        box(7.0, 0.0, 0.016, 9.0, 14.0, 2.6667)
    );

    private static final VoxelShaper DIRECTIONAL_SHAPES = VoxelShaper.forDirectional(
            UPRIGHT_SHAPE,
            Direction.UP
    );

    public ActuatorFinsBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Fins point away from the face chosen by the mount helper; sneaking while placing
        // reverses that direction.
        Direction facing = MissileMountBlock.componentPlacementFace(context).getOpposite();
        if (context.isSecondaryUseActive()) {
            facing = facing.getOpposite();
        }
        return this.defaultBlockState().setValue(FACING, facing);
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
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext context
    ) {
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext context
    ) {
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // An empty occlusion shape keeps neighbouring block faces rendered around the thin fins.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(final BlockState state, final PathComputationType pathComputationType) {
        return false;
    }

    @Override
    public Direction sable$getNormal(final BlockState state) {
        // The fin axis is reported as the lift normal, so the lift system sees the same direction
        // the forces below use.
        return state.getValue(FACING);
    }

    @Override
    protected void onRemove(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final BlockState newState,
            final boolean movedByPiston
    ) {
        // Hands removal to the IBE helper so the cased component block entity is handled along
        // with the block.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<CasedMissileComponentBlockEntity> getBlockEntityClass() {
        return CasedMissileComponentBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CasedMissileComponentBlockEntity> getBlockEntityType() {
        return CbcAeronauticsMissiles.CASED_COMPONENT_BLOCK_ENTITY.get();
    }

    @Override
    public void sable$contributeLiftAndDrag(
            final LiftProviderContext context,
            final ServerSubLevel subLevel,
            final Pose3d contraptionPose,
            final double physicsStep,
            final Vector3dc linearVelocity,
            final Vector3dc angularVelocity,
            final Vector3d accumulatedLinearImpulse,
            final Vector3d accumulatedAngularImpulse,
            final LiftProviderGroup displayGroup
    ) {
        // Everything below works in the sub-level's local frame until missilePose converts it to
        // world space.
        final Vector3d localCenter = JOMLConversion.atCenterOf(context.pos());
        final Vector3d localAxis = JOMLConversion.atLowerCornerOf(context.state().getValue(FACING).getNormal());
        // The reference must not be parallel to the axis, or the cross product would be zero;
        // vertical axes (|y| >= 0.9) use X instead of Y.
        final Vector3d reference = abs(localAxis.y()) < 0.9 ? new Vector3d(0.0, 1.0, 0.0) : new Vector3d(1.0, 0.0, 0.0);
        // For FACING UP: axis (0,1,0) crossed with reference (1,0,0) gives first axis (0,0,-1),
        // and first crossed with axis gives second (1,0,0), a right-handed orthonormal set.
        final Vector3d firstControlAxis = localAxis.cross(reference, new Vector3d()).normalize();
        final Vector3d secondControlAxis = firstControlAxis.cross(localAxis, new Vector3d()).normalize();

        // When the block sits on a contraption, its pose moves the centre and the three directions
        // into the sub-level frame; they are normalized again afterwards in case that transform
        // scales.
        if (contraptionPose != null) {
            contraptionPose.transformPosition(localCenter);
            contraptionPose.transformNormal(localAxis);
            contraptionPose.transformNormal(firstControlAxis);
            contraptionPose.transformNormal(secondControlAxis);
        }

        localAxis.normalize();
        firstControlAxis.normalize();
        secondControlAxis.normalize();
        localCenter.fma(AERODYNAMIC_CENTER_OFFSET, localAxis);

        // The world position serves only to sample air pressure, which scales every impulse below.
        final Pose3d missilePose = subLevel.logicalPose();
        final Vector3d worldPosition =
                missilePose.transformPosition(localCenter, new Vector3d());
        final double airPressure =
                DimensionPhysicsData.getAirPressure(subLevel.getLevel(), worldPosition);
        // Projecting the command onto each control axis gives one signed demand per surface pair,
        // clamped to [-1, 1].
        final Vector3d command = GuidanceComputerBlockEntity.getActuatorCommand(subLevel, context.pos());
        final double firstCommand = clamp(command.dot(firstControlAxis), -1.0, 1.0);
        final double secondCommand = clamp(command.dot(secondControlAxis), -1.0, 1.0);

        // Surfaces offset along the second axis have the first axis as their neutral normal and
        // share the first command; the pair offset along the first axis uses the second axis and
        // second command.
        contributeSurface(new Vector3d(localCenter).fma(SURFACE_RADIAL_OFFSET, secondControlAxis),
                localAxis, firstControlAxis, firstCommand,
                subLevel, missilePose, physicsStep, airPressure, linearVelocity, angularVelocity,
                accumulatedLinearImpulse, accumulatedAngularImpulse, displayGroup);
        contributeSurface(new Vector3d(localCenter).fma(-SURFACE_RADIAL_OFFSET, secondControlAxis),
                localAxis, firstControlAxis, firstCommand,
                subLevel, missilePose, physicsStep, airPressure, linearVelocity, angularVelocity,
                accumulatedLinearImpulse, accumulatedAngularImpulse, displayGroup);
        contributeSurface(new Vector3d(localCenter).fma(SURFACE_RADIAL_OFFSET, firstControlAxis),
                localAxis, secondControlAxis, secondCommand,
                subLevel, missilePose, physicsStep, airPressure, linearVelocity, angularVelocity,
                accumulatedLinearImpulse, accumulatedAngularImpulse, displayGroup);
        contributeSurface(new Vector3d(localCenter).fma(-SURFACE_RADIAL_OFFSET, firstControlAxis),
                localAxis, secondControlAxis, secondCommand,
                subLevel, missilePose, physicsStep, airPressure, linearVelocity, angularVelocity,
                accumulatedLinearImpulse, accumulatedAngularImpulse, displayGroup);
        // Body lift is applied once per block, independent of the surface commands.
        contributeBodyLift(localAxis, subLevel, missilePose, physicsStep, airPressure, linearVelocity,
                angularVelocity, accumulatedLinearImpulse);
    }

    private static void contributeBodyLift(
            final Vector3d missileAxis,
            final ServerSubLevel subLevel,
            final Pose3d missilePose,
            final double physicsStep,
            final double airPressure,
            final Vector3dc linearVelocity,
            final Vector3dc angularVelocity,
            final Vector3d accumulatedLinearImpulse
    ) {
        // The velocity is taken at the centre of mass: linear velocity plus angular velocity
        // crossed with the world-space offset of the centre of mass from the pose origin.
        final Vector3d centerOfMass = new Vector3d(subLevel.getMassTracker().getCenterOfMass());
        final Vector3d worldOffset = missilePose.transformPosition(centerOfMass, new Vector3d())
                .sub(missilePose.position());
        final Vector3d localVelocity =
                angularVelocity.cross(worldOffset, new Vector3d()).add(linearVelocity);
        // The velocity is rotated back into the local frame so it can be split against the local
        // fin axis.
        missilePose.transformNormalInverse(localVelocity);
        final double axialSpeed = localVelocity.dot(missileAxis);
        // The axial component is removed; only the sideways velocity produces body lift.
        final Vector3d lateralVelocity = localVelocity.fma(-axialSpeed, missileAxis, new Vector3d());
        // A squared length under 1e-6 means a lateral speed under 0.001, so nothing is added.
        if (lateralVelocity.lengthSquared() < 1.0e-6) {
            return;
        }

        // Driven by axial speed: 0.3 gives 1, 2.5 gives 2.5, 10 gives 4.
        final double airspeedMultiplier =
                clamp(abs(axialSpeed), 1.0, MAX_AIRSPEED_FORCE_MULTIPLIER);
        final Vector3d bodyLiftImpulse = lateralVelocity.mul(
                BODY_LIFT_SCALAR * airspeedMultiplier * airPressure * physicsStep
        );
        // Subtracting the impulse pushes against the lateral velocity; no angular impulse is added
        // here.
        accumulatedLinearImpulse.sub(bodyLiftImpulse);
    }

    private static void contributeSurface(
            final Vector3d localPosition,
            final Vector3d missileAxis,
            final Vector3d neutralNormal,
            final double command,
            final ServerSubLevel subLevel,
            final Pose3d missilePose,
            final double physicsStep,
            final double airPressure,
            final Vector3dc linearVelocity,
            final Vector3dc angularVelocity,
            final Vector3d accumulatedLinearImpulse,
            final Vector3d accumulatedAngularImpulse,
            final LiftProviderGroup displayGroup
    ) {
        // A command of 0.5 gives 10 degrees, so the normal becomes about 0.985 of the neutral
        // normal plus 0.174 of the axis; the two inputs are orthonormal, so the normalize only
        // guards rounding.
        final double deflection = command * MAX_DEFLECTION_RADIANS;
        final Vector3d surfaceNormal = new Vector3d(neutralNormal)
                .mul(cos(deflection))
                .fma(sin(deflection), missileAxis)
                .normalize();
        final Vector3d worldPosition =
                missilePose.transformPosition(localPosition, new Vector3d());
        // Uses the surface's own offset, so rotation adds to the speed of off-centre surfaces.
        final Vector3d worldOffset = worldPosition.sub(missilePose.position(), new Vector3d());
        final Vector3d pointVelocity =
                angularVelocity.cross(worldOffset, new Vector3d()).add(linearVelocity);
        missilePose.transformNormalInverse(pointVelocity);
        // Only velocity across the surface counts; motion within its plane produces no force here.
        final double normalSpeed = pointVelocity.dot(surfaceNormal);

        if (Math.abs(normalSpeed) < MIN_NORMAL_SPEED) {
            return;
        }

        // Same clamp as body lift, but driven by normal speed, so force grows roughly
        // quadratically up to speed 4 and linearly after.
        final double airspeedMultiplier = clamp(abs(normalSpeed), 1.0,
                MAX_AIRSPEED_FORCE_MULTIPLIER);
        // Example: normal speed 2, pressure 1, step 0.05 gives 2 × 2 × 0.4 × 1 × 0.05 = 0.08 along
        // the normal; the sign of normalSpeed keeps the impulse along the motion, so subtracting
        // it opposes the motion.
        final Vector3d dragImpulse = surfaceNormal.mul(
                normalSpeed * airspeedMultiplier * SURFACE_DRAG_SCALAR * airPressure * physicsStep,
                new Vector3d());

        accumulatedLinearImpulse.sub(dragImpulse);

        // The torque arm is measured from the centre of mass in local coordinates, matching the
        // frame of dragImpulse.
        final Vector3d localOffset =
                localPosition.sub(subLevel.getMassTracker().getCenterOfMass(), new Vector3d());
        final Vector3d dragTorque = localOffset.cross(dragImpulse, new Vector3d());
        accumulatedAngularImpulse.sub(dragTorque);
        // The display group is optional; it collects total drag and a strength-weighted sum of
        // surface positions for display.
        if (displayGroup != null) {
            final double strength = dragImpulse.length();
            displayGroup.totalDrag().sub(dragImpulse);
            displayGroup.dragCenter().fma(strength, localPosition);
            displayGroup.totalDragStrength += strength;
        }
    }
}
