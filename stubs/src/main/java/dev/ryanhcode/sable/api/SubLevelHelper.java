// Stand-in for Sable's helper (Sable.HELPER): finds sub-levels and maps positions and velocities to the world.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.function.BiPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class SubLevelHelper {
    /** The sub-level whose plot holds the position (a client view on client levels), or null. */
    public SubLevel getContaining(Level level, BlockPos pos) {
        ServerSubLevelContainer container = SubLevelContainer.serverContainerFor(level);
        ServerSubLevel owner = container == null ? null : container.getPlotOwner(pos);
        return view(level, owner);
    }

    public SubLevel getContaining(BlockEntity blockEntity) {
        return blockEntity.getLevel() == null ? null : getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    /** The sub-level whose plot the entity stands in. */
    public SubLevel getContaining(Entity entity) {
        Level level = entity.level();
        ServerSubLevelContainer container = SubLevelContainer.serverContainerFor(level);
        Vec3 p = entity.position();
        return view(level, container == null ? null : container.getPlotOwner(p.x, p.z));
    }

    private static SubLevel view(Level level, ServerSubLevel owner) {
        if (owner == null) return null;
        return level.isClientSide ? owner.clientView() : owner;
    }

    /** The body the entity is carried by: its own plot's, else its vehicle's. */
    public SubLevel getTrackingOrVehicleSubLevel(Entity entity) {
        SubLevel own = getContaining(entity);
        if (own != null) return own;
        Entity vehicle = entity.getVehicle();
        return vehicle == null ? null : getContaining(vehicle);
    }

    /**
     * Tests the world position itself (sub-level null) when includeWorld, then the matching local
     * position of every sub-level (except the given one) whose bounds hold it; true at the first hit.
     */
    public boolean findIncludingSubLevels(Level level, Vec3 position, boolean includeWorld, SubLevel except,
            BiPredicate<SubLevel, BlockPos> callback) {
        if (includeWorld && callback.test(null, BlockPos.containing(position.x, position.y, position.z))) return true;
        ServerSubLevelContainer container = SubLevelContainer.serverContainerFor(level);
        if (container == null) return false;
        for (ServerSubLevel s : container.getAllSubLevels()) {
            SubLevel view = view(level, s);
            if (view == except || s == except || s.isRemoved() || !s.boundingBox().contains(position.x, position.y, position.z)) continue;
            Vector3d local = s.logicalPose().transformPositionInverse(new Vector3d(position.x, position.y, position.z));
            if (callback.test(view, BlockPos.containing(local.x, local.y, local.z))) return true;
        }
        return false;
    }

    /** A plot position carried into the world by its sub-level's pose; world positions stay. */
    private Vector3d toWorld(Level level, Vec3 p) {
        Vector3d v = new Vector3d(p.x, p.y, p.z);
        ServerSubLevelContainer container = SubLevelContainer.serverContainerFor(level);
        ServerSubLevel owner = container == null ? null : container.getPlotOwner(p.x, p.z);
        return owner == null ? v : owner.logicalPose().transformPosition(v);
    }

    public Vec3 getEyePositionInterpolated(Entity entity, float partialTick) {
        Vector3d v = toWorld(entity.level(), entity.getEyePosition(partialTick));
        return new Vec3(v.x, v.y, v.z);
    }

    public Vector3d getFeetPos(Entity entity, float partialTick) {
        return toWorld(entity.level(), entity.getPosition(partialTick));
    }

    /** World velocity (blocks per second) of the sub-level at a point (world or its plot's). */
    public Vec3 getVelocity(Level level, SubLevel subLevel, Vec3 position) {
        Vector3d world = toWorld(level, position);
        Vector3d v = subLevel.getVelocityAt(world, new Vector3d());
        return new Vec3(v.x, v.y, v.z);
    }
}
