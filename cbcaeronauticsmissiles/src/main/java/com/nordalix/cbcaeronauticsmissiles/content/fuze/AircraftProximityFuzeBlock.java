/*
 * A copycat block shaped as a narrowing octagonal fuze tip that can point in any of six
 * directions, and it only takes Create Big Cannons shell blocks as its material. At placement, the
 * facing comes from the mount helper and is reversed when sneaking. That single FACING value then
 * selects the outline and collision shape from a precomputed directional shaper, is transformed by
 * rotate and mirror, and is copied onto the accepted material's own FACING. The block entity is
 * Create's CopycatBlockEntity under this mod's registered type, ticked by a
 * SmartBlockEntityTicker.
 */
package com.nordalix.cbcaeronauticsmissiles.content.fuze;

import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntityTicker;
import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;
import com.nordalix.cbcaeronauticsmissiles.content.copycat.OctagonalCopycatBlock;
import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountBlock;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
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

public final class AircraftProximityFuzeBlock extends CopycatBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    // Stacked octagonal slices that narrow toward the tip of the fuze.
    private static final VoxelShape UPRIGHT_SHAPE = Shapes.or(
            octagonalSlice(0, 12, 16.0 / 3.0),
            octagonalSlice(12, 13, 14.0 / 3.0),
            octagonalSlice(13, 14, 4.0),
            octagonalSlice(14, 15, 10.0 / 3.0),
            octagonalSlice(15, 16, 8.0 / 3.0)
    );
    /**
     * The shaper rotates the upright shape so that get(facing) returns a shape whose narrow tip
     * points along that facing; UP returns the shape unchanged.
     */
    private static final VoxelShaper DIRECTIONAL_SHAPES = VoxelShaper.forDirectional(UPRIGHT_SHAPE, Direction.UP);

    public AircraftProximityFuzeBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // UP is the default because it is the orientation UPRIGHT_SHAPE is built in.
        this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        Direction facing = MissileMountBlock.componentPlacementFace(context);
        // Sneaking reverses the chosen face, so a face of UP becomes DOWN and the tip points the
        // other way.
        if (context.isSecondaryUseActive()) {
            facing = facing.getOpposite();
        }
        return this.defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public BlockState getAcceptedBlockState(final Level level, final BlockPos pos, final ItemStack item,
            final Direction face) {
        final BlockState accepted = super.getAcceptedBlockState(level, pos, item, face);
        // A null from the superclass or any non-shell material rejects the item, so the copycat
        // keeps its current material.
        if (accepted == null || !OctagonalCopycatBlock.isCreateBigCannonsShell(accepted)) {
            return null;
        }

        // The material's own FACING is set to the fuze's facing so a directional shell renders
        // aligned with the tip. Without a level, or for a material without FACING, the state is
        // returned as the superclass gave it.
        if (level != null && accepted.hasProperty(BlockStateProperties.FACING)) {
            return accepted.setValue(BlockStateProperties.FACING, level.getBlockState(pos).getValue(FACING));
        }
        return accepted;
    }

    @Override
    public <S extends BlockEntity> BlockEntityTicker<S> getTicker(final Level level,
            final BlockState state, final BlockEntityType<S> type) {
        // Only this block's own entity type gets a ticker; any other requested type gets null and
        // is never ticked.
        if (type != this.getBlockEntityType()) {
            return null;
        }
        return new SmartBlockEntityTicker();
    }

    @Override
    public boolean isAcceptedRegardless(final BlockState material) {
        // Shell materials pass even if the generic copycat checks would reject them.
        return OctagonalCopycatBlock.isCreateBigCannonsShell(material);
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        // Rotating the FACING property keeps the tip pointing the same way relative to a rotated
        // structure.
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
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        // Outline and collision use the same directional shape, so the hitbox matches the visible
        // tapered profile.
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos,
            final CollisionContext context) {
        return DIRECTIONAL_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // An empty occlusion shape means the partial fuze never hides the faces of neighbouring
        // blocks.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(final BlockState state, final PathComputationType pathComputationType) {
        // Mobs never plan paths through this block.
        return false;
    }

    @Override
    public boolean canConnectTexturesToward(final BlockAndTintGetter level, final BlockPos fromPos, final BlockPos toPos,
            final BlockState state) {
        // Connected copycat textures never join across this block.
        return false;
    }

    // Octagonal cross-section with inradius r, centred in the block.
    // The diagonal faces are approximated by four stepped boxes on each side,
    // plus a full-width middle band.
    private static VoxelShape octagonalSlice(final double minY, final double maxY, final double r) {
        // The value c = 8 is the block centre in pixel units, so every box is centred on x = z =
        // 8.
        final double c = 8.0;
        // A regular octagon with inradius r has a flat side of half-length r(√2 − 1). For r = 4,
        // halfSide ≈ 1.657 and step = (4 − 1.657) / 4 ≈ 0.586.
        final double halfSide = r * (Math.sqrt(2.0) - 1.0);
        final double step = (r - halfSide) / 4.0;

        VoxelShape shape = Shapes.empty();
        // Each pass adds one front and one back strip of depth step, widening by step as z moves
        // toward the centre. For r = 4, i = 0 gives half-width 1.657 over z 4 to 4.586, and i = 3
        // gives half-width 3.414 over z 5.757 to 6.343, meeting the middle band at 8 − 1.657.
        for (int i = 0; i < 4; i++) {
            final double halfWidth = halfSide + step * i;
            final double frontMinZ = c - r + step * i;
            final double frontMaxZ = frontMinZ + step;
            final double backMaxZ = c + r - step * i;
            final double backMinZ = backMaxZ - step;
            shape = Shapes.or(shape,
                    Block.box(c - halfWidth, minY, frontMinZ, c + halfWidth, maxY, frontMaxZ),
                    Block.box(c - halfWidth, minY, backMinZ, c + halfWidth, maxY, backMaxZ));
        }
        // The full-width band spans x = 8 ± r and covers z = 8 ± halfSide, which closes the gap
        // between the front and back step boxes.
        shape = Shapes.or(shape, Block.box(c - r, minY, c - halfSide, c + r, maxY, c + halfSide));
        // optimize merges the many unioned boxes into a simpler shape for collision and rendering
        // queries.
        return shape.optimize();
    }

    @Override
    public Class<CopycatBlockEntity> getBlockEntityClass() {
        return CopycatBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CopycatBlockEntity> getBlockEntityType() {
        // The shared CopycatBlockEntity class is registered under this mod's own fuze entity type,
        // which getTicker compares against.
        return CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_BLOCK_ENTITY.get();
    }
}
