// Stand-in for Sable's BoundingBox3i: inclusive integer block box.
package dev.ryanhcode.sable.companion.math;

import java.util.Collection;
import net.minecraft.core.BlockPos;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    /** The smallest box holding every position; null when there are none. */
    public static BoundingBox3i from(Collection<BlockPos> positions) {
        if (positions.isEmpty()) return null;
        int nx = Integer.MAX_VALUE, ny = nx, nz = nx, px = Integer.MIN_VALUE, py = px, pz = px;
        for (BlockPos p : positions) {
            nx = Math.min(nx, p.getX());
            ny = Math.min(ny, p.getY());
            nz = Math.min(nz, p.getZ());
            px = Math.max(px, p.getX());
            py = Math.max(py, p.getY());
            pz = Math.max(pz, p.getZ());
        }
        return new BoundingBox3i(nx, ny, nz, px, py, pz);
    }
}
