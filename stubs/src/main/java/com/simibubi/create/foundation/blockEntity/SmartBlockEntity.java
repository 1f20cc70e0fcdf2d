// Stand-in for Create's SmartBlockEntity: a block entity driving a list of behaviours (tick, lazy tick, save, sync, destroy).
package com.simibubi.create.foundation.blockEntity;

import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SmartBlockEntity extends BlockEntity {
    private final Map<BehaviourType<?>, BlockEntityBehaviour> behaviours = new LinkedHashMap<>();
    private boolean initialized;
    private boolean chunkUnloaded;
    private int lazyTickRate;
    private int lazyTickCounter;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        setLazyTickRate(10);
        List<BlockEntityBehaviour> list = new ArrayList<>();
        addBehaviours(list);
        for (BlockEntityBehaviour behaviour : list) {
            behaviours.put(behaviour.getType(), behaviour);
        }
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    /** Runs once, on the first tick in a level. */
    public void initialize() {
        for (BlockEntityBehaviour b : behaviours.values()) {
            b.initialize();
        }
        lazyTick();
    }

    public void tick() {
        if (!initialized && hasLevel()) {
            initialize();
            initialized = true;
        }
        if (lazyTickCounter-- <= 0) {
            lazyTickCounter = lazyTickRate;
            lazyTick();
            for (BlockEntityBehaviour b : behaviours.values()) {
                b.lazyTick();
            }
        }
        for (BlockEntityBehaviour b : behaviours.values()) {
            b.tick();
        }
    }

    public void lazyTick() {
    }

    public void setLazyTickRate(int rate) {
        lazyTickRate = rate;
        lazyTickCounter = rate;
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour b : behaviours.values()) {
            b.write(tag, registries, clientPacket);
        }
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        for (BlockEntityBehaviour b : behaviours.values()) {
            b.read(tag, registries, clientPacket);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag, registries, false);
    }

    /** The data a client copy receives. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        write(tag, registries, true);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, true);
    }

    /** Sends the block entity's client data to clients (server side only). */
    public void sendData() {
        // This stub has no getUpdatePacket override, so vanilla's null packet applies and this
        // block update carries no block entity data to clients; Create's SmartBlockEntity inherits
        // a getUpdatePacket that sends a data packet built from getUpdateTag.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2 | 16);
        }
    }

    public void notifyUpdate() {
        setChanged();
        sendData();
    }

    /** The block was broken or replaced. */
    public void destroy() {
        for (BlockEntityBehaviour b : behaviours.values()) {
            b.destroy();
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        for (BlockEntityBehaviour b : behaviours.values()) {
            b.unload();
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        chunkUnloaded = true;
    }

    public boolean isChunkUnloaded() {
        return chunkUnloaded;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntityBehaviour> T getBehaviour(BehaviourType<T> type) {
        return (T) behaviours.get(type);
    }

    public ItemRequirement getRequiredItems(BlockState state) {
        ItemRequirement req = ItemRequirement.NONE;
        for (BlockEntityBehaviour b : behaviours.values()) {
            req = req.union(b.getRequiredItems());
        }
        return req;
    }

    public HolderGetter<Block> blockHolderGetter() {
        return BuiltInRegistries.BLOCK.asLookup();
    }
}
