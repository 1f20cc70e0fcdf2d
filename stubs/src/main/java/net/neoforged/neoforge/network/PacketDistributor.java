// Stand-in for NeoForge's PacketDistributor: one process, integrated server; each payload is encoded with its
// StreamCodec into a netty buffer, decoded, and handed to the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.jetbrains.annotations.Nullable;

public final class PacketDistributor {
    /** The server player of the (single) connected client; set by the host when the client joins. */
    @Nullable
    public static ServerPlayer clientPlayer;
    /** Recently sent payloads (as decoded), oldest first, so a run can read them. */
    public static final List<CustomPacketPayload> DELIVERED = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, true, player);
        for (CustomPacketPayload extra : payloads) deliver(extra, true, player);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (clientPlayer == null) throw new IllegalStateException("No client is connected to send " + payload.type().id());
        deliver(payload, false, clientPlayer);
        for (CustomPacketPayload extra : payloads) deliver(extra, false, clientPlayer);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toClient, Player player) {
        PayloadRegistrar.Channel<?> channel = PayloadRegistrar.channel(payload.type().id());
        if (channel == null || !(toClient ? channel.toClient() : channel.toServer())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the "
                    + (toClient ? "client" : "server"));
        }
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) channel.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        synchronized (DELIVERED) {
            DELIVERED.add(decoded);
            if (DELIVERED.size() > 1000) DELIVERED.remove(0);
        }
        // Only the connected client's own player receives; another player's payload goes nowhere.
        if (toClient && player != clientPlayer) return;
        ((PayloadRegistrar.Channel<CustomPacketPayload>) channel).handler().handle(decoded, new Context(player, toClient));
    }

    private record Context(Player player, boolean onClient) implements IPayloadContext {
        @Override
        public void reply(CustomPacketPayload payload) {
            deliver(payload, !onClient, player);
        }
    }
}
