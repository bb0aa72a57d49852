/*
 * Immutable disease description whose symptom lookup clamps any stage into 1..5 before indexing
 * the per-stage lists.
 */
package br.com.calmenia.disease;

import java.util.List;

public record DiseaseDefinition(String id, String displayName, boolean bacterial, List<List<String>> symptomsByStage) {
    public List<String> symptoms(int stage) {
        int index = Math.max(1, Math.min(5, stage)) - 1;
        return symptomsByStage.get(index);
    }
}
