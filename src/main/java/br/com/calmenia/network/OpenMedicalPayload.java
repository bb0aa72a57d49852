/*
 * Defines the wire payload that carries the JSON string for the "open_medical" channel.
 */
package br.com.calmenia.network;

import br.com.calmenia.CalmeNia;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries one UTF-8 JSON string as "calmenia:open_medical". That id must be registered
 * identically on client and server.
 */
public record OpenMedicalPayload(String json) implements CustomPacketPayload {
    public static final Type<OpenMedicalPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(CalmeNia.MOD_ID, "open_medical"));
    /**
     * Writes and reads only the json component as length-prefixed UTF-8, then rebuilds the record
     * through its constructor.
     */
    public static final StreamCodec<ByteBuf, OpenMedicalPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenMedicalPayload::json, OpenMedicalPayload::new);
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
