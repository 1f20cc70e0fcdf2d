// Stand-in for Minecraft's Camera: position and rotation of the view, set up from the viewing entity.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera at the entity's eye looking its way; detached (third person) 4 blocks back, mirrored facing it. */
    public void setup(Entity entity, boolean detached, boolean mirrored, float partialTick) {
        float viewYRot = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        float viewXRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        setRotation(mirrored ? viewYRot + 180.0F : viewYRot, mirrored ? -viewXRot : viewXRot);
        Vec3 eye = entity.getEyePosition(partialTick);
        // Always 4 blocks back here; Minecraft shortens this distance when blocks stand between
        // the eye and the camera.
        if (detached) {
            Vector3f look = getLookVector();
            eye = eye.subtract(look.x * 4.0, look.y * 4.0, look.z * 4.0);
        }
        setPosition(eye);
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
    }

    protected void setPosition(double x, double y, double z) {
        setPosition(new Vec3(x, y, z));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    /** Turns camera space (looking down -Z) into world directions. */
    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getLookVector() {
        return new Vector3f(0, 0, -1).rotate(rotation);
    }
}
