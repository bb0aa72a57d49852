/*
 * Drives consultation actions from the client screens back to the server, then checks the stored
 * patient record, the doctor's inventory and chat. Each test calls consult to join Doc, the local
 * client, and one patient. It then either clicks labeled widgets on the open screen or sends a
 * MedicalActionPayload by hand with send. Results are read through record(), through count() over
 * the doctor's inventory slots, and through last() or seen() for chat lines. Refusals are checked
 * by breaking one requirement at a time and reading the message sent back.
 */
package br.com.calmenia.network;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.GameTest;
import br.com.calmenia.client.MedicalScreen;
import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.data.PatientRecord;
import br.com.calmenia.item.MedicalInteractionUtil;
import br.com.calmenia.registry.ModItems;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sfiomn.legendarysurvivaloverhaul.LegendarySurvival;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyDamageUtil;
import sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum;

/** J24–J30: the actions that the screens send back to the server. Each test has its own patient. */
class ConsultationTest extends GameTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    /**
     * Set by consult; send, record, take, stacks and count all read these fields, so consult must
     * run first in each test.
     */
    private ServerPlayer doc;
    private ServerPlayer pat;

    /** Every procedure plays the timing minigame at its slowest, so CONFIRMAR at once succeeds; pneumonia's treatment lowers two stages. */
    @BeforeAll
    static void configure() throws Exception {
        String timing = "{\"minigame\":\"timing\",\"speed\":0.1,\"safeStart\":0.05,\"safeEnd\":0.95}";
        // Starting the object with a dummy "_" key lets every procedure be appended with a leading
        // comma, with no first-entry check.
        StringBuilder json = new StringBuilder("{\"_\":0");
        for (String s : List.of("thermometer", "stethoscope", "clinical_exam", "injection", "medicine", "splint")) json.append(",\"").append(s).append("\":").append(timing);
        Path file = Path.of("config/calmenia/minigames.json");
        Files.writeString(file, json + "}");
        // The modification time is set a minute past now, so it is later than any time the file
        // can get during the run.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
        file = Path.of("config/calmenia/doencas.json");
        // Only pneumonia's stageReduction is set, and the injection test relies on it: stage 3
        // minus 2 leaves 1.
        Files.writeString(file, "{\"diseases\":{\"pneumonia\":{\"treatment\":{\"stageReduction\":2}}}}");
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
    }

    /** Doc (the local client), a doctor holding two of held, with a clipboard, both tools and 3 paper; the patient 2 blocks away. */
    private void consult(String patient, Item held) {
        doc = join("Doc", false);
        pat = join(patient, false);
        console("/hm doctor add Doc");
        // A stack of two lets a test see one unit used, 2 to 1, with the stack still in hand.
        doc.setItemInHand(HAND, new ItemStack(held, 2));
        for (Item item : List.of(ModItems.MEDICAL_CLIPBOARD.get(), ModItems.THERMOMETER.get(), ModItems.STETHOSCOPE.get())) doc.getInventory().add(new ItemStack(item));
        // Three papers let the report test see one used, 3 to 2.
        doc.getInventory().add(new ItemStack(Items.PAPER, 3));
    }

    private PatientRecord record() {
        // Looks the record up again on each call, so checks see the state after the last action.
        return MedicalSavedData.get(server).patient(pat.getUUID());
    }

    /** Sends an action as the screens do; key-value pairs are added or replace patientId. */
    private void send(String action, String... pairs) {
        JsonObject json = new JsonObject();
        json.addProperty("action", action);
        json.addProperty("patientId", pat.getUUID().toString());
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException. A
        // repeated key such as patientId overwrites the earlier value.
        for (int i = 0; i < pairs.length; i += 2) json.addProperty(pairs[i], pairs[i + 1]);
        PacketDistributor.sendToServer(new MedicalActionPayload(json.toString()));
    }

    private void take(Item item) {
        // Setting each matching stack to count 0 empties those slots in place, because getItem
        // returns the inventory's own stacks.
        stacks(item).forEach(s -> s.setCount(0));
    }

    private List<ItemStack> stacks(Item item) {
        Inventory inventory = doc.getInventory();
        // Scans every slot index of the inventory and keeps the stacks of the given item.
        return IntStream.range(0, inventory.getContainerSize()).mapToObj(inventory::getItem).filter(s -> s.is(item)).toList();
    }

    private int count(Item item) {
        // Sums the counts across all matching stacks; the total is 0 when there are none.
        return stacks(item).stream().mapToInt(ItemStack::getCount).sum();
    }

    private static String title() {
        return Minecraft.getInstance().screen == null ? "" : Minecraft.getInstance().screen.getTitle().getString();
    }

    private static List<String> frame() {
        return Minecraft.getInstance().renderFrame().textStrings();
    }

    private static AbstractWidget widget(String label) {
        for (var child : Minecraft.getInstance().screen.children()) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().equals(label)) return w;
        }
        // fail throws, and its generic return type lets it stand as the return value.
        return fail("no " + label + " on " + title());
    }

    private static void click(String label) {
        AbstractWidget w = widget(label);
        Minecraft.getInstance().click(w.getX() + 1, w.getY() + 1);
    }

    /** Replaces the text of the medical screen's field number box (0 blood type ... 4 observations). */
    private static void type(int box, String text) {
        // Relies on the screen's children at these indexes being edit boxes; any other widget
        // there makes the cast throw ClassCastException.
        EditBox field = (EditBox) Minecraft.getInstance().screen.children().get(box);
        Minecraft.getInstance().click(field.getX() + 1, field.getY() + 1);
        // The click focuses the box, then one delete key press per existing character empties it
        // before the new text is typed.
        for (int i = field.getValue().length(); i > 0; i--) Minecraft.getInstance().pressKey(259);
        Minecraft.getInstance().typeText(text);
    }

    @Test
    void examButtonOpensTheExamMinigame() {
        consult("Ana", ModItems.MEDICAL_CLIPBOARD.get());
        command(doc, "/hm open Ana");
        click("TERMÔMETRO");
        assertEquals("Termometria — Ana", title());
    }

    @Test
    void completedExamIsRecordedAndShown() {
        consult("Bia", ModItems.MEDICAL_CLIPBOARD.get());
        // The 38.46 reading is recorded and shown as 38.5. After FECHAR the medical screen lists
        // it with TEMP. OK, and reopening still shows it, so the consultation keeps the reading
        // after the exam screen closes.
        LegendarySurvival.of(pat).temperature = 38.46f;
        command(doc, "/hm open Bia");
        click("TERMÔMETRO");
        click("CONFIRMAR");
        assertTrue(last(doc).endsWith("Temperatura registrada na consulta."));
        assertTrue(frame().contains("Temperatura: 38.5 °C (LSO)"));
        click("FECHAR");
        assertTrue(frame().containsAll(List.of("Temperatura: 38.5 °C", "TEMP. OK")));
        command(doc, "/hm open Bia");
        assertTrue(frame().containsAll(List.of("Temperatura: 38.5 °C", "TEMP. OK")));
    }

    @Test
    void actionsNeedTheDoctorNearAndTheRightItems() {
        consult("Caio", ModItems.MEDICAL_CLIPBOARD.get());
        // A random UUID matches no online player, so the first refusal is about the patient being
        // offline.
        send("request_exam", "kind", "thermometer", "patientId", UUID.randomUUID().toString());
        assertTrue(last(doc).endsWith("Paciente não está online."));
        // x 6.5 puts the patient out of reach, and x 2 brings them back for the remaining checks.
        pat.setPos(6.5, 64, 0);
        send("request_exam", "kind", "thermometer");
        assertTrue(last(doc).endsWith("O paciente está longe demais."));
        pat.setPos(2, 64, 0);
        console("/hm doctor remove Doc");
        send("request_exam", "kind", "thermometer");
        assertTrue(last(doc).endsWith("Você não possui autorização médica."));
        console("/hm doctor add Doc");
        take(ModItems.THERMOMETER.get());
        send("request_exam", "kind", "thermometer");
        assertTrue(last(doc).contains("precisa ter um Termômetro Médico"));
        take(Items.PAPER);
        send("update_patient_info", "bloodType", "O+");
        assertTrue(last(doc).contains("precisa de pelo menos 1 Papel"));
        take(ModItems.MEDICAL_CLIPBOARD.get());
        send("save_report");
        assertTrue(last(doc).contains("precisa estar com uma Prancheta Médica"));
        // None of the refused actions opened a screen or changed the blood type, which stays
        // DESCONHECIDO.
        assertEquals("", title());
        assertEquals("DESCONHECIDO", record().bloodType());
    }

    @Test
    void clinicalExamUnlocksAfterThermometerAndStethoscope() {
        consult("Davi", ModItems.MEDICAL_CLIPBOARD.get());
        console("/hm disease add Davi gripe 2");
        command(doc, "/hm open Davi");
        // Before both tools are used, the button reads EXAME BLOQ. and is inactive. The server
        // also refuses both a request and a claimed completion sent directly.
        assertFalse(widget("EXAME BLOQ.").active);
        send("request_exam", "kind", "clinical_exam");
        assertTrue(last(doc).contains("O EXAME está bloqueado"));
        send("exam_completed", "kind", "clinical_exam");
        assertTrue(last(doc).contains("exame clínico não foi registrado"));
        click("TERMÔMETRO");
        click("CONFIRMAR");
        click("FECHAR");
        // The thermometer alone is not enough; the button reads EXAME only after the stethoscope
        // too.
        send("request_exam", "kind", "clinical_exam");
        assertTrue(last(doc).contains("O EXAME está bloqueado"));
        click("ESTETOSCÓPIO");
        click("CONFIRMAR");
        click("FECHAR");
        click("EXAME");
        click("CONFIRMAR");
        // The clinical exam names the disease given by command, with its stage: gripe at E2.
        assertTrue(frame().contains("Avaliação clínica: Gripe (E2)"));
        assertTrue(last(doc).endsWith("Exame clínico registrado na consulta."));
    }

    @Test
    void injectionCuresOrLowersTheMatchingDiseasesAndReturnsAnEmptySyringe() {
        consult("Eva", ModItems.ANTIBIOTIC_SYRINGE.get());
        // The antibiotic matches both diseases. Pneumonia at stage 3 drops by the configured 2 to
        // stage 1, while infeccao_ferida is cured and leaves an immunity.
        console("/hm disease add Eva pneumonia 3");
        console("/hm disease add Eva infeccao_ferida 2");
        doc.interactOn(pat, HAND);
        click("CONFIRMAR");
        assertEquals(Map.of("pneumonia", 1), record().diseases());
        assertTrue(record().hasDiseaseImmunity("infeccao_ferida"));
        // One of the two held syringes is used, and an empty syringe is added to the inventory.
        assertEquals(1, doc.getItemInHand(HAND).getCount());
        assertEquals(1, count(ModItems.EMPTY_SYRINGE.get()));
        assertTrue(last(pat).endsWith("Você recebeu: Antibiótico — tratamento aplicado: 1 curada(s), 1 reduzida(s) de estágio."));
    }

    @Test
    void salineHydratesAntipyreticSuppressesAndAdrenalineHeals() {
        consult("Fabi", ModItems.SALINE_SYRINGE.get());
        console("/hm disease add Fabi pneumonia 3");
        LegendarySurvival.of(pat).hydration = 10;
        send("inject", "medicine", "saline");
        // Saline raises hydration from 10 to 16.
        assertEquals(16, LegendarySurvival.of(pat).hydration);
        tick(40);
        doc.setItemInHand(HAND, new ItemStack(ModItems.ANTIPYRETIC_SYRINGE.get()));
        send("inject", "medicine", "antipyretic");
        tick(40);
        // The antipyretic leaves no active effect while pneumonia stays at stage 3, so it does not
        // lower the stage.
        assertTrue(pat.getActiveEffects().isEmpty());
        assertEquals(3, record().diseases().get("pneumonia"));
        pat.setHealth(10);
        doc.setItemInHand(HAND, new ItemStack(ModItems.ADRENALINE_SYRINGE.get()));
        send("inject", "medicine", "adrenaline");
        // Adrenaline raises health from 10 to 14, and each of the three injections returned one
        // empty syringe.
        assertEquals(14, pat.getHealth());
        assertEquals(3, count(ModItems.EMPTY_SYRINGE.get()));
    }

    @Test
    void treatmentsKeepUnmatchedItemsIgnoreRepeatsAndNeedTheShiftTicketOnYourself() {
        consult("Gil", ModItems.ANTIBIOTIC_SYRINGE.get());
        send("inject", "medicine", "antibiotic");
        // With no matching disease, the antibiotic is refused and the syringe is kept.
        assertTrue(last(doc).endsWith("a seringa não foi consumida."));
        console("/hm disease add Gil pneumonia 2");
        send("inject", "medicine", "antibiotic");
        // The same action sent again after pneumonia is added is treated as a duplicate: the held
        // count stays 2 and the stage stays 2.
        assertTrue(last(doc).contains("Aplicação duplicada ignorada."));
        assertEquals(2, doc.getItemInHand(HAND).getCount());
        assertEquals(2, record().diseases().get("pneumonia"));
        // Pointing patientId at Doc is refused as self-application; the Shift use below opens the
        // screen on Doc and is accepted.
        send("inject", "medicine", "antibiotic", "patientId", doc.getUUID().toString());
        assertTrue(last(doc).contains("Autoaplicação não autorizada."));
        doc.setShiftKeyDown(true);
        doc.getItemInHand(HAND).use(doc.level(), doc, HAND);
        click("CONFIRMAR");
        assertTrue(last(doc).contains("Autoaplicação concluída: Antibiótico"));
        // A new one-unit bottle with nothing to cure is kept and yields no glass bottle.
        doc.setItemInHand(HAND, new ItemStack(ModItems.BRONCHODILATOR_BOTTLE.get()));
        send("oral_medicine", "medicine", "bronchodilator");
        assertTrue(last(doc).endsWith("o frasco não foi consumido."));
        assertEquals(1, doc.getItemInHand(HAND).getCount());
        assertEquals(0, count(Items.GLASS_BOTTLE));
    }

    @Test
    void oralMedicineCuresAndReturnsAGlassBottle() {
        consult("Hugo", ModItems.BRONCHODILATOR_BOTTLE.get());
        // The bronchodilator cures bronquite outright even at stage 4. It uses one bottle and
        // returns one glass bottle.
        console("/hm disease add Hugo bronquite 4");
        doc.interactOn(pat, HAND);
        click("CONFIRMAR");
        assertTrue(record().diseases().isEmpty());
        assertEquals(1, doc.getItemInHand(HAND).getCount());
        assertEquals(1, count(Items.GLASS_BOTTLE));
        assertTrue(last(pat).contains("Você recebeu por via oral: Broncodilatador — 1 condição(ões) curada(s)"));
    }

    @Test
    void splintHealsTheWorstLimb() {
        consult("Iris", ModItems.SPLINT.get());
        // The splint picks the lowest health ratio, the left leg at 0.25 over the head at 0.5, and
        // raises it to 0.75.
        BodyDamageUtil.setHealthRatio(pat, BodyPartEnum.HEAD, 0.5f);
        BodyDamageUtil.setHealthRatio(pat, BodyPartEnum.LEFT_LEG, 0.25f);
        doc.interactOn(pat, HAND);
        click("CONFIRMAR");
        assertEquals(0.75f, BodyDamageUtil.getHealthRatio(pat, BodyPartEnum.LEFT_LEG));
        assertEquals(0.5f, BodyDamageUtil.getHealthRatio(pat, BodyPartEnum.HEAD));
        assertEquals(1, doc.getItemInHand(HAND).getCount());
        assertTrue(record().lastTreatment().startsWith("Tala aplicada em left_leg — cura gradual LSO"));
    }

    @Test
    void saveDataStoresTheFieldsAndReopensTheScreen() {
        consult("Joao", ModItems.MEDICAL_CLIPBOARD.get());
        command(doc, "/hm open Joao");
        // The blood type is typed in lower case and stored as AB+.
        type(0, "ab+");
        type(1, "Penicilina");
        type(2, "Gripe leve");
        type(3, "Repouso");
        type(4, "Retorno em 3 dias");
        click("SALVAR DADOS");
        assertTrue(last(doc).endsWith("Dados clínicos de Joao atualizados."));
        PatientRecord r = record();
        assertEquals(List.of("AB+", "Penicilina", "Gripe leve", "Repouso", "Retorno em 3 dias"),
                List.of(r.bloodType(), r.allergies(), r.clinicalDiagnosis(), r.treatmentPlan(), r.observations()));
        assertTrue(frame().contains("Tipo sanguíneo: AB+"));
        // After saving, the reopened screen fills observation box 4 from the record.
        assertEquals("Retorno em 3 dias", ((EditBox) Minecraft.getInstance().screen.children().get(4)).getValue());
    }

    @Test
    void reportIsSavedAsASheetAndClearsTheConsultation() {
        consult("Karl", ModItems.MEDICAL_CLIPBOARD.get());
        command(doc, "/hm open Karl");
        click("TERMÔMETRO");
        click("CONFIRMAR");
        click("FECHAR");
        click("PRONTUÁRIO");
        // One thermometer reading gives the report its procedures line. Saving uses one paper, 3
        // to 2, and names the sheet with report number 1.
        assertTrue(last(doc).contains("Prontuário #1 salvo."));
        assertEquals(2, count(Items.PAPER));
        assertEquals("Temperatura aferida", record().reports().get(0).procedures());
        ItemStack sheet = stacks(ModItems.MEDICAL_RECORD_SHEET.get()).get(0);
        assertEquals("Ficha Médica #1 — Karl", sheet.get(DataComponents.CUSTOM_NAME).getString());
        assertInstanceOf(MedicalScreen.class, Minecraft.getInstance().screen);
        // The report clears the consultation, so the temperature reads ??? again.
        assertTrue(frame().containsAll(List.of("Temperatura: ???", "TERMÔMETRO")));
    }

    @Test
    void reportRefusesABadBloodTypeAndDropsTheSheetFromAFullInventory() {
        consult("Lia", ModItems.MEDICAL_CLIPBOARD.get());
        command(doc, "/hm open Lia");
        type(0, "XY");
        type(4, "nota");
        click("SALVAR DADOS");
        // XY is refused both when saving data and when saving a report. Nothing is stored, no
        // report is made and all 3 papers stay.
        assertTrue(last(doc).contains("Tipo sanguíneo inválido."));
        click("PRONTUÁRIO");
        assertTrue(last(doc).contains("Tipo sanguíneo inválido."));
        assertEquals(List.of("DESCONHECIDO", "", 0, 3), List.of(record().bloodType(), record().observations(), record().reports().size(), count(Items.PAPER)));
        type(0, "O-");
        while (doc.getInventory().add(new ItemStack(Items.GLASS_BOTTLE, 64))) ;
        click("PRONTUÁRIO");
        assertTrue(seen(doc).contains("[largou] 1 calmenia:medical_record_sheet \"Ficha Médica #1 — Lia\""));
        assertEquals(1, record().reports().size());
    }
}
