package br.com.calmenia.disease;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calmenia.GameTest;
import br.com.calmenia.data.MedicalSavedData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class DiseaseProgressionTest extends GameTest {
    private static long stamp = 1_000_000L;

    /** Writes a config file (single quotes stand for double ones) with a modification time never used before. */
    static void write(String file, String json) throws IOException {
        Path path = Path.of("config", "calmenia", file);
        Files.writeString(path, json.replace('\'', '"'));
        Files.setLastModifiedTime(path, FileTime.fromMillis(stamp += 1000));
    }

    private Map<String, Integer> diseases(ServerPlayer player) {
        return MedicalSavedData.get(server).patient(player.getUUID()).diseases();
    }

    /** J35: effects every effectRefreshSeconds, the worst symptom on the bar, the stage rise, a ring removing its disease. */
    @Test
    void diseasesRefreshEffectsShowSymptomsRiseAndYieldToARing() throws IOException {
        write("doencas.json", """
                {'_schemaVersion':'0.9.1','global':{'effectRefreshSeconds':3,'symptomMessageIntervalSeconds':5,'stageProgressionSeconds':21600},
                 'diseases':{'gripe':{'stages':{'1':{'symptom':'Tosse leve.','effects':[{'id':'minecraft:weakness','durationSeconds':2}]},
                                                '2':{'symptom':'Tosse forte.','effects':[{'id':'minecraft:weakness','durationSeconds':2}]}}},
                             'insolacao':{'stages':{'2':{'symptom':'Calor forte.','effects':[]},'3':{'symptom':'Calor extremo.','effects':[]}}}}}""");
        ServerPlayer patient = join("Acamado", true);
        command(patient, "/hm disease add Acamado gripe 1");
        command(patient, "/hm disease add Acamado insolacao 2");
        Holder<MobEffect> weakness = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse("minecraft:weakness")).orElseThrow();

        // A 2 s effect renewed every 3 s: present from a refresh, gone after 2 s, back at the next.
        int ticks = 0;
        while (!patient.hasEffect(weakness) && ticks < 80) { tick(1); ticks++; }
        assertTrue(patient.hasEffect(weakness));
        tick(45);
        assertFalse(patient.hasEffect(weakness));
        tick(15);
        assertTrue(patient.hasEffect(weakness));

        // Every 5 s the worst disease's symptom on the action bar.
        patient.seen.clear();
        tick(200);
        String seen = seen(patient);
        assertEquals(2, seen.split("\\[barra] Você não está se sentindo bem\\.\\.\\. Calor forte\\.", -1).length - 1, seen);
        assertFalse(seen.contains("Tosse"), seen);
        ticks += 260;

        // After 21600 counted seconds every disease rises one stage, with its message.
        tick(21598 * 20 - ticks);
        assertEquals(Map.of("gripe", 1, "insolacao", 2), diseases(patient));
        patient.seen.clear();
        tick(40);
        assertEquals(Map.of("gripe", 2, "insolacao", 3), diseases(patient));
        seen = seen(patient);
        assertTrue(seen.contains("Sua condição piorou. Você está apresentando sintomas mais intensos. (E2)"), seen);
        assertTrue(seen.contains("(E3)") && seen.contains("[barra] Você não está se sentindo bem... Calor extremo."), seen);

        // A cold ring in the inventory removes gripe, and its effect, at the next second.
        while (patient.hasEffect(weakness)) tick(1);
        while (!patient.hasEffect(weakness)) tick(1);
        patient.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("legendarysurvivaloverhaul:cold_resistance_ring"))));
        tick(20);
        assertEquals(Map.of("insolacao", 3), diseases(patient));
        assertFalse(patient.hasEffect(weakness));
    }

    /** J37: the patient's sound plays only with a listener within the radius, every interval; the patient never hears it. */
    @Test
    void aSickPlayerIsHeardByOthersNearby() throws IOException {
        write("sons_doencas.json", """
                {'_schemaVersion':'0.8.8','global':{'enabled':true},'diseases':{'gripe':{'enabled':true,'minStage':1,
                 'sound':'minecraft:entity.panda.sneeze','chance':1.0,'minIntervalSeconds':5,'maxIntervalSeconds':5,'radius':6.0}}}""");
        ServerPlayer patient = join("Espirrando", true);
        ServerPlayer far = join("Distante", false);
        far.setPos(12, 64, 0);
        command(patient, "/hm disease add Espirrando gripe 1");
        tick(300);
        assertFalse(seen(far).contains("[som]"), seen(far));

        ServerPlayer near = join("Vizinho", false);
        near.setPos(3, 64, 0);
        tick(400);
        assertEquals(4, near.seen.stream().filter(line -> line.startsWith("[som] minecraft:entity.panda.sneeze")).count(), seen(near));
        assertFalse(seen(patient).contains("[som]"), seen(patient));
    }
}
