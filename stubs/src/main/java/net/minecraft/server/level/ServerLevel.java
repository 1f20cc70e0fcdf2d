// Stand-in for Minecraft's ServerLevel: the server's level of one dimension; tick() drives the world.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import dev.ryanhcode.sable.Sable;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, new HashMap<>());
    }

    /** savedDataFiles: the level's stored SavedData by name (pass the same map again to reload them). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedDataFiles) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(savedDataFiles, registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Puts a player into this level (its entities and players()). */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    /** One game tick: time, onLoad of fresh block entities, block-entity tickers, entities, PlayerTickEvent.Post per player, one Sable physics step. */
    public void tick() {
        gameTime++;
        loadPendingBlockEntities();
        for (BlockEntity be : getBlockEntities()) {
            if (be.isRemoved()) continue;
            BlockPos pos = be.getBlockPos();
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock block && be.getType().isValid(state)) {
                tickBlockEntity(block, state, be);
            }
        }
        // Every entity that is not removed ticks here, passengers included, while Minecraft ticks
        // a passenger only through its vehicle.
        for (Entity e : getAllEntities()) {
            if (!e.isRemoved()) e.tick();
        }
        for (ServerPlayer player : players()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        Sable.physicsStep(this);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(EntityBlock block, BlockState state, BlockEntity be) {
        BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    /** Sends particles to clients: count 0 sends one with (xDist, yDist, zDist) * speed as its velocity. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        // Returns the particle count here, which is 1 when count is 0; Minecraft's returns how
        // many players were sent the particle packet.
        if (count == 0) {
            emit(options, x, y, z, xDist * speed, yDist * speed, zDist * speed);
            return 1;
        }
        for (int i = 0; i < count; i++) {
            double px = x + random.nextGaussian() * xDist;
            double py = y + random.nextGaussian() * yDist;
            double pz = z + random.nextGaussian() * zDist;
            emit(options, px, py, pz, random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
        return count;
    }

    /** The options travel as the particle packet carries them: through their type's stream codec. */
    @SuppressWarnings("unchecked")
    private void emit(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, ParticleOptions>) options.getType().streamCodec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        codec.encode(buf, options);
        ParticleOptions sent = codec.decode(buf);
        particles.add(new AddedParticle(sent, x, y, z, xd, yd, zd));
        standin.ClientHost.spawnParticle(sent, x, y, z, xd, yd, zd);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
