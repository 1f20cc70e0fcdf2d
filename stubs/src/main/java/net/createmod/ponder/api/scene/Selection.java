// Stand-in for Ponder's Selection: a set of scene block positions.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;

public final class Selection {
    private final Set<BlockPos> positions;

    Selection(Set<BlockPos> positions) {
        this.positions = Set.copyOf(positions);
    }

    /** The union of both selections. */
    public Selection add(Selection other) {
        Set<BlockPos> all = new LinkedHashSet<>(positions);
        all.addAll(other.positions);
        return new Selection(all);
    }

    public Set<BlockPos> getPositions() {
        return positions;
    }
}
