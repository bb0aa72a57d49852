/*
 * Holds the thermal-protection rules in a JSON file under config/calmenia: which ring item ids
 * shield against which disease ids, and how worn leather armour pieces scale exposure time and
 * infection chance. The getters other than file start with loadIfChanged, directly or through
 * another getter. loadIfChanged reparses the file when its modification time differs, merges it
 * over the defaults into the shared cached object, and rewrites it when its schema version is not
 * 0.9.1. Lookups go through helpers that return defaults when a key is missing or unreadable, and
 * a parse failure keeps the previous cache.
 */
package br.com.calmenia.config;

import br.com.calmenia.CalmeNia;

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
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Configuração da proteção térmica: anéis de resistência e armadura de couro. */
public final class RingProtectionConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_DIR = Path.of("config", "calmenia");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("aneis_protecao.json");
    private static final Path HELP_FILE = CONFIG_DIR.resolve("LEIA-ME-ANEIS-PROTECAO.txt");

    /**
     * Holds the defaults until the file is read, so a failed first load still leaves working
     * rules.
     */
    private static JsonObject cached = defaults();
    /**
     * MIN_VALUE cannot equal a file time, so the first non-forced check always parses the file.
     */
    private static long lastModified = Long.MIN_VALUE;

    /**
     * One ring item id with the disease ids it protects against. rules fills the set trimmed and
     * lower-cased, in file order, and makes it unmodifiable.
     */
    public record RingRule(String itemId, Set<String> diseases) {}

    private RingProtectionConfig() {}

    /**
     * Writes the defaults and the help text only where those files are absent, then forces a load.
     * An I/O failure is logged and cached is left as it was.
     */
    public static synchronized void ensureCreated() {
        try {
            Files.createDirectories(CONFIG_DIR);
            if (!Files.exists(CONFIG_FILE)) Files.writeString(CONFIG_FILE, GSON.toJson(defaults()), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            if (!Files.exists(HELP_FILE)) Files.writeString(HELP_FILE, helpText(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            loadIfChanged(true);
        } catch (IOException e) { CalmeNia.LOGGER.error("Nao foi possivel criar a configuracao de protecao termica", e); }
    }

    /**
     * Clearing lastModified forces a parse even when the timestamp is unchanged. The result is
     * false when the file was rejected and the old cache kept.
     */
    public static synchronized boolean reload() { lastModified = Long.MIN_VALUE; return loadIfChanged(true); }
    public static Path file() { return CONFIG_FILE.toAbsolutePath().normalize(); }
    /**
     * These flags read true when the key is missing, when its value cannot be read, or when the
     * parent section is not an object, because object then supplies an empty one.
     */
    public static boolean enabled() { loadIfChanged(false); return bool(object(cached, "global"), "enabled", true); }
    public static boolean inventoryRingsEnabled() { loadIfChanged(false); return bool(object(cached, "global"), "detectRingsInInventory", true); }
    public static boolean curiosRingsEnabled() { loadIfChanged(false); return bool(object(cached, "global"), "detectRingsInCurios", true); }
    public static boolean leatherProtectionEnabled() { loadIfChanged(false); return bool(object(cached, "leatherArmor"), "enabled", true); }

    /**
     * Collects the leatherArmor protects array, trimmed and lower-cased, dropping blank and
     * unreadable entries. If nothing remains, including when protects is missing, it falls back to
     * gripe and hipotermia, so the returned set is never empty.
     */
    public static synchronized Set<String> leatherDiseases() {
        loadIfChanged(false); JsonObject leather = object(cached, "leatherArmor"); Set<String> out = new LinkedHashSet<>();
        if (leather.has("protects") && leather.get("protects").isJsonArray()) for (JsonElement e : leather.getAsJsonArray("protects")) {
            try { String id = e.getAsString().trim().toLowerCase(Locale.ROOT); if (!id.isBlank()) out.add(id); } catch (Exception ignored) {}
        }
        if (out.isEmpty()) { out.add("gripe"); out.add("hipotermia"); }
        return Collections.unmodifiableSet(out);
    }

    /**
     * Scales the exposure needed by worn leather as 1 + pieces × exposureIncreasePerPiece, with
     * pieces capped at 4 and the result capped by maxExposureMultiplier. With defaults, 2 pieces
     * give 3.0 and 4 pieces give 5.0. Zero pieces or a disabled section give 1.0.
     */
    public static double leatherExposureMultiplier(int leatherPieces) {
        if (!leatherProtectionEnabled() || leatherPieces <= 0) return 1.0;
        JsonObject leather = object(cached, "leatherArmor"); double perPiece = decimal(leather, "exposureIncreasePerPiece", 1.0, 0.0, 10.0);
        double max = decimal(leather, "maxExposureMultiplier", 5.0, 1.0, 50.0); return Math.min(max, 1.0 + Math.min(4, leatherPieces) * perPiece);
    }

    /**
     * Scales the infection chance down as 1 − pieces × chanceReductionPerPiece, with pieces capped
     * at 4 and the result floored at minimumChanceMultiplier. With defaults, 2 pieces give 0.56,
     * while 4 pieces give 0.12, which is raised to the floor of 0.15.
     */
    public static double leatherChanceMultiplier(int leatherPieces) {
        if (!leatherProtectionEnabled() || leatherPieces <= 0) return 1.0;
        JsonObject leather = object(cached, "leatherArmor"); double reduction = decimal(leather, "chanceReductionPerPiece", 0.22, 0.0, 0.99);
        double minimum = decimal(leather, "minimumChanceMultiplier", 0.15, 0.0, 1.0); return Math.max(minimum, 1.0 - Math.min(4, leatherPieces) * reduction);
    }

    /**
     * Turns the rings array into rules, trimming and lower-casing ids. It skips non-object
     * entries, blank item ids, and rings whose protects list yields no disease. A missing or
     * non-array rings gives an empty list, and the returned list is immutable.
     */
    public static synchronized List<RingRule> rules() {
        loadIfChanged(false); List<RingRule> out = new ArrayList<>();
        JsonArray array = cached.has("rings") && cached.get("rings").isJsonArray() ? cached.getAsJsonArray("rings") : new JsonArray();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) continue; JsonObject obj = element.getAsJsonObject();
            String item = string(obj, "item", "").trim().toLowerCase(Locale.ROOT); if (item.isBlank()) continue;
            Set<String> diseases = new LinkedHashSet<>();
            if (obj.has("protects") && obj.get("protects").isJsonArray()) for (JsonElement e : obj.getAsJsonArray("protects")) {
                try { String id = e.getAsString().trim().toLowerCase(Locale.ROOT); if (!id.isBlank()) diseases.add(id); } catch (Exception ignored) {}
            }
            if (!diseases.isEmpty()) out.add(new RingRule(item, Collections.unmodifiableSet(diseases)));
        }
        return List.copyOf(out);
    }

    /**
     * Each flag call may reload the file. The rule count includes only the rings that rules
     * accepts.
     */
    public static synchronized String summary() {
        return "aneis=" + (enabled() ? "ON" : "OFF") + " | inventario=" + (inventoryRingsEnabled() ? "ON" : "OFF") +
            " | curios=" + (curiosRingsEnabled() ? "ON" : "OFF") + " | couro=" + (leatherProtectionEnabled() ? "ON" : "OFF") +
            " | regras=" + rules().size();
    }

    /**
     * Returns false when the root is not an object or the file fails to read or parse, keeping the
     * previous cache.
     */
    private static synchronized boolean loadIfChanged(boolean force) {
        try {
            if (!Files.exists(CONFIG_FILE)) { ensureCreated(); return Files.exists(CONFIG_FILE); }
            long modified = Files.getLastModifiedTime(CONFIG_FILE).toMillis(); if (!force && modified == lastModified) return true;
            JsonElement parsed = JsonParser.parseString(Files.readString(CONFIG_FILE, StandardCharsets.UTF_8));
            if (!parsed.isJsonObject()) throw new IllegalArgumentException("A raiz do aneis_protecao.json precisa ser um objeto JSON.");
            JsonObject user = parsed.getAsJsonObject(); JsonObject defaults = defaults(); cached = merge(defaults, user);
            String schema = string(user, "_schemaVersion", "");
            // When the file's _schemaVersion is not 0.9.1, including when it is absent, the user's
            // rings list is discarded and replaced with the default rings. Other sections keep
            // their edits.
            if (!"0.9.1".equals(schema)) cached.add("rings", defaults.getAsJsonArray("rings").deepCopy());
            // Stamping the version after the merge means the rewritten file carries 0.9.1, so
            // later loads keep its rings.
            cached.addProperty("_schemaVersion", "0.9.1");
            // Taking the rewritten file's time as lastModified keeps this write from causing
            // another parse on the next check.
            if (!"0.9.1".equals(schema)) { Files.writeString(CONFIG_FILE, GSON.toJson(cached), StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE); modified = Files.getLastModifiedTime(CONFIG_FILE).toMillis(); }
            lastModified = modified; CalmeNia.LOGGER.info("Configuracao de protecao termica carregada: {}", CONFIG_FILE.toAbsolutePath()); return true;
        } catch (Exception e) { CalmeNia.LOGGER.error("Erro ao carregar aneis_protecao.json. Mantendo ultima configuracao valida.", e); return false; }
    }

    /**
     * Built fresh on each call. At four leather pieces, these values give the 5x exposure and 0.15
     * chance limits described in the help text.
     */
    private static JsonObject defaults() {
        JsonObject root = new JsonObject(); root.addProperty("_schemaVersion", "0.9.1");
        root.addProperty("_aviso", "Aneis funcionam no inventario OU Curios. Couro dificulta gripe/hipotermia. Use /hm config reload depois de editar.");
        JsonObject global = new JsonObject(); global.addProperty("enabled", true); global.addProperty("detectRingsInInventory", true); global.addProperty("detectRingsInCurios", true); root.add("global", global);
        JsonArray rings = new JsonArray(); rings.add(ring("legendarysurvivaloverhaul:cold_resistance_ring", "gripe", "hipotermia", "pneumonia")); rings.add(ring("legendarysurvivaloverhaul:heat_resistance_ring", "insolacao")); rings.add(ring("legendarysurvivaloverhaul:thermal_resistance_ring", "gripe", "hipotermia", "pneumonia", "insolacao")); root.add("rings", rings);
        JsonObject leather = new JsonObject(); leather.addProperty("enabled", true); JsonArray protects = new JsonArray(); protects.add("gripe"); protects.add("hipotermia"); leather.add("protects", protects); leather.addProperty("exposureIncreasePerPiece", 1.0); leather.addProperty("maxExposureMultiplier", 5.0); leather.addProperty("chanceReductionPerPiece", 0.22); leather.addProperty("minimumChanceMultiplier", 0.15); root.add("leatherArmor", leather); return root;
    }
    /**
     * Builds one rings entry in the file's shape, {item, protects: [...]}.
     */
    private static JsonObject ring(String item, String... diseases) { JsonObject obj = new JsonObject(); obj.addProperty("item", item); JsonArray array = new JsonArray(); for (String disease : diseases) array.add(disease); obj.add("protects", array); return obj; }
    /**
     * Returns a new empty object when the key is missing or not an object, so callers can read
     * without null checks. That empty object is not stored in the parent.
     */
    private static JsonObject object(JsonObject parent, String key) { return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : new JsonObject(); }
    /**
     * Objects merge recursively, while arrays such as rings and protects are replaced whole by the
     * file's version.
     */
    private static JsonObject merge(JsonObject base, JsonObject override) { JsonObject out = base.deepCopy(); for (Map.Entry<String, JsonElement> e : override.entrySet()) { if (e.getValue().isJsonObject() && out.has(e.getKey()) && out.get(e.getKey()).isJsonObject()) out.add(e.getKey(), merge(out.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject())); else out.add(e.getKey(), e.getValue().deepCopy()); } return out; }
    private static boolean bool(JsonObject obj, String key, boolean fallback) { try { return obj.has(key) ? obj.get(key).getAsBoolean() : fallback; } catch (Exception ignored) { return fallback; } }
    /**
     * No has check is needed: a missing key makes get return null and the call throw, which yields
     * fallback. Present values are clamped into min..max.
     */
    private static double decimal(JsonObject obj, String key, double fallback, double min, double max) { try { return Math.max(min, Math.min(max, obj.get(key).getAsDouble())); } catch (Exception ignored) { return fallback; } }
    /**
     * A missing key, or a value that cannot be read as a string, gives fallback.
     */
    private static String string(JsonObject obj, String key, String fallback) { try { return obj.has(key) ? obj.get(key).getAsString() : fallback; } catch (Exception ignored) { return fallback; } }
    /**
     * Text written to the help file only when that file does not exist yet.
     */
    private static String helpText() { return "HOLLOW MEDICAL - PROTECAO TERMICA NATIVA\n=========================================\nArquivo: config/calmenia/aneis_protecao.json\n\nANEIS - podem estar no INVENTARIO NORMAL ou EQUIPADOS NO CURIOS:\n- cold_resistance_ring -> gripe + hipotermia + pneumonia\n- heat_resistance_ring -> insolacao\n- thermal_resistance_ring -> gripe + hipotermia + pneumonia + insolacao\n\nA protecao do anel:\n- impede nova exposicao;\n- cancela incubacao pendente;\n- remove a condicao protegida caso ja esteja ativa.\n\nROUPAS DE COURO (precisam estar vestidas):\n- dificultam gripe e hipotermia;\n- cada peca aumenta o tempo necessario de exposicao;\n- cada peca reduz a chance final de adquirir a condicao;\n- com 4 pecas, por padrao, a exposicao necessaria chega a 5x e a chance cai para 15% da original.\n\nDepois de editar use:\n/hm config reload\n"; }
}
