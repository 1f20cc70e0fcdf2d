// Stand-in for Sable's BoundingBox3d: mutable axis-aligned box in doubles.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3d;

public class BoundingBox3d implements BoundingBox3dc {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public BoundingBox3d(BoundingBox3dc o) {
        this(o.minX(), o.minY(), o.minZ(), o.maxX(), o.maxY(), o.maxZ());
    }

    /** The blocks of an integer box: from the min corner to the far side of the max block. */
    public BoundingBox3d(BoundingBox3i o) {
        this(o.minX(), o.minY(), o.minZ(), o.maxX() + 1.0, o.maxY() + 1.0, o.maxZ() + 1.0);
    }

    /** Replaces this box by the world box around its eight corners carried through the pose. */
    public BoundingBox3d transform(Pose3dc pose) {
        double[] xs = {minX, maxX}, ys = {minY, maxY}, zs = {minZ, maxZ};
        double nx = Double.POSITIVE_INFINITY, ny = nx, nz = nx, px = Double.NEGATIVE_INFINITY, py = px, pz = px;
        Vector3d c = new Vector3d();
        for (double x : xs) {
            for (double y : ys) {
                for (double z : zs) {
                    pose.transformPosition(c.set(x, y, z));
                    nx = Math.min(nx, c.x);
                    ny = Math.min(ny, c.y);
                    nz = Math.min(nz, c.z);
                    px = Math.max(px, c.x);
                    py = Math.max(py, c.y);
                    pz = Math.max(pz, c.z);
                }
            }
        }
        minX = nx;
        minY = ny;
        minZ = nz;
        maxX = px;
        maxY = py;
        maxZ = pz;
        return this;
    }

    public BoundingBox3d expandTo(BoundingBox3dc o) {
        minX = Math.min(minX, o.minX());
        minY = Math.min(minY, o.minY());
        minZ = Math.min(minZ, o.minZ());
        maxX = Math.max(maxX, o.maxX());
        maxY = Math.max(maxY, o.maxY());
        maxZ = Math.max(maxZ, o.maxZ());
        return this;
    }

    @Override
    public double minX() {
        return minX;
    }

    @Override
    public double minY() {
        return minY;
    }

    @Override
    public double minZ() {
        return minZ;
    }

    @Override
    public double maxX() {
        return maxX;
    }

    @Override
    public double maxY() {
        return maxY;
    }

    @Override
    public double maxZ() {
        return maxZ;
    }
}
