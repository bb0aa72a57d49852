/*
 * Checks the /calmenia command tree and its /hm alias from the console and from players joined
 * with and without the admin flag. The tests cover help, status readings of LSO temperature,
 * hydration, rings and leather, config reload and its summaries, and the test screens. They also
 * cover doctor registration, adding, removing, clearing and listing diseases, the kit, and the
 * preconditions for opening a patient. Output is read through each player's seen lines, last and
 * server.consoleLog, and the stored state through MedicalSavedData. The tests that rewrite config
 * files restore them and reload, so later tests see the original values.
 */
package br.com.calmenia.command;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.GameTest;
import br.com.calmenia.client.*;
import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import sfiomn.legendarysurvivaloverhaul.LegendarySurvival;

class MedicalCommandsTest extends GameTest {
    /**
     * These are the five files that reload summaries name; each one is broken in turn below.
     */
    private static final List<String> FILES = List.of("minigames.json", "doencas.json", "contagio.json", "sons_doencas.json", "aneis_protecao.json");

    private static Holder<MobEffect> effect(String id) {
        // Looks the id up in the vanilla namespace; get() throws when the effect is absent.
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.withDefaultNamespace(id)).get();
    }

    private Map<String, Integer> diseases(ServerPlayer player) {
        // Maps each disease id to its stage for that player, read from the saved data.
        return MedicalSavedData.get(server).patient(player.getUUID()).diseases();
    }

    @Test
    void helpShowsAdminLinesOnlyAtPermissionTwo() {
        ServerPlayer op = join("Ana", true), guest = join("Bia", false);
        command(op, "/calmenia");
        command(guest, "/calmenia");
        // The admin flag adds the kit and config lines, while the guest's help ends with the /hm
        // shortcut hint.
        assertTrue(seen(op).contains("/calmenia kit <player>") && seen(op).contains("/hm config reload"), seen(op));
        assertTrue(seen(guest).contains("/calmenia open <paciente>") && seen(guest).endsWith("Atalho: /hm"), seen(guest));
        assertFalse(seen(guest).contains("doctor add") || seen(guest).contains("config"), seen(guest));
    }

    @Test
    void statusReadsThePlayerAndTheConsoleGetsTheHint() {
        ServerPlayer rui = join("Rui", true);
        // Doctor status is granted from the console so that "Médico autorizado: SIM" is shown.
        console("/calmenia doctor add Rui");
        LegendarySurvival.of(rui).temperature = 38.4f;
        LegendarySurvival.of(rui).hydration = 7;
        rui.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        rui.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        // The cold resistance ring in the plain inventory yields the protections listed, gripe,
        // hipotermia and pneumonia, and the two leather pieces give 2/4.
        rui.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("legendarysurvivaloverhaul:cold_resistance_ring"))));
        command(rui, "/calmenia status");
        assertTrue(seen(rui).endsWith("""
                ===== Hollow Medical Status =====
                Versão carregada: 0.9.1
                Médico autorizado: SIM
                Integração LSO detectada: SIM
                Temperatura LSO: 38.4
                Hidratação LSO: 7
                Proteções por anel (inventário/Curios): gripe, hipotermia, pneumonia
                Peças de couro vestidas: 2/4"""), seen(rui));

        console("/calmenia status");
        // Without a player the console gets only the header, the version and the hint, compared
        // raw with their § codes.
        assertEquals(List.of("§6===== Hollow Medical Status =====", "§7Versão carregada: §a0.9.1",
                "§7Execute como jogador para testar a integração LSO."), server.consoleLog.subList(server.consoleLog.size() - 3, server.consoleLog.size()));
    }

    @Test
    void configReloadKeepsTheLastGoodValuesWhenAFileIsBroken() throws Exception {
        ServerPlayer ana = join("Ana", true);
        Path file = Path.of("config", "calmenia", "minigames.json");
        String original = Files.readString(file);
        try {
            // Swaps the thermometer's game from stability to alignment, which the summary then
            // shows as termômetro=alignment.
            Files.writeString(file, original.replaceFirst("\"stability\"", "\"alignment\""));
            command(ana, "/calmenia config reload");
            assertTrue(seen(ana).contains("Configurações recarregadas com sucesso."), seen(ana));
            for (String expected : List.of("termômetro=alignment", "efeitos=", "natural=", "sonsDoencas=", "aneis="))
                assertTrue(seen(ana).contains(expected), expected);
            for (String name : FILES) assertTrue(seen(ana).contains(name), name);

            // Truncated JSON makes the reload fail, yet the thermometer still opens
            // AlignmentMinigameScreen, so the last good values stay in use.
            Files.writeString(file, "{ \"thermometer\": ");
            command(ana, "/calmenia config reload");
            assertEquals("[Hollow Medical] Uma das configurações falhou ao recarregar. Veja o latest.log.", last(ana));
            command(ana, "/calmenia testminigame thermometer");
            assertInstanceOf(AlignmentMinigameScreen.class, Minecraft.getInstance().screen);
        } finally {
            // Restored and reloaded in finally, so a failed assertion cannot leave a broken file
            // for later tests.
            Files.writeString(file, original);
            console("/calmenia config reload");
        }
        for (String name : FILES) {
            Path other = Path.of("config", "calmenia", name);
            String good = Files.readString(other);
            Files.writeString(other, "[");
            command(ana, "/hm config reload");
            // The good contents go back before the assertion, so a failing file is never left
            // behind.
            Files.writeString(other, good);
            assertEquals("[Hollow Medical] Uma das configurações falhou ao recarregar. Veja o latest.log.", last(ana), name);
        }
        server.consoleLog.clear();
        // With the log cleared, the first line proves that every restored file loads again.
        console("/calmenia config reload");
        assertEquals("§a[Hollow Medical] §7Configurações recarregadas com sucesso.", server.consoleLog.get(0));
    }

    @Test
    void configSubcommandsPrintTheirFilesAndSummaries() {
        ServerPlayer ana = join("Ana", true);
        Map<String, List<String>> expected = Map.of(
                "show", List.of("minigames.json", "global=", "doencas.json", "efeitos=", "contagio.json", "natural=", "sons_doencas.json", "sonsDoencas=", "aneis_protecao.json", "aneis="),
                "diseases", List.of("Efeitos das Doenças", "doencas.json", "efeitos="),
                "contagion", List.of("Contágio =====", "contagio.json", "natural="),
                "sounds", List.of("Sintomas Audíveis", "sons_doencas.json", "sonsDoencas="),
                "rings", List.of("Proteção por Anéis", "aneis_protecao.json", "aneis="));
        expected.forEach((sub, parts) -> {
            // Clearing before each command means each part must come from that subcommand's own
            // output.
            ana.seen.clear();
            command(ana, "/calmenia config " + sub);
            for (String part : parts) assertTrue(seen(ana).contains(part), sub + ": " + seen(ana));
        });
    }

    @Test
    void testguiOpensTheMedicalScreenOnYourself() {
        ServerPlayer ana = join("Ana", true);
        join("Bia", false);
        // Bia is online, but testgui opens the screen on the caller, as "Paciente: Ana" shows.
        command(ana, "/calmenia testgui");
        assertInstanceOf(MedicalScreen.class, Minecraft.getInstance().screen);
        assertTrue(Minecraft.getInstance().renderFrame().textStrings().contains("Paciente: Ana"));
    }

    @Test
    void testminigameOpensEachMinigameOnYourself() {
        ServerPlayer ana = join("Ana", true);
        // "exam" maps to the sequence game and "timing" to the timing game, whose title is just
        // "Exame".
        Map<String, Class<?>> screens = Map.of("thermometer", StabilityMinigameScreen.class, "stethoscope", RhythmMinigameScreen.class,
                "exam", SequenceMinigameScreen.class, "injection", PrecisionMinigameScreen.class,
                "splint", AlignmentMinigameScreen.class, "timing", TimingMinigameScreen.class);
        Map<String, String> titles = Map.of("thermometer", "Termometria — Ana", "stethoscope", "Ausculta cardíaca — Ana",
                "exam", "Exame clínico — Ana", "injection", "Aplicação de injeção — Ana",
                "splint", "Imobilização — Ana", "timing", "Exame — Ana");
        screens.forEach((kind, type) -> {
            // Clearing the screen first keeps a screen left over from the previous kind from
            // passing the check.
            Minecraft.getInstance().setScreen(null);
            command(ana, "/calmenia testminigame " + kind);
            Screen screen = Minecraft.getInstance().screen;
            assertInstanceOf(type, screen, kind + ": " + seen(ana));
            assertEquals(titles.get(kind), screen.getTitle().getString());
        });
    }

    @Test
    void doctorAddAndRemoveTellThePlayer() {
        ServerPlayer ana = join("Ana", true), bia = join("Bia", false);
        command(ana, "/calmenia doctor add Bia");
        assertTrue(MedicalSavedData.get(server).isDoctor(bia));
        assertEquals("[Hollow Medical] Você foi registrado como médico.", last(bia));
        command(ana, "/calmenia doctor remove Bia");
        assertFalse(MedicalSavedData.get(server).isDoctor(bia));
        assertEquals("[Hollow Medical] Seu registro médico foi removido.", last(bia));
    }

    @Test
    void diseaseAddTellsThePatientPerConfigAndRefusesBadInput() throws Exception {
        ServerPlayer ana = join("Ana", true), bia = join("Bia", false);
        // By default the patient is not told the disease name: a generic chat line plus an
        // action-bar line marked [barra].
        command(ana, "/calmenia disease add Bia gripe 2");
        assertEquals(Map.of("gripe", 2), diseases(bia));
        assertTrue(seen(bia).endsWith("""
                [Hollow Medical] Você começou a se sentir mal. Procure atendimento médico se os sintomas persistirem.
                [barra] Você não está se sentindo bem... Seu corpo dói e você está ficando mais lento."""), seen(bia));

        Path file = Path.of("config", "calmenia", "doencas.json");
        String original = Files.readString(file);
        try {
            // The plain text replace takes effect only if the file holds exactly
            // "showDiseaseNameToPatient": false.
            Files.writeString(file, original.replace("\"showDiseaseNameToPatient\": false", "\"showDiseaseNameToPatient\": true"));
            console("/calmenia config reload");
            command(ana, "/calmenia disease add Bia pneumonia 4");
            assertEquals("[Hollow Medical] Condição adquirida: Pneumonia (E4).", last(bia));
        } finally {
            Files.writeString(file, original);
            console("/calmenia config reload");
        }

        // Snapshot of the patient's line count, used to show that none of the rejected adds below
        // reached the patient.
        int lines = bia.seen.size();
        command(ana, "/calmenia disease add Bia peste 3");
        command(ana, "/calmenia disease add Bia gripe 9");
        // This is Brigadier's integer bounds message, so the stage argument is limited to 1
        // through 5.
        assertEquals("Integer must not be more than 5, found 9", last(ana));
        command(ana, "/calmenia disease add Bia gripe 0");
        assertEquals("Integer must not be less than 1, found 0", last(ana));
        // The unknown "peste" and both out-of-range stages left the map unchanged.
        assertEquals(Map.of("gripe", 2, "pneumonia", 4), diseases(bia));
        assertEquals(lines, bia.seen.size());
    }

    @Test
    void diseaseRemoveAndClearDropDiseasesAndEffects() {
        ServerPlayer ana = join("Ana", true), bia = join("Bia", false);
        command(ana, "/calmenia disease add Bia gripe 1");
        command(ana, "/calmenia disease add Bia concussao 1");
        // Both effects are given by hand for 200 ticks, so the test can see which of them each
        // removal strips.
        for (String id : List.of("weakness", "nausea")) bia.addEffect(new MobEffectInstance(effect(id), 200, 0, false, false, true));
        // Removing gripe drops weakness but leaves nausea while concussao stays.
        command(ana, "/calmenia disease remove Bia gripe");
        assertEquals(Map.of("concussao", 1), diseases(bia));
        assertFalse(bia.hasEffect(effect("weakness")));
        assertTrue(bia.hasEffect(effect("nausea")));
        assertEquals("[Hollow Medical] Doença Gripe removida de Bia.", last(ana));
        assertEquals("[Hollow Medical] A condição Gripe foi removida por um administrador.", last(bia));
        command(ana, "/calmenia disease remove Bia gripe");
        assertEquals("[Hollow Medical] Bia não possui a doença Gripe.", last(ana));

        command(ana, "/calmenia disease add Bia sepse 2");
        // With no disease named, every disease goes (concussao and sepse, hence 2), and every
        // active effect with them.
        command(ana, "/calmenia disease remove Bia");
        assertEquals(Map.of(), diseases(bia));
        assertTrue(bia.getActiveEffects().isEmpty());
        assertEquals("[Hollow Medical] Foram removidas 2 doença(s) de Bia.", last(ana));
        assertEquals("[Hollow Medical] Todas as suas doenças ativas foram removidas por um administrador.", last(bia));
        // clear on a patient with no disease still reports that pending exposures and incubations
        // were cleared.
        command(ana, "/calmenia disease clear Bia");
        assertEquals("[Hollow Medical] Bia não tinha doença ativa; exposições/incubações pendentes foram limpas.", last(ana));
    }

    @Test
    void clearallResetsEveryOnlinePlayer() {
        ServerPlayer ana = join("Ana", true), bia = join("Bia", false), caio = join("Caio", false);
        console("/calmenia disease add Bia gripe 3");
        console("/calmenia disease add Bia anemia 1");
        console("/calmenia disease add Caio sepse 5");
        console("/calmenia disease clearall");
        // The § codes are stripped, and the counts are 3 diseases over 3 online players, Ana
        // included though she had none.
        assertEquals("[Hollow Medical] Reset concluído: 3 doença(s) removida(s) de 3 jogador(es) online; incubações também foram limpas.",
                server.consoleLog.get(server.consoleLog.size() - 1).replaceAll("§.", ""));
        for (ServerPlayer player : List.of(ana, bia, caio)) {
            assertEquals(Map.of(), diseases(player));
            assertTrue(seen(player).contains("[Hollow Medical] Seu estado médico natural foi resetado por um administrador."), seen(player));
        }
    }

    @Test
    void listShowsActiveDiseasesOrNone() {
        ServerPlayer ana = join("Ana", true);
        join("Bia", false);
        command(ana, "/calmenia disease list Bia");
        // With no disease the list ends in the empty line; with one it shows a count and then
        // "Name [id] stage N".
        assertTrue(seen(ana).endsWith("===== Hollow Medical — Bia =====\nNenhuma doença ativa."), seen(ana));
        command(ana, "/calmenia disease add Bia gripe 3");
        command(ana, "/calmenia disease list Bia");
        assertTrue(seen(ana).endsWith("===== Hollow Medical — Bia =====\nCondições ativas: 1\n- Gripe [gripe] estágio 3"), seen(ana));
    }

    @Test
    void kitGivesTheKitAndDropsWhatDoesNotFit() {
        ServerPlayer ana = join("Ana", true), bia = join("Bia", false);
        command(ana, "/calmenia kit Ana");
        // The kit carries 16 sheets of paper for records.
        assertEquals("[Hollow Medical] Kit médico entregue com 16 papéis para prontuários.", last(ana));
        assertTrue(ana.getInventory().getItem(0).is(ModItems.MEDICAL_CLIPBOARD.get()));
        // Into an empty inventory the clipboard goes to slot 0 and the paper to slot 20, so
        // nothing is dropped.
        assertTrue(ana.getInventory().getItem(20).is(Items.PAPER) && ana.getInventory().getItem(20).getCount() == 16);
        assertFalse(seen(ana).contains("[largou]"));

        // Fills main slots 0 to 34, leaving only slot 35 of the 36 free.
        for (int i = 0; i < 35; i++) bia.getInventory().setItem(i, new ItemStack(Items.LEATHER_HELMET));
        command(ana, "/calmenia kit Bia");
        assertTrue(bia.getInventory().getItem(35).is(ModItems.MEDICAL_CLIPBOARD.get()));
        assertTrue(seen(bia).contains("[largou] 1 calmenia:stethoscope") && seen(bia).contains("[largou] 16 minecraft:paper"), seen(bia));
        // One stack fits in slot 35 and the other 20 are dropped, each with its own [largou] line.
        assertEquals(20, bia.seen.stream().filter(line -> line.startsWith("[largou]")).count());
    }

    @Test
    void openNeedsADoctorWithClipboardAndPaper() {
        ServerPlayer ana = join("Ana", false);
        join("Bia", false);
        command(ana, "/calmenia open Bia");
        assertEquals("Você não é médico autorizado.", last(ana));
        console("/calmenia doctor add Ana");
        command(ana, "/calmenia open Bia");
        assertEquals("[Hollow Medical] Você precisa estar com uma Prancheta Médica no inventário.", last(ana));
        ana.getInventory().add(new ItemStack(ModItems.MEDICAL_CLIPBOARD.get()));
        command(ana, "/calmenia open Bia");
        assertEquals("[Hollow Medical] A Prancheta Médica precisa de pelo menos 1 Papel no seu inventário.", last(ana));
        assertNull(Minecraft.getInstance().screen);
        ana.getInventory().add(new ItemStack(Items.PAPER));
        command(ana, "/calmenia open Bia");
        assertInstanceOf(MedicalScreen.class, Minecraft.getInstance().screen);
        assertTrue(Minecraft.getInstance().renderFrame().textStrings().contains("Paciente: Bia"));
    }

    @Test
    void hmRunsTheSameTree() {
        ServerPlayer ana = join("Ana", true), bia = join("Bia", false);
        command(ana, "/hm doctor add Ana");
        command(ana, "/hm disease add Bia gripe 3");
        command(ana, "/hm disease list Bia");
        assertTrue(seen(ana).endsWith("- Gripe [gripe] estágio 3"), seen(ana));
        command(ana, "/hm kit Ana");
        command(ana, "/hm open Bia");
        assertInstanceOf(MedicalScreen.class, Minecraft.getInstance().screen);
        command(ana, "/hm testminigame injection");
        assertInstanceOf(PrecisionMinigameScreen.class, Minecraft.getInstance().screen);
        command(bia, "/hm status");
        assertTrue(seen(bia).endsWith("Peças de couro vestidas: 0/4"), seen(bia));
        command(ana, "/hm disease clear Bia");
        assertEquals(Map.of(), diseases(bia));
    }

    @Test
    void nonOpReachesNoAdminCommand() {
        ServerPlayer bia = join("Bia", false);
        for (String prefix : List.of("/calmenia ", "/hm ")) {
            for (String sub : List.of("config reload", "config show", "testgui", "testminigame timing", "doctor add Bia",
                    "disease add Bia gripe 3", "disease list Bia", "disease clearall", "kit Bia")) {
                bia.seen.clear();
                command(bia, prefix + sub);
                // Each admin node, under both prefixes, answers a non-admin exactly as an unknown
                // command would.
                assertEquals(List.of("§cUnknown or incomplete command"), bia.seen, prefix + sub);
            }
        }
        // None of the refused commands left any trace: no doctor flag, no disease, no kit item and
        // no screen.
        assertFalse(MedicalSavedData.get(server).isDoctor(bia));
        assertEquals(Map.of(), diseases(bia));
        assertTrue(bia.getInventory().getItem(0).isEmpty());
        assertNull(Minecraft.getInstance().screen);
    }
}
