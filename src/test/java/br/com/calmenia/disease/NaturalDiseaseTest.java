/*
 * Runs the natural-disease rules end to end on a live server. A contagion config with every chance
 * at 1 is written, then players are placed 100 blocks apart and pushed past one threshold each:
 * temperature, hydration, limb health, biome, food, a fall or an existing disease. Ticks are then
 * run, and each player's exposure message and disease map are checked. The config is rewritten
 * before the players it concerns join or are exposed, because its values set grace, the cap and
 * the timings. With checkSeconds at 1 the rules are checked once every 20 ticks, so the tests
 * advance time in multiples of 20.
 */
package br.com.calmenia.disease;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.calmenia.GameTest;
import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.network.MedicalActionPayload;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import sfiomn.legendarysurvivaloverhaul.LegendarySurvival;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyDamageUtil;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum;
import top.theillusivec4.curios.api.CuriosApi;

class NaturalDiseaseTest extends GameTest {
    /**
     * Chat line a player sees when a rule schedules a disease. The tests use it to tell exposure
     * apart from onset, which has its own symptoms message.
     */
    private static final String EXPOSED = "[barra] Você foi exposto a algo.";

    /** Every rule certain (chance 1), checked each second; threshold rules need 3 s of exposure and 3 s of incubation,
     * the others 5 s of incubation from the check, 6 s from the event; the default rules left are turned off. */
    private static void writeContagion(int joinGraceSeconds) throws IOException {
        // maxDiseasesPerPlayer 2 is the cap that Lotado fills. Gripe, sepse, anemia and
        // intoxicacao_quimica have their triggers off, so diseases given by command never spread
        // or stack on their own.
        DiseaseProgressionTest.write("contagio.json", """
                {'_schemaVersion':'0.9.1','global':{'enabled':true,'checkSeconds':1,'maxDiseasesPerPlayer':2,'reacquireCooldownSeconds':0,
                  'notifyIncubation':true,'joinGraceSeconds':%d,'clearPendingOnJoin':true,'curedImmunitySeconds':3600},
                 'diseases':{
                  'hipotermia':{'cold':{'enabled':true,'temperatureBelow':32,'exposureSeconds':3,'chance':1,'incubationSeconds':3}},
                  'insolacao':{'heat':{'enabled':true,'temperatureAbove':40.5,'exposureSeconds':3,'chance':1,'incubationSeconds':3}},
                  'desidratacao_severa':{'hydration':{'enabled':true,'hydrationBelow':1,'exposureSeconds':3,'chance':1,'incubationSeconds':3}},
                  'infeccao_ferida':{'limb':{'enabled':true,'healthRatioBelow':0.2,'exposureSeconds':3,'chance':1,'incubationSeconds':3}},
                  'pneumonia':{'complication':{'enabled':true,'fromDisease':'gripe','minStage':2,'chance':1,'incubationSeconds':5}},
                  'bronquite':{'cold':{'enabled':false},'contagion':{'enabled':true,'radius':3,'minStage':1,'chance':1,'incubationSeconds':5}},
                  'contaminacao_redoma':{'biome':{'enabled':true,'biomeContains':['deep_dark'],'chance':1,'incubationSeconds':6}},
                  'intoxicacao_alimentar':{'food':{'enabled':true,'items':['minecraft:rotten_flesh'],'chance':1,'incubationSeconds':6}},
                  'concussao':{'fall':{'enabled':true,'minDistance':10,'chance':1,'incubationSeconds':6}},
                  'gripe':{'cold':{'enabled':false},'contagion':{'enabled':false}},'sepse':{'complication':{'enabled':false}},
                  'anemia':{'limb':{'enabled':false}},'intoxicacao_quimica':{'food':{'enabled':false},'biome':{'enabled':false}}}}"""
                .formatted(joinGraceSeconds));
    }

    /**
     * Joins a player at height 64 on the z=0 line. Callers space x by 100, so only players meant
     * to share contagion come within its radius of 3.
     */
    private ServerPlayer player(String name, double x) {
        ServerPlayer player = join(name, false);
        player.setPos(x, 64, 0);
        return player;
    }

    /**
     * The stored disease map holds the stage for each disease id; an empty map means no disease.
     */
    private Map<String, Integer> diseases(ServerPlayer player) {
        return MedicalSavedData.get(server).patient(player.getUUID()).diseases();
    }

