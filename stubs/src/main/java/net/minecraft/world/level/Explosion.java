// Stand-in for Minecraft's Explosion: a centre, a radius and the blocks it is going to blow up.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** Collects every non-air block whose centre lies within the radius (unless the explosion keeps blocks). */
    public void explode() {
        toBlow.clear();
        if (blockInteraction == BlockInteraction.KEEP) return;
        // Takes every non-air block in the sphere; Minecraft casts rays whose strength falls with
        // block resistance and randomness, so tough blocks can survive.
        int r = Mth.ceil(radius);
        Vec3 center = center();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = BlockPos.containing(x + dx, y + dy, z + dz);
                    if (toBlow.contains(pos) || Vec3.atCenterOf(pos).distanceTo(center) > radius) continue;
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && !level.isOutsideBuildHeight(pos)) toBlow.add(pos);
                }
            }
        }
    }

    /** Entities whose boxes reach into twice the radius, as vanilla's damage scan. */
    public List<Entity> getAffectedEntities() {
        double d = radius * 2.0;
        return level.getEntities(source, new AABB(x - d, y - d, z - d, x + d, y + d, z + d));
    }

    /** Hands each remaining block to its block's onBlockExploded. */
    public void finalizeExplosion(boolean spawnParticles) {
        // No drops, fire, sound or particles here, whatever spawnParticles says; Minecraft's
        // finalizeExplosion does those too.
        for (BlockPos pos : List.copyOf(toBlow)) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) state.getBlock().onBlockExploded(state, level, pos, this);
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public Level level() {
        return level;
    }

    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
