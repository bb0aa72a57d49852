package br.com.calmenia.data;

import com.mojang.serialization.Codec;

/**
 * Wraps a JSON string, and its codec serializes it as the bare string.
 */
public record MedicalSheetData(String json) {
    public static final Codec<MedicalSheetData> CODEC = Codec.STRING.xmap(MedicalSheetData::new, MedicalSheetData::json);
}
