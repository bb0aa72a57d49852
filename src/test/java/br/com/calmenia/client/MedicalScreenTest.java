/*
 * Plays the medical screen and the record sheet on the client after server commands set up a
 * doctor and a patient. patientAndDoctor() gives the patient a fever and a hurt arm through the
 * survival library's body state, so the screens have known values to show. The helpers render a
 * frame before reading buttons or texts. medicalScreen rewrites the shared minigames.json and puts
 * back the original text in a finally block, so recordSheet is not affected.
 */
package br.com.calmenia.client;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.GameTest;
import br.com.calmenia.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import sfiomn.legendarysurvivaloverhaul.LegendarySurvival;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum;

/** J31 and J32: the medical screen and the record sheet, opened by the server and played on the client. */
class MedicalScreenTest extends GameTest {
    private static final Path MINIGAMES = Path.of("config", "calmenia", "minigames.json");
    /**
     * Adds one more millisecond with each call, so two rewrites within the same millisecond still
     * get different modification times.
     */
    private static int writes;
    private final Minecraft mc = Minecraft.getInstance();

    @Test
    void medicalScreen() throws Exception {
        ServerPlayer doc = patientAndDoctor("Doc", "Pat");
        // Gives Pat the flu at stage 2, which the clinical exam later reports as E2.
        command(doc, "/hm disease add Pat gripe 2");
        String original = Files.readString(MINIGAMES);
        // The three exams play the timing bar, slowly enough to confirm at once.
        String slow = "{\"minigame\":\"timing\",\"speed\":0.1}";
        // All three exams use the timing minigame, so exam() can expect a TimingMinigameScreen for
        // each of them.
        minigames("{\"thermometer\":" + slow + ",\"stethoscope\":" + slow + ",\"clinical_exam\":" + slow + "}");
        try {
            command(doc, "/hm open Pat");
            MedicalScreen screen = assertInstanceOf(MedicalScreen.class, mc.screen);
            // Pat's face, not the "?" placeholder.
            assertTrue(mc.renderFrame().fills().stream().anyMatch(f -> f.color() == PlayerFaceRenderer.FACE_COLOR));
            // No text may be a lone ?, the placeholder shown instead of a face.
            assertFalse(texts().contains("?"));
            assertTrue(texts().containsAll(List.of("Paciente: Pat", "Temperatura: ???", "Pulso: ???", "Hidratação: 20",
                    "Braço E.: 20%", "Cabeça: 100%", "Use EXAME para revelar as condições detectadas.", "Papel disponível: 16")));
            // At the start, the thermometer and stethoscope are ready and the clinical exam is
            // locked and inactive.
            assertEquals("TERMÔMETRO|ESTETOSCÓPIO|EXAME BLOQ.-|HISTÓRICO|SALVAR DADOS|PRONTUÁRIO", buttons());
            Inventory inv = doc.getInventory();
            int thermometer = slot(inv, ModItems.THERMOMETER.get());
            ItemStack tool = inv.getItem(thermometer);
            inv.setItem(thermometer, ItemStack.EMPTY);
            // With no thermometer in the inventory, only its button changes: it is relabelled and
            // inactive on the next frame.
            assertEquals("SEM TERMÔMETRO-|ESTETOSCÓPIO|EXAME BLOQ.-|HISTÓRICO|SALVAR DADOS|PRONTUÁRIO", buttons());
            inv.setItem(thermometer, tool);
            int paper = slot(inv, Items.PAPER);
            ItemStack sheets = inv.getItem(paper);
            inv.setItem(paper, ItemStack.EMPTY);
            // With no paper, both exams, saving data and the record button become inactive, while
            // history stays usable.
            assertEquals("TERMÔMETRO-|ESTETOSCÓPIO-|EXAME BLOQ.-|HISTÓRICO|SALVAR DADOS-|SEM PAPEL-", buttons());
            assertTrue(texts().contains("Papel disponível: 0"));
            inv.setItem(paper, sheets);

            exam(screen, "TERMÔMETRO");
            // Each exam reveals only its own reading, so the pulse stays hidden after the
            // thermometer.
            assertTrue(texts().containsAll(List.of("Temperatura: 38.5 °C", "Pulso: ???")));
            exam(screen, "ESTETOSCÓPIO");
            assertTrue(texts().contains("Pulso: 96 BPM"));
            exam(screen, "EXAME");
            assertTrue(texts().stream().anyMatch(s -> s.startsWith("• Gripe E2 — ")));
            // Once all three exams are done, the exam buttons read as completed and are all
            // active.
            assertEquals("TEMP. OK|AUSCULTA OK|EXAME OK|HISTÓRICO|SALVAR DADOS|PRONTUÁRIO", buttons());

            type(0, "AB+");
            type(4, "repouso");
            click("SALVAR DADOS");
            // Saving data replaces the screen with a new one that shows the saved fields and
            // readings.
            assertNotSame(screen, mc.screen);
            assertTrue(texts().containsAll(List.of("Tipo sanguíneo: AB+", "repouso", "Temperatura: 38.5 °C")));

            click("HISTÓRICO");
            // Saving data writes no record on its own, so the history is still empty.
            assertTrue(texts().contains("Nenhum prontuário salvo."));
            assertFalse(texts().contains("repouso"));
            click("VOLTAR");
            // Nine clicks write nine records, numbered 1 to 9.
            for (int i = 0; i < 9; i++) click("PRONTUÁRIO");
            click("HISTÓRICO");
            List<String> history = texts();
            // The history lists the newest record first and shows only five of them: #9 down to
            // #5.
            assertEquals(List.of("#9", "#8", "#7", "#6", "#5"), history.stream().filter(s -> s.startsWith("#")).map(s -> s.split(" ")[0]).toList());
            // Four lines above the first Obs. line is the header of record #9: its number, date
            // and time, and the doctor.
            assertTrue(history.get(history.indexOf("Obs.: repouso") - 4).matches("#9  \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d  Dr\\(a\\)\\. Doc"));
            assertTrue(history.contains("Diagnóstico: Gripe (E2)"));
        } finally {
            // Restores the file even when an assertion fails.
            minigames(original);
        }
    }