    /**
     * 30 °C is below hipotermia's temperatureBelow of 32, so the cold rule starts counting
     * exposure at the next check.
     */
    private static void cold(ServerPlayer player) {
        LegendarySurvival.of(player).temperature = 30.0f;
    }

    /** J36: each rule kind catches its disease through exposure, incubation and onset; join grace; the cap; immunity after a cure. */
    @Test
    void eachRuleCatchesItsDiseaseAfterExposureAndIncubation() throws IOException {
        // The doctor joins under a 900 s grace, everyone after with none.
        writeContagion(900);
        ServerPlayer doctor = join("Medico", true);
        writeContagion(0);
        command(doctor, "/hm doctor add Medico");
        // The doctor meets the cold, food and fall thresholds (20 blocks is over minDistance 10).
        // The later check that the doctor saw no exposure therefore proves the grace, not a
        // missing trigger.
        cold(doctor);
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(doctor, new ItemStack(Items.ROTTEN_FLESH)));
        NeoForge.EVENT_BUS.post(new LivingFallEvent(doctor, 20, 1));

        // The biome rule holds for everyone online, so it gets one second alone.
        Map<String, ServerPlayer> catching = new LinkedHashMap<>();
        catching.put("contaminacao_redoma", player("Explorador", 100));
        // The biome goes back to plains after the 20 ticks, so players added later are not also
        // exposed by the biome rule.
        server.overworld().setBiome(ResourceLocation.parse("minecraft:deep_dark"));
        tick(20);
        server.overworld().setBiome(ResourceLocation.parse("minecraft:plains"));

