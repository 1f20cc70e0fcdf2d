// Stand-in for Ponder's SceneBuildingUtil: grid positions, selections and vectors for storyboards.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final Grid grid = new Grid();
    private final Select select = new Select();
    private final Vectors vector = new Vectors();

    public Grid grid() {
        return grid;
    }

    public Select select() {
        return select;
    }

    public Vectors vector() {
        return vector;
    }

    public static class Grid {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public static class Select {
        public Selection position(BlockPos pos) {
            return new Selection(Set.of(pos.immutable()));
        }

        /** Every position in the box spanned by the two corners. */
        public Selection fromTo(BlockPos a, BlockPos b) {
            Set<BlockPos> all = new LinkedHashSet<>();
            for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
                for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
                    for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                        all.add(new BlockPos(x, y, z));
                    }
                }
            }
            return new Selection(all);
        }
    }

    public static class Vectors {
        public Vec3 centerOf(BlockPos pos) {
            return Vec3.atCenterOf(pos);
        }

        public Vec3 topOf(BlockPos pos) {
            return blockSurface(pos, Direction.UP);
        }

        /** The centre of the block's face on that side. */
        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        }
    }
}
