// Stand-in for Ponder's SceneBuilder: storyboard calls applied to the scene's block world and recorded as instructions.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    protected final PonderScene scene;
    private final WorldInstructions world = new WorldInstructions();
    private final OverlayInstructions overlay = new OverlayInstructions();

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    public PonderScene getScene() {
        return scene;
    }

    public WorldInstructions world() {
        return world;
    }

    public OverlayInstructions overlay() {
        return overlay;
    }

    public void title(String sceneId, String title) {
        scene.id = sceneId;
        scene.title = title;
    }

    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.basePlateOffsetX = xOffset;
        scene.basePlateOffsetZ = zOffset;
        scene.basePlateSize = basePlateSize;
    }

    public void scaleSceneView(float factor) {
        scene.scale = factor;
    }

    public void setSceneOffsetY(float yOffset) {
        scene.yOffset = yOffset;
    }

    public void showBasePlate() {
        scene.record("show_base_plate").with("size", scene.basePlateSize);
    }

    public void idle(int ticks) {
        scene.totalTicks += ticks;
        scene.record("idle").with("ticks", ticks);
    }

    public void markAsFinished() {
        scene.finished = true;
        scene.record("mark_finished");
    }

    public class WorldInstructions {
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            // Here spawnParticles is ignored and the block is placed at build time. In Ponder, a
            // true value shows block-break particles at the position when the scene plays the
            // change.
            scene.setBlock(pos, state);
            scene.record("set_block").with("pos", pos).with("state", state);
        }

        public void showSection(Selection selection, Direction fadeInDirection) {
            scene.getShownPositions().addAll(selection.getPositions());
            scene.record("show_section").with("positions", selection.getPositions()).with("direction", fadeInDirection);
        }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier) {
            // This stub runs the modifier once, at build time, on whatever block entity the scene
            // holds now. Ponder instead queues it as an instruction that runs when the scene
            // plays.
            BlockEntity be = scene.getBlockEntity(pos);
            if (type.isInstance(be)) {
                modifier.accept(type.cast(be));
            }
            scene.record("modify_block_entity").with("pos", pos).with("applied", type.isInstance(be));
        }
    }

    public class OverlayInstructions {
        public TextElementBuilder showText(int duration) {
            return new TextElementBuilder(scene.record("show_text").with("duration", duration));
        }

        public TextElementBuilder showOutlineWithText(Selection selection, int duration) {
            return new TextElementBuilder(scene.record("show_outline_with_text").with("duration", duration)
                    .with("positions", selection.getPositions()));
        }

        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            return new InputElementBuilder(scene.record("show_controls").with("at", sceneSpace).with("pointing", direction)
                    .with("duration", duration));
        }

        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            scene.record("show_outline").with("color", color).with("slot", slot).with("positions", selection.getPositions())
                    .with("duration", duration);
        }

        public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            scene.record("show_line").with("color", color).with("start", start).with("end", end).with("duration", duration);
        }
    }

    public static class TextElementBuilder {
        private final PonderScene.Instruction instruction;

        TextElementBuilder(PonderScene.Instruction instruction) {
            this.instruction = instruction;
        }

        public TextElementBuilder colored(PonderPalette color) {
            instruction.with("color", color);
            return this;
        }

        public TextElementBuilder text(String text) {
            instruction.with("text", text);
            return this;
        }

        public TextElementBuilder placeNearTarget() {
            instruction.with("near_target", true);
            return this;
        }

        public TextElementBuilder pointAt(Vec3 vec) {
            instruction.with("point_at", vec);
            return this;
        }
    }

    public static class InputElementBuilder {
        private final PonderScene.Instruction instruction;

        InputElementBuilder(PonderScene.Instruction instruction) {
            this.instruction = instruction;
        }

        public InputElementBuilder rightClick() {
            instruction.with("right_click", true);
            return this;
        }

        public InputElementBuilder scroll() {
            instruction.with("scroll", true);
            return this;
        }

        public InputElementBuilder whileSneaking() {
            instruction.with("sneaking", true);
            return this;
        }

        public InputElementBuilder withItem(ItemStack stack) {
            instruction.with("item", stack);
            return this;
        }
    }
}
