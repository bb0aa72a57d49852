// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and their delivery through their codec.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration(String version, StreamCodec<? super ByteBuf, ? extends CustomPacketPayload> codec, IPayloadHandler<? extends CustomPacketPayload> handler) {
    }

    public static final Map<ResourceLocation, Registration> PAYLOADS = new ConcurrentHashMap<>();

    /** Encodes the payload into a buffer, decodes it again and hands it to its handler as the receiving side. */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload, PacketFlow flow, Player receiver) {
        // The registration's version is never compared here, whereas NeoForge checks payload
        // versions when a connection is negotiated.
        Registration registration = PAYLOADS.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unknown payload " + payload.type().id());
        StreamCodec<ByteBuf, CustomPacketPayload> codec = (StreamCodec<ByteBuf, CustomPacketPayload>) registration.codec();
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, payload);
        CustomPacketPayload received = codec.decode(buffer);
        ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public PacketFlow flow() {
                return flow;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task at once on the calling thread and reports its outcome, whereas
                // NeoForge queues it for the receiving side's main thread.
                try {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                } catch (Throwable t) {
                    return CompletableFuture.failedFuture(t);
                }
            }
        });
    }

    private NetworkRegistry() {
    }
}
