/*
 * Right-clicks each medical item as a doctor and checks which client screen opens, its title and
 * its rendered text, or else the chat refusal when a requirement fails. Most tests build the
 * doctor with doctor(), then use the item either on a player through interactOn or in the air
 * through use. In the air the item must find a target in view, and Shift turns the target to the
 * user. The helpers read the client's current screen, render one frame, and click a widget by its
 * label. The exam minigame is slowed once for the class by rewriting its config before any test.
 */
package br.com.calmenia.item;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.GameTest;
import br.com.calmenia.client.MedicalScreen;
import br.com.calmenia.data.MedicalSheetData;
import br.com.calmenia.registry.ModDataComponents;
import br.com.calmenia.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sfiomn.legendarysurvivaloverhaul.LegendarySurvival;

/** J18–J23: a right-click with each medical item. */
class MedicalItemsTest extends GameTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    /** The two exams play the timing minigame at its slowest, so CONFIRMAR at once succeeds. */
    @BeforeAll
    static void quickMinigames() throws Exception {
        String timing = "{\"minigame\":\"timing\",\"speed\":0.1,\"safeStart\":0.05,\"safeEnd\":0.95}";
        Path file = Path.of("config/calmenia/minigames.json");
        Files.writeString(file, "{\"thermometer\":" + timing + ",\"stethoscope\":" + timing + "}");
        // The modification time is set a minute past now, so it is later than any time the file
        // can get during the run.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
    }

    /** Doc, the local client and a doctor, facing +X with item in hand and one paper. */
    private ServerPlayer doctor(Item item) {
        ServerPlayer doc = join("Doc", false);
        console("/hm doctor add Doc");
        doc.setItemInHand(HAND, new ItemStack(item));
        doc.getInventory().add(new ItemStack(Items.PAPER));
        // Yaw -90 faces Doc toward Bob's positions in the reach test, so a use in the air finds
        // the patient in view.
        doc.setYRot(-90);
        return doc;
    }

    private static void use(ServerPlayer player) {
        // Uses the item with no entity target, so the item must pick the patient from what the
        // player looks at, or the player with Shift.
        player.getItemInHand(HAND).use(player.level(), player, HAND);
    }

    private static String title() {
        // Returns an empty string when no screen is open, so a title check fails on a value
        // instead of a NullPointerException.
        return Minecraft.getInstance().screen == null ? "" : Minecraft.getInstance().screen.getTitle().getString();
    }

    private static List<String> frame() {
        // Renders one frame and returns its text, so a check sees what the open screen draws now.
        return Minecraft.getInstance().renderFrame().textStrings();
    }

    /**
     * Clicks one pixel inside the first widget whose label matches exactly. A screen must be open;
     * with no match the test fails, naming the label and the screen title.
     */
    private static void click(String label) {
        for (var widget : Minecraft.getInstance().screen.children()) {
            if (widget instanceof AbstractWidget w && w.getMessage().getString().equals(label)) {
                Minecraft.getInstance().click(w.getX() + 1, w.getY() + 1);
                return;
            }
        }
        fail("no " + label + " on " + title());
    }

    @Test
    void clipboardOpensThePatientsMedicalScreen() {
        ServerPlayer doc = doctor(ModItems.MEDICAL_CLIPBOARD.get());
        ServerPlayer bob = join("Bob", false);
        doc.interactOn(bob, HAND);
        assertInstanceOf(MedicalScreen.class, Minecraft.getInstance().screen);
        assertTrue(frame().contains("Paciente: Bob"));
    }

    @Test
    void clipboardNeedsADoctorPaperAndAPatientInReach() {
        // Requirements are added one at a time, so each use fails on the next missing one:
        // authorization, then paper, then a patient in view.
        ServerPlayer doc = join("Doc", false);
        ServerPlayer bob = join("Bob", false);
        doc.setItemInHand(HAND, new ItemStack(ModItems.MEDICAL_CLIPBOARD.get()));
        use(doc);
        assertTrue(last(doc).endsWith("Você não possui autorização médica."));
        console("/hm doctor add Doc");
        use(doc);
        assertTrue(last(doc).endsWith("precisa de pelo menos 1 Papel no seu inventário."));
        assertNull(Minecraft.getInstance().screen);
        doc.getInventory().add(new ItemStack(Items.PAPER));
        doc.setYRot(-90);
        // Moving Bob from x 5.5 to 6.5 crosses the 6-block limit named in the refusal.
        bob.setPos(5.5, 64, 0);
        use(doc);
        assertTrue(frame().contains("Paciente: Bob"));
        // The screen is closed so the next failing use can be seen to open none.
        Minecraft.getInstance().setScreen(null);
        bob.setPos(6.5, 64, 0);
        use(doc);
        assertTrue(last(doc).contains("Olhe para um paciente a até 6 blocos"));
        assertNull(Minecraft.getInstance().screen);
        // With Shift, the clipboard opens Doc's own sheet in place of a target in view.
        doc.setShiftKeyDown(true);
        use(doc);
        assertTrue(frame().contains("Paciente: Doc"));
    }

    @Test
    void examToolsCarryTheServersReading() {
        ServerPlayer doc = doctor(ModItems.THERMOMETER.get());
        ServerPlayer ana = join("Ana", false);
        // 38.46 is shown rounded to one decimal, 38.5.
        LegendarySurvival.of(ana).temperature = 38.46f;
        use(doc);
        assertEquals("Termometria — Ana", title());
        click("CONFIRMAR");
        assertTrue(frame().contains("Temperatura: 38.5 °C (LSO)"));
        LegendarySurvival.of(ana).hydration = 4;
        doc.setItemInHand(HAND, new ItemStack(ModItems.STETHOSCOPE.get()));
        doc.interactOn(ana, HAND);
        click("CONFIRMAR");
        assertTrue(frame().contains("Pulso estimado: 86 BPM"));
        // A NaN temperature, read on Doc himself with Shift, must show as unavailable, not as a
        // number.
        LegendarySurvival.of(doc).temperature = Float.NaN;
        doc.setItemInHand(HAND, new ItemStack(ModItems.THERMOMETER.get()));
        doc.setShiftKeyDown(true);
        use(doc);
        click("CONFIRMAR");
        assertTrue(frame().contains("Temperatura: indisponível (LSO)"));
    }

    @Test
    void syringeOpensTheInjectionOnAnotherPlayerOrWithShiftOnYourself() {
        ServerPlayer doc = doctor(ModItems.ANTIVIRAL_SYRINGE.get());
        ServerPlayer bob = join("Bob", false);
        doc.interactOn(bob, HAND);
        assertEquals("Aplicação de injeção — Bob", title());
        // Shift on a use in the air moves the target from Bob to Doc himself.
        doc.setShiftKeyDown(true);
        use(doc);
        assertEquals("Aplicação de injeção — Doc", title());
    }

    @Test
    void bottleOpensTheOralMinigameOnAnotherPlayer() {
        ServerPlayer doc = doctor(ModItems.BRONCHODILATOR_BOTTLE.get());
        join("Bob", false);
        // Used in the air without Shift, the bottle targets Bob.
        use(doc);
        assertEquals("Administração de medicamento — Bob", title());
    }

    @Test
    void syringesAndBottlesAreNeverAppliedToTheDoctorWithoutShift() {
        ServerPlayer doc = doctor(ModItems.ANTIVIRAL_SYRINGE.get());
        // Targeting Doc directly refuses a syringe, and a use in the air looks for another player
        // instead.
        doc.interactOn(doc, HAND);
        assertTrue(last(doc).endsWith("Este item deve ser aplicado em outro paciente."));
        use(doc);
        assertTrue(last(doc).contains("Olhe para outro jogador a até 6 blocos"));
        doc.setItemInHand(HAND, new ItemStack(ModItems.BRONCHODILATOR_BOTTLE.get()));
        doc.interactOn(doc, HAND);
        assertTrue(last(doc).endsWith("Este item deve ser aplicado em outro paciente."));
        // Even with Shift, the bottle still asks for another player, so bottles are never applied
        // to the user.
        doc.setShiftKeyDown(true);
        use(doc);
        assertTrue(last(doc).contains("Olhe para outro jogador a até 6 blocos"));
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void splintOpensTheSplintMinigameWithShiftOnYourself() {
        ServerPlayer doc = doctor(ModItems.SPLINT.get());
        ServerPlayer bob = join("Bob", false);
        doc.interactOn(bob, HAND);
        assertEquals("Imobilização — Bob", title());
        doc.setShiftKeyDown(true);
        use(doc);
        assertEquals("Imobilização — Doc", title());
    }

    /** The client takes a click on a player, so the game sends no use of the item after it (with Shift, on the doctor). */
    @Test
    void aClickOnAPlayerIsTakenOnTheClient() {
        ServerPlayer doc = doctor(ModItems.MEDICAL_CLIPBOARD.get());
        join("Bob", false);
        Minecraft mc = Minecraft.getInstance();
        for (Item item : List.of(ModItems.MEDICAL_CLIPBOARD.get(), ModItems.STETHOSCOPE.get(), ModItems.ANTIVIRAL_SYRINGE.get(),
                ModItems.BRONCHODILATOR_BOTTLE.get(), ModItems.SPLINT.get())) {
            doc.setItemInHand(HAND, new ItemStack(item));
            // get(1) takes the second player in the client's level, so Doc must come first there.
            // Each item must consume the click.
            assertTrue(mc.player.interactOn(mc.level.players().get(1), HAND).consumesAction(), item.toString());
        }
    }

    @Test
    void recordSheetReopensItsReport() {
        ServerPlayer ana = join("Ana", false);
        ItemStack sheet = new ItemStack(ModItems.MEDICAL_RECORD_SHEET.get());
        // The sheet carries its report as a JSON string in the data component, and the screen
        // shows its patientName and diagnosis.
        sheet.set(ModDataComponents.MEDICAL_SHEET.get(), new MedicalSheetData("{\"id\":7,\"patientName\":\"Bob\",\"diagnosis\":\"Gripe (E2)\"}"));
        ana.setItemInHand(HAND, sheet);
        use(ana);
        assertEquals("Ficha Médica", title());
        assertTrue(frame().containsAll(List.of("Paciente: Bob", "Gripe (E2)")));
        Minecraft.getInstance().setScreen(null);
        // A sheet without that component is refused in chat and opens no screen.
        ana.setItemInHand(HAND, new ItemStack(ModItems.MEDICAL_RECORD_SHEET.get()));
        use(ana);
        assertTrue(last(ana).endsWith("Esta ficha médica está vazia ou inválida."));
        assertNull(Minecraft.getInstance().screen);
    }
}
