/*
 * Copycat block that accepts only Create Big Cannons shell blocks as material. Its shape is a
 * hollow tube with solid end plates, laid along the axis of its FACING property. The placement
 * facing comes from the missile mount helper, is flipped when sneaking, and is copied onto applied
 * shells. When the block is caught in an explosion, tryDetonateShell spawns the shell's fuzed
 * projectile at the block, pointed along FACING and mapped into world space if the block sits in a
 * Sable sub-level, then removes the block. If that fails, normal explosion handling runs.
 */
package com.nordalix.cbcaeronauticsmissiles.content.copycat;

import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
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
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

public final class OctagonalCopycatBlock extends CopycatBlock {
	public static final DirectionProperty FACING = BlockStateProperties.FACING;
	/**
	 * Stepped outline made of boxes that run the full block height, in pixel units where 16 is one
	 * block.
	 */
	private static final VoxelShape OUTER_SHAPE = Shapes.or(
			Block.box(5.7909D, 0.0D, 2.6667D, 10.2091D, 16.0D, 3.4477D),
			Block.box(5.0099D, 0.0D, 3.4477D, 10.9901D, 16.0D, 4.2288D),
			Block.box(4.2288D, 0.0D, 4.2288D, 11.7712D, 16.0D, 5.0099D),
			Block.box(3.4477D, 0.0D, 5.0099D, 12.5523D, 16.0D, 5.7909D),
			Block.box(2.6667D, 0.0D, 5.7909D, 13.3333D, 16.0D, 10.2091D),
			Block.box(3.4477D, 0.0D, 10.2091D, 12.5523D, 16.0D, 10.9901D),
			Block.box(4.2288D, 0.0D, 10.9901D, 11.7712D, 16.0D, 11.7712D),
			Block.box(5.0099D, 0.0D, 11.7712D, 10.9901D, 16.0D, 12.5523D),
			Block.box(5.7909D, 0.0D, 12.5523D, 10.2091D, 16.0D, 13.3333D));
	/**
	 * Smaller stepped outline that fits inside OUTER_SHAPE; subtracting it leaves only the wall.
	 */
	private static final VoxelShape INNER_CAVITY = Shapes.or(
			Block.box(6.2051D, 0.0D, 3.6667D, 9.7949D, 16.0D, 4.3013D),
			Block.box(5.5705D, 0.0D, 4.3013D, 10.4295D, 16.0D, 4.9359D),
			Block.box(4.9359D, 0.0D, 4.9359D, 11.0641D, 16.0D, 5.5705D),
			Block.box(4.3013D, 0.0D, 5.5705D, 11.6987D, 16.0D, 6.2051D),
			Block.box(3.6667D, 0.0D, 6.2051D, 12.3333D, 16.0D, 9.7949D),
			Block.box(4.3013D, 0.0D, 9.7949D, 11.6987D, 16.0D, 10.4295D),
			Block.box(4.9359D, 0.0D, 10.4295D, 11.0641D, 16.0D, 11.0641D),
			Block.box(5.5705D, 0.0D, 11.0641D, 10.4295D, 16.0D, 11.6987D),
			Block.box(6.2051D, 0.0D, 11.6987D, 9.7949D, 16.0D, 12.3333D));
	/**
	 * ONLY_FIRST keeps the parts of OUTER_SHAPE that INNER_CAVITY does not cover, which is the
	 * tube wall.
	 */
	private static final VoxelShape HOLLOW_CENTER = Shapes.join(OUTER_SHAPE, INNER_CAVITY, BooleanOp.ONLY_FIRST);
	/**
	 * One-pixel slabs at the bottom and the top of the block.
	 */
	private static final VoxelShape CAP_LAYERS = Shapes.or(
			Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D),
			Block.box(0.0D, 15.0D, 0.0D, 16.0D, 16.0D, 16.0D));
	/**
	 * Intersecting the slabs with OUTER_SHAPE gives end plates cut to the outer outline, so the
	 * ends are solid while the middle stays hollow.
	 */
	private static final VoxelShape Y_AXIS_SHAPE = Shapes.or(HOLLOW_CENTER, Shapes.join(OUTER_SHAPE, CAP_LAYERS, BooleanOp.AND));
	/**
	 * The rotated shapes are built once here, because getShape and getCollisionShape only choose
	 * among them by axis.
	 */
	private static final VoxelShape X_AXIS_SHAPE = rotateFromY(Y_AXIS_SHAPE, Direction.Axis.X);
	private static final VoxelShape Z_AXIS_SHAPE = rotateFromY(Y_AXIS_SHAPE, Direction.Axis.Z);

	public OctagonalCopycatBlock(final BlockBehaviour.Properties properties) {
		super(properties);
		// UP is the default, so a fresh state uses the Y-axis shape.
		this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.UP));
	}

	@Override
	public BlockState getStateForPlacement(final BlockPlaceContext context) {
		Direction facing = MissileMountBlock.componentPlacementFace(context);
		// Sneaking reverses the facing the helper picked, so UP becomes DOWN. Both share the Y
		// shape, so only the direction copied onto the shell changes.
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
	@Nullable
	public BlockState getAcceptedBlockState(final Level level, final BlockPos pos, final ItemStack item, final Direction face) {
		// The parent's checks run first, and anything they reject or that is not a shell yields
		// null.
		final BlockState accepted = super.getAcceptedBlockState(level, pos, item, face);
		if (accepted == null || !isCreateBigCannonsShell(accepted)) {
			return null;
		}
		if (level != null) {
			final BlockState copycatState = level.getBlockState(pos);
			// Copies this block's FACING onto the shell so it points the same way. Shells without
			// FACING, or calls where pos holds some other block, get the material unchanged.
			if (copycatState.is(this) && accepted.hasProperty(BlockStateProperties.FACING)) {
				return accepted.setValue(BlockStateProperties.FACING, copycatState.getValue(FACING));
			}
		}
		return accepted;
	}

	@Override
	public boolean isAcceptedRegardless(final BlockState material) {
		return isCreateBigCannonsShell(material);
	}

	@Override
	public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
		// Only the axis matters, so opposite facings share one shape.
		return getShapeForAxis(state.getValue(FACING).getAxis());
	}

	@Override
	protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
		return getShapeForAxis(state.getValue(FACING).getAxis());
	}

	@Override
	protected VoxelShape getOcclusionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
		// An empty occlusion shape stops this block from hiding neighbouring faces, which matters
		// because its middle is hollow.
		return Shapes.empty();
	}

	@Override
	protected boolean isPathfindable(final BlockState state, final PathComputationType pathComputationType) {
		return false;
	}

	@Override
	public boolean canConnectTexturesToward(final BlockAndTintGetter level, final BlockPos fromPos, final BlockPos toPos, final BlockState state) {
		return false;
	}

	public boolean tryDetonateShell(final Level level, final BlockPos pos) {
		// Detonates at the block's own centre, after the sub-level transform if one applies.
		return this.tryDetonateShell(level, pos, null);
	}

	public boolean tryDetonateShell(final Level level, final BlockPos pos, @Nullable final Vec3 overrideDetonationPosition) {
		// The projectile is spawned only on the server. Every false return leaves the block in
		// place so onBlockExploded can fall back.
		if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof CopycatBlockEntity copycat)) {
			return false;
		}

		final BlockState material = copycat.getMaterial();
		if (!(material.getBlock() instanceof ProjectileBlock<?> shellBlock) || !isCreateBigCannonsShell(material)) {
			return false;
		}

		// The stored item goes to getProjectile when present; otherwise a new item of the material
		// block is used.
		ItemStack shellItem = copycat.getConsumedItem().copyWithCount(1);
		if (shellItem.isEmpty()) {
			shellItem = new ItemStack(material.getBlock());
		}

		final AbstractBigCannonProjectile projectile = shellBlock.getProjectile(level, shellItem);
		// Only a fuzed projectile has an explosion countdown to set, so any other projectile type
		// leaves the block intact.
		if (!(projectile instanceof FuzedBigCannonProjectile fuzedProjectile)) {
			return false;
		}

		// Facing is taken from this block's FACING, then from the material's FACING, and finally
		// defaults to UP.
		final Direction facing = level.getBlockState(pos).getOptionalValue(FACING).orElseGet(() -> material.getOptionalValue(BlockStateProperties.FACING).orElse(Direction.UP));
		Vec3 direction = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
		Vec3 position = Vec3.atCenterOf(pos);
		// Inside a Sable sub-level, block coordinates are local, so the direction and centre are
		// mapped through the sub-level's logical pose into world space. The direction is
		// renormalised after the transform.
		final SubLevel containing = Sable.HELPER.getContaining(level, pos);
		if (containing != null) {
			direction = containing.logicalPose().transformNormal(direction).normalize();
			position = containing.logicalPose().transformPosition(position);
		}
		// An explicit position replaces the computed centre but keeps the computed direction.
		if (overrideDetonationPosition != null) {
			position = overrideDetonationPosition;
		}

		projectile.setPos(position);
		projectile.setOrientation(direction);
		// The tiny velocity along the facing carries the direction with almost no movement,
		// gravity is switched off, and the countdown is set to zero.
		projectile.setDeltaMovement(direction.scale(0.0001D));
		projectile.setNoGravity(true);
		fuzedProjectile.setExplosionCountdown(0);
		if (!level.addFreshEntity(projectile)) {
			return false;
		}

		// The item is cleared before the block is removed. If removal fails, the spawned
		// projectile is discarded and the item restored, so the block is left as it was.
		copycat.setConsumedItem(ItemStack.EMPTY);
		if (!level.removeBlock(pos, false)) {
			projectile.discard();
			copycat.setConsumedItem(shellItem);
			return false;
		}
		return true;
	}

	@Override
	public void onBlockExploded(final BlockState state, final Level level, final BlockPos pos, final Explosion explosion) {
		// A successful detonation replaces the normal explosion breakage; otherwise the block
		// explodes as usual.
		if (!this.tryDetonateShell(level, pos)) {
			super.onBlockExploded(state, level, pos, explosion);
		}
	}

	@Override
	public BlockEntityType<? extends CopycatBlockEntity> getBlockEntityType() {
		return CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_BLOCK_ENTITY.get();
	}

	/**
	 * Matches by registry id only: the namespace must be createbigcannons and the path must end in
	 * _shell, so a path of he_shell passes and he_shot does not.
	 */
	public static boolean isCreateBigCannonsShell(final BlockState state) {
		final ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		return id.getNamespace().equals("createbigcannons") && id.getPath().endsWith("_shell");
	}

	private static VoxelShape getShapeForAxis(final Direction.Axis axis) {
		return switch (axis) {
			case X -> X_AXIS_SHAPE;
			case Y -> Y_AXIS_SHAPE;
			case Z -> Z_AXIS_SHAPE;
		};
	}

	// Swaps box coordinates so a Y-aligned shape lies along the target axis
	private static VoxelShape rotateFromY(final VoxelShape source, final Direction.Axis targetAxis) {
		if (targetAxis == Direction.Axis.Y) {
			return source;
		}
		// A one-element array lets the lambda build up the union across calls.
		final VoxelShape[] result = {Shapes.empty()};
		source.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
			// For X, the Y and X ranges swap, so a box spanning y 0..1 and x 0.36..0.64 becomes x
			// 0..1 and y 0.36..0.64. For Z, the Y and Z ranges swap in the same way.
			final VoxelShape box = targetAxis == Direction.Axis.X
					? Shapes.box(minY, minX, minZ, maxY, maxX, maxZ)
					: Shapes.box(minX, minZ, minY, maxX, maxZ, maxY);
			result[0] = Shapes.or(result[0], box);
		});
		// optimize merges the many unioned boxes into a simpler shape before it is cached in a
		// static field.
		return result[0].optimize();
	}
}
