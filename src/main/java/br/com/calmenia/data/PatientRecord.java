/*
 * Holds one player's medical state: chart text, active diseases with stages from 1 to 5, timed
 * disease immunities, a symptom-suppression deadline, a progress counter and up to 30 recent
 * reports. Text setters pass input through clean, which applies a length cap and a default for
 * each field. Timed state is stored as absolute epoch milliseconds and compared with the wall
 * clock, so deadlines keep running while the server is offline. save and load round-trip
 * everything through NBT, and expired immunities are dropped on both sides.
 */
package br.com.calmenia.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class PatientRecord {
    /**
     * Blood types that setBloodType accepts; "DESCONHECIDO" is also the default value.
     */
    private static final Set<String> BLOOD_TYPES = Set.of("O+", "O-", "A+", "A-", "B+", "B-", "AB+", "AB-", "DESCONHECIDO");
    private String bloodType = "DESCONHECIDO";
    private String allergies = "Nenhuma conhecida";
    private String clinicalDiagnosis = "";
    private String treatmentPlan = "";
    private String observations = "";
    private final Map<String, Integer> diseases = new LinkedHashMap<>();
    private final Map<String, Long> diseaseImmunityUntilEpochMs = new LinkedHashMap<>();
    private final List<MedicalReport> reports = new ArrayList<>();
    private String lastTreatment = "Nenhum tratamento registrado";
    private long diseaseProgressSeconds;
    private long symptomSuppressionUntilEpochMs;

    public PatientRecord(UUID playerId) {}
    private PatientRecord() {}

    public String bloodType() { return bloodType; }
    public String allergies() { return allergies; }
    public String clinicalDiagnosis() { return clinicalDiagnosis; }
    public String treatmentPlan() { return treatmentPlan; }
    public String observations() { return observations; }
    /**
     * The collections come back as read-only views that reflect later changes, so edits must go
     * through the add, remove and grant methods.
     */
    public Map<String, Integer> diseases() { return Collections.unmodifiableMap(diseases); }
    public Map<String, Long> diseaseImmunities() { return Collections.unmodifiableMap(diseaseImmunityUntilEpochMs); }
    public List<MedicalReport> reports() { return Collections.unmodifiableList(reports); }
    public String lastTreatment() { return lastTreatment; }
    public long diseaseProgressSeconds() { return diseaseProgressSeconds; }
    /**
     * A deadline of 0 is always in the past, which means no suppression.
     */
    public boolean symptomsSuppressed() { return System.currentTimeMillis() < symptomSuppressionUntilEpochMs; }
    // Remaining time rounded up to whole seconds
    public long symptomSuppressionRemainingSeconds() { return Math.max(0L, (symptomSuppressionUntilEpochMs - System.currentTimeMillis() + 999L) / 1000L); }

    public boolean setBloodType(String value) {
        // Input is trimmed and upper-cased, so " ab+ " becomes "AB+", and "?" or blank text maps
        // to the default. Any other value outside the set returns false and leaves the stored type
        // unchanged.
        String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        if (normalized.equals("?") || normalized.isBlank()) normalized = "DESCONHECIDO";
        if (!BLOOD_TYPES.contains(normalized)) return false;
        bloodType = normalized;
        return true;
    }

    /**
     * The caps are 100 characters for allergies, 160 for the diagnosis, 180 for the plan and 220
     * for observations; blank input resets each field to its default.
     */
    public void setAllergies(String value) { allergies = clean(value, 100, "Nenhuma conhecida"); }
    public void setClinicalDiagnosis(String value) { clinicalDiagnosis = clean(value, 160, ""); }
    public void setTreatmentPlan(String value) { treatmentPlan = clean(value, 180, ""); }
    public void setObservations(String value) { observations = clean(value, 220, ""); }
    /**
     * Replaces the stage of a disease already present, and clamps the stage into 1..5, so 0
     * becomes 1 and 9 becomes 5.
     */
    public void addDisease(String disease, int stage) { diseases.put(disease, Math.max(1, Math.min(5, stage))); }
    public boolean removeDisease(String disease) { return diseases.remove(disease) != null; }
    /**
     * Only diseases already present are changed: a stage of 0 or less removes the disease, and a
     * stage above 5 is capped at 5.
     */
    public void setDiseaseStage(String disease, int stage) {
        if (!diseases.containsKey(disease)) return;
        if (stage <= 0) diseases.remove(disease); else diseases.put(disease, Math.min(5, stage));
    }
    public void setLastTreatment(String treatment) { lastTreatment = clean(treatment, 220, "Nenhum tratamento registrado"); }
    // Newest report first, keeping at most 30
    public void addReport(MedicalReport report) { reports.add(0, report); while (reports.size() > 30) reports.remove(reports.size() - 1); }

    public void addDiseaseProgressSecond() { diseaseProgressSeconds += 1L; }
    public void resetDiseaseProgress() { diseaseProgressSeconds = 0L; }
    public void suppressSymptomsForSeconds(int seconds) {
        // Negative durations count as 0, and Math.max keeps the later deadline. With 60 s still
        // remaining, a call for 10 s leaves the 60 s deadline in place.
        long until = System.currentTimeMillis() + Math.max(0, seconds) * 1000L;
        symptomSuppressionUntilEpochMs = Math.max(symptomSuppressionUntilEpochMs, until);
    }
    public void clearSymptomSuppression() { symptomSuppressionUntilEpochMs = 0L; }
    /**
     * A disease with no entry defaults to a deadline of 0, so it reports no immunity.
     */
    public boolean hasDiseaseImmunity(String disease) { return diseaseImmunityUntilEpochMs.getOrDefault(disease, 0L) > System.currentTimeMillis(); }
    public long diseaseImmunityRemainingSeconds(String disease) {
        long until = diseaseImmunityUntilEpochMs.getOrDefault(disease, 0L);
        return Math.max(0L, (until - System.currentTimeMillis() + 999L) / 1000L);
    }
    public void grantDiseaseImmunity(String disease, int seconds) {
        // seconds * 1000L is computed as a long, so large second counts do not overflow an int.
        // Like suppression, a grant only ever extends an existing deadline.
        if (seconds <= 0 || disease == null || disease.isBlank()) return;
        long until = System.currentTimeMillis() + seconds * 1000L;
        diseaseImmunityUntilEpochMs.put(disease, Math.max(diseaseImmunityUntilEpochMs.getOrDefault(disease, 0L), until));
    }
    /**
     * An entry whose deadline equals the current time counts as expired.
     */
    public void clearExpiredImmunities() { long now = System.currentTimeMillis(); diseaseImmunityUntilEpochMs.entrySet().removeIf(e -> e.getValue() <= now); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("BloodType", bloodType);
        tag.putString("Allergies", allergies);
        tag.putString("ClinicalDiagnosis", clinicalDiagnosis);
        tag.putString("TreatmentPlan", treatmentPlan);
        tag.putString("Observations", observations);
        tag.putString("LastTreatment", lastTreatment);
        tag.putLong("DiseaseProgressSeconds", diseaseProgressSeconds);
        tag.putLong("SymptomSuppressionUntil", symptomSuppressionUntilEpochMs);
        ListTag diseaseList = new ListTag();
        // Diseases are written in the map's insertion order, so load rebuilds them in the same
        // order.
        diseases.forEach((id, stage) -> { CompoundTag d = new CompoundTag(); d.putString("Id", id); d.putInt("Stage", stage); diseaseList.add(d); });
        tag.put("Diseases", diseaseList);
        ListTag immunityList = new ListTag();
        diseaseImmunityUntilEpochMs.forEach((id, until) -> {
            // Immunities that have already expired are left out of the saved data.
            if (until == null || until <= System.currentTimeMillis()) return;
            CompoundTag d = new CompoundTag(); d.putString("Id", id); d.putLong("Until", until); immunityList.add(d);
        });
        tag.put("DiseaseImmunities", immunityList);
        ListTag reportList = new ListTag();
        for (MedicalReport report : reports) reportList.add(report.save());
        tag.put("Reports", reportList);
        return tag;
    }

    public static PatientRecord load(CompoundTag tag) {
        PatientRecord record = new PatientRecord();
        // A stored blood type that is not blank is taken as it is, without checking it against the
        // accepted set.
        record.bloodType = tag.contains("BloodType") && !tag.getString("BloodType").isBlank() ? tag.getString("BloodType") : "DESCONHECIDO";
        record.allergies = tag.contains("Allergies") ? tag.getString("Allergies") : "Nenhuma conhecida";
        record.clinicalDiagnosis = tag.contains("ClinicalDiagnosis") ? tag.getString("ClinicalDiagnosis") : "";
        record.treatmentPlan = tag.contains("TreatmentPlan") ? tag.getString("TreatmentPlan") : "";
        record.observations = tag.contains("Observations") ? tag.getString("Observations") : "";
        record.lastTreatment = tag.contains("LastTreatment") ? tag.getString("LastTreatment") : "Nenhum tratamento registrado";
        record.diseaseProgressSeconds = tag.getLong("DiseaseProgressSeconds");
        record.symptomSuppressionUntilEpochMs = tag.getLong("SymptomSuppressionUntil");
        ListTag diseaseList = tag.getList("Diseases", Tag.TAG_COMPOUND);
        // Stages are read as stored, without the 1..5 clamp that addDisease applies.
        for (int i = 0; i < diseaseList.size(); i++) { CompoundTag d = diseaseList.getCompound(i); record.diseases.put(d.getString("Id"), d.getInt("Stage")); }
        ListTag immunityList = tag.getList("DiseaseImmunities", Tag.TAG_COMPOUND);
        for (int i = 0; i < immunityList.size(); i++) {
            CompoundTag d = immunityList.getCompound(i);
            String id = d.getString("Id");
            long until = d.getLong("Until");
            // Entries with a blank id or a deadline already passed are skipped.
            if (!id.isBlank() && until > System.currentTimeMillis()) record.diseaseImmunityUntilEpochMs.put(id, until);
        }
        ListTag reportList = tag.getList("Reports", Tag.TAG_COMPOUND);
        // Reports are appended in saved order, which keeps the newest-first order that addReport
        // built.
        for (int i = 0; i < reportList.size(); i++) record.reports.add(MedicalReport.load(reportList.getCompound(i)));
        record.clearExpiredImmunities();
        return record;
    }

    /**
     * Null or whitespace-only input gives the fallback. Otherwise line breaks become spaces, and
     * the trimmed text is cut to max characters, so a 150-character value with max 100 keeps its
     * first 100.
     */
    private static String clean(String value, int max, String fallback) {
        if (value == null) return fallback;
        String cleaned = value.replace('\n', ' ').replace('\r', ' ').trim();
        if (cleaned.isBlank()) return fallback;
        return cleaned.length() <= max ? cleaned : cleaned.substring(0, max);
    }
}
