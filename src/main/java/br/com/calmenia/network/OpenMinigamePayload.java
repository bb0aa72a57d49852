/*
 * Defines the wire payload that carries the JSON string for the "open_minigame" channel.
 */
package br.com.calmenia.network;

import br.com.calmenia.CalmeNia;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Wraps one UTF-8 JSON string under "calmenia:open_minigame". Client and server must both
 * register this id and codec.
 */
public record OpenMinigamePayload(String json) implements CustomPacketPayload {
    public static final Type<OpenMinigamePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(CalmeNia.MOD_ID, "open_minigame"));
    /**
     * Encodes only the json component as length-prefixed UTF-8 and decodes it back through the
     * record constructor.
     */
    public static final StreamCodec<ByteBuf, OpenMinigamePayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, OpenMinigamePayload::json, OpenMinigamePayload::new);
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
