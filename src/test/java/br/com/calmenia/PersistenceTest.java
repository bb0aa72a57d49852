/*
 * Saves medical data through the client screens, restarts the server on the same world folder, and
 * checks that the data came back. restart() stops the server and builds a new one on world, so
 * only what was written to disk survives. consult() rejoins Doc and Pat after each restart and
 * opens the medical screen through the clipboard. The test then presses widgets by their index in
 * the screen's children list.
 */
package br.com.calmenia;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.client.MedicalScreen;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J39: doctors, patient records, reports, the report counter and the sheets in inventories survive a restart. */
class PersistenceTest extends GameTest {
    private void restart() {
        server.stopServer();
        server = new MinecraftServer(world);
    }

    /** Doc, no op, opens Pat's medical screen with the kit's clipboard in hand. */
    private MedicalScreen consult() {
        // Players must join again after each restart because the new server starts with none. Doc
        // joins first and so becomes the local client.
        ServerPlayer doc = join("Doc", false);
        ServerPlayer pat = join("Pat", false);
        console("/calmenia kit Doc");
        doc.interactOn(pat, InteractionHand.MAIN_HAND);
        // The failure message lists everything Doc saw, so a refused interaction explains itself.
        return assertInstanceOf(MedicalScreen.class, Minecraft.getInstance().screen, seen(doc));
    }

    private static AbstractWidget widget(MedicalScreen screen, int index) {
        // Widgets are found by position, so this test depends on the screen adding its children in
        // a fixed order.
        return (AbstractWidget) screen.children().get(index);
    }

    private static void click(AbstractWidget widget) {
        // Clicks one pixel inside the widget's top-left corner.
        Minecraft.getInstance().click(widget.getX() + 1, widget.getY() + 1);
    }

    @Test
    void doctorRecordReportAndCounterSurviveARestart() {
        // Doc is joined before being made a doctor. The restart that follows checks that the
        // doctor list persisted.
        join("Doc", false);
        console("/calmenia doctor add Doc");
        restart();
        MedicalScreen screen = consult();
        // The five fields come first: blood type, allergies, diagnosis, treatment, observations.
        click(widget(screen, 0));
        // Up to twelve characters already in the box are cleared before A+ is typed.
        for (int i = 0; i < 12; i++) Minecraft.getInstance().pressKey(259);
        Minecraft.getInstance().typeText("A+");
        click(widget(screen, 2));
        Minecraft.getInstance().typeText("Gripe leve");
        // Index 10 saves a record. The first save must be numbered #1.
        click(widget(screen, 10));
        ServerPlayer doc = server.getPlayerList().getPlayerByName("Doc");
        assertTrue(seen(doc).contains("Prontuário #1 salvo"), seen(doc));

        restart();
        screen = consult();
        assertEquals("A+", ((EditBox) widget(screen, 0)).getValue());
        // Index 8 opens the history, which is read from the next rendered frame.
        click(widget(screen, 8));
        List<String> history = Minecraft.getInstance().renderFrame().textStrings();
        assertTrue(history.stream().anyMatch(t -> t.startsWith("#1 ") && t.endsWith("Dr(a). Doc")), history.toString());
        assertTrue(history.contains("Diagnóstico: Gripe leve"), history.toString());
        // The counter survived the restart too: the next save is #2, not #1 again.
        click(widget(screen, 10));
        doc = server.getPlayerList().getPlayerByName("Doc");
        assertTrue(last(doc).contains("Prontuário #2 salvo"), seen(doc));
        // The sheet of report #1 came back with Doc's inventory, and still reads as that report.
        ItemStack sheet = IntStream.range(0, 36).mapToObj(doc.getInventory()::getItem)
                .filter(s -> s.toString().endsWith("\"Ficha Médica #1 — Pat\"")).findFirst().orElseThrow();
        doc.setItemInHand(InteractionHand.MAIN_HAND, sheet);
        // Using the sheet opens its report screen from what the item stores.
        sheet.use(doc.level(), doc, InteractionHand.MAIN_HAND);
        List<String> report = Minecraft.getInstance().renderFrame().textStrings();
        assertTrue(report.containsAll(List.of("HOLLOW MEDICAL // FICHA MÉDICA #1", "Gripe leve")), report.toString());
    }
}
