// Stand-in for Minecraft's Shapes: builds and combines VoxelShapes exactly, on the grid of the boxes' edges.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        return create(x1, y1, z1, x2, y2, z2);
    }

    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 - x1 < 1.0E-7 || y2 - y1 < 1.0E-7 || z2 - z1 < 1.0E-7) {
            return EMPTY;
        }
        // A unit cube comes back as a new shape here; Minecraft returns the shared block()
        // instance, so identity checks differ.
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape create(AABB b) {
        return create(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        return join(first, second, BooleanOp.OR);
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape out = first;
        for (VoxelShape s : others) {
            out = or(out, s);
        }
        return out;
    }

    public static boolean joinIsNotEmpty(VoxelShape a, VoxelShape b, BooleanOp op) {
        return !join(a, b, op).isEmpty();
    }

    /** Cells of the grid made by all box edges, kept where op(in a, in b); then merged greedily into boxes. */
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op.apply(false, false)) {
            throw new IllegalArgumentException("Cannot join shapes that would be infinite");
        }
        List<AABB> all = new ArrayList<>(a.toAabbs());
        all.addAll(b.toAabbs());
        if (all.isEmpty()) {
            return EMPTY;
        }
        double[] xs = edges(all, 0), ys = edges(all, 1), zs = edges(all, 2);
        int nx = xs.length - 1, ny = ys.length - 1, nz = zs.length - 1;
        boolean[][][] cells = new boolean[nx][ny][nz];
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                for (int k = 0; k < nz; k++) {
                    double cx = (xs[i] + xs[i + 1]) / 2, cy = (ys[j] + ys[j + 1]) / 2, cz = (zs[k] + zs[k + 1]) / 2;
                    cells[i][j][k] = op.apply(inside(a, cx, cy, cz), inside(b, cx, cy, cz));
                }
            }
        }
        List<AABB> out = new ArrayList<>();
        for (int k = 0; k < nz; k++) {
            for (int j = 0; j < ny; j++) {
                for (int i = 0; i < nx; i++) {
                    if (!cells[i][j][k]) {
                        continue;
                    }
                    int i2 = i;
                    while (i2 + 1 < nx && cells[i2 + 1][j][k]) {
                        i2++;
                    }
                    int j2 = j;
                    while (j2 + 1 < ny && filled(cells, i, i2, j2 + 1, j2 + 1, k, k)) {
                        j2++;
                    }
                    int k2 = k;
                    while (k2 + 1 < nz && filled(cells, i, i2, j, j2, k2 + 1, k2 + 1)) {
                        k2++;
                    }
                    for (int x = i; x <= i2; x++) {
                        for (int y = j; y <= j2; y++) {
                            for (int z = k; z <= k2; z++) {
                                cells[x][y][z] = false;
                            }
                        }
                    }
                    out.add(new AABB(xs[i], ys[j], zs[k], xs[i2 + 1], ys[j2 + 1], zs[k2 + 1]));
                }
            }
        }
        return out.isEmpty() ? EMPTY : new VoxelShape(out);
    }

    private static boolean filled(boolean[][][] c, int i0, int i1, int j0, int j1, int k0, int k1) {
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                for (int k = k0; k <= k1; k++) {
                    if (!c[i][j][k]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean inside(VoxelShape s, double x, double y, double z) {
        for (AABB b : s.toAabbs()) {
            if (b.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    private static double[] edges(List<AABB> boxes, int axis) {
        TreeSet<Double> set = new TreeSet<>();
        for (AABB b : boxes) {
            set.add(axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ);
            set.add(axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ);
        }
        return set.stream().mapToDouble(Double::doubleValue).toArray();
    }
}
