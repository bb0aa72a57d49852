/*
 * Builds a JSON view of one patient by merging the PatientRecord kept in MedicalSavedData with
 * temperature, hydration and per-part body health read from LegendaryIntegration, and also offers
 * two plain-text summaries for other callers. build fills the patient fields, a derived pulse, a
 * body object, one entry per disease resolved through DiseaseDefinitions and up to eight reports.
 * Non-finite floats pass through addFinite and become JSON null. The class keeps no state, and
 * every method is static.
 */
package br.com.calmenia.network;

import br.com.calmenia.data.MedicalReport;
import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.data.PatientRecord;
import br.com.calmenia.disease.DiseaseDefinition;
import br.com.calmenia.disease.DiseaseDefinitions;
import br.com.calmenia.integration.LegendaryIntegration;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public final class MedicalSnapshot {
    private MedicalSnapshot() {
    }

    /**
     * The live readings are taken once, and the same hydration value and body map feed both the
     * JSON and estimatePulse, so the pulse always matches the values sent beside it.
     */
    public static JsonObject build(ServerPlayer patient, MedicalSavedData data) {
        PatientRecord record = data.patient(patient.getUUID());
        float temperature = LegendaryIntegration.temperature(patient);
        int hydration = LegendaryIntegration.hydration(patient);
        Map<String, Float> body = LegendaryIntegration.bodyHealth(patient);

        JsonObject root = new JsonObject();
        root.addProperty("patientId", patient.getUUID().toString());
        root.addProperty("patientName", patient.getGameProfile().getName());
        root.addProperty("bloodType", record.bloodType());
        root.addProperty("allergies", record.allergies());
        root.addProperty("clinicalDiagnosis", record.clinicalDiagnosis());
        root.addProperty("treatmentPlan", record.treatmentPlan());
        root.addProperty("observations", record.observations());
        addFinite(root, "temperature", temperature);
        root.addProperty("hydration", hydration);
        root.addProperty("pulse", estimatePulse(record, hydration, body));
        root.addProperty("lastTreatment", record.lastTreatment());

        JsonObject bodyJson = new JsonObject();
        // Each body part keeps the key that bodyHealth returned; a NaN or infinite reading becomes
        // null rather than being dropped, so the part is still listed.
        body.forEach((key, value) -> addFinite(bodyJson, key, value));
        root.add("body", bodyJson);

        JsonArray diseases = new JsonArray();
        for (var entry : record.diseases().entrySet()) {
            JsonObject disease = new JsonObject();
            // An id with no definition is still sent: its name falls back to the raw id, bacterial
            // is false and symptoms stay empty.
            DiseaseDefinition definition = DiseaseDefinitions.get(entry.getKey());
            disease.addProperty("id", entry.getKey());
            disease.addProperty("name", definition == null ? entry.getKey() : definition.displayName());
            disease.addProperty("stage", entry.getValue());
            disease.addProperty("bacterial", definition != null && definition.bacterial());
            JsonArray symptoms = new JsonArray();
            if (definition != null) {
                // The symptom list depends on the stage stored as the map value, so the same
                // disease lists different symptoms at different stages.
                definition.symptoms(entry.getValue()).forEach(symptoms::add);
            }
            disease.add("symptoms", symptoms);
            diseases.add(disease);
        }
        root.add("diseases", diseases);

        JsonArray reports = new JsonArray();
        // Only the first eight reports, in the record's list order, are sent.
        record.reports().stream().limit(8).forEach(report -> reports.add(reportJson(report)));
        root.add("reports", reports);
        return root;
    }

    private static JsonObject reportJson(MedicalReport report) {
        JsonObject json = new JsonObject();
        json.addProperty("id", report.id());
        json.addProperty("createdAt", report.createdAt());
        json.addProperty("doctor", report.doctor());
        json.addProperty("diagnosis", report.diagnosis());
        json.addProperty("treatment", report.treatment());
        json.addProperty("procedures", report.procedures());
        json.addProperty("observations", report.observations());
        json.addProperty("allergies", report.allergies());
        json.addProperty("bloodType", report.bloodType());
        addFinite(json, "temperature", report.temperature());
        json.addProperty("hydration", report.hydration());
        json.addProperty("bodySummary", report.bodySummary());
        return json;
    }

    /**
     * A non-blank clinicalDiagnosis wins outright. Otherwise each disease becomes its name plus
     * its stage, so two entries give "A (E2), B (E1)", in the order the diseases map yields them.
     */
    public static String diagnosis(PatientRecord record) {
        if (!record.clinicalDiagnosis().isBlank()) {
            return record.clinicalDiagnosis();
        }
        if (record.diseases().isEmpty()) {
            return "Sem diagnóstico conclusivo";
        }
        return record.diseases().entrySet().stream()
                .map(e -> {
                    DiseaseDefinition d = DiseaseDefinitions.get(e.getKey());
                    return (d == null ? e.getKey() : d.displayName()) + " (E" + e.getValue() + ")";
                })
                .reduce((a, b) -> a + ", " + b)
                .orElse("Sem diagnóstico conclusivo");
    }

    /**
     * Keeps the three lowest non-NaN readings in ascending order, each as a lowercase key and a
     * rounded percent. For HEAD=0.42, LEG=0.9 and ARM=0.1 this gives "arm=10%, head=42%, leg=90%".
     * With no usable reading it returns the fallback text.
     */
    public static String bodySummary(ServerPlayer patient) {
        return LegendaryIntegration.bodyHealth(patient).entrySet().stream()
                .filter(e -> !Float.isNaN(e.getValue()))
                .sorted(Comparator.comparingDouble(Map.Entry::getValue))
                .limit(3)
                .map(e -> e.getKey().toLowerCase(Locale.ROOT) + "=" + Math.round(e.getValue() * 100) + "%")
                .reduce((a, b) -> a + ", " + b)
                .orElse("Dados corporais indisponíveis");
    }

    /**
     * Standard JSON has no NaN or Infinity, so such a value is written as an explicit null and the
     * key stays present.
     */
    private static void addFinite(JsonObject object, String key, float value) {
        if (Float.isFinite(value)) {
            object.addProperty(key, value);
        } else {
            object.add(key, JsonNull.INSTANCE);
        }
    }

    /**
     * Starts at 72 and adds 3 per disease stage. With stages 2 and 3, hydration 4 and a worst body
     * part of 0.3, the pulse is 72 + 15 + 14 + 8 = 109.
     */
    private static int estimatePulse(PatientRecord record, int hydration, Map<String, Float> body) {
        int pulse = 72;
        pulse += 3 * record.diseases().values().stream().mapToInt(Integer::intValue).sum();
        // A negative hydration skips both bonuses; 0 to 5 adds 14 and 6 to 10 adds 7.
        if (hydration >= 0 && hydration <= 5) pulse += 14;
        else if (hydration >= 0 && hydration <= 10) pulse += 7;

        // An empty or all-NaN body map yields 1, which adds nothing.
        float worst = body.values().stream()
                .filter(value -> !Float.isNaN(value))
                .min(Float::compare)
                .orElse(1f);
        if (worst < 0.25f) pulse += 18;
        else if (worst < 0.50f) pulse += 8;
        // However many diseases there are, the result never exceeds 180.
        return Math.min(180, pulse);
    }
}
