// Stand-in for Minecraft's Particle: position, motion with block collision, colour, age and lifetime.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    private static final double MAX_COLLISION_SPEED_SQR = 100.0 * 100.0;
    private static final double EPSILON = 1.0E-7;

    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected final RandomSource random = RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float friction = 0.98F;
    private boolean stoppedByCollision;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public abstract ParticleRenderType getRenderType();

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    protected void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Full block and sky light. */
    protected int getLightColor(float partialTick) {
        // Fixed here, whereas Minecraft reads the light at the particle's block and gives 0 when
        // that chunk is not loaded.
        return 0x00F000F0;
    }

    /** Moves by the given amount, stopped by block collision shapes when the particle has physics. */
    public void move(double dx, double dy, double dz) {
        if (stoppedByCollision) {
            return;
        }
        double requestedX = dx;
        double requestedY = dy;
        double requestedZ = dz;
        if (hasPhysics && (dx != 0 || dy != 0 || dz != 0) && dx * dx + dy * dy + dz * dz < MAX_COLLISION_SPEED_SQR) {
            double[] box = {x - bbWidth / 2.0, y, z - bbWidth / 2.0, x + bbWidth / 2.0, y + bbHeight, z + bbWidth / 2.0};
            List<double[]> obstacles = obstacles(box, dx, dy, dz);
            dy = clip(obstacles, box, 1, dy);
            shift(box, 0, dy, 0);
            // Always clips X before Z here; Minecraft, after Y, clips whichever of X and Z has the
            // larger move first.
            dx = clip(obstacles, box, 0, dx);
            shift(box, dx, 0, 0);
            dz = clip(obstacles, box, 2, dz);
        }
        x += dx;
        y += dy;
        z += dz;
        if (Math.abs(requestedY) >= 1.0E-5 && Math.abs(dy) < 1.0E-5) {
            stoppedByCollision = true;
        }
        onGround = requestedY != dy && requestedY < 0.0;
        if (requestedX != dx) {
            xd = 0.0;
        }
        if (requestedZ != dz) {
            zd = 0.0;
        }
    }

    private List<double[]> obstacles(double[] box, double dx, double dy, double dz) {
        List<double[]> boxes = new ArrayList<>();
        int minX = Mth.floor(box[0] + Math.min(dx, 0)) - 1;
        int minY = Mth.floor(box[1] + Math.min(dy, 0)) - 1;
        int minZ = Mth.floor(box[2] + Math.min(dz, 0)) - 1;
        int maxX = Mth.floor(box[3] + Math.max(dx, 0)) + 1;
        int maxY = Mth.floor(box[4] + Math.max(dy, 0)) + 1;
        int maxZ = Mth.floor(box[5] + Math.max(dz, 0)) + 1;
        for (int bx = minX; bx <= maxX; bx++) {
            for (int by = minY; by <= maxY; by++) {
                for (int bz = minZ; bz <= maxZ; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    level.getBlockState(pos).getCollisionShape(level, pos).forAllBoxes(
                            (x1, y1, z1, x2, y2, z2) -> boxes.add(new double[] {
                                    x1 + pos.getX(), y1 + pos.getY(), z1 + pos.getZ(),
                                    x2 + pos.getX(), y2 + pos.getY(), z2 + pos.getZ()}));
                }
            }
        }
        return boxes;
    }

    // Shortens the move along one axis (0 x, 1 y, 2 z) so the box stops at the first obstacle in its way.
    private static double clip(List<double[]> obstacles, double[] box, int axis, double move) {
        if (move == 0) {
            return 0;
        }
        int a = (axis + 1) % 3;
        int b = (axis + 2) % 3;
        for (double[] other : obstacles) {
            if (other[a + 3] - EPSILON <= box[a] || other[a] + EPSILON >= box[a + 3]
                    || other[b + 3] - EPSILON <= box[b] || other[b] + EPSILON >= box[b + 3]) {
                continue;
            }
            if (move > 0 && other[axis] >= box[axis + 3] - EPSILON) {
                move = Math.min(move, other[axis] - box[axis + 3]);
            } else if (move < 0 && other[axis + 3] <= box[axis] + EPSILON) {
                move = Math.max(move, other[axis + 3] - box[axis]);
            }
        }
        return move;
    }

    private static void shift(double[] box, double dx, double dy, double dz) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dz;
        box[3] += dx;
        box[4] += dy;
        box[5] += dz;
    }
}
