/*
 * Keeps the minigame tuning for each procedure step in a JSON file under config/calmenia, and
 * creates that file and a help text on first use. Every read goes through loadIfChanged. It
 * reparses the file when its modification time changes, deep-merges it over the built-in defaults
 * into the shared cached object, and records the time in lastModified. forProcedure maps a mode
 * and kind to a section, overlays that section on its defaults again, and folds the global speed
 * multiplier into the section speed. A file that fails to parse leaves the previous cached object
 * in place.
 */
package br.com.calmenia.config;

import br.com.calmenia.CalmeNia;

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
import java.util.Map;

/**
 * Configuração externa dos minigames.
 *
 * Cria/lê config/calmenia/minigames.json e monta o objeto efetivo de cada
 * etapa (padrões mesclados com os ajustes do arquivo), permitindo ajustar a
 * velocidade/tipo de cada etapa sem recompilar o mod.
 */
public final class MinigameConfig {
    /**
     * Pretty printing keeps the generated and rewritten files one key per line, so they are easy
     * to edit by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A relative path, so the folder resolves against the process working directory.
     */
    private static final Path CONFIG_DIR = Path.of("config", "calmenia");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("minigames.json");
    private static final Path HELP_FILE = CONFIG_DIR.resolve("LEIA-ME-MINIGAMES.txt");

    /**
     * Starts as the defaults, so readers get usable values before the file is read or when the
     * first read fails.
     */
    private static JsonObject cached = defaults();
    /**
     * Long.MIN_VALUE cannot equal a real file time, so the first non-forced check always parses
     * the file.
     */
    private static long lastModified = Long.MIN_VALUE;

    private MinigameConfig() {}

    /**
     * Writes the defaults and the help text only when those files are absent, so existing edits
     * are kept, and then forces a parse. An I/O failure is logged and cached is left unchanged.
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
            CalmeNia.LOGGER.error("Não foi possível criar a configuração dos minigames em {}", CONFIG_DIR.toAbsolutePath(), e);
        }
    }

    /**
     * Clearing lastModified and forcing the load makes this call parse the file even when its
     * timestamp is unchanged. The result is false when parsing failed and the old values were
     * kept.
     */
    public static synchronized boolean reload() {
        lastModified = Long.MIN_VALUE;
        return loadIfChanged(true);
    }

    /**
     * Builds a fresh effective config for one step by overlaying the cached section on that
     * section's defaults, so keys deleted from the file come back with default values. The
     * returned object is a new copy, so callers can change it without touching cached. For
     * example, a global speedMultiplier of 2.0 and a thermometer speed of 0.8 give 1.6, while 5.0
     * times 5.0 gives 25, which is clamped to 5.0.
     */
    public static synchronized JsonObject forProcedure(String mode, String kind) {
        loadIfChanged(false);
        String section = section(mode, kind);
        JsonObject defaults = defaults().getAsJsonObject(section);
        JsonObject user = cached.has(section) && cached.get(section).isJsonObject() ? cached.getAsJsonObject(section) : new JsonObject();
        JsonObject effective = deepMerge(defaults, user);

        // Each factor is clamped to 0.10..5.0 before multiplying. A missing or non-numeric value
        // counts as 1.0, and so does a global entry that is not an object.
        double globalSpeed = getDouble(cached.get("global").isJsonObject() ? cached.getAsJsonObject("global") : null, "speedMultiplier", 1.0, 0.10, 5.0);
        double sectionSpeed = getDouble(effective, "speed", 1.0, 0.10, 5.0);
        effective.addProperty("speed", clamp(globalSpeed * sectionSpeed, 0.10, 5.0));
        // configSection records which section was chosen, for example fallback_timing when the
        // mode was not recognised.
        effective.addProperty("configSection", section);
        return effective;
    }

    /**
     * Only resolves the path and does not read the file or refresh the cache.
     */
    public static Path file() {
        return CONFIG_FILE.toAbsolutePath().normalize();
    }

    /**
     * A one-line status text that reflects the file as last loaded. A section whose minigame field
     * is missing shows ?.
     */
    public static synchronized String summary() {
        loadIfChanged(false);
        JsonObject global = cached.get("global").isJsonObject() ? cached.getAsJsonObject("global") : null;
        return "global=" + getDouble(global, "speedMultiplier", 1.0, 0.1, 5.0)
                + " | termômetro=" + type("thermometer")
                + " | estetoscópio=" + type("stethoscope")
                + " | exame=" + type("clinical_exam")
                + " | injeção=" + type("injection")
                + " | remédio=" + type("medicine")
                + " | tala=" + type("splint");
    }

