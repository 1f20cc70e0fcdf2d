// Stand-in for Create's StructureTransform: a quarter-turn rotation about an axis, a mirror and a shift for moved blocks.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTransform {
    public final BlockPos offset;
    public final Direction.Axis rotationAxis;
    public final Rotation rotation;
    public final Mirror mirror;

    public StructureTransform(BlockPos offset, Direction.Axis axis, Rotation rotation, Mirror mirror) {
        this.offset = offset;
        this.rotationAxis = axis;
        this.rotation = rotation;
        this.mirror = mirror;
    }

    private int quarterTurns() {
        return switch (rotation) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 1;
            case CLOCKWISE_180 -> 2;
            case COUNTERCLOCKWISE_90 -> 3;
        };
    }

    /** Clockwise quarter turns looking down the axis from its positive end (for Y: north to east). */
    private int[] turn(int x, int y, int z) {
        int[] v = {x, y, z};
        for (int i = 0; i < quarterTurns(); i++) {
            int a = v[0];
            int b = v[1];
            int c = v[2];
            v = switch (rotationAxis) {
                case Y -> new int[] {-c, b, a};
                case X -> new int[] {a, c, -b};
                case Z -> new int[] {-b, a, c};
            };
        }
        return v;
    }

    public Direction rotateFacing(Direction facing) {
        if (mirror != Mirror.NONE && facing.getAxis().isHorizontal()) {
            facing = mirror.mirror(facing);
        }
        int[] v = turn(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        for (Direction d : Direction.values()) {
            if (d.getStepX() == v[0] && d.getStepY() == v[1] && d.getStepZ() == v[2]) {
                return d;
            }
        }
        return facing;
    }

    public Direction.Axis rotateAxis(Direction.Axis axis) {
        Direction positive = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        return rotateFacing(positive).getAxis();
    }

    /** Turns a block-local position (without the offset). */
    public BlockPos applyWithoutOffset(BlockPos pos) {
        int x = pos.getX();
        int z = pos.getZ();
        if (mirror == Mirror.FRONT_BACK) {
            x = -x;
        } else if (mirror == Mirror.LEFT_RIGHT) {
            z = -z;
        }
        int[] v = turn(x, pos.getY(), z);
        return new BlockPos(v[0], v[1], v[2]);
    }

    public BlockPos apply(BlockPos localPos) {
        return applyWithoutOffset(localPos).offset(offset);
    }

    /** The block's own transform when it has one; otherwise vanilla mirror and Y rotation. */
    public BlockState apply(BlockState state) {
        if (state.getBlock() instanceof TransformableBlock transformable) {
            return transformable.transform(state, this);
        }
        if (mirror != Mirror.NONE) {
            state = state.mirror(mirror);
        }
        // Under an X or Z rotation, a state whose block is not a TransformableBlock comes back
        // only mirrored in this stub, unlike Create, which also turns its facing and axis
        // properties.
        return rotationAxis == Direction.Axis.Y ? state.rotate(rotation) : state;
    }
}
