// Stand-in for Flywheel's TransformStack: chained rotations applied to a PoseStack.
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;

public class TransformStack {
    private final PoseStack stack;

    private TransformStack(PoseStack stack) {
        this.stack = stack;
    }

    public static TransformStack of(PoseStack stack) {
        return new TransformStack(stack);
    }

    public TransformStack rotateXDegrees(float degrees) {
        stack.mulPose(new Quaternionf().rotationX((float) Math.toRadians(degrees)));
        return this;
    }

    public TransformStack rotateYDegrees(float degrees) {
        stack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(degrees)));
        return this;
    }
}
