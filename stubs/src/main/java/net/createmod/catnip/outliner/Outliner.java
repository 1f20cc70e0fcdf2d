// Stand-in for Catnip's Outliner: keeps the outlines shown, by slot key, so a run can read them.
package net.createmod.catnip.outliner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.phys.AABB;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, Outline> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    /** Shows (or moves) the box outline in this slot; the returned outline takes its look. */
    public Outline showAABB(Object slot, AABB bb) {
        // Outlines stay here until removed, while Catnip's expire unless they are shown again each
        // tick.
        Outline outline = outlines.computeIfAbsent(slot, k -> new Outline());
        outline.bounds = bb;
        return outline;
    }

    public void remove(Object slot) {
        outlines.remove(slot);
    }

    public Map<Object, Outline> getOutlines() {
        return Collections.unmodifiableMap(outlines);
    }

    public static class Outline {
        private AABB bounds;
        private int color = 0xFFFFFF;

        public Outline colored(int color) {
            this.color = color;
            return this;
        }

        /** Only the drawn thickness, which nothing in a plain host draws or reads. */
        public Outline lineWidth(float width) {
            return this;
        }

        public AABB getBounds() {
            return bounds;
        }

        public int getColor() {
            return color;
        }
    }
}
