// Stand-in for NeoForge's PayloadRegistrar: registers payload types under one version.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A second registration of the same id silently replaces the first, whereas NeoForge
        // refuses a duplicate payload id.
        NetworkRegistry.PAYLOADS.put(type.id(), new NetworkRegistry.Registration(version, codec, handler));
        return this;
    }
}