    private static String type(String section) {
        JsonObject obj = cached.has(section) && cached.get(section).isJsonObject() ? cached.getAsJsonObject(section) : new JsonObject();
        return obj.has("minigame") ? obj.get("minigame").getAsString() : "?";
    }

    /**
     * Returns true when the cache is current or was refreshed. It returns false when the file
     * could not be read or parsed, and cached then keeps its previous value.
     */
    private static boolean loadIfChanged(boolean force) {
        try {
            if (!Files.exists(CONFIG_FILE)) {
                // A missing file is recreated with defaults, and ensureCreated itself performs the
                // forced load.
                ensureCreated();
                return Files.exists(CONFIG_FILE);
            }
            long modified = Files.getLastModifiedTime(CONFIG_FILE).toMillis();
            // Without force, an unchanged timestamp skips reading the file entirely.
            if (!force && modified == lastModified) return true;

            JsonElement parsed = JsonParser.parseString(Files.readString(CONFIG_FILE, StandardCharsets.UTF_8));
            // A root that is an array or a primitive is rejected through the catch below, which
            // keeps the last good config.
            if (!parsed.isJsonObject()) throw new IllegalArgumentException("A raiz do minigames.json precisa ser um objeto JSON.");

            JsonObject user = parsed.getAsJsonObject();
            // The cache always starts from a fresh defaults tree, so sections or keys missing from
            // the file are filled in.
            cached = deepMerge(defaults(), user);
            lastModified = modified;

            // Regrava o arquivo mesclado com os padrões, preservando ajustes do usuário.
            if (!user.has("_schemaVersion") || !"0.8.0".equals(user.get("_schemaVersion").getAsString())) {
                // Runs when the file lacks _schemaVersion or holds a different value. The merged
                // cache is written back, so missing keys appear with their defaults and the user's
                // own values stay.
                Files.writeString(CONFIG_FILE, GSON.toJson(cached), StandardCharsets.UTF_8,
                        StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
                // Adopting the rewritten file's time stops the next non-forced call from parsing
                // the file again because of this write.
                lastModified = Files.getLastModifiedTime(CONFIG_FILE).toMillis();
            }
            CalmeNia.LOGGER.info("Configuração de minigames carregada: {}", CONFIG_FILE.toAbsolutePath());
            return true;
        } catch (Exception e) {
            CalmeNia.LOGGER.error("Erro ao carregar {}. Mantendo a última configuração válida.", CONFIG_FILE.toAbsolutePath(), e);
            return false;
        }
    }

    /**
     * Maps a mode and kind to a section name. inject, medicine and splint ignore kind, and exam
     * needs one of three kinds. Anything else, including null, falls to fallback_timing.
     */
    private static String section(String mode, String kind) {
        if ("inject".equals(mode)) return "injection";
        if ("medicine".equals(mode)) return "medicine";
        if ("splint".equals(mode)) return "splint";
        if ("exam".equals(mode)) {
            if ("thermometer".equals(kind)) return "thermometer";
            if ("stethoscope".equals(kind)) return "stethoscope";
            if ("clinical_exam".equals(kind)) return "clinical_exam";
        }
        return "fallback_timing";
    }

    /**
     * Builds a new tree on each call, so merging or editing the result never changes a shared
     * defaults instance. The speed values here are per-section factors that are later multiplied
     * by global.speedMultiplier.
     */
    private static JsonObject defaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_schemaVersion", "0.8.0");
        root.addProperty("_aviso", "Edite este arquivo no SERVIDOR. speed: 1.0=normal, 0.5=metade, 2.0=dobro. Use /hm config reload.");

        JsonObject global = new JsonObject();
        global.addProperty("speedMultiplier", 1.00);
        root.add("global", global);

        JsonObject thermometer = new JsonObject();
        thermometer.addProperty("minigame", "stability");
        thermometer.addProperty("speed", 0.80);
        thermometer.addProperty("durationSeconds", 4.0);
        thermometer.addProperty("zoneWidth", 0.26);
        thermometer.addProperty("decayMultiplier", 0.55);
        root.add("thermometer", thermometer);

        JsonObject stethoscope = new JsonObject();
        stethoscope.addProperty("minigame", "rhythm");
        stethoscope.addProperty("speed", 1.00);
        stethoscope.addProperty("beats", 4);
        stethoscope.addProperty("toleranceMs", 220);
        stethoscope.addProperty("maxMisses", 3);
        root.add("stethoscope", stethoscope);

        JsonObject clinical = new JsonObject();
        clinical.addProperty("minigame", "sequence");
        clinical.addProperty("speed", 1.00);
        clinical.addProperty("sequenceLength", 4);
        clinical.addProperty("showMs", 650);
        clinical.addProperty("maxMistakes", 2);
        root.add("clinical_exam", clinical);

        JsonObject injection = new JsonObject();
        injection.addProperty("minigame", "precision");
        injection.addProperty("speed", 1.00);
        injection.addProperty("targetRadius", 22);
        injection.addProperty("requiredHits", 2);
        injection.addProperty("maxMisses", 3);
        root.add("injection", injection);

        JsonObject medicine = new JsonObject();
        medicine.addProperty("minigame", "timing");
        medicine.addProperty("speed", 0.75);
        medicine.addProperty("safeStart", 0.38);
        medicine.addProperty("safeEnd", 0.62);
        medicine.addProperty("maxAttempts", 4);
        root.add("medicine", medicine);

        JsonObject splint = new JsonObject();
        splint.addProperty("minigame", "alignment");
        splint.addProperty("speed", 0.85);
        splint.addProperty("tolerance", 0.075);
        splint.addProperty("maxAttempts", 4);
        root.add("splint", splint);

        JsonObject timing = new JsonObject();
        timing.addProperty("minigame", "timing");
        timing.addProperty("speed", 1.00);
        timing.addProperty("safeStart", 0.43);
        timing.addProperty("safeEnd", 0.57);
        timing.addProperty("maxAttempts", 5);
        root.add("fallback_timing", timing);
        return root;
    }

