/*
 * Holds a fixed registry of disease definitions, keyed by id and filled once in a static
 * initializer, with read-only lookup by id and read-only views of all definitions and ids. Each
 * entry is built from five symptom strings, one per stage, which is the list shape that
 * DiseaseDefinition.symptoms expects to index.
 */
package br.com.calmenia.disease;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DiseaseDefinitions {
    /**
     * Insertion-ordered, so all() and ids() list diseases in the order they are registered below;
     * it is only mutated during class initialization.
     */
    private static final Map<String, DiseaseDefinition> ALL = new LinkedHashMap<>();

    static {
        // Every registration passes exactly five strings, giving each disease one symptom list for
        // each stage 1 through 5.
        register(new DiseaseDefinition("gripe", "Gripe", false, stages(
                "Mal-estar leve",
                "Tosse e cansaço",
                "Febre e fraqueza",
                "Febre alta e tosse forte",
                "Exaustão e falta de ar"
        )));
        register(new DiseaseDefinition("pneumonia", "Pneumonia", true, stages(
                "Tosse leve",
                "Dor no peito",
                "Febre e falta de ar",
                "Respiração pesada",
                "Hipóxia aparente e estado crítico"
        )));
        register(new DiseaseDefinition("infeccao_ferida", "Infecção de Ferida", true, stages(
                "Dor localizada",
                "Inflamação",
                "Febre",
                "Infecção disseminada",
                "Sinais de sepse"
        )));
        register(new DiseaseDefinition("intoxicacao_alimentar", "Intoxicação Alimentar", false, stages(
                "Náusea",
                "Dor abdominal",
                "Vômitos e fraqueza",
                "Desidratação severa",
                "Colapso por desidratação"
        )));
        register(new DiseaseDefinition("contaminacao_redoma", "Contaminação da Redoma", false, stages(
                "Dor de cabeça",
                "Tremores",
                "Alteração metabólica",
                "Instabilidade e confusão",
                "Falência sistêmica"
        )));
        register(new DiseaseDefinition("bronquite", "Bronquite", false, stages(
                "Irritação na garganta",
                "Tosse seca",
                "Tosse e cansaço",
                "Chiado e falta de ar",
                "Crise respiratória"
        )));
        register(new DiseaseDefinition("sepse", "Sepse", true, stages(
                "Mal-estar intenso",
                "Febre e fraqueza",
                "Confusão e instabilidade",
                "Choque séptico inicial",
                "Estado crítico"
        )));
        register(new DiseaseDefinition("anemia", "Anemia", false, stages(
                "Cansaço",
                "Palidez e fraqueza",
                "Tontura",
                "Fadiga intensa",
                "Desmaios e exaustão"
        )));
        register(new DiseaseDefinition("concussao", "Concussão", true, stages(
                "Dor de cabeça",
                "Tontura",
                "Visão turva",
                "Confusão",
                "Perda de orientação"
        )));
        register(new DiseaseDefinition("hipotermia", "Hipotermia Clínica", true, stages(
                "Calafrios",
                "Lentidão",
                "Fraqueza",
                "Confusão e tremores fortes",
                "Estado crítico por frio"
        )));
        register(new DiseaseDefinition("desidratacao_severa", "Desidratação Severa", true, stages(
                "Sede intensa",
                "Fraqueza",
                "Tontura",
                "Confusão",
                "Colapso por desidratação"
        )));
        register(new DiseaseDefinition("insolacao", "Insolação", true, stages(
                "Calor e mal-estar",
                "Dor de cabeça",
                "Náusea e fraqueza",
                "Confusão",
                "Estado crítico por calor"
        )));
        register(new DiseaseDefinition("intoxicacao_quimica", "Intoxicação Química", true, stages(
                "Irritação e náusea",
                "Tontura",
                "Fraqueza",
                "Confusão e visão alterada",
                "Falência sistêmica"
        )));
    }

    /**
     * Wraps each string in its own single-element list, so stages("a", "b") becomes [["a"],
     * ["b"]], and stage n reads element n-1.
     */
    private static List<List<String>> stages(String... values) {
        List<List<String>> out = new ArrayList<>();
        for (String value : values) out.add(List.of(value));
        // Both the outer list and each inner List.of are unmodifiable, so callers of
        // symptoms(stage) cannot alter the registry.
        return List.copyOf(out);
    }

    /**
     * A repeated id would replace the earlier definition while keeping its original position in
     * the LinkedHashMap.
     */
    private static void register(DiseaseDefinition definition) {
        ALL.put(definition.id(), definition);
    }

    /**
     * Returns null for an id that was never registered; DiseaseTicker handles that by falling back
     * to the raw id as the display name.
     */
    public static DiseaseDefinition get(String id) {
        return ALL.get(id);
    }

    public static Collection<DiseaseDefinition> all() {
        // Read-only view backed by the map rather than a copy, though the map no longer changes
        // after the static block.
        return Collections.unmodifiableCollection(ALL.values());
    }

    public static Set<String> ids() {
        // Same backing-view behaviour as all(), in the same registration order.
        return Collections.unmodifiableSet(ALL.keySet());
    }

    private DiseaseDefinitions() {}
}
