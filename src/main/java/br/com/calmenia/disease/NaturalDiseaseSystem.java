/*
 * Drives natural disease acquisition on the server. A once-per-second counter steps pending
 * incubations down, and every configured check interval each online player goes through the
 * threshold, complication, biome and contagion rules. Item-use and fall events apply the food and
 * fall rules at once. Every route ends in trySchedule, which filters and rolls before starting an
 * incubation countdown, and tickIncubations turns an expired countdown into a stage-1 disease on
 * the saved patient record. Exposure, incubation, cooldown and join-grace state live in static
 * per-UUID maps held only in memory, and login and logout clear parts of them.
 */
package br.com.calmenia.disease;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.config.DiseaseAcquisitionConfig;
import br.com.calmenia.config.DiseaseEffectsConfig;
import br.com.calmenia.config.DiseaseSoundConfig;
import br.com.calmenia.config.RingProtectionConfig;
import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.data.PatientRecord;
import br.com.calmenia.integration.CuriosRingIntegration;
import br.com.calmenia.integration.LegendaryIntegration;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class NaturalDiseaseSystem {
    /**
     * ticks counts server ticks up to 20 to make one second. elapsedSeconds counts seconds since
     * class load and is tested with modulo to find the check interval.
     */
    private static int ticks; private static long elapsedSeconds;
    /**
     * Per player, maps "disease:ruleKey" to the seconds that rule's condition has held across
     * consecutive checks.
     */
    private static final Map<UUID, Map<String, Integer>> exposures = new HashMap<>();
    /**
     * Per player, maps disease to the incubation seconds left; having an entry is what makes a
     * disease pending.
     */
    private static final Map<UUID, Map<String, Integer>> incubations = new HashMap<>();
    /**
     * Per player, maps disease to the epoch millisecond before which trySchedule refuses to
     * schedule it again.
     */
    private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    /** Após o jogador entrar, não roda checagens naturais até este epoch (ms). */
    private static final Map<UUID, Long> joinGraceUntilEpochMs = new HashMap<>();

    public static void onServerTick(ServerTickEvent.Post event) {
        // Incubations are stepped before the enabled and interval tests, so diseases already
        // pending still reach onset while acquisition is disabled.
        if (++ticks < 20) {
            return;
        }
        ticks = 0; elapsedSeconds += 1L; tickIncubations(event.getServer());
        if (!DiseaseAcquisitionConfig.enabled()) {
            return;
        }
        int check = DiseaseAcquisitionConfig.checkSeconds();
        // With checkSeconds 30, checks run at elapsedSeconds 30, 60, 90 and so on.
        if (elapsedSeconds % check != 0L) {
            return;
        }
        MedicalSavedData data = MedicalSavedData.get(event.getServer());
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (isInJoinGrace(player.getUUID())) continue;
            PatientRecord record = data.patient(player.getUUID());
            // A player already at the disease cap skips all four periodic rules, so no exposure
            // accumulates for them.
            if (record.diseases().size() >= DiseaseAcquisitionConfig.maxDiseasesPerPlayer()) continue;
            // The interval is passed as delta, so exposure counters grow in seconds of real
            // exposure per check.
            checkThresholds(player, record, check);
            checkComplications(player, record);
            checkBiome(player, record);
            checkContagion(event.getServer(), player, record);
        }
    }

    private static void checkThresholds(ServerPlayer player, PatientRecord record, int delta) {
        // The three readings are taken once per check. A non-finite temperature or ratio, or a
        // negative hydration, makes the condition false, which resets that exposure counter.
        float temp = LegendaryIntegration.temperature(player); int hydration = LegendaryIntegration.hydration(player); float worstLimb = LegendaryIntegration.worstBodyRatio(player);
        for (String disease : DiseaseAcquisitionConfig.diseaseIds()) {
            JsonObject cold = DiseaseAcquisitionConfig.rule(disease, "cold");
            if (DiseaseAcquisitionConfig.ruleEnabled(cold)) expose(player, record, disease, "cold", Float.isFinite(temp) && temp < DiseaseAcquisitionConfig.d(cold, "temperatureBelow", 35.0, -100.0, 100.0), cold, delta);
            JsonObject heat = DiseaseAcquisitionConfig.rule(disease, "heat");
            if (DiseaseAcquisitionConfig.ruleEnabled(heat)) expose(player, record, disease, "heat", Float.isFinite(temp) && temp > DiseaseAcquisitionConfig.d(heat, "temperatureAbove", 39.0, -100.0, 100.0), heat, delta);
            JsonObject thirst = DiseaseAcquisitionConfig.rule(disease, "hydration");
            if (DiseaseAcquisitionConfig.ruleEnabled(thirst)) expose(player, record, disease, "hydration", hydration >= 0 && hydration < DiseaseAcquisitionConfig.d(thirst, "hydrationBelow", 4.0, 0.0, 100.0), thirst, delta);
            JsonObject limb = DiseaseAcquisitionConfig.rule(disease, "limb");
            if (DiseaseAcquisitionConfig.ruleEnabled(limb)) expose(player, record, disease, "limb", Float.isFinite(worstLimb) && worstLimb < DiseaseAcquisitionConfig.d(limb, "healthRatioBelow", 0.30, 0.0, 1.0), limb, delta);
        }
    }

    /**
     * Exposure must hold on consecutive checks; one false check removes the counter. Example:
     * exposureSeconds 60 with a 20-second check gives 20, 40, 60, so the third check reaches
     * trySchedule. A cold multiplier of 1.5 raises the requirement to 90, so it takes the fifth
     * check (100).
     */
    private static void expose(ServerPlayer player, PatientRecord record, String disease, String key, boolean condition, JsonObject rule, int delta) {
        String exposureKey = disease + ":" + key;
        Map<String, Integer> map = exposures.computeIfAbsent(player.getUUID(), id -> new HashMap<>());
        if (!condition) { map.remove(exposureKey); return; }
        int value = map.getOrDefault(exposureKey, 0) + delta;
        // Calcula exposureSeconds base
        int baseRequired = DiseaseAcquisitionConfig.i(rule, "exposureSeconds", 60, 1, 86400);
        // Para frio, aplica o multiplicador de exposição conforme as peças de armadura de couro
        double exposureMultiplier = 1.0;
        if ("cold".equals(key) && RingProtectionConfig.leatherDiseases().contains(disease)) {
            int leatherPieces = CuriosRingIntegration.leatherArmorPieces(player);
            exposureMultiplier = RingProtectionConfig.leatherExposureMultiplier(leatherPieces);
        }
        // Multiplicador > 1 exige mais tempo de exposição efetivo
        int required = Math.max(1, (int) Math.ceil(baseRequired * exposureMultiplier));
        if (value < required) { map.put(exposureKey, value); return; }
        // The counter is cleared whether or not the roll later succeeds, so every further attempt
        // needs a full exposure again.
        map.remove(exposureKey);
        trySchedule(player, record, disease, DiseaseAcquisitionConfig.d(rule, "chance", 0.10, 0.0, 1.0), DiseaseAcquisitionConfig.i(rule, "incubationSeconds", 60, 0, 86400));
    }

    /**
     * Rolls once per check for as long as the source disease sits at or above minStage (default 4)
     * on this player's record.
     */
    private static void checkComplications(ServerPlayer player, PatientRecord record) {
        for (String disease : DiseaseAcquisitionConfig.diseaseIds()) {
            JsonObject rule = DiseaseAcquisitionConfig.rule(disease, "complication");
            if (!DiseaseAcquisitionConfig.ruleEnabled(rule)) continue;
            String from = DiseaseAcquisitionConfig.s(rule, "fromDisease", ""); int minStage = DiseaseAcquisitionConfig.i(rule, "minStage", 4, 1, 5);
            Integer stage = record.diseases().get(from);
            if (stage != null && stage >= minStage) trySchedule(player, record, disease, DiseaseAcquisitionConfig.d(rule, "chance", 0.05, 0.0, 1.0), DiseaseAcquisitionConfig.i(rule, "incubationSeconds", 120, 0, 86400));
        }
    }

    private static void checkBiome(ServerPlayer player, PatientRecord record) {
        // The biome id is lowercased and matched by substring, so an entry "swamp" matches both
        // "minecraft:swamp" and "minecraft:mangrove_swamp".
        String biome = player.level().getBiome(player.blockPosition()).unwrapKey().map(k -> k.location().toString().toLowerCase(Locale.ROOT)).orElse("");
        for (String disease : DiseaseAcquisitionConfig.diseaseIds()) {
            JsonObject rule = DiseaseAcquisitionConfig.rule(disease, "biome");
            if (!DiseaseAcquisitionConfig.ruleEnabled(rule)) continue;
            boolean match = DiseaseAcquisitionConfig.list(rule, "biomeContains").stream().anyMatch(biome::contains);
            if (match) trySchedule(player, record, disease, DiseaseAcquisitionConfig.d(rule, "chance", 0.03, 0.0, 1.0), DiseaseAcquisitionConfig.i(rule, "incubationSeconds", 120, 0, 86400));
        }
    }

    /**
     * For each disease, scans every online player as a possible source. A source must be another
     * player in the same level, carry the disease at minStage or higher, and be within radius. One
     * qualifying source is enough, and the target gets a single roll however many sources are
     * near.
     */
    private static void checkContagion(MinecraftServer server, ServerPlayer target, PatientRecord targetRecord) {
        for (String disease : DiseaseAcquisitionConfig.diseaseIds()) {
            JsonObject rule = DiseaseAcquisitionConfig.rule(disease, "contagion");
            if (!DiseaseAcquisitionConfig.ruleEnabled(rule)) continue;
            double radius = DiseaseAcquisitionConfig.d(rule, "radius", 3.0, 0.5, 32.0); int minStage = DiseaseAcquisitionConfig.i(rule, "minStage", 1, 1, 5); boolean exposed = false;
            for (ServerPlayer source : server.getPlayerList().getPlayers()) {
                if (source == target || source.level() != target.level()) continue;
                Integer stage = MedicalSavedData.get(server).patient(source.getUUID()).diseases().get(disease);
                // Distance is compared squared; radius 3 allows a squared distance of up to 9.
                if (stage != null && stage >= minStage && source.distanceToSqr(target) <= radius * radius) { exposed = true; break; }
            }
            if (exposed) trySchedule(target, targetRecord, disease, DiseaseAcquisitionConfig.d(rule, "chance", 0.05, 0.0, 1.0), DiseaseAcquisitionConfig.i(rule, "incubationSeconds", 180, 0, 86400));
        }
    }

    /**
     * Runs when any item's use finishes. The registry id is lowercased and must exactly equal an
     * entry in the rule's items list.
     */
    public static void onItemFinished(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (isInJoinGrace(player.getUUID())) return;
        if (!DiseaseAcquisitionConfig.enabled()) {
            return;
        }
        ItemStack used = event.getItem(); ResourceLocation key = BuiltInRegistries.ITEM.getKey(used.getItem()); String itemId = key.toString().toLowerCase(Locale.ROOT); PatientRecord record = MedicalSavedData.get(player.server).patient(player.getUUID());
        for (String disease : DiseaseAcquisitionConfig.diseaseIds()) {
            JsonObject rule = DiseaseAcquisitionConfig.rule(disease, "food");
            if (!DiseaseAcquisitionConfig.ruleEnabled(rule)) continue;
            if (DiseaseAcquisitionConfig.list(rule, "items").contains(itemId)) trySchedule(player, record, disease, DiseaseAcquisitionConfig.d(rule, "chance", 0.20, 0.0, 1.0), DiseaseAcquisitionConfig.i(rule, "incubationSeconds", 60, 0, 86400));
        }
    }

    /**
     * A fall at or beyond minDistance (default 6) rolls each enabled fall rule. The incubation
     * here is capped at 3600 seconds, not 86400.
     */
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (isInJoinGrace(player.getUUID())) return;
        if (!DiseaseAcquisitionConfig.enabled()) {
            return;
        }
        PatientRecord record = MedicalSavedData.get(player.server).patient(player.getUUID());
        for (String disease : DiseaseAcquisitionConfig.diseaseIds()) {
            JsonObject rule = DiseaseAcquisitionConfig.rule(disease, "fall");
            if (!DiseaseAcquisitionConfig.ruleEnabled(rule)) continue;
            double minDistance = DiseaseAcquisitionConfig.d(rule, "minDistance", 6.0, 1.0, 100.0); if (event.getDistance() >= minDistance) trySchedule(player, record, disease, DiseaseAcquisitionConfig.d(rule, "chance", 0.30, 0.0, 1.0), DiseaseAcquisitionConfig.i(rule, "incubationSeconds", 10, 0, 3600));
        }
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        // Exposure counters always restart on login. Pending incubations are dropped only when
        // clearPendingOnJoin is set, and cooldowns are kept either way.
        exposures.remove(id);
        if (DiseaseAcquisitionConfig.clearPendingOnJoin()) {
            incubations.remove(id);
        }
        int grace = DiseaseAcquisitionConfig.joinGraceSeconds();
        if (grace > 0) {
            // Grace is stored as a wall-clock deadline; 30 seconds gives now + 30000 ms.
            joinGraceUntilEpochMs.put(id, System.currentTimeMillis() + grace * 1000L);
            CalmeNia.LOGGER.debug("Protecao natural de login aplicada a {} por {}s", player.getGameProfile().getName(), grace);
        } else {
            joinGraceUntilEpochMs.remove(id);
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        exposures.remove(id);
        // Uses the same clearPendingOnJoin flag. When it is false, kept incubations pause while
        // the player is offline, because tickIncubations walks only online players.
        if (DiseaseAcquisitionConfig.clearPendingOnJoin()) {
            incubations.remove(id);
        }
        joinGraceUntilEpochMs.remove(id);
        DiseaseSoundConfig.clearPlayer(id);
    }

    /**
     * A player with no entry reads 0 and is not in grace. Expired deadlines are removed here
     * lazily.
     */
    private static boolean isInJoinGrace(UUID playerId) {
        long until = joinGraceUntilEpochMs.getOrDefault(playerId, 0L);
        if (until <= System.currentTimeMillis()) {
            joinGraceUntilEpochMs.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * Filters in order: join grace, ring protection, existing disease, immunity, pending
     * incubation, cooldown, then the random roll. Ring protection also wipes the disease's pending
     * incubation and exposure counters.
     */
    private static void trySchedule(ServerPlayer player, PatientRecord record, String disease, double chance, int incubationSeconds) {
        if (isInJoinGrace(player.getUUID())) return;
        if (CuriosRingIntegration.protects(player, disease)) {
            clearPending(player.getUUID(), disease);
            return;
        }
        // Expired immunities are cleared first so that they no longer block acquisition.
        record.clearExpiredImmunities(); if (record.diseases().containsKey(disease) || record.hasDiseaseImmunity(disease) || isPending(player.getUUID(), disease)) return;
        long now = System.currentTimeMillis();
        // computeIfAbsent guarantees the player's cooldown map exists, which the plain get when
        // setting the cooldown depends on.
        if (cooldowns.computeIfAbsent(player.getUUID(), id -> new HashMap<>()).getOrDefault(disease, 0L) > now) {
            return;
        }
        double adjustedChance = chance;
        if (RingProtectionConfig.leatherDiseases().contains(disease)) {
            int leatherPieces = CuriosRingIntegration.leatherArmorPieces(player);
            // Leather armor scales the base chance. For example, 0.10 with a 0.5 multiplier
            // becomes 0.05.
            adjustedChance *= RingProtectionConfig.leatherChanceMultiplier(leatherPieces);
        }
        // nextDouble returns a value in [0, 1); a chance of 0.10 lets about 10% of rolls through,
        // and 1.0 lets all of them through.
        if (ThreadLocalRandom.current().nextDouble() > adjustedChance) return;
        // An incubation of 0 is stored as 0, and the next tick drops it to -1, so onset happens on
        // the following second.
        incubations.computeIfAbsent(player.getUUID(), id -> new HashMap<>()).put(disease, Math.max(0, incubationSeconds));
        // The cooldown starts when the disease is scheduled, not at onset.
        cooldowns.get(player.getUUID()).put(disease, now + DiseaseAcquisitionConfig.reacquireCooldownSeconds() * 1000L);
        if (DiseaseAcquisitionConfig.notifyIncubation()) {
            player.displayClientMessage(Component.literal("§6Você foi exposto a algo. §7Talvez os sintomas apareçam mais tarde."), true);
        }
    }

    /**
     * Runs every second. Keys are copied before the loop because finished entries are removed
     * during iteration.
     */
    private static void tickIncubations(MinecraftServer server) {
        if (incubations.isEmpty()) return; MedicalSavedData data = MedicalSavedData.get(server); boolean changed = false;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Map<String, Integer> map = incubations.get(player.getUUID()); if (map == null || map.isEmpty()) continue;
            for (String disease : new ArrayList<>(map.keySet())) {
                // Example: 3 becomes 2, then 1, and the disease lands on the tick that would make
                // it 0.
                int remaining = map.get(disease) - 1; if (remaining > 0) { map.put(disease, remaining); continue; }
                map.remove(disease); PatientRecord record = data.patient(player.getUUID());
                // Ring protection is checked again at onset, so a ring equipped during incubation
                // cancels the disease.
                if (CuriosRingIntegration.protects(player, disease)) {
                    clearPending(player.getUUID(), disease);
                    continue;
                }
                // If the player already has the disease or is at the cap, the finished incubation
                // is dropped with no notice while its cooldown still applies.
                if (!record.diseases().containsKey(disease) && record.diseases().size() < DiseaseAcquisitionConfig.maxDiseasesPerPlayer()) {
                    // Each disease starts at stage 1, matching the E1 shown in the message.
                    record.addDisease(disease, 1); record.resetDiseaseProgress(); changed = true;
                    DiseaseDefinition def = DiseaseDefinitions.get(disease);
                    String name = def == null ? disease : def.displayName();
                    if (DiseaseEffectsConfig.showDiseaseNameToPatient()) {
                        player.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Condicao adquirida: §f" + name + " §7(E1)."));
                    } else {
                        player.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Voce comecou a apresentar sintomas. Procure atendimento medico."));
                        DiseaseEffectsConfig.showSymptom(player, disease, name, 1);
                    }
                }
            }
        }
        // The saved data is marked changed only when a disease was actually added.
        if (changed) data.changed();
    }

    /**
     * Removes the incubation and every exposure counter keyed "disease:...". The colon keeps "flu"
     * from matching "flu_b:cold". Cooldowns are left alone.
     */
    public static void clearPending(UUID playerId, String disease) {
        Map<String, Integer> map = incubations.get(playerId); if (map != null) map.remove(disease);
        Map<String, Integer> exposureMap = exposures.get(playerId);
        if (exposureMap != null) exposureMap.entrySet().removeIf(e -> e.getKey().startsWith(disease + ":"));
    }

    /**
     * Drops every incubation and exposure counter for the player; cooldowns and join grace stay.
     */
    public static void clearAllPending(UUID playerId) { incubations.remove(playerId); exposures.remove(playerId); }
    /**
     * Overwrites any existing cooldown for the disease, even a later one. For example, 300 seconds
     * gives now + 300000 ms, and 0 or less does nothing.
     */
    public static void applyPostTreatmentCooldown(UUID playerId, String disease, int seconds) {
        if (seconds <= 0) return;
        cooldowns.computeIfAbsent(playerId, id -> new HashMap<>()).put(disease, System.currentTimeMillis() + seconds * 1000L);
    }
    private static boolean isPending(UUID playerId, String disease) { Map<String, Integer> map = incubations.get(playerId); return map != null && map.containsKey(disease); }
    private NaturalDiseaseSystem() {}
}