    /**
     * Returns a new object and leaves both inputs unmodified. Nested objects are merged key by
     * key, while arrays and primitives in override replace the base value whole, and override keys
     * absent from base are added. For example, a base medicine {minigame timing, speed 0.75} with
     * an override medicine {speed 0.5} gives {minigame timing, speed 0.5}.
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
     * A null object, a missing key, or a value that cannot be read as a number returns fallback,
     * and fallback is not clamped. Readable values are clamped into min..max.
     */
    private static double getDouble(JsonObject obj, String key, double fallback, double min, double max) {
        try {
            if (obj == null || !obj.has(key)) return fallback;
            return clamp(obj.get(key).getAsDouble(), min, max);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * For example, clamp(7, 0.1, 5) gives 5 and clamp(0.02, 0.1, 5) gives 0.1.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Text written to the help file only when that file does not exist yet.
     */
    private static String helpText() {
        return "HOLLOW MEDICAL - CONFIGURAÇÃO DOS MINIGAMES\n"
            + "============================================\n\n"
            + "Arquivo principal: config/calmenia/minigames.json\n\n"
            + "IMPORTANTE:\n"
            + "- Edite o arquivo no SERVIDOR. O servidor envia a configuração aos clientes.\n"
            + "- speed 1.0 = velocidade normal.\n"
            + "- speed 0.5 = metade da velocidade.\n"
            + "- speed 2.0 = dobro da velocidade.\n"
            + "- global.speedMultiplier multiplica a velocidade de TODOS os minigames.\n"
            + "- Depois de editar use /hm config reload (OP) para aplicar imediatamente.\n\n"
            + "Minigames disponíveis:\n"
            + "- stability  : manter o cursor na zona em movimento (termômetro).\n"
            + "- rhythm     : clicar no ritmo dos batimentos (estetoscópio).\n"
            + "- sequence   : memorizar e repetir uma sequência (exame clínico).\n"
            + "- precision  : acertar o alvo móvel da aplicação (injeções).\n"
            + "- medicine usa por padrão timing para dosagem/administração oral.\n"
            + "- alignment  : alinhar a tala usando A/D ou setas e confirmar com ENTER.\n"
            + "- timing     : barra clássica, usada como fallback/teste.\n\n"
            + "Você também pode trocar o campo \"minigame\" de uma seção para usar outro tipo.\n"
            + "Ex.: colocar \"minigame\": \"timing\" em injection fará as injeções usarem a barra clássica.\n";
    }
}
