/*
 * Runs once per second of server ticks. For each online player it removes diseases that a worn
 * ring protects against, then counts progress time, periodically reapplies effects and symptom
 * messages, and plays sounds. When the player's shared progress counter reaches the configured
 * interval, every disease below stage 5 advances one stage. The static counters form one global
 * clock, so periodic checks line up across players, and saved data is marked dirty once at the
 * end.
 */
package br.com.calmenia.disease;

import br.com.calmenia.config.DiseaseEffectsConfig;
import br.com.calmenia.config.DiseaseSoundConfig;
import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.data.PatientRecord;
import br.com.calmenia.integration.CuriosRingIntegration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DiseaseTicker {
    /**
     * Server ticks since the last one-second step; it rolls over at 20, so work below runs on
     * every twentieth Post tick.
     */
    private static int ticks;
    /**
     * Global seconds counter used with modulo checks, so every player's effect refresh and symptom
     * message fire on the same seconds.
     */
    private static long elapsedSeconds;

    public static void onServerTick(ServerTickEvent.Post event) {
        if (++ticks < 20) return;
        ticks = 0;
        elapsedSeconds++;
        MedicalSavedData data = MedicalSavedData.get(event.getServer());
        boolean changed = false;
        int effectRefresh = DiseaseEffectsConfig.effectRefreshSeconds();
        int symptomInterval = DiseaseEffectsConfig.symptomMessageIntervalSeconds();
        long stageSeconds = DiseaseEffectsConfig.stageProgressionSeconds();

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            PatientRecord record = data.patient(player.getUUID());
            // Skips the ring lookup for healthy players, since there is nothing to remove.
            Set<String> protectedDiseases = record.diseases().isEmpty()
                    ? Set.of()
                    : CuriosRingIntegration.protectedDiseases(player);
            if (!protectedDiseases.isEmpty()) {
                boolean ringChanged = false;
                // Iterates a copy because removeDisease mutates the map being looped over.
                for (String diseaseId : new ArrayList<>(record.diseases().keySet())) {
                    if (!protectedDiseases.contains(diseaseId)) continue;
                    DiseaseEffectsConfig.clearDiseaseEffects(player, diseaseId);
                    NaturalDiseaseSystem.clearPending(player.getUUID(), diseaseId);
                    if (record.removeDisease(diseaseId)) {
                        ringChanged = true;
                        changed = true;
                    }
                }
                // Removing a cured disease also restarts the shared progress timer for the
                // diseases that remain.
                if (ringChanged) {
                    record.resetDiseaseProgress();
                }
            }
            if (record.diseases().isEmpty()) continue;

            // One counter per record shared by all its diseases, not one per disease.
            record.addDiseaseProgressSecond();
            changed = true;

            // With effectRefresh = 5, effects reapply when elapsedSeconds is 5, 10, 15 and so on,
            // for every disease at its current stage.
            if (!record.symptomsSuppressed() && DiseaseEffectsConfig.effectsEnabled() && elapsedSeconds % effectRefresh == 0) {
                for (Map.Entry<String, Integer> entry : record.diseases().entrySet()) {
                    DiseaseEffectsConfig.applyStageEffects(player, entry.getKey(), entry.getValue());
                }
            }

            DiseaseSoundConfig.tickPlayer(player, record, elapsedSeconds);

            if (!record.symptomsSuppressed() && DiseaseEffectsConfig.symptomMessagesEnabled() && elapsedSeconds % symptomInterval == 0) {
                // Only the highest-stage disease is announced; on a tie, Stream.max keeps the
                // first entry in the map's iteration order.
                record.diseases().entrySet().stream()
                        .max(Comparator.comparingInt(Map.Entry::getValue))
                        .ifPresent(entry -> {
                            DiseaseDefinition definition = DiseaseDefinitions.get(entry.getKey());
                            String displayName = definition == null ? entry.getKey() : definition.displayName();
                            DiseaseEffectsConfig.showSymptom(player, entry.getKey(), displayName, entry.getValue());
                        });
            }

            // With stageSeconds = 600, a player ill for 600 counted seconds passes here, the
            // counter resets to zero, and the next advance needs another 600.
            if (record.diseaseProgressSeconds() < stageSeconds) continue;

            record.resetDiseaseProgress();
            // Iterates a copy because setDiseaseStage writes into the same map.
            for (Map.Entry<String, Integer> entry : new ArrayList<>(record.diseases().entrySet())) {
                // Stage 5 is the cap: diseases already there stay put and produce no message.
                if (entry.getValue() >= 5) continue;
                int newStage = entry.getValue() + 1;
                record.setDiseaseStage(entry.getKey(), newStage);
                DiseaseDefinition definition = DiseaseDefinitions.get(entry.getKey());
                String name = definition == null ? entry.getKey() : definition.displayName();
                player.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Sua condição piorou. Você está apresentando sintomas mais intensos. §8(E" + newStage + ")"));
                DiseaseEffectsConfig.showSymptom(player, entry.getKey(), name, newStage);
            }
        }

        // Any diseased player sets changed on every pass, so data is marked dirty each second
        // while someone is ill.
        if (changed) data.changed();
    }

    private DiseaseTicker() {}
}
