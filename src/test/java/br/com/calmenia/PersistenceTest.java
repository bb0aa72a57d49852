package br.com.calmenia;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.client.MedicalScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

/** J39: doctors, patient records, reports and the report counter survive a restart. */
class PersistenceTest extends GameTest {
    private void restart() {
        server.stopServer();
        server = new MinecraftServer(world);
    }

    /** Doc, no op, opens Pat's medical screen with the kit's clipboard in hand. */
    private MedicalScreen consult() {
        ServerPlayer doc = join("Doc", false);
        ServerPlayer pat = join("Pat", false);
        console("/calmenia kit Doc");
        doc.interactOn(pat, InteractionHand.MAIN_HAND);
        return assertInstanceOf(MedicalScreen.class, Minecraft.getInstance().screen, seen(doc));
    }

    private static AbstractWidget widget(MedicalScreen screen, int index) {
        return (AbstractWidget) screen.children().get(index);
    }

    private static void click(AbstractWidget widget) {
        Minecraft.getInstance().click(widget.getX() + 1, widget.getY() + 1);
    }

    @Test
    void doctorRecordReportAndCounterSurviveARestart() {
        join("Doc", false);
        console("/calmenia doctor add Doc");
        restart();
        MedicalScreen screen = consult();
        // The five fields come first: blood type, allergies, diagnosis, treatment, observations.
        click(widget(screen, 0));
        for (int i = 0; i < 12; i++) Minecraft.getInstance().pressKey(259);
        Minecraft.getInstance().typeText("A+");
        click(widget(screen, 2));
        Minecraft.getInstance().typeText("Gripe leve");
        click(widget(screen, 10));
        ServerPlayer doc = server.getPlayerList().getPlayerByName("Doc");
        assertTrue(seen(doc).contains("Prontuário #1 salvo"), seen(doc));

        restart();
        screen = consult();
        assertEquals("A+", ((EditBox) widget(screen, 0)).getValue());
        click(widget(screen, 8));
        List<String> history = Minecraft.getInstance().renderFrame().textStrings();
        assertTrue(history.stream().anyMatch(t -> t.startsWith("#1 ") && t.endsWith("Dr(a). Doc")), history.toString());
        assertTrue(history.contains("Diagnóstico: Gripe leve"), history.toString());
        click(widget(screen, 10));
        doc = server.getPlayerList().getPlayerByName("Doc");
        assertTrue(last(doc).contains("Prontuário #2 salvo"), seen(doc));
    }
}
