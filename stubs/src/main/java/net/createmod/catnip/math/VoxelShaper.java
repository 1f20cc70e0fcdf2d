// Stand-in for Catnip's VoxelShaper: one shape turned by quarter turns into every facing.
package net.createmod.catnip.math;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VoxelShaper {
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    /** The shape is given as it looks facing {@code facing}; all six facings are made. */
    public static VoxelShaper forDirectional(VoxelShape shape, Direction facing) {
        VoxelShaper shaper = new VoxelShaper();
        int[] back = invert(toFacing(facing));
        for (Direction d : Direction.values()) {
            shaper.shapes.put(d, rotate(shape, mul(toFacing(d), back)));
        }
        return shaper;
    }

    /** The shape is given for a horizontal {@code facing}; the four horizontal facings are made by turns about Y. */
    public static VoxelShaper forHorizontal(VoxelShape shape, Direction facing) {
        VoxelShaper shaper = new VoxelShaper();
        int[] back = invert(yTurn(facing));
        for (Direction d : Direction.values()) {
            // Vertical facings keep the unturned shape here, while Catnip's horizontal shaper
            // holds only the four horizontal facings.
            shaper.shapes.put(d, d.getAxis().isHorizontal() ? rotate(shape, mul(yTurn(d), back)) : shape);
        }
        return shaper;
    }

    public VoxelShape get(Direction direction) {
        return shapes.get(direction);
    }

    // Integer rotation matrices (row-major 3x3) mapping UP, resp. NORTH, to the given direction.
    private static int[] toFacing(Direction d) {
        if (d == Direction.UP) {
            return new int[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
        }
        if (d == Direction.DOWN) {
            return new int[] {1, 0, 0, 0, -1, 0, 0, 0, -1};
        }
        // a quarter turn about X takes UP to NORTH: (x, y, z) -> (x, z, -y)
        return mul(yTurn(d), new int[] {1, 0, 0, 0, 0, 1, 0, -1, 0});
    }

    private static int[] yTurn(Direction d) {
        return switch (d) {
            case EAST -> new int[] {0, 0, -1, 0, 1, 0, 1, 0, 0};
            case SOUTH -> new int[] {-1, 0, 0, 0, 1, 0, 0, 0, -1};
            case WEST -> new int[] {0, 0, 1, 0, 1, 0, -1, 0, 0};
            default -> new int[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
        };
    }

    private static int[] mul(int[] a, int[] b) {
        int[] r = new int[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    r[i * 3 + j] += a[i * 3 + k] * b[k * 3 + j];
                }
            }
        }
        return r;
    }

    private static int[] invert(int[] m) {
        // rotation matrices are orthogonal: the inverse is the transpose
        return new int[] {m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]};
    }

    static VoxelShape rotate(VoxelShape shape, int[] m) {
        VoxelShape[] out = {Shapes.empty()};
        shape.forAllBoxes((x0, y0, z0, x1, y1, z1) -> {
            double[] a = apply(m, x0 - 0.5, y0 - 0.5, z0 - 0.5);
            double[] b = apply(m, x1 - 0.5, y1 - 0.5, z1 - 0.5);
            out[0] = Shapes.or(out[0], Shapes.box(
                    Math.min(a[0], b[0]) + 0.5, Math.min(a[1], b[1]) + 0.5, Math.min(a[2], b[2]) + 0.5,
                    Math.max(a[0], b[0]) + 0.5, Math.max(a[1], b[1]) + 0.5, Math.max(a[2], b[2]) + 0.5));
        });
        return out[0].optimize();
    }

    private static double[] apply(int[] m, double x, double y, double z) {
        return new double[] {
            m[0] * x + m[1] * y + m[2] * z,
            m[3] * x + m[4] * y + m[5] * z,
            m[6] * x + m[7] * y + m[8] * z};
    }
}
