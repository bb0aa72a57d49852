/*
 * Plays audible disease symptoms from a JSON file under config/calmenia. The file is created with
 * defaults, merged over those defaults, cached, and reread whenever its modification time changes.
 * rule turns one disease entry into a clamped SoundRule. tickPlayer takes a player's record and a
 * seconds count from the caller and keeps a deadline per player and per disease in NEXT_SOUND_AT.
 * When a deadline is due it rolls the chance and plays the sound only if another player is in
 * range. reload forces a reread and resets the deadlines and the warning memory.
 */
package br.com.calmenia.config;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.data.PatientRecord;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Configuração independente de sintomas sonoros das doenças.
 *
 * <p>Gripe, bronquite e pneumonia deixam barulho perceptível para jogadores próximos. Cada doença
 * pode ter som, volume, tom, chance, intervalo mínimo/máximo, raio e estágio mínimo. O arquivo é
 * recarregado com {@code /hm config reload}; alterar o JSON não exige reiniciar o Minecraft.</p>
 */
public final class DiseaseSoundConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_DIR = Path.of("config", "calmenia");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("sons_doencas.json");
    private static final Path HELP_FILE = CONFIG_DIR.resolve("LEIA-ME-SONS-DOENCAS.txt");

    /**
     * Starts as the built-in defaults, so rules resolve even before the file is read; a failed
     * load leaves the last good value in place.
     */
    private static JsonObject cached = defaults();
    /**
     * MIN_VALUE never equals a real file time, so the next loadIfChanged rereads the file even
     * when force is false.
     */
    private static long lastModified = Long.MIN_VALUE;
    /**
     * For each player UUID, maps disease id to the elapsed second at which the next sound attempt
     * is due, on the same clock the caller passes to tickPlayer.
     */
    private static final Map<UUID, Map<String, Long>> NEXT_SOUND_AT = new ConcurrentHashMap<>();
    /**
     * Remembers sound strings already logged as unknown, so each bad id is warned about once until
     * reload clears the set.
     */
    private static final Set<String> WARNED_INVALID_SOUNDS = ConcurrentHashMap.newKeySet();

    /**
     * One disease's settings after clamping; pitchMin may still exceed pitchMax, and tickPlayer
     * orders the two before use.
     */
    public record SoundRule(boolean enabled, int minStage, String sound, double chance,
                            int minIntervalSeconds, int maxIntervalSeconds, double radius,
                            float volume, float pitchMin, float pitchMax) {
    }

    private DiseaseSoundConfig() {
    }

    /**
     * Writes the defaults and the help text only when those files are absent, so user edits are
     * never overwritten here, then forces a load.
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
            loadIfChanged(true);
        } catch (IOException e) {
            CalmeNia.LOGGER.error("Não foi possível criar a configuração de sons das doenças", e);
        }
    }

    /**
     * Clearing the deadlines makes every active disease start a fresh interval, and clearing the
     * warned set lets bad sound ids be logged again. The result is false when the file could not
     * be parsed.
     */
    public static synchronized boolean reload() {
        lastModified = Long.MIN_VALUE;
        NEXT_SOUND_AT.clear();
        WARNED_INVALID_SOUNDS.clear();
        return loadIfChanged(true);
    }

    public static Path file() {
        return CONFIG_FILE.toAbsolutePath().normalize();
    }

    /**
     * Reads global.enabled from the merged cache and falls back to true when the key is missing or
     * not a boolean.
     */
    public static boolean enabled() {
        loadIfChanged(false);
        return bool(object(cached, "global"), "enabled", true);
    }

    /**
     * An id with no entry resolves against an empty object, so its enabled is false and it stays
     * silent. The fallbacks here apply only to values that are missing or of the wrong type, such
     * as a disease the user added without every field.
     */
    public static synchronized SoundRule rule(String diseaseId) {
        loadIfChanged(false);
        JsonObject obj = object(object(cached, "diseases"), diseaseId);
        int minInterval = integer(obj, "minIntervalSeconds", 45, 5, 3600);
        // The lower bound is minInterval, so min 200 with max 100 gives max 200, and
        // randomInterval then always returns 200.
        int maxInterval = integer(obj, "maxIntervalSeconds", 120, minInterval, 7200);
        return new SoundRule(
                bool(obj, "enabled", false),
                integer(obj, "minStage", 2, 1, 5),
                string(obj, "sound", "minecraft:entity.panda.sneeze"),
                decimal(obj, "chance", 0.65, 0.0, 1.0),
                minInterval,
                maxInterval,
                decimal(obj, "radius", 10.0, 1.0, 32.0),
                (float) decimal(obj, "volume", 0.65, 0.05, 2.0),
                (float) decimal(obj, "pitchMin", 0.85, 0.1, 2.0),
                (float) decimal(obj, "pitchMax", 1.05, 0.1, 2.0));
    }

    public static void tickPlayer(ServerPlayer player, PatientRecord record, long elapsedSeconds) {
        // The global switch, suppressed symptoms and an empty disease map each skip the whole
        // player before any timer is touched.
        if (!enabled() || record.symptomsSuppressed() || record.diseases().isEmpty()) return;
        for (Map.Entry<String, Integer> entry : record.diseases().entrySet()) {
            String diseaseId = entry.getKey();
            int stage = entry.getValue();
            SoundRule rule = rule(diseaseId);
            if (!rule.enabled() || stage < rule.minStage()) continue;

            Map<String, Long> playerMap = NEXT_SOUND_AT.computeIfAbsent(player.getUUID(), ignored -> new ConcurrentHashMap<>());
            Long nextAt = playerMap.get(diseaseId);
            // The first time a disease is seen it is only scheduled, so no sound plays until at
            // least one full interval has passed.
            if (nextAt == null) {
                playerMap.put(diseaseId, elapsedSeconds + randomInterval(rule));
                continue;
            }
            if (elapsedSeconds < nextAt) continue;
            // The deadline moves forward before the chance roll and the listener check, so a
            // failed roll or an empty neighbourhood still waits a whole new interval.
            playerMap.put(diseaseId, elapsedSeconds + randomInterval(rule));

            // With chance 0.60 the sound goes ahead when the roll in [0, 1) is at most 0.60, so
            // about 60% of due attempts.
            if (ThreadLocalRandom.current().nextDouble() > rule.chance()) continue;
            if (!hasNearbyListener(player, rule.radius())) continue;

            ResourceLocation soundId = ResourceLocation.tryParse(rule.sound());
            if (soundId == null) {
                warnInvalid(rule.sound());
                continue;
            }
            SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(soundId);
            // A sound id that parses but has no registered event is also logged once and skipped;
            // the deadline has already advanced.
            if (sound == null) {
                warnInvalid(rule.sound());
                continue;
            }
            // Ordering the bounds lets a reversed pair work: pitchMin 1.2 with pitchMax 0.9 picks
            // a pitch between 0.9 and 1.2.
            float minPitch = Math.min(rule.pitchMin(), rule.pitchMax());
            float maxPitch = Math.max(rule.pitchMin(), rule.pitchMax());
            float pitch = minPitch + (ThreadLocalRandom.current().nextFloat() * (maxPitch - minPitch));
            // Passing the patient as the excluded player sends the sound to nearby players but not
            // to the patient.
            player.level().playSound(player, player.getX(), player.getY(), player.getZ(),
                    sound, SoundSource.PLAYERS, rule.volume(), pitch);
        }
    }

    /**
     * Removes every disease deadline for the player; if the player is ticked again, their diseases
     * are rescheduled from scratch.
     */
    public static void clearPlayer(UUID playerId) {
        NEXT_SOUND_AT.remove(playerId);
    }

    public static synchronized String summary() {
        loadIfChanged(false);
        // Counts diseases whose own enabled flag is true, whatever the global switch says; entries
        // that are not objects are ignored.
        long enabledCount = object(cached, "diseases").entrySet().stream()
                .filter(e -> e.getValue().isJsonObject() && bool(e.getValue().getAsJsonObject(), "enabled", false))
                .count();
        return "sonsDoencas=" + (enabled() ? "ON" : "OFF") + " | doençasAudíveis=" + enabledCount;
    }

    private static boolean hasNearbyListener(ServerPlayer patient, double radius) {
        // Compares squared distances to avoid a square root; radius 10 means anyone within 100
        // squared blocks counts.
        double radiusSq = radius * radius;
        for (ServerPlayer listener : patient.server.getPlayerList().getPlayers()) {
            if (listener == patient) continue;
            // Players in another dimension are never counted, even at matching coordinates.
            if (listener.level() != patient.level()) continue;
            if (listener.distanceToSqr(patient) <= radiusSq) return true;
        }
        return false;
    }

    private static int randomInterval(SoundRule rule) {
        if (rule.maxIntervalSeconds() <= rule.minIntervalSeconds()) return rule.minIntervalSeconds();
        // The upper bound of nextInt is exclusive, so min 55 and max 140 draw from 55 to 140
        // inclusive.
        return ThreadLocalRandom.current().nextInt(rule.minIntervalSeconds(), rule.maxIntervalSeconds() + 1);
    }

    private static void warnInvalid(String sound) {
        if (WARNED_INVALID_SOUNDS.add(sound)) {
            CalmeNia.LOGGER.warn("Som de doença desconhecido em sons_doencas.json: {}", sound);
        }
    }

    /**
     * When force is false the file is reread only if its modification time differs from the last
     * load; on any error the old cache is kept and false is returned.
     */
    private static synchronized boolean loadIfChanged(boolean force) {
        try {
            if (!Files.exists(CONFIG_FILE)) {
                // A missing file is recreated with defaults, and ensureCreated then forces the
                // load itself.
                ensureCreated();
                return Files.exists(CONFIG_FILE);
            }
            long modified = Files.getLastModifiedTime(CONFIG_FILE).toMillis();
            if (!force && modified == lastModified) return true;
            JsonElement parsed = JsonParser.parseString(Files.readString(CONFIG_FILE, StandardCharsets.UTF_8));
            if (!parsed.isJsonObject()) throw new IllegalArgumentException("A raiz de sons_doencas.json precisa ser um objeto JSON.");
            JsonObject user = parsed.getAsJsonObject();
            cached = merge(defaults(), user);
            lastModified = modified;
            // When the user's file lacks the schema version the defaults carry, the merged result
            // is written back, so new default keys appear in the file.
            if (!"0.8.8".equals(string(user, "_schemaVersion", ""))) {
                Files.writeString(CONFIG_FILE, GSON.toJson(cached), StandardCharsets.UTF_8,
                        StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
                // Recording the new time after the write stops the next call from treating the
                // file as changed again.
                lastModified = Files.getLastModifiedTime(CONFIG_FILE).toMillis();
            }
            return true;
        } catch (Exception e) {
            CalmeNia.LOGGER.error("Erro ao carregar sons_doencas.json. Mantendo a última configuração válida.", e);
            return false;
        }
    }

    /**
     * Builds a new tree on each call, so merge and the file writes never share nodes with the
     * cache.
     */
    private static JsonObject defaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_schemaVersion", "0.8.8");
        root.addProperty("_aviso", "Sintomas audíveis. Use /hm config reload depois de editar.");
        JsonObject global = new JsonObject();
        global.addProperty("enabled", true);
        root.add("global", global);

        JsonObject diseases = new JsonObject();
        diseases.add("gripe", audible(true, 2, "minecraft:entity.panda.sneeze", 0.60, 55, 140, 10.0, 0.60, 0.90, 1.12));
        diseases.add("bronquite", audible(true, 2, "minecraft:entity.panda.sneeze", 0.70, 45, 110, 10.0, 0.72, 0.62, 0.82));
        // Pneumonia waits for stage 3 and uses a hurt sound instead of the sneeze used by the
        // other two.
        diseases.add("pneumonia", audible(true, 3, "minecraft:entity.player.hurt", 0.55, 55, 130, 9.0, 0.42, 0.62, 0.78));
        // O usuário pode ativar estes também, sem alterar código.
        for (String id : List.of("infeccao_ferida", "intoxicacao_alimentar", "contaminacao_redoma", "sepse", "anemia", "concussao", "hipotermia", "desidratacao_severa", "insolacao", "intoxicacao_quimica")) {
            // These entries are written disabled with stage 1, so enabling one makes it audible
            // from the first stage.
            diseases.add(id, audible(false, 1, "minecraft:entity.panda.sneeze", 0.50, 60, 150, 8.0, 0.50, 0.80, 1.00));
        }
        root.add("diseases", diseases);
        return root;
    }

    private static JsonObject audible(boolean enabled, int minStage, String sound, double chance,
                                      int minInterval, int maxInterval, double radius,
                                      double volume, double pitchMin, double pitchMax) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        o.addProperty("minStage", minStage);
        o.addProperty("sound", sound);
        o.addProperty("chance", chance);
        o.addProperty("minIntervalSeconds", minInterval);
        o.addProperty("maxIntervalSeconds", maxInterval);
        o.addProperty("radius", radius);
        o.addProperty("volume", volume);
        o.addProperty("pitchMin", pitchMin);
        o.addProperty("pitchMax", pitchMax);
        return o;
    }

    private static JsonObject object(JsonObject parent, String key) {
        // Returns a detached empty object when the key is missing or not an object, so callers can
        // chain lookups without null checks.
        return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : new JsonObject();
    }

    /**
     * Nested objects merge key by key, and any other override value replaces the base. For
     * example, {"diseases":{"gripe":{"volume":1.0}}} changes only gripe's volume and keeps every
     * other default. Keys unknown to the defaults are kept as well.
     */
    private static JsonObject merge(JsonObject base, JsonObject override) {
        JsonObject out = base.deepCopy();
        for (Map.Entry<String, JsonElement> e : override.entrySet()) {
            if (e.getValue().isJsonObject() && out.has(e.getKey()) && out.get(e.getKey()).isJsonObject()) {
                out.add(e.getKey(), merge(out.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject()));
            } else {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return out;
    }

    private static boolean bool(JsonObject o, String k, boolean f) { try { return o.has(k) ? o.get(k).getAsBoolean() : f; } catch (Exception e) { return f; } }
    /**
     * A missing key makes get return null and throw, so the fallback is used; the fallback itself
     * is returned without clamping.
     */
    private static int integer(JsonObject o, String k, int f, int min, int max) { try { return Math.max(min, Math.min(max, o.get(k).getAsInt())); } catch (Exception e) { return f; } }
    private static double decimal(JsonObject o, String k, double f, double min, double max) { try { return Math.max(min, Math.min(max, o.get(k).getAsDouble())); } catch (Exception e) { return f; } }
    private static String string(JsonObject o, String k, String f) { try { return o.has(k) ? o.get(k).getAsString() : f; } catch (Exception e) { return f; } }

    /**
     * Written once beside the JSON and never refreshed while it exists.
     */
    private static String helpText() {
        return """
HOLLOW MEDICAL - SINTOMAS AUDÍVEIS
===================================
Arquivo: config/calmenia/sons_doencas.json
Recarregue com /hm config reload.

enabled              liga/desliga o som daquela doença.
minStage             estágio mínimo para começar a fazer barulho.
sound                ID de um som vanilla/modded.
chance               chance de tocar quando chegar o próximo intervalo.
minIntervalSeconds   menor intervalo entre tentativas.
maxIntervalSeconds   maior intervalo entre tentativas.
radius               só toca se existir OUTRO jogador dentro desse raio.
volume               volume do som.
pitchMin/pitchMax    variação aleatória de tom.

Por padrão, gripe, bronquite e pneumonia têm sintomas audíveis.
O próprio paciente é excluído da reprodução: a intenção é os outros perceberem.
""";
    }
}