        // Lotado gets anemia and sepse, whose own rules are off, filling the cap of 2. Lotado is
        // then made cold, and the cap must stop even the exposure message.
        ServerPlayer full = player("Lotado", 200);
        command(doctor, "/hm disease add Lotado anemia 1");
        command(doctor, "/hm disease add Lotado sepse 1");
        cold(full);
        // computeIfAbsent both records the expected disease and returns the new player, so each
        // entry pairs a disease id with the one player set up to catch it.
        cold(catching.computeIfAbsent("hipotermia", id -> player("Gelado", 300)));
        // 42 °C is above insolacao's 40.5, and hydration 0 is below desidratacao_severa's 1.
        LegendarySurvival.of(catching.computeIfAbsent("insolacao", id -> player("Suado", 400))).temperature = 42.0f;
        LegendarySurvival.of(catching.computeIfAbsent("desidratacao_severa", id -> player("Sedento", 500))).hydration = 0;
        // A left arm at 0.1 of its health is under infeccao_ferida's ratio of 0.2.
        BodyDamageUtil.setHealthRatio(catching.computeIfAbsent("infeccao_ferida", id -> player("Ferido", 600)), BodyPartEnum.LEFT_ARM, 0.1f);
        // Gripado carries gripe at stage 2, which meets pneumonia's complication minStage of 2.
        catching.put("pneumonia", player("Gripado", 700));
        command(doctor, "/hm disease add Gripado gripe 2");
        // Tossindo at x 800 has bronquite at stage 1, and Colega at 802 stands 2 blocks off,
        // inside the contagion radius of 3.
        player("Tossindo", 800);
        command(doctor, "/hm disease add Tossindo bronquite 1");
        catching.put("bronquite", player("Colega", 802));
        // Rotten flesh and a 12-block fall trigger their rules once, at the event.
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(catching.computeIfAbsent("intoxicacao_alimentar", id -> player("Guloso", 900)), new ItemStack(Items.ROTTEN_FLESH)));
        NeoForge.EVENT_BUS.post(new LivingFallEvent(catching.computeIfAbsent("concussao", id -> player("Alpinista", 1000)), 12, 1));

        // At 100 ticks, 5 s, a threshold rule has passed its 3 s of exposure but not its 3 s of
        // incubation, so the message is there and the disease is not.
        tick(100);
        catching.forEach((disease, player) -> {
            assertTrue(seen(player).contains(EXPOSED), disease + ": " + seen(player));
            assertFalse(diseases(player).containsKey(disease), disease);
        });
        // 20 more ticks reach 6 s, where incubation ends and each disease starts at stage 1.
        tick(20);
        catching.forEach((disease, player) -> {
            assertEquals(1, diseases(player).get(disease), disease);
            assertTrue(seen(player).contains("Voce comecou a apresentar sintomas."), disease + ": " + seen(player));
        });
        // Join grace and the disease cap: no exposure at all.
        assertFalse(seen(doctor).contains(EXPOSED) || seen(full).contains(EXPOSED), seen(doctor) + seen(full));
        // The doctor's grace kept all three triggers from applying, and Lotado keeps exactly the
        // two diseases given by command.
        assertEquals(Map.of(), diseases(doctor));
        assertEquals(2, diseases(full).size());

        // Cured with warm saline, the still-cold player stays immune.
        ServerPlayer frozen = catching.get("hipotermia");
        // Moving to x 302 puts the doctor 2 blocks from Gelado at 300. The payload's single quotes
        // are turned into double quotes to form JSON.
        doctor.setPos(302, 64, 0);
        doctor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("calmenia:warm_saline_syringe"))));
        PacketDistributor.sendToServer(new MedicalActionPayload("{'action':'inject','patientId':'%s','medicine':'WARM_SALINE'}".replace('\'', '"').formatted(frozen.getUUID())));
        assertEquals(Map.of(), diseases(frozen));
        // The cure leaves a hipotermia immunity of curedImmunitySeconds, 3600 s, far longer than
        // the 10 s ticked next.
        assertTrue(MedicalSavedData.get(server).patient(frozen.getUUID()).hasDiseaseImmunity("hipotermia"));
        // Dropping the earlier exposure line means the check below sees only what arrives while
        // the player stays at 30 °C.
        frozen.seen.clear();
        tick(200);
        assertEquals(Map.of(), diseases(frozen));
        assertFalse(seen(frozen).contains(EXPOSED), seen(frozen));
    }

    /** J38: rings in the inventory and in a Curios slot; leather lengthening cold exposure and lowering the chance. */
    @Test
    void ringsAndLeatherProtectFromTheCold() throws IOException {
        writeContagion(0);
        // Each leather piece adds one exposure multiple, up to 5. The %s sets how much chance each
        // piece removes.
        String rings = "{'_schemaVersion':'0.9.1','leatherArmor':{'enabled':true,'protects':['hipotermia'],'exposureIncreasePerPiece':1.0,"
                + "'maxExposureMultiplier':5.0,'chanceReductionPerPiece':%s,'minimumChanceMultiplier':0.0}}";
        DiseaseProgressionTest.write("aneis_protecao.json", rings.formatted("0.0"));
        // The ring is copied for the inventory and for the Curios slot, so each player holds a
        // separate stack.
        ItemStack ring = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("legendarysurvivaloverhaul:cold_resistance_ring")));
        ServerPlayer ringed = player("Anelado", 0);
        ringed.getInventory().add(ring.copy());
        ServerPlayer curios = player("Curioso", 100);
        ServerPlayer leather = player("Encapotado", 200);
        leather.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        ServerPlayer leather2 = player("Agasalhado", 300);
        leather2.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        leather2.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        // Only three players are made cold now; Agasalhado waits for the second config.
        cold(ringed);
        cold(curios);
        cold(leather);

        // 3 s of cold schedule the disease; the ring blocks it, one leather piece doubles the time.
        tick(100);
        // At 5 s Curioso has passed 3 s of exposure, while Encapotado needs 3 × 2 = 6 s and has
        // not.
        assertFalse(seen(ringed).contains(EXPOSED), seen(ringed));
        assertTrue(seen(curios).contains(EXPOSED), seen(curios));
        assertFalse(seen(leather).contains(EXPOSED), seen(leather));
        // A ring put in a Curios slot cancels the incubation due at 6 s.
        CuriosApi.getCuriosHelper().equip(curios, ring.copy());
        tick(20);
        // Encapotado's 6 s of exposure completes here, and the 100 ticks after it pass the 3 s
        // incubation, so hipotermia reaches stage 1.
        assertTrue(seen(leather).contains(EXPOSED), seen(leather));
        assertEquals(Map.of(), diseases(curios));
        tick(100);
        assertEquals(Map.of(), diseases(ringed));
        assertEquals(1, diseases(leather).get("hipotermia"));

        // Two pieces at 0.99 less chance each leave none.
        DiseaseProgressionTest.write("aneis_protecao.json", rings.formatted("0.99"));
        cold(leather2);
        tick(200);
        assertFalse(seen(leather2).contains(EXPOSED), seen(leather2));
        assertEquals(Map.of(), diseases(leather2));
    }
}
