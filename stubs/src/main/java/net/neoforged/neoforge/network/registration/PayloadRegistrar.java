// Stand-in for NeoForge's PayloadRegistrar: records each payload type with its codec, direction and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;

public class PayloadRegistrar {
    /** Every registered payload channel, by payload id. */
    private static final Map<ResourceLocation, Channel<?>> CHANNELS = new ConcurrentHashMap<>();
    /**
     * The version is only stored on each channel here; NeoForge also checks versions between
     * client and server on connection.
     */
    private final String version;

    public record Channel<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toClient, boolean toServer) {
    }

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    @Nullable
    public static Channel<?> channel(ResourceLocation id) {
        return CHANNELS.get(id);
    }

    public static java.util.Collection<Channel<?>> channels() {
        return java.util.Collections.unmodifiableCollection(CHANNELS.values());
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, boolean toServer) {
        // A repeated id silently replaces the old channel here; NeoForge throws on a duplicate
        // payload id.
        CHANNELS.put(type.id(), new Channel<>(type, version, codec, handler, toClient, toServer));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, true, false);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, false, true);
    }
}
