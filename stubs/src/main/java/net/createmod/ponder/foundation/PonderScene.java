// Stand-in for Ponder's PonderScene: a scene's own block world and the instructions its storyboard recorded.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PonderScene {
    public final String namespace;
    public String id;
    public String title;
    public int basePlateOffsetX;
    public int basePlateOffsetZ;
    public int basePlateSize;
    public float scale = 1;
    public float yOffset;
    public boolean finished;
    /** Ticks the scene runs for (the sum of its idles). */
    public int totalTicks;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BlockPos> shown = new LinkedHashSet<>();
    private final List<Instruction> instructions = new ArrayList<>();

    public PonderScene(String namespace) {
        this.namespace = namespace;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Sets a block in the scene world; entity blocks get a fresh block entity. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        blocks.put(key, state);
        if (!state.is(old.getBlock()) || !(state.getBlock() instanceof EntityBlock)) {
            blockEntities.remove(key);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock && !blockEntities.containsKey(key)) {
            BlockEntity be = entityBlock.newBlockEntity(key, state);
            if (be != null) {
                blockEntities.put(key, be);
            }
        }
    }

    public Set<BlockPos> getShownPositions() {
        return shown;
    }

    public List<Instruction> getInstructions() {
        return instructions;
    }

    public Instruction record(String type) {
        Instruction instruction = new Instruction(type);
        instructions.add(instruction);
        return instruction;
    }

    /** One recorded step: its type and named arguments (filled in as its builder is chained). */
    public record Instruction(String type, Map<String, Object> args) {
        Instruction(String type) {
            this(type, new LinkedHashMap<>());
        }

        public Instruction with(String key, Object value) {
            args.put(key, value);
            return this;
        }

        public Object get(String key) {
            return args.get(key);
        }
    }
}
