/*
 * Loads the disease-effects JSON config from config/calmenia/doencas.json and turns it into
 * per-disease stage symptoms, potion effects and treatment settings, and applies or clears those
 * effects on a player. The file is deep-merged over a built-in default tree, so any key the user
 * leaves out falls back to the default. The merged tree is kept in a shared static cache, and
 * every public getter calls loadIfChanged first, which re-reads the file only when its
 * modification time changes. A parse failure keeps the previous cache. An old schema version is
 * migrated once and written back to disk.
 */
package br.com.calmenia.config;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.data.PatientRecord;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public final class DiseaseEffectsConfig {

    /**
     * Pretty printing makes the generated doencas.json readable and hand-editable, both when
     * defaults are first written and when a migrated config is written back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, so it resolves against the process working directory; file() exposes the
     * absolute, normalized form for messages.
     */
    private static final Path CONFIG_DIR = Path.of("config", "calmenia");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("doencas.json");
    private static final Path HELP_FILE = CONFIG_DIR.resolve("LEIA-ME-DOENCAS.txt");

    /**
     * Starts as the built-in defaults so getters return sensible values even before the first
     * successful load or after a failed one; replaced wholesale only by a successful parse in
     * loadIfChanged, and mutated in place only by the migration step.
     */
    private static JsonObject cached = defaults();
    /**
     * Long.MIN_VALUE never equals a real file timestamp, so the first non-forced load always reads
     * the file; reload() resets it to this value for the same reason.
     */
    private static long lastModified = Long.MIN_VALUE;
    /**
     * Concurrent set because applyStageEffects, which reaches warnInvalid, is not synchronized;
     * holds each bad effect id already logged so the warning appears once per id until reload()
     * clears it.
     */
    private static final Set<String> warnedInvalidEffects = ConcurrentHashMap.newKeySet();

    private DiseaseEffectsConfig() {
    }

    /**
     * One effect entry of a stage after clamping: durationTicks is already in game ticks (at least
     * 5), amplifier is 0..10 and chance is 0.0..1.0.
     */
    public record EffectRule(String id, int amplifier, int durationTicks, double chance, boolean ambient, boolean showParticles, boolean showIcon) {
    }

    /**
     * Effects is an immutable copy; symptom is empty when the stage or key is missing.
     */
    public record StageSettings(String symptom, List<EffectRule> effects) {
    }

    /**
     * Medicine is upper-cased and trimmed, "NONE" when not configured; stageReduction is clamped
     * to 1..5.
     */
    public record TreatmentSettings(String medicine, int stageReduction) {
    }

    /**
     * Creates the directory, writes the default JSON and help text only when each file is absent
     * (so user edits are never overwritten), then forces a load. Any IOException is logged and the
     * cached config stays as it was.
     */
    public static synchronized void ensureCreated() {
        try {
            Files.createDirectories(CONFIG_DIR);
            if (!Files.exists(CONFIG_FILE)) {
                Files.writeString(CONFIG_FILE, GSON.toJson(defaults()), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            }
            if (!Files.exists(HELP_FILE)) {
                Files.writeString(HELP_FILE, helpText(), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            }
            // Forced so the freshly written or existing file is parsed even if its timestamp
            // matches lastModified.
            loadIfChanged(true);
        } catch (IOException e) {
            CalmeNia.LOGGER.error("Não foi possível criar a configuração das doenças em {}", CONFIG_DIR.toAbsolutePath(), e);
        }
    }

    /**
     * Clearing the warned set lets invalid ids be reported again after the user edits the file;
     * returns false when the file could not be parsed, in which case the previous config is kept.
     */
    public static synchronized boolean reload() {
        lastModified = Long.MIN_VALUE;
        warnedInvalidEffects.clear();
        return loadIfChanged(true);
    }

    public static Path file() {
        return CONFIG_FILE.toAbsolutePath().normalize();
    }

    /**
     * Like the getters below, checks the file timestamp first, so edits take effect without
     * reload() once the modification time changes.
     */
    public static boolean effectsEnabled() {
        loadIfChanged(false);
        return getBoolean(global(), "effectsEnabled", true);
    }

    public static boolean symptomMessagesEnabled() {
        loadIfChanged(false);
        return getBoolean(global(), "symptomMessagesEnabled", true);
    }

    public static boolean showDiseaseNameToPatient() {
        loadIfChanged(false);
        return getBoolean(global(), "showDiseaseNameToPatient", false);
    }

    /**
     * Clamped to 1..30 seconds; e.g. 0 becomes 1 and 100 becomes 30, while a missing or
     * non-numeric value gives 2.
     */
    public static int effectRefreshSeconds() {
        loadIfChanged(false);
        return getInt(global(), "effectRefreshSeconds", 2, 1, 30);
    }

    public static int symptomMessageIntervalSeconds() {
        loadIfChanged(false);
        // Clamped to 5..3600 seconds, default 45.
        return getInt(global(), "symptomMessageIntervalSeconds", 45, 5, 3600);
    }

    public static long stageProgressionSeconds() {
        loadIfChanged(false);
        // The lower bound equals the default, so no value below 21600 seconds (6 hours) is ever
        // returned; e.g. 3600 yields 21600 and 10,000,000 yields 604800.
        return getInt(global(), "stageProgressionSeconds", 21600, 21600, 604800);
    }

    /**
     * An unknown disease id resolves to empty objects through getObject, giving medicine "NONE"
     * and a reduction of 5.
     */
    public static synchronized TreatmentSettings treatment(String diseaseId) {
        loadIfChanged(false);
        JsonObject disease = getObject(getObject(cached, "diseases"), diseaseId);
        JsonObject treatment = getObject(disease, "treatment");
        // Normalized so "antiviral " in the file matches "ANTIVIRAL".
        String medicine = getString(treatment, "medicine", "NONE").trim().toUpperCase(Locale.ROOT);
        int reduction = getInt(treatment, "stageReduction", 5, 1, 5);
        return new TreatmentSettings(medicine, reduction);
    }

    /**
     * Removes from the player every effect type listed in any of the disease's five stages and
     * returns how many were actually present and removed. Removal is by effect type, so an effect
     * of the same type from any source is removed too.
     */
    public static int clearDiseaseEffects(ServerPlayer player, String diseaseId) {
        // Linked set removes duplicates across stages, e.g. gripe lists weakness in all five
        // stages but it is removed once.
        Set<Holder<MobEffect>> effects = new LinkedHashSet<>();
        for (int stage = 1; stage <= 5; stage++) {
            for (EffectRule rule : stage(diseaseId, stage).effects()) {
                ResourceLocation id = ResourceLocation.tryParse(rule.id());
                // Ids that fail to parse or are not registered are skipped silently here; warnings
                // come only from applyStageEffects.
                if (id == null) {
                    continue;
                }
                BuiltInRegistries.MOB_EFFECT.getHolder(id).ifPresent(effects::add);
            }
        }
        int removed = 0;
        for (Holder<MobEffect> effect : effects) {
            // removeEffect returns true only when the player had the effect, so the count reflects
            // real removals.
            if (player.removeEffect(effect)) {
                removed++;
            }
        }
        return removed;
    }

    /**
     * Iterates a snapshot of the disease ids. When two diseases share an effect type, the first
     * call removes it and the second counts 0 for it, so each removal is counted once: gripe then
     * pneumonia with only weakness active returns 1.
     */
    public static int clearAllDiseaseEffects(ServerPlayer player, PatientRecord record) {
        int removed = 0;
        for (String diseaseId : new ArrayList<>(record.diseases().keySet())) {
            removed += clearDiseaseEffects(player, diseaseId);
        }
        return removed;
    }

    public static int antipyreticSuppressionSeconds() {
        loadIfChanged(false);
        // Clamped to 5..3600 seconds, default 60.
        return getInt(global(), "antipyreticSymptomSuppressionSeconds", 60, 5, 3600);
    }

    /**
     * Builds the settings of one stage by walking diseases → id → stages → "n" with getObject, so
     * any missing level yields an empty symptom and no effects rather than an error.
     */
    public static synchronized StageSettings stage(String diseaseId, int stage) {
        loadIfChanged(false);
        // Clamps the stage to 1..5: 0 reads stage "1" and 9 reads stage "5".
        int safeStage = Math.max(1, Math.min(5, stage));
        JsonObject disease = getObject(getObject(cached, "diseases"), diseaseId);
        JsonObject stages = getObject(disease, "stages");
        JsonObject obj = getObject(stages, Integer.toString(safeStage));
        String symptom = getString(obj, "symptom", "");
        List<EffectRule> effects = new ArrayList<>();
        // A missing or non-array "effects" value is treated as an empty list; a user array
        // replaces the default array entirely because deepMerge does not merge arrays.
        JsonArray array = obj.has("effects") && obj.get("effects").isJsonArray() ? obj.getAsJsonArray("effects") : new JsonArray();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject e = element.getAsJsonObject();
            // Lower-cased so "Minecraft:Weakness" matches the registry id form; entries with a
            // blank id are dropped.
            String id = getString(e, "id", "").trim().toLowerCase(Locale.ROOT);
            if (id.isBlank()) {
                continue;
            }
            int amplifier = getInt(e, "amplifier", 0, 0, 10);
            // Seconds clamped to 0.25..120 before conversion to ticks.
            double durationSeconds = getDouble(e, "durationSeconds", 5.0, 0.25, 120.0);
            double chance = getDouble(e, "chance", 1.0, 0.0, 1.0);
            boolean ambient = getBoolean(e, "ambient", false);
            boolean particles = getBoolean(e, "showParticles", false);
            boolean icon = getBoolean(e, "showIcon", true);
            // Ticks are seconds × 20 rounded, at least 5: 5.0 s → 100, 0.3 s → 6, 0.25 s → 5.
            effects.add(new EffectRule(id, amplifier, Math.max(5, (int) Math.round(durationSeconds * 20.0)), chance, ambient, particles, icon));
        }
        // Immutable copy, so callers cannot change the list held in the returned record.
        return new StageSettings(symptom, List.copyOf(effects));
    }

    /**
     * Applies each effect rule of the stage independently, rolling its chance first; rules with
     * unknown ids are logged once and skipped, so the other rules still apply.
     */
    public static void applyStageEffects(ServerPlayer player, String diseaseId, int stage) {
        if (!effectsEnabled()) {
            return;
        }
        StageSettings settings = stage(diseaseId, stage);
        for (EffectRule rule : settings.effects()) {
            // nextDouble is in [0,1); with chance 0.25 a roll of 0.3 skips the effect and 0.2
            // applies it. A chance of 1.0 skips the roll altogether.
            if (rule.chance() < 1.0 && ThreadLocalRandom.current().nextDouble() > rule.chance()) {
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(rule.id());
            if (id == null) {
                // tryParse returns null for text that is not a valid resource location.
                warnInvalid(rule.id());
                continue;
            }
            Optional<Holder.Reference<MobEffect>> holder = BuiltInRegistries.MOB_EFFECT.getHolder(id);
            // Parsed but not registered, e.g. an effect id from a mod that is not installed on the
            // server.
            if (holder.isEmpty()) {
                warnInvalid(rule.id());
                continue;
            }
            // Durations are short, so the effect fades unless this method runs again before the
            // duration ends.
            MobEffectInstance instance = new MobEffectInstance(holder.get(), rule.durationTicks(), rule.amplifier(), rule.ambient(), rule.showParticles(), rule.showIcon());
            player.addEffect(instance);
        }
    }

    /**
     * Shows the stage's symptom text in the action bar, either with the disease name or with a
     * generic lead-in depending on showDiseaseNameToPatient; nothing is shown when messages are
     * off or the symptom is blank.
     */
    public static void showSymptom(ServerPlayer player, String diseaseId, String diseaseDisplayName, int stage) {
        if (!symptomMessagesEnabled()) {
            return;
        }
        String symptom = stage(diseaseId, stage).symptom();
        if (symptom == null || symptom.isBlank()) {
            return;
        }
        // The § prefixes are Minecraft formatting codes that color each part of the message.
        String text = showDiseaseNameToPatient()
                ? "§c" + diseaseDisplayName + " §8• §7" + symptom
                : "§cVocê não está se sentindo bem... §7" + symptom;
        // The true flag sends it to the action bar instead of chat.
        player.displayClientMessage(Component.literal(text), true);
    }

    /**
     * One-line status for display; each inner getter repeats the timestamp check, which only costs
     * a file stat when the file is unchanged.
     */
    public static synchronized String summary() {
        loadIfChanged(false);
        return "efeitos=" + (effectsEnabled() ? "ON" : "OFF")
                + " | refresh=" + effectRefreshSeconds() + "s"
                + " | avisos=" + (symptomMessagesEnabled() ? "ON" : "OFF")
                + " | intervaloAviso=" + symptomMessageIntervalSeconds() + "s"
                + " | progressão=" + stageProgressionSeconds() + "s"
                + " | antitérmico=" + antipyreticSuppressionSeconds() + "s";
    }

    private static void warnInvalid(String id) {
        // Set.add returns false for an id already logged, which suppresses repeats.
        if (warnedInvalidEffects.add(id)) {
            CalmeNia.LOGGER.warn("Efeito de doença desconhecido no doencas.json: {}", id);
        }
    }

    /**
     * Read from the merged cache, so keys missing from the user's "global" still carry the
     * defaults.
     */
    private static JsonObject global() {
        return getObject(cached, "global");
    }

    /**
     * Synchronized together with ensureCreated on the class lock, so the mutual call between them
     * re-enters the lock instead of blocking. Returns true when the cache is current or freshly
     * loaded, false on any failure, which leaves cached untouched.
     */
    private static synchronized boolean loadIfChanged(boolean force) {
        try {
            // A deleted file is recreated from defaults; the result reports whether that worked.
            if (!Files.exists(CONFIG_FILE)) {
                ensureCreated();
                return Files.exists(CONFIG_FILE);
            }
            long modified = Files.getLastModifiedTime(CONFIG_FILE).toMillis();
            // Unchanged timestamp means the cache already matches the file, so the read and parse
            // are skipped.
            if (!force && modified == lastModified) {
                return true;
            }
            JsonElement parsed = JsonParser.parseString(Files.readString(CONFIG_FILE, StandardCharsets.UTF_8));
            if (!parsed.isJsonObject()) {
                // Thrown into the catch below so a non-object root is handled like any other parse
                // error.
                throw new IllegalArgumentException("A raiz do doencas.json precisa ser um objeto JSON.");
            }
            JsonObject user = parsed.getAsJsonObject();
            // Defaults first, user values on top; a fresh defaults() tree is used each time.
            cached = deepMerge(defaults(), user);
            String schema = getString(user, "_schemaVersion", "");
            // Runs when the user file has any schema value other than "0.9.1", including none, and
            // then writes that value, so the migration happens once.
            if (!"0.9.1".equals(schema)) {
                JsonObject mergedGlobal = getObject(cached, "global");
                // Read with a floor of 0 so the real configured value is seen before raising it,
                // e.g. 3600 becomes 21600 while 86400 stays.
                int configured = getInt(mergedGlobal, "stageProgressionSeconds", 21600, 0, 604800);
                mergedGlobal.addProperty("stageProgressionSeconds", Math.max(21600, configured)); // migração 0.9.1: progressão mínima de 6h
                cached.add("global", mergedGlobal);
                cached.addProperty("_schemaVersion", "0.9.1");
                // Writes the whole merged tree back, so the file afterwards also contains every
                // default key the user had omitted.
                Files.writeString(CONFIG_FILE, GSON.toJson(cached), StandardCharsets.UTF_8,
                        StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
                // Takes the timestamp after the write so the next non-forced call does not reload
                // the file it just wrote.
                modified = Files.getLastModifiedTime(CONFIG_FILE).toMillis();
            }
            // Not reached on failure, so the old timestamp stays and each later call with a
            // changed file tries again, logging the error each time until the file parses.
            lastModified = modified;
            CalmeNia.LOGGER.info("Configuração de doenças carregada: {}", CONFIG_FILE.toAbsolutePath());
            return true;
        } catch (Exception e) {
            CalmeNia.LOGGER.error("Erro ao carregar {}. Mantendo a última configuração válida.", CONFIG_FILE.toAbsolutePath(), e);
            return false;
        }
    }

    /**
     * Builds a new default tree on every call; the merge and the first write rely on getting an
     * unshared tree. It holds thirteen diseases, each with five stages and a stageReduction of 5.
     */
    private static JsonObject defaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_schemaVersion", "0.9.1");
        // Informational key for people editing the file; the code never reads it.
        root.addProperty("_aviso", "Efeitos são IDs de efeitos do Minecraft/mods. amplifier 0=nível I, 1=nível II. Use /hm config reload depois de editar.");

        JsonObject global = new JsonObject();
        global.addProperty("effectsEnabled", true);
        global.addProperty("effectRefreshSeconds", 2);
        global.addProperty("symptomMessagesEnabled", true);
        global.addProperty("symptomMessageIntervalSeconds", 45);
        global.addProperty("showDiseaseNameToPatient", false);
        global.addProperty("stageProgressionSeconds", 21600);
        global.addProperty("antipyreticSymptomSuppressionSeconds", 60);
        root.add("global", global);

        JsonObject diseases = new JsonObject();
        diseases.add("gripe", disease("ANTIVIRAL", 5,
                stage("Você sente um mal-estar leve e o corpo mais pesado.", effect("minecraft:weakness", 0, 5.0, 1.0)),
                stage("Seu corpo dói e você está ficando mais lento.", effect("minecraft:weakness", 0, 5.0, 1.0), effect("minecraft:slowness", 0, 4.0, 0.55)),
                stage("Você sente febre, cansaço e dificuldade para manter o ritmo.", effect("minecraft:weakness", 0, 6.0, 1.0), effect("minecraft:slowness", 0, 5.0, 0.75)),
                stage("A febre está forte e você se sente extremamente fraco.", effect("minecraft:weakness", 1, 6.0, 1.0), effect("minecraft:slowness", 0, 5.0, 0.85), effect("minecraft:mining_fatigue", 0, 5.0, 0.7)),
                stage("Você está exausto e sua visão começa a pesar.", effect("minecraft:weakness", 1, 7.0, 1.0), effect("minecraft:slowness", 1, 5.0, 0.9), effect("minecraft:darkness", 0, 3.0, 0.25))
        ));

        diseases.add("pneumonia", disease("ANTIBIOTIC", 5,
                stage("Você sente uma tosse leve e um desconforto no peito.", effect("minecraft:weakness", 0, 5.0, 0.55)),
                stage("Respirar começa a exigir mais esforço.", effect("minecraft:weakness", 0, 5.0, 0.8), effect("minecraft:mining_fatigue", 0, 5.0, 0.45)),
                stage("Você está com febre, tosse forte e falta de ar.", effect("minecraft:weakness", 0, 6.0, 1.0), effect("minecraft:slowness", 0, 5.0, 0.65), effect("minecraft:mining_fatigue", 0, 6.0, 0.75)),
                stage("Sua respiração está pesada e você mal consegue se esforçar.", effect("minecraft:weakness", 1, 7.0, 1.0), effect("minecraft:slowness", 0, 6.0, 0.85), effect("minecraft:mining_fatigue", 1, 6.0, 0.9)),
                stage("Você sente falta de ar intensa e episódios de visão escura.", effect("minecraft:weakness", 1, 8.0, 1.0), effect("minecraft:slowness", 1, 6.0, 0.9), effect("minecraft:darkness", 0, 4.0, 0.35))
        ));

        diseases.add("infeccao_ferida", disease("ANTIBIOTIC", 5,
                stage("A região ferida está dolorida e incomodando.", effect("minecraft:weakness", 0, 4.0, 0.30)),
                stage("A dor e a inflamação estão aumentando.", effect("minecraft:weakness", 0, 5.0, 0.60)),
                stage("Você sente febre e fraqueza crescente.", effect("minecraft:weakness", 0, 6.0, 0.90), effect("minecraft:slowness", 0, 4.0, 0.45)),
                stage("Seu corpo está reagindo mal à infecção.", effect("minecraft:weakness", 1, 7.0, 1.0), effect("minecraft:slowness", 0, 5.0, 0.75), effect("minecraft:nausea", 0, 4.0, 0.30)),
                stage("Você está em estado crítico, com fraqueza e confusão.", effect("minecraft:weakness", 1, 8.0, 1.0), effect("minecraft:slowness", 1, 6.0, 0.85), effect("minecraft:nausea", 0, 5.0, 0.45), effect("minecraft:darkness", 0, 3.0, 0.20))
        ));

        diseases.add("intoxicacao_alimentar", disease("ANTIDOTE", 5,
                stage("Seu estômago está embrulhado.", effect("minecraft:nausea", 0, 4.0, 0.20)),
                stage("A náusea está ficando mais forte.", effect("minecraft:nausea", 0, 5.0, 0.40), effect("minecraft:hunger", 0, 5.0, 0.50)),
                stage("Você está fraco, nauseado e perdendo energia.", effect("minecraft:nausea", 0, 6.0, 0.55), effect("minecraft:hunger", 0, 6.0, 0.85), effect("minecraft:weakness", 0, 5.0, 0.65)),
                stage("Você está muito debilitado e desidratado.", effect("minecraft:nausea", 0, 6.0, 0.65), effect("minecraft:hunger", 1, 7.0, 1.0), effect("minecraft:weakness", 1, 6.0, 0.85), effect("minecraft:slowness", 0, 5.0, 0.60)),
                stage("Seu corpo está perto do colapso.", effect("minecraft:nausea", 0, 7.0, 0.75), effect("minecraft:hunger", 1, 8.0, 1.0), effect("minecraft:weakness", 1, 8.0, 1.0), effect("minecraft:slowness", 1, 6.0, 0.80))
        ));

        diseases.add("contaminacao_redoma", disease("DECONTAMINANT", 5,
                stage("Você sente uma pressão estranha na cabeça.", effect("minecraft:nausea", 0, 3.0, 0.12)),
                stage("Seu corpo apresenta tremores e sensações incomuns.", effect("minecraft:nausea", 0, 4.0, 0.25), effect("minecraft:weakness", 0, 4.0, 0.35)),
                stage("Sua coordenação está estranha e a força está diminuindo.", effect("minecraft:weakness", 0, 6.0, 0.75), effect("minecraft:slowness", 0, 5.0, 0.50), effect("minecraft:nausea", 0, 4.0, 0.30)),
                stage("Você sente confusão, instabilidade e lapsos de visão.", effect("minecraft:weakness", 1, 7.0, 0.90), effect("minecraft:slowness", 0, 6.0, 0.70), effect("minecraft:darkness", 0, 4.0, 0.30), effect("minecraft:nausea", 0, 5.0, 0.40)),
                stage("Seu organismo parece estar entrando em falência.", effect("minecraft:weakness", 1, 8.0, 1.0), effect("minecraft:slowness", 1, 7.0, 0.85), effect("minecraft:darkness", 0, 5.0, 0.45), effect("minecraft:nausea", 0, 6.0, 0.55))
        ));

        diseases.add("bronquite", disease("BRONCHODILATOR", 5,
                stage("Sua garganta está irritada e você começa a tossir.", effect("minecraft:weakness", 0, 4.0, 0.25)),
                stage("A tosse está frequente e respirar incomoda.", effect("minecraft:weakness", 0, 5.0, 0.55), effect("minecraft:mining_fatigue", 0, 4.0, 0.30)),
                stage("Você sente chiado no peito e cansaço.", effect("minecraft:weakness", 0, 6.0, 0.75), effect("minecraft:slowness", 0, 4.0, 0.40)),
                stage("Sua respiração está pesada e a tosse é intensa.", effect("minecraft:weakness", 1, 7.0, 0.90), effect("minecraft:mining_fatigue", 1, 6.0, 0.75)),
                stage("Você está em crise respiratória.", effect("minecraft:weakness", 1, 8.0, 1.0), effect("minecraft:slowness", 1, 6.0, 0.70), effect("minecraft:darkness", 0, 3.0, 0.20))
        ));

        diseases.add("sepse", disease("BROAD_ANTIBIOTIC", 5,
                stage("Você sente um mal-estar muito forte.", effect("minecraft:weakness", 0, 5.0, 0.70)),
                stage("Febre e fraqueza estão aumentando.", effect("minecraft:weakness", 1, 6.0, 0.85), effect("minecraft:slowness", 0, 5.0, 0.45)),
                stage("Você está confuso e instável.", effect("minecraft:weakness", 1, 7.0, 1.0), effect("minecraft:nausea", 0, 5.0, 0.45)),
                stage("Seu corpo está entrando em choque.", effect("minecraft:weakness", 2, 8.0, 1.0), effect("minecraft:slowness", 1, 7.0, 0.85), effect("minecraft:darkness", 0, 4.0, 0.30)),
                stage("Seu estado é crítico.", effect("minecraft:weakness", 2, 9.0, 1.0), effect("minecraft:slowness", 2, 7.0, 0.90), effect("minecraft:darkness", 0, 5.0, 0.55))
        ));

        diseases.add("anemia", disease("IRON_SUPPLEMENT", 5,
                stage("Você se sente cansado sem motivo.", effect("minecraft:weakness", 0, 5.0, 0.35)),
                stage("Você está mais fraco e pálido.", effect("minecraft:weakness", 0, 5.0, 0.65)),
                stage("Você sente tontura ao se esforçar.", effect("minecraft:weakness", 0, 6.0, 0.85), effect("minecraft:slowness", 0, 4.0, 0.25)),
                stage("Sua fadiga está muito intensa.", effect("minecraft:weakness", 1, 7.0, 1.0), effect("minecraft:mining_fatigue", 1, 6.0, 0.70)),
                stage("Você sente que pode desmaiar.", effect("minecraft:weakness", 1, 8.0, 1.0), effect("minecraft:slowness", 1, 6.0, 0.75), effect("minecraft:darkness", 0, 3.0, 0.25))
        ));

        diseases.add("concussao", disease("NEUROPROTECTOR", 5,
                stage("Sua cabeça dói depois do impacto.", effect("minecraft:nausea", 0, 3.0, 0.15)),
                stage("Você sente tontura e dificuldade de foco.", effect("minecraft:nausea", 0, 4.0, 0.30)),
                stage("Sua visão está turva e seus movimentos imprecisos.", effect("minecraft:nausea", 0, 5.0, 0.45), effect("minecraft:slowness", 0, 4.0, 0.30)),
                stage("Você está confuso e com a visão escurecendo.", effect("minecraft:nausea", 0, 6.0, 0.60), effect("minecraft:darkness", 0, 4.0, 0.35)),
                stage("Você está desorientado e quase sem conseguir se manter em pé.", effect("minecraft:nausea", 0, 7.0, 0.75), effect("minecraft:slowness", 1, 6.0, 0.70), effect("minecraft:darkness", 0, 5.0, 0.55))
        ));

        diseases.add("hipotermia", disease("WARM_SALINE", 5,
                stage("Você sente calafrios persistentes.", effect("minecraft:slowness", 0, 4.0, 0.25)),
                stage("Seus movimentos estão ficando lentos.", effect("minecraft:slowness", 0, 5.0, 0.55), effect("minecraft:weakness", 0, 5.0, 0.35)),
                stage("Você está tremendo e perdendo força.", effect("minecraft:slowness", 0, 6.0, 0.75), effect("minecraft:weakness", 0, 6.0, 0.70)),
                stage("Você está confuso e muito lento.", effect("minecraft:slowness", 1, 7.0, 0.90), effect("minecraft:weakness", 1, 7.0, 0.85)),
                stage("Seu corpo está falhando por causa do frio.", effect("minecraft:slowness", 2, 8.0, 1.0), effect("minecraft:weakness", 2, 8.0, 1.0), effect("minecraft:darkness", 0, 4.0, 0.35))
        ));

        diseases.add("desidratacao_severa", disease("ORAL_REHYDRATION", 5,
                stage("Sua boca está seca e a sede é forte.", effect("minecraft:weakness", 0, 4.0, 0.20)),
                stage("Você está cansado e com muita sede.", effect("minecraft:weakness", 0, 5.0, 0.45)),
                stage("Você sente tontura e perda de energia.", effect("minecraft:weakness", 0, 6.0, 0.70), effect("minecraft:slowness", 0, 4.0, 0.35)),
                stage("Você está confuso e muito debilitado.", effect("minecraft:weakness", 1, 7.0, 0.90), effect("minecraft:slowness", 1, 6.0, 0.70)),
                stage("Você está perto de colapsar por desidratação.", effect("minecraft:weakness", 2, 8.0, 1.0), effect("minecraft:slowness", 1, 7.0, 0.90), effect("minecraft:darkness", 0, 4.0, 0.30))
        ));

        diseases.add("insolacao", disease("COOLING_SALINE", 5,
                stage("Você sente calor e mal-estar.", effect("minecraft:weakness", 0, 4.0, 0.25)),
                stage("Sua cabeça dói e o calor está difícil de suportar.", effect("minecraft:weakness", 0, 5.0, 0.45), effect("minecraft:nausea", 0, 3.0, 0.20)),
                stage("Você está nauseado e fraco.", effect("minecraft:weakness", 0, 6.0, 0.75), effect("minecraft:nausea", 0, 5.0, 0.45)),
                stage("Você está confuso e extremamente quente.", effect("minecraft:weakness", 1, 7.0, 0.90), effect("minecraft:nausea", 0, 6.0, 0.55), effect("minecraft:darkness", 0, 3.0, 0.20)),
                stage("Seu corpo está entrando em colapso pelo calor.", effect("minecraft:weakness", 2, 8.0, 1.0), effect("minecraft:slowness", 1, 7.0, 0.85), effect("minecraft:darkness", 0, 5.0, 0.45))
        ));

        diseases.add("intoxicacao_quimica", disease("CHELATOR", 5,
                stage("Você sente irritação e náusea.", effect("minecraft:nausea", 0, 4.0, 0.25)),
                stage("Você está tonto e com dificuldade para se concentrar.", effect("minecraft:nausea", 0, 5.0, 0.40), effect("minecraft:weakness", 0, 4.0, 0.35)),
                stage("Sua força está diminuindo rapidamente.", effect("minecraft:nausea", 0, 6.0, 0.55), effect("minecraft:weakness", 1, 6.0, 0.75)),
                stage("Você está confuso e sua visão está alterada.", effect("minecraft:weakness", 1, 7.0, 0.90), effect("minecraft:darkness", 0, 4.0, 0.35), effect("minecraft:nausea", 0, 5.0, 0.55)),
                stage("A intoxicação está comprometendo todo o seu organismo.", effect("minecraft:weakness", 2, 8.0, 1.0), effect("minecraft:slowness", 1, 7.0, 0.85), effect("minecraft:darkness", 0, 5.0, 0.50))
        ));

        root.add("diseases", diseases);
        return root;
    }

    /**
     * Stage objects are keyed "1", "2", ... in argument order, matching the Integer.toString
     * lookup in stage(String, int).
     */
    private static JsonObject disease(String medicine, int stageReduction, JsonObject... stages) {
        JsonObject disease = new JsonObject();
        JsonObject treatment = new JsonObject();
        treatment.addProperty("medicine", medicine);
        treatment.addProperty("stageReduction", stageReduction);
        disease.add("treatment", treatment);
        JsonObject stageMap = new JsonObject();
        for (int i = 0; i < stages.length; i++) {
            stageMap.add(Integer.toString(i + 1), stages[i]);
        }
        disease.add("stages", stageMap);
        return disease;
    }

    /**
     * Always writes an "effects" array, empty when no effects are given.
     */
    private static JsonObject stage(String symptom, JsonObject... effects) {
        JsonObject obj = new JsonObject();
        obj.addProperty("symptom", symptom);
        JsonArray array = new JsonArray();
        for (JsonObject effect : effects) {
            array.add(effect);
        }
        obj.add("effects", array);
        return obj;
    }

    /**
     * The three display flags match the fallbacks used when stage(String, int) parses an entry, so
     * omitting them in the file behaves the same as these defaults.
     */
    private static JsonObject effect(String id, int amplifier, double durationSeconds, double chance) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("amplifier", amplifier);
        e.addProperty("durationSeconds", durationSeconds);
        e.addProperty("chance", chance);
        e.addProperty("ambient", false);
        e.addProperty("showParticles", false);
        e.addProperty("showIcon", true);
        return e;
    }

    /**
     * Returns a copy of base with override applied. When both sides hold an object under the same
     * key it recurses; any other value, including arrays and null, replaces the base value
     * outright. Keys only in override, such as a new disease, are added as they are. Neither input
     * is modified.
     */
    private static JsonObject deepMerge(JsonObject base, JsonObject override) {
        JsonObject out = base.deepCopy();
        for (Map.Entry<String, JsonElement> e : override.entrySet()) {
            if (e.getValue().isJsonObject() && out.has(e.getKey()) && out.get(e.getKey()).isJsonObject()) {
                out.add(e.getKey(), deepMerge(out.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject()));
            } else {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return out;
    }

    /**
     * Returns a detached empty object for a missing or non-object key, so lookup chains never hit
     * null; anything written into that empty object does not reach the parent.
     */
    private static JsonObject getObject(JsonObject parent, String key) {
        if (parent == null || !parent.has(key) || !parent.get(key).isJsonObject()) {
            return new JsonObject();
        }
        return parent.getAsJsonObject(key);
    }

    /**
     * Falls back when the key is missing or the value cannot be read as a string, such as an
     * object, an array or JSON null.
     */
    private static String getString(JsonObject obj, String key, String fallback) {
        try {
            if (obj == null || !obj.has(key)) {
                return fallback;
            }
            return obj.get(key).getAsString();
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Falls back on a missing key or a value that cannot be read as a boolean.
     */
    private static boolean getBoolean(JsonObject obj, String key, boolean fallback) {
        try {
            if (obj == null || !obj.has(key)) {
                return fallback;
            }
            return obj.get(key).getAsBoolean();
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Clamps after reading, so an out-of-range value is pulled to the nearest bound rather than
     * replaced by the fallback; only a missing or unreadable value gives the fallback. A
     * fractional number is truncated by getAsInt, e.g. 2.9 → 2.
     */
    private static int getInt(JsonObject obj, String key, int fallback, int min, int max) {
        try {
            if (obj == null || !obj.has(key)) {
                return fallback;
            }
            return Math.max(min, Math.min(max, obj.get(key).getAsInt()));
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Same rule as getInt: out of range is clamped, and missing or unreadable gives the fallback.
     */
    private static double getDouble(JsonObject obj, String key, double fallback, double min, double max) {
        try {
            if (obj == null || !obj.has(key)) {
                return fallback;
            }
            return Math.max(min, Math.min(max, obj.get(key).getAsDouble()));
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Plain-text guide written next to the JSON only when absent, so it is not refreshed later; it
     * describes the same keys and ranges that the getters enforce.
     */
    private static String helpText() {
        return "HOLLOW MEDICAL - EFEITOS E SINTOMAS DAS DOENÇAS\n" +
                "=================================================\n\n" +
                "Arquivo: config/calmenia/doencas.json\n\n" +
                "Use /hm config reload depois de editar.\n\n" +
                "GLOBAL:\n" +
                "effectsEnabled                 true/false - liga ou desliga os efeitos das doenças.\n" +
                "effectRefreshSeconds           intervalo em segundos para renovar efeitos ativos.\n" +
                "symptomMessagesEnabled         mostra mensagens de sintomas na actionbar.\n" +
                "symptomMessageIntervalSeconds  intervalo entre mensagens.\n" +
                "showDiseaseNameToPatient       false = paciente vê só sintomas; true = vê o nome da doença.\n" +
                "stageProgressionSeconds         tempo para a doença avançar um estágio automaticamente. Na 0.9.1 o mínimo efetivo é 21600s = 6 horas.\n" +
                "antipyreticSymptomSuppressionSeconds tempo que o antitérmico segura os sintomas.\n\n" +
                "TRATAMENTO POR INJEÇÃO (em cada doença):\n" +
                "medicine         Nome do tratamento: ANTIBIOTIC, ANTIVIRAL, ANTIDOTE, BROAD_ANTIBIOTIC, CHELATOR, WARM_SALINE, COOLING_SALINE, DECONTAMINANT, BRONCHODILATOR, IRON_SUPPLEMENT, NEUROPROTECTOR, ORAL_REHYDRATION ou NONE.\n" +
                "stageReduction   quantos estágios a injeção reduz (1 a 5). Use 5 para cura em uma aplicação.\n\n" +
                "Ao tratar, o Hollow Medical remove imediatamente os efeitos ativos daquela doença.\n" +
                "Se a doença ainda existir após uma redução parcial, os sintomas do novo estágio podem voltar.\n\n" +
                "EFEITOS:\n" +
                "id               ID do efeito. Ex.: minecraft:weakness, minecraft:slowness, minecraft:nausea.\n" +
                "amplifier        0 = nível I, 1 = nível II, 2 = nível III...\n" +
                "durationSeconds  duração de cada aplicação.\n" +
                "chance           0.0 a 1.0. Ex.: 0.25 = 25% de chance a cada atualização.\n" +
                "ambient          controla o estilo vanilla de efeito ambiente.\n" +
                "showParticles    mostra/esconde partículas ao redor do player.\n" +
                "showIcon         mostra/esconde o ícone do efeito na HUD.\n\n" +
                "Você pode:\n" +
                "- trocar qualquer efeito de qualquer doença/estágio;\n" +
                "- colocar vários efeitos no mesmo estágio;\n" +
                "- apagar todos os efeitos de um estágio usando: \"effects\": [];\n" +
                "- usar efeitos de outros mods usando o ID registrado deles, se existirem no servidor.\n" +
                "- editar o texto \"symptom\" de cada estágio.\n\n" +
                "Exemplos de IDs vanilla úteis:\n" +
                "minecraft:weakness\n" +
                "minecraft:slowness\n" +
                "minecraft:nausea\n" +
                "minecraft:hunger\n" +
                "minecraft:mining_fatigue\n" +
                "minecraft:darkness\n" +
                "minecraft:blindness\n" +
                "minecraft:poison\n";
    }
}
