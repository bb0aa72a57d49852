/*
 * Drives an exam from the medical screen through the thermometer's stability minigame to the
 * result screen, and checks where closing that screen leads. A class-level setup shortens the
 * reading before any server starts. playThermometer() steers the mouse by reading the fills of
 * each rendered frame, and click() finds buttons by their label.
 */
package br.com.calmenia.client;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.GameTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 3 (J25, J33): an exam's result screen shows the reading and returns to where the exam began. */
class ExamResultTest extends GameTest {
    private final Minecraft mc = Minecraft.getInstance();

    /** A one-second thermometer reading keeps the test short. */
    @BeforeAll
    static void shortReading() throws Exception {
        // JUnit runs the superclass's @BeforeAll first, so this overwrites the defaults the mod
        // has just written. The time set one minute ahead marks the file as newer.
        Path file = Path.of("config/calmenia/minigames.json");
        Files.writeString(file, "{\"thermometer\":{\"durationSeconds\":1.0}}");
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
    }

    /** Plays the thermometer's stability minigame: the mouse follows the green zone until it succeeds. */
    private MedicalResultScreen playThermometer() throws InterruptedException {
        // A fifteen-second wall-clock limit ends the loop if the minigame never finishes. The
        // assertion after the loop then fails.
        long end = System.currentTimeMillis() + 15_000;
        while (mc.screen instanceof StabilityMinigameScreen && System.currentTimeMillis() < end) {
            for (GuiGraphics.Fill fill : mc.renderFrame().fills()) {
                // Aims at the horizontal middle of each fill of this colour, ten pixels below its
                // top.
                if (fill.color() == 0xFF2E8B57) mc.moveMouse((fill.x1() + fill.x2()) / 2.0, fill.y1() + 10);
            }
            // The short sleep lets real time pass between frames.
            Thread.sleep(10);
        }
        return assertInstanceOf(MedicalResultScreen.class, mc.screen);
    }

    private void click(String label) {
        for (var child : mc.screen.children()) {
            // Only an exact label matches. A label with no widget clicks nothing, which leaves the
            // following assertion to report it.
            if (child instanceof AbstractWidget w && w.getMessage().getString().equals(label)) {
                mc.click(w.getX() + 1, w.getY() + 1);
                return;
            }
        }
    }

    @Test
    void thermometerReadingIsRevealedShownAndClosingReturnsToTheMedicalScreen() throws Exception {
        ServerPlayer doc = join("Doc", true);
        ServerPlayer pat = join("Pat", false);
        console("/calmenia kit Doc");
        doc.interactOn(pat, InteractionHand.MAIN_HAND);
        MedicalScreen medical = assertInstanceOf(MedicalScreen.class, mc.screen);
        // Before the exam, the temperature is hidden.
        assertTrue(mc.renderFrame().textStrings().contains("Temperatura: ???"));

        click("TERMÔMETRO");
        playThermometer();
        // The result screen shows the reading with a suffix, and the medical screen later shows
        // the bare value.
        assertTrue(mc.renderFrame().textStrings().contains("Temperatura: 37.0 °C (LSO)"), mc.lastFrame().textStrings().toString());
        assertTrue(last(doc).contains("Temperatura registrada na consulta."), seen(doc));
        click("FECHAR");
        // Closing returns to the same MedicalScreen instance, not to a new one.
        assertSame(medical, mc.screen);
        assertTrue(mc.renderFrame().textStrings().contains("Temperatura: 37.0 °C"), mc.lastFrame().textStrings().toString());

        // Esc closes it too, and an exam begun with no screen open ends with none.
        mc.setScreen(null);
        command(doc, "/calmenia testminigame thermometer");
        playThermometer();
        mc.pressKey(256);
        assertNull(mc.screen);
    }
}
