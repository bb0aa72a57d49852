/*
 * Defines the wire payload that carries the JSON string for the "open_report" channel.
 */
package br.com.calmenia.network;

import br.com.calmenia.CalmeNia;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds one UTF-8 JSON string as "calmenia:open_report". The id and codec must match on both
 * sides.
 */
public record OpenReportPayload(String json) implements CustomPacketPayload {
    public static final Type<OpenReportPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(CalmeNia.MOD_ID, "open_report"));
    /**
     * Serialises just the json field as length-prefixed UTF-8 and rebuilds the record from it on
     * read.
     */
    public static final StreamCodec<ByteBuf, OpenReportPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenReportPayload::json, OpenReportPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
