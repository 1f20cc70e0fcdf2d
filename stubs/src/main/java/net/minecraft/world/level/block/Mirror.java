// Stand-in for Minecraft's Mirror: reflection across the X (LEFT_RIGHT flips Z) or Z (FRONT_BACK flips X) plane.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction direction) {
        if (this == FRONT_BACK && direction.getAxis() == Direction.Axis.X) return direction.getOpposite();
        if (this == LEFT_RIGHT && direction.getAxis() == Direction.Axis.Z) return direction.getOpposite();
        return direction;
    }

    /** The rotation that has the same effect as this mirror on the given direction. */
    public Rotation getRotation(Direction direction) {
        return mirror(direction) == direction ? Rotation.NONE : Rotation.CLOCKWISE_180;
    }
}
