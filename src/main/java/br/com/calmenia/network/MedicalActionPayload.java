package br.com.calmenia.network;

import br.com.calmenia.CalmeNia;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries a single UTF-8 string under the id "calmenia:medical_action". Both sides must
 * register the same id and agree on the JSON layout.
 */
public record MedicalActionPayload(String json) implements CustomPacketPayload {
    public static final Type<MedicalActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(CalmeNia.MOD_ID, "medical_action"));
    public static final StreamCodec<ByteBuf, MedicalActionPayload> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.STRING_UTF8, MedicalActionPayload::json, MedicalActionPayload::new);
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