    @Test
    void recordSheet() {
        ServerPlayer doc = patientAndDoctor("Ana", "Bia");
        command(doc, "/hm open Bia");
        type(0, "O-");
        type(1, "Dipirona");
        type(2, "Virose");
        type(3, "Repouso e soro");
        type(4, "Retorno em 3 dias");
        click("PRONTUÁRIO");
        // The screen is closed first, so the sheet's screen opens with nothing behind it.
        mc.setScreen(null);
        // Takes the first inventory slot that holds a record sheet.
        ItemStack sheet = doc.getInventory().getItem(slot(doc.getInventory(), ModItems.MEDICAL_RECORD_SHEET.get()));
        doc.setItemInHand(InteractionHand.MAIN_HAND, sheet);
        sheet.use(doc.level(), doc, InteractionHand.MAIN_HAND);
        assertInstanceOf(MedicalRecordSheetScreen.class, mc.screen);
        List<String> texts = texts();
        assertEquals(List.of("HOLLOW MEDICAL // FICHA MÉDICA #1", "Paciente: Bia", "Médico: Ana"), texts.subList(0, 3));
        assertTrue(texts.get(3).matches("Data: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals(List.of("Tipo sanguíneo: O-   |   Alergias: Dipirona", "Temperatura: 38.5 °C   |   Hidratação: 20",
                "DIAGNÓSTICO", "Virose", "TRATAMENTO / CONDUTA", "Repouso e soro", "PROCEDIMENTOS / APLICAÇÕES",
                "Nenhum procedimento registrado nesta consulta", "OBSERVAÇÕES", "Retorno em 3 dias", "INTEGRIDADE CORPORAL",
                "left_arm=20%, head=100%, chest=100%"), texts.subList(4, 16));
        click("FECHAR");
        // Because nothing was behind the sheet's screen, closing it leaves no screen.
        assertNull(mc.screen);
    }

    /** A doctor with the kit, and a patient with a hurt left arm and a fever, side by side. */
    private ServerPlayer patientAndDoctor(String doctor, String patient) {
        ServerPlayer doc = join(doctor, true);
        // The patient joins second, so the doctor stays the local client.
        LegendarySurvival.State body = LegendarySurvival.of(join(patient, false));
        body.temperature = 38.5f;
        body.healthRatios.put(BodyPartEnum.LEFT_ARM, 0.2f);
        // Doctor rights and the kit both come from commands run by the doctor, who joined as op.
        command(doc, "/hm doctor add " + doctor);
        command(doc, "/hm kit " + doctor);
        return doc;
    }

    /** An exam button, its minigame confirmed at once, then the result closed with Esc: back on the screen. */
    private void exam(MedicalScreen screen, String button) {
        click(button);
        assertInstanceOf(TimingMinigameScreen.class, mc.screen);
        click("CONFIRMAR");
        assertInstanceOf(MedicalResultScreen.class, mc.screen);
        mc.pressKey(256);
        assertSame(screen, mc.screen);
    }

    private static void minigames(String json) throws Exception {
        Files.writeString(MINIGAMES, json);
        Files.setLastModifiedTime(MINIGAMES, FileTime.fromMillis(System.currentTimeMillis() + ++writes));
    }

    private static int slot(Inventory inv, Item item) {
        // Returns the first matching slot. If no slot matches, the test fails with the item's
        // name.
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) return i;
        throw new AssertionError("no " + item);
    }

    private List<String> texts() {
        return mc.renderFrame().textStrings();
    }

    /** The six buttons after a frame, an inactive one marked with "-". */
    private String buttons() {
        mc.renderFrame();
        // Only Buttons are kept, in the order of the screen's children, so edit boxes are left
        // out.
        return mc.screen.children().stream().filter(c -> c instanceof Button).map(c -> (Button) c)
                .map(b -> b.getMessage().getString() + (b.active ? "" : "-")).collect(Collectors.joining("|"));
    }

    /** A frame (buttons follow the inventory as drawn), then a click on the button. */
    private void click(String label) {
        mc.renderFrame();
        Button b = mc.screen.children().stream().filter(c -> c instanceof Button x && x.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow();
        // Clicks two pixels in from the button's top-left corner.
        mc.click(b.getX() + 2, b.getY() + 2);
    }

    /** Clicks the nth note box, erases it and types the text. */
    private void type(int box, String text) {
        // Boxes are counted among the EditBoxes only, in the order the screen added them.
        EditBox field = (EditBox) mc.screen.children().stream().filter(c -> c instanceof EditBox).toList().get(box);
        mc.click(field.getX() + 2, field.getY() + 2);
        for (int i = 0; i < 30; i++) mc.pressKey(259);
        mc.typeText(text);
    }
}
