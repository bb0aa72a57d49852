/*
 * Keeps the natural disease acquisition settings in a JSON file under config/calmenia and serves
 * typed, range-clamped values from an in-memory copy of that file. Each public getter first calls
 * loadIfChanged, which compares the file's modification time with the last one seen and rereads,
 * migrates or merges it only when it differs or a load is forced. A file whose _schemaVersion is
 * not "0.9.1" is backed up once and then overwritten with the built-in preset. A valid file is
 * deep-merged over the defaults, so missing keys keep preset values. Any load error leaves the
 * previous cached tree in place.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DiseaseAcquisitionConfig {
    /**
     * Pretty printing keeps the written contagio.json readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final Path CONFIG_DIR = Path.of("config", "calmenia");
    private static final Path CONFIG_FILE = CONFIG_DIR.resolve("contagio.json");
    private static final Path HELP_FILE = CONFIG_DIR.resolve("LEIA-ME-CONTAGIO.txt");
    /**
     * Written only once, by the first migration that finds no backup present; later migrations
     * leave an existing backup untouched.
     */
    private static final Path MIGRATION_BACKUP = CONFIG_DIR.resolve("contagio_backup_pre_0.9.1.json");
    /**
     * Starts as the preset so getters return sensible values even before any file has been read.
     * It is replaced as a whole on each load, never edited in place.
     */
    private static JsonObject cached = defaults();
    /**
     * Long.MIN_VALUE matches no real modification time, so the first non-forced check always reads
     * the file.
     */
    private static long lastModified = Long.MIN_VALUE;
    /**
     * Writes the defaults and the help text only when they are absent, so user edits survive
     * restarts, then forces a load. An IOException is logged and the cache keeps its current
     * contents.
     */
    public static synchronized void ensureCreated() { try { Files.createDirectories(CONFIG_DIR); if(!Files.exists(CONFIG_FILE)) Files.writeString(CONFIG_FILE,GSON.toJson(defaults()),StandardCharsets.UTF_8,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING,StandardOpenOption.WRITE); if(!Files.exists(HELP_FILE)) Files.writeString(HELP_FILE,helpText(),StandardCharsets.UTF_8,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING,StandardOpenOption.WRITE); loadIfChanged(true);} catch(IOException e){CalmeNia.LOGGER.error("Nao foi possivel criar a configuracao de contagio",e);} }
    /**
     * Clearing the timestamp together with force makes the next read unconditional. Returns false
     * when the file cannot be parsed, in which case the old settings stay active.
     */
    public static synchronized boolean reload(){ lastModified=Long.MIN_VALUE; return loadIfChanged(true); }
    public static Path file(){return CONFIG_FILE.toAbsolutePath().normalize();}
    public static boolean enabled(){loadIfChanged(false); return bool(global(),"enabled",true);}
    /**
     * Values are clamped, not rejected: a configured 500 yields 300 and 0 yields 1, while a
     * missing or non-numeric value yields the fallback 60.
     */
    public static int checkSeconds(){loadIfChanged(false); return integer(global(),"checkSeconds",60,1,300);}
    public static int maxDiseasesPerPlayer(){loadIfChanged(false); return integer(global(),"maxDiseasesPerPlayer",2,1,20);}
    public static int reacquireCooldownSeconds(){loadIfChanged(false); return integer(global(),"reacquireCooldownSeconds",21_600,0,604_800);}
    public static boolean notifyIncubation(){loadIfChanged(false); return bool(global(),"notifyIncubation",false);}
    public static int joinGraceSeconds(){loadIfChanged(false); return integer(global(),"joinGraceSeconds",900,0,86_400);}
    public static boolean clearPendingOnJoin(){loadIfChanged(false); return bool(global(),"clearPendingOnJoin",true);}
    public static int curedImmunitySeconds(){loadIfChanged(false); return integer(global(),"curedImmunitySeconds",43_200,0,604_800);}
    /**
     * Returns a new set in the file's key order, so callers may change it without touching the
     * cache.
     */
    public static synchronized Set<String> diseaseIds(){loadIfChanged(false); return new LinkedHashSet<>(object(cached,"diseases").keySet());}
    /**
     * A missing disease or rule name resolves to an empty object rather than null. The deep copy
     * keeps caller edits out of the cached tree.
     */
    public static synchronized JsonObject rule(String diseaseId,String rule){loadIfChanged(false); JsonObject disease=object(object(cached,"diseases"),diseaseId); return object(disease,rule).deepCopy();}
    /**
     * Public pass-throughs to the private readers, so rule objects from rule() are read with the
     * same fallback and clamping rules. ruleEnabled defaults to false, so an absent rule counts as
     * off.
     */
    public static boolean ruleEnabled(JsonObject rule){return bool(rule,"enabled",false);} public static int i(JsonObject o,String k,int f,int min,int max){return integer(o,k,f,min,max);} public static double d(JsonObject o,String k,double f,double min,double max){return decimal(o,k,f,min,max);} public static String s(JsonObject o,String k,String f){return string(o,k,f);} 
    /**
     * Each entry is trimmed and lowercased with Locale.ROOT. Entries that cannot be read as a
     * string are skipped. A missing key or a non-array value gives an empty list.
     */
    public static List<String> list(JsonObject o,String k){List<String> out=new ArrayList<>(); if(o==null||!o.has(k)||!o.get(k).isJsonArray()) return out; for(JsonElement e:o.getAsJsonArray(k)) try{out.add(e.getAsString().trim().toLowerCase(Locale.ROOT));}catch(Exception ignored){} return out;}
    /**
     * Each getter it calls runs its own freshness check as well. Because those checks reuse the
     * stored timestamp, only the first check can trigger a reread.
     */
    public static synchronized String summary(){loadIfChanged(false); return "natural="+(enabled()?"ON":"OFF")+" | checagem="+checkSeconds()+"s | protecaoLogin="+joinGraceSeconds()+"s | imunidadePosCura="+curedImmunitySeconds()+"s | doencas="+diseaseIds().size();}
    /**
     * Freshness is judged by modification time alone. On a schema mismatch the user's file is
     * replaced by the preset, and lastModified is set from the rewritten file so the next check
     * does not reload it. With a matching schema the user tree is merged over fresh defaults. Any
     * exception, including a root that is not an object, returns false without changing cached.
     */
    private static synchronized boolean loadIfChanged(boolean force){try{if(!Files.exists(CONFIG_FILE)){ensureCreated(); return Files.exists(CONFIG_FILE);} long m=Files.getLastModifiedTime(CONFIG_FILE).toMillis(); if(!force&&m==lastModified) return true; JsonElement parsed=JsonParser.parseString(Files.readString(CONFIG_FILE,StandardCharsets.UTF_8)); if(!parsed.isJsonObject()) throw new IllegalArgumentException("A raiz do contagio.json precisa ser um objeto JSON."); JsonObject user=parsed.getAsJsonObject(); String schema=string(user,"_schemaVersion",""); if(!"0.9.1".equals(schema)){if(!Files.exists(MIGRATION_BACKUP)){Files.copy(CONFIG_FILE,MIGRATION_BACKUP); CalmeNia.LOGGER.info("Backup do contagio antigo salvo em {}",MIGRATION_BACKUP.toAbsolutePath());} cached=defaults(); Files.writeString(CONFIG_FILE,GSON.toJson(cached),StandardCharsets.UTF_8,StandardOpenOption.TRUNCATE_EXISTING,StandardOpenOption.WRITE); lastModified=Files.getLastModifiedTime(CONFIG_FILE).toMillis(); CalmeNia.LOGGER.info("contagio.json migrado para o preset RP MUITO RARO da 0.9.1.");} else {cached=merge(defaults(),user); lastModified=m;} CalmeNia.LOGGER.info("Configuracao de contagio carregada: {}",CONFIG_FILE.toAbsolutePath()); return true;}catch(Exception e){CalmeNia.LOGGER.error("Erro ao carregar contagio.json. Mantendo ultima configuracao valida.",e); return false;}}
    /**
     * Builds the preset as a fresh tree on every call, so merge and migration never share nodes
     * with the cache. For example, gripe gets a cold rule (temperatureBelow 34.5, 3600 s exposure,
     * chance 0.015, 1800 s incubation) plus a contagion rule (radius 2.0, stage 4 or higher).
     */
    private static JsonObject defaults(){JsonObject root=new JsonObject(); root.addProperty("_schemaVersion","0.9.1"); root.addProperty("_aviso","PRESET RP MUITO RARO: doencas devem ser acontecimentos incomuns. Use /hm config reload apos editar."); JsonObject g=new JsonObject(); g.addProperty("enabled",true); g.addProperty("checkSeconds",60); g.addProperty("maxDiseasesPerPlayer",2); g.addProperty("reacquireCooldownSeconds",21_600); g.addProperty("notifyIncubation",false); g.addProperty("joinGraceSeconds",900); g.addProperty("clearPendingOnJoin",true); g.addProperty("curedImmunitySeconds",43_200); root.add("global",g); JsonObject d=new JsonObject(); d.add("gripe", disease(threshold("cold","temperatureBelow",34.5,3600,0.015,1800),contagion(2.0,4,0.002,1800))); d.add("pneumonia", disease(complication("gripe",5,0.01,1800))); d.add("infeccao_ferida", disease(threshold("limb","healthRatioBelow",0.2,1800,0.025,900))); d.add("intoxicacao_alimentar", disease(food(0.04,900,"minecraft:chicken","minecraft:rotten_flesh","minecraft:spider_eye","minecraft:pufferfish"))); d.add("contaminacao_redoma", disease(biome(0.003,1800,"deep_dark","redoma","wasteland","contaminated"))); d.add("bronquite", disease(threshold("cold","temperatureBelow",34.3,5400,0.01,1800),contagion(2.0,4,0.001,1800))); d.add("sepse", disease(complication("infeccao_ferida",5,0.01,1200))); d.add("anemia", disease(threshold("limb","healthRatioBelow",0.1,3600,0.015,1800))); d.add("concussao", disease(fall(10.0,0.08,60))); d.add("hipotermia", disease(threshold("cold","temperatureBelow",32.0,600,0.08,120))); d.add("desidratacao_severa", disease(threshold("hydration","hydrationBelow",1.0,900,0.1,180))); d.add("insolacao", disease(threshold("heat","temperatureAbove",40.5,600,0.08,180))); d.add("intoxicacao_quimica", disease(food(0.05,600,"minecraft:spider_eye","minecraft:pufferfish"), biome(0.002,1800,"toxic","chemical","radioactive"))); root.add("diseases",d); return root;}
    /**
     * Each helper below returns a one-key wrapper such as {"cold":{...}}. This loop flattens the
     * wrappers into one disease object. If two wrappers share a name, the later one replaces the
     * earlier.
     */
    private static JsonObject disease(JsonObject... rules){JsonObject d=new JsonObject(); for(JsonObject wrapper:rules) for(Map.Entry<String,JsonElement> e:wrapper.entrySet()) d.add(e.getKey(),e.getValue()); return d;}
    /**
     * thresholdKey names the comparison, for example temperatureBelow or healthRatioBelow, and
     * stores the limit under that key.
     */
    private static JsonObject threshold(String name,String thresholdKey,double threshold,int exposureSeconds,double chance,int incubationSeconds){JsonObject r=new JsonObject(); r.addProperty("enabled",true); r.addProperty(thresholdKey,threshold); r.addProperty("exposureSeconds",exposureSeconds); r.addProperty("chance",chance); r.addProperty("incubationSeconds",incubationSeconds); JsonObject w=new JsonObject(); w.add(name,r); return w;}
    private static JsonObject contagion(double radius,int minStage,double chance,int incubation){JsonObject r=new JsonObject(); r.addProperty("enabled",true); r.addProperty("radius",radius); r.addProperty("minStage",minStage); r.addProperty("chance",chance); r.addProperty("incubationSeconds",incubation); JsonObject w=new JsonObject(); w.add("contagion",r); return w;}
    private static JsonObject complication(String from,int minStage,double chance,int incubation){JsonObject r=new JsonObject(); r.addProperty("enabled",true); r.addProperty("fromDisease",from); r.addProperty("minStage",minStage); r.addProperty("chance",chance); r.addProperty("incubationSeconds",incubation); JsonObject w=new JsonObject(); w.add("complication",r); return w;}
    private static JsonObject food(double chance,int incubation,String... items){JsonObject r=new JsonObject(); r.addProperty("enabled",true); r.addProperty("chance",chance); r.addProperty("incubationSeconds",incubation); JsonArray a=new JsonArray(); for(String item:items) a.add(item); r.add("items",a); JsonObject w=new JsonObject(); w.add("food",r); return w;}
    private static JsonObject biome(double chance,int incubation,String... contains){JsonObject r=new JsonObject(); r.addProperty("enabled",true); r.addProperty("chance",chance); r.addProperty("incubationSeconds",incubation); JsonArray a=new JsonArray(); for(String s:contains) a.add(s); r.add("biomeContains",a); JsonObject w=new JsonObject(); w.add("biome",r); return w;}
    private static JsonObject fall(double min,double chance,int incubation){JsonObject r=new JsonObject(); r.addProperty("enabled",true); r.addProperty("minDistance",min); r.addProperty("chance",chance); r.addProperty("incubationSeconds",incubation); JsonObject w=new JsonObject(); w.add("fall",r); return w;}
    /**
     * Never returns null. A missing or non-object child yields a detached empty object, so writes
     * to the result do not reach the parent.
     */
    private static JsonObject global(){return object(cached,"global");} private static JsonObject object(JsonObject p,String k){return p!=null&&p.has(k)&&p.get(k).isJsonObject()?p.getAsJsonObject(k):new JsonObject();}
    /**
     * Objects present on both sides are merged recursively. Arrays and primitives from the
     * override replace the base value whole. Keys only in the override, such as a new disease, are
     * copied in. For example, {"global":{"checkSeconds":120}} changes only that one key and keeps
     * every other global default.
     */
    private static JsonObject merge(JsonObject base,JsonObject override){JsonObject out=base.deepCopy(); for(Map.Entry<String,JsonElement> e:override.entrySet()) if(e.getValue().isJsonObject()&&out.has(e.getKey())&&out.get(e.getKey()).isJsonObject()) out.add(e.getKey(),merge(out.getAsJsonObject(e.getKey()),e.getValue().getAsJsonObject())); else out.add(e.getKey(),e.getValue().deepCopy()); return out;}
    /**
     * integer and decimal rely on o.get returning null for a missing key, so the resulting
     * exception selects the fallback. A present value is clamped to [min, max]. bool and string
     * check for the key first, then fall back on any conversion failure.
     */
    private static boolean bool(JsonObject o,String k,boolean f){try{return o.has(k)?o.get(k).getAsBoolean():f;}catch(Exception e){return f;}} private static int integer(JsonObject o,String k,int f,int min,int max){try{return Math.max(min,Math.min(max,o.get(k).getAsInt()));}catch(Exception e){return f;}} private static double decimal(JsonObject o,String k,double f,double min,double max){try{return Math.max(min,Math.min(max,o.get(k).getAsDouble()));}catch(Exception e){return f;}} private static String string(JsonObject o,String k,String f){try{return o.has(k)?o.get(k).getAsString():f;}catch(Exception e){return f;}}
    /**
     * Written only when the help file does not exist, so it is not refreshed when this text
     * changes.
     */
    private static String helpText(){return "HOLLOW MEDICAL - CONTAGIO E AQUISICAO NATURAL\n===============================================\nArquivo: config/calmenia/contagio.json\nRecarregue com /hm config reload.\n\nRegras disponiveis: cold, heat, hydration, limb, contagion, complication, food, biome e fall.\nPRESET PADRAO 0.9.1: RP MUITO RARO. Doencas devem ser acontecimentos incomuns e demorar para aparecer.\nchance: 0.0 a 1.0. incubationSeconds controla o tempo entre exposicao e sintomas.\nexposureSeconds controla quanto tempo o jogador precisa permanecer na condicao.\ncuredImmunitySeconds define a imunidade temporaria apos a cura correta.\njoinGraceSeconds impede aquisicao natural logo apos o jogador entrar.\nclearPendingOnJoin limpa exposicoes/incubacoes pendentes de sessoes anteriores.\nbiomeContains aceita trechos de IDs de bioma, inclusive de outros mods.\nitems aceita IDs de itens vanilla ou modded consumidos pelo jogador.\nNa primeira atualizacao da 0.9.1, o config antigo vira contagio_backup_pre_0.9.1.json.\n";}
    /**
     * Private constructor, since all state and behaviour are static.
     */
    private DiseaseAcquisitionConfig(){}
}
