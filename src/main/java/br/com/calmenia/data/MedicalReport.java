/*
 * Holds one finished consultation as an immutable value and converts it to and from an NBT
 * compound, using the same keys in both directions.
 */
package br.com.calmenia.data;

import net.minecraft.nbt.CompoundTag;

public record MedicalReport(long id, long createdAt, String doctor, String diagnosis, String treatment,
                            String procedures, String observations, String allergies, String bloodType,
                            float temperature, int hydration, String bodySummary) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Id", id);
        tag.putLong("CreatedAt", createdAt);
        tag.putString("Doctor", doctor);
        tag.putString("Diagnosis", diagnosis);
        tag.putString("Treatment", treatment);
        tag.putString("Procedures", procedures);
        tag.putString("Observations", observations);
        tag.putString("Allergies", allergies);
        tag.putString("BloodType", bloodType);
        tag.putFloat("Temperature", temperature);
        tag.putInt("Hydration", hydration);
        tag.putString("BodySummary", bodySummary);
        return tag;
    }
    /**
     * When the key is missing, procedures, observations, allergies and blood type fall back to
     * fixed defaults so that compounds written without them still load. Other missing keys come
     * back as the zero or empty values that CompoundTag getters return.
     */
    public static MedicalReport load(CompoundTag tag) {
        return new MedicalReport(tag.getLong("Id"), tag.getLong("CreatedAt"), tag.getString("Doctor"), tag.getString("Diagnosis"), tag.getString("Treatment"),
                tag.contains("Procedures") ? tag.getString("Procedures") : "Nenhum procedimento registrado",
                tag.contains("Observations") ? tag.getString("Observations") : "",
                tag.contains("Allergies") ? tag.getString("Allergies") : "Nenhuma conhecida",
                tag.contains("BloodType") ? tag.getString("BloodType") : "DESCONHECIDO",
                tag.getFloat("Temperature"), tag.getInt("Hydration"), tag.getString("BodySummary"));
    }
}
