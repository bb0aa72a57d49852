/*
 * Plays each medical minigame screen from start to finish against the server. A test calls start,
 * which joins a doctor, writes minigames.json to pick and tune the game, and opens the medical
 * screen that serves as parent. cancels then checks that CANCELAR and Esc go back to that parent,
 * and play opens the game again. The game is then driven by reading the coloured fills and text of
 * rendered frames and by clicking or pressing keys. At the end the test counts the chat lines from
 * the one completed action. The static original and writes fields let every test rewrite the same
 * config file, and restoreConfig puts its first contents back after each test.
 */
package br.com.calmenia.client;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.GameTest;
import br.com.calmenia.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Fill;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J34: each minigame opened by the server from the medical screen, played on the client, its action checked at the server. */
class MinigamesTest extends GameTest {
    /**
     * Relative to the working directory; start rewrites this file and restoreConfig restores it.
     */
    private static final Path MINIGAMES = Path.of("config", "calmenia", "minigames.json");
    /**
     * Static because JUnit makes a new instance per test; it is read on the first write of the
     * run, and null means nothing was ever written, so there is nothing to restore.
     */
    private static String original;
    /**
     * Added to the clock on each write, so two writes in the same millisecond still get strictly
     * increasing modification times, for example T+1 and then T+2.
     */
    private static int writes;
    private final Minecraft mc = Minecraft.getInstance();
    private ServerPlayer doc;
    /**
     * Games that cancel or succeed must come back to this very instance, which is why the tests
     * use assertSame rather than an instance check.
     */
    private Screen parent;

    @Test
    void timing() throws Exception {
        // minigames.json picks the splint's minigame type.
        start("Tim", "{\"splint\":{\"minigame\":\"timing\",\"speed\":0.2,\"maxAttempts\":2}}", ModItems.SPLINT.get());
        // Before any play, both cancel paths are checked; since they send nothing, the final count
        // of 1 comes only from the success below.
        cancels("splint", TimingMinigameScreen.class);
        play("splint");
        // With maxAttempts 2, a marker more than 60 px from the zone centre gives miss 1/2, and a
        // second miss resets the procedure.
        await(() -> Math.abs(markerFromZone()) > 60);
        click("CONFIRMAR");
        assertTrue(shows("Fora da zona correta. Tentativas: 1/2"));
        click("CONFIRMAR");
        assertTrue(shows("Procedimento reiniciado."));
        // Within 10 px of the zone centre counts as a hit; await polls freshly rendered frames for
        // up to 3 s.
        await(() -> Math.abs(markerFromZone()) < 10);
        click("CONFIRMAR");
        assertSame(parent, mc.screen);
        assertEquals(1, count("Tala aplicada em"));
    }

    @Test
    void stability() throws Exception {
        start("Sta", "{\"thermometer\":{\"durationSeconds\":1.0}}", null);
        cancels("thermometer", StabilityMinigameScreen.class);
        Screen game = play("thermometer");
        // Tracks the zone for 400 ms so that some progress builds up before the decay check.
        follow(game, 400);
        int progress = progress();
        mc.moveMouse(0, 0);
        // Keeps rendering for 200 ms with the cursor parked at the corner, outside the zone.
        for (long end = System.currentTimeMillis() + 200; System.currentTimeMillis() < end; Thread.sleep(10)) mc.renderFrame();
        assertTrue(progress() < progress, "progress decays outside the zone");
        // A 1.0 s duration finishes well inside 3 s of tracking, and the game ends on the result
        // screen rather than the parent.
        follow(game, 3000);
        assertInstanceOf(MedicalResultScreen.class, mc.screen);
        assertEquals(1, count("Temperatura registrada na consulta."));
    }

    @Test
    void rhythm() throws Exception {
        start("Rit", "{\"stethoscope\":{\"beats\":2,\"maxMisses\":2}}", null);
        cancels("stethoscope", RhythmMinigameScreen.class);
        Screen game = play("stethoscope");
        // (5, 5) is off any beat; with maxMisses 2, the second off-beat click resets the rhythm.
        mc.click(5, 5);
        assertTrue(shows("Fora do ritmo. Erros: 1/2"));
        mc.click(5, 5);
        assertTrue(shows("Ritmo reiniciado."));
        boolean wasBright = false;
        for (long end = System.currentTimeMillis() + 3000; mc.screen == game && System.currentTimeMillis() < end; Thread.sleep(5)) {
            boolean bright = fill(mc.renderFrame(), 0xFFFF5656) != null;
            // Clicks only on the frame where the 0xFFFF5656 fill first appears, so each lit period
            // gets exactly one click.
            if (bright && !wasBright) mc.click(5, 5);
            wasBright = bright;
        }
        assertInstanceOf(MedicalResultScreen.class, mc.screen);
        assertEquals(1, count("Ausculta registrada na consulta."));
    }

    @Test
    void sequence() throws Exception {
        start("Seq", "{\"thermometer\":{\"minigame\":\"sequence\",\"sequenceLength\":3,\"showMs\":250,\"speed\":1.25}}", null);
        cancels("thermometer", SequenceMinigameScreen.class);
        play("thermometer");
        int[] seq = watch();
        // Picks the letter after the first shown step, wrapping at D: if seq[0] is 3, then (3+1)%4
        // = 0 and the wrong answer is "A".
        String wrong = "ABCD".substring((seq[0] + 1) % 4, (seq[0] + 1) % 4 + 1);
        click(wrong);
        assertTrue(shows("Sequência incorreta. Erros: 1/2"));
        click(wrong);
        assertTrue(shows("Observe novamente a sequência."));
        // After a reset the answer buttons stay disabled until the replay ends.
        assertFalse(button("A").active);
        watch();
        // The window resized in the input phase: the new sequence is shown before input opens again.
        mc.screen.init(mc, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        assertFalse(button("A").active);
        seq = watch();
        // A step index from 0 to 3 maps to the letters A to D.
        for (int step : seq) click("ABCD".substring(step, step + 1));
        assertInstanceOf(MedicalResultScreen.class, mc.screen);
        assertEquals(1, count("Temperatura registrada na consulta."));
    }

    @Test
    void precision() throws Exception {
        // With a null config, minigames.json is left as the previous restore wrote it, so the
        // injection game runs on the file's own values.
        start("Pre", null, ModItems.SALINE_SYRINGE.get());
        cancels("injection", PrecisionMinigameScreen.class);
        play("injection");
        hitTarget();
        assertTrue(shows("Acertos: 1/2"));
        mc.click(5, 5);
        assertTrue(shows("Erros: 1/3"));
        // The third off-target click reaches the 3-miss limit, which resets the hit count to 0/2
        // as well.
        mc.click(5, 5);
        mc.click(5, 5);
        assertTrue(shows("Procedimento reiniciado."));
        assertTrue(shows("Acertos: 0/2"));
        hitTarget();
        hitTarget();
        assertSame(parent, mc.screen);
        assertEquals(1, count("Autoaplicação concluída: Soro fisiológico"));
        // The hand started with a stack of 2, so one syringe was used up.
        assertEquals(1, doc.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void alignment() throws Exception {
        // minigames.json sets the splint's speed: 1.8 moves the marker 0.063 of the 320 px bar a key.
        start("Ali", "{\"splint\":{\"speed\":1.8,\"maxAttempts\":2}}", ModItems.SPLINT.get());
        cancels("splint", AlignmentMinigameScreen.class);
        play("splint");
        // GLFW key codes: 68 is D (move right), 65 is A (move left), 257 is Enter (confirm).
        mc.pressKey(68);
        // After one D press the marker centre sits at 418, and after the reset below it sits at
        // 388.
        assertEquals(340 + 78, x(0xFFF0D5A5, 2));
        mc.pressKey(257);
        assertTrue(shows("Alinhamento incorreto. Tentativas: 1/2"));
        mc.pressKey(257);
        assertTrue(shows("Imobilização reiniciada."));
        assertEquals(340 + 48, x(0xFFF0D5A5, 2));
        // Steers at most 40 presses toward the target fill, which is half-width 3, and stops once
        // the centres are within 10 px.
        for (int i = 0; i < 40 && Math.abs(x(0xFFF0D5A5, 2) - x(0xFF8B5E3C, 3)) > 10; i++) {
            mc.pressKey(x(0xFFF0D5A5, 2) < x(0xFF8B5E3C, 3) ? 68 : 65);
        }
        mc.pressKey(257);
        assertSame(parent, mc.screen);
        assertEquals(1, count("Tala aplicada em"));
    }

    @AfterEach
    void restoreConfig() throws Exception {
        // original is not cleared, so every later test restores the same first-read contents.
        if (original != null) minigames(original);
    }

    /** A doctor with the kit, holding the item, on its own medical screen (the parent), with minigames.json written. */
    private void start(String name, String config, Item held) throws Exception {
        doc = join(name, true);
        command(doc, "/hm doctor add " + name);
        command(doc, "/hm kit " + name);
        // The stack of 2 lets precision check that exactly one item was consumed.
        if (held != null) doc.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held, 2));
        // Written before testgui so the minigame command that follows reads this config.
        if (config != null) minigames(config);
        command(doc, "/hm testgui");
        parent = mc.screen;
        assertInstanceOf(MedicalScreen.class, parent);
        mc.renderFrame(); // the first frame of a run is slow
    }

    private static void minigames(String json) throws Exception {
        // Only the first write of the whole run records the baseline, so later test configs are
        // never taken for the original.
        if (original == null) original = Files.readString(MINIGAMES);
        Files.writeString(MINIGAMES, json);
        Files.setLastModifiedTime(MINIGAMES, FileTime.fromMillis(System.currentTimeMillis() + ++writes));
    }

    /**
     * Returns whatever screen the command leaves open, and the callers assert its type.
     */
    private Screen play(String procedure) {
        command(doc, "/hm testminigame " + procedure);
        return mc.screen;
    }

    /** CANCELAR and Esc each return to the parent (sending nothing: each test counts one action at its end). */
    private void cancels(String procedure, Class<? extends Screen> type) {
        assertInstanceOf(type, play(procedure));
        click("CANCELAR");
        assertSame(parent, mc.screen);
        play(procedure);
        // 256 is GLFW's Escape key.
        mc.pressKey(256);
        assertSame(parent, mc.screen);
    }

    private long count(String text) {
        // Strips each § formatting pair (the section sign plus one character) before matching, so
        // coloured server lines still count.
        return doc.seen.stream().filter(line -> line.replaceAll("§.", "").contains(text)).count();
    }

    private Button button(String label) {
        // Matches the label exactly and throws if no such button is on the current screen.
        return mc.screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    private void click(String label) {
        Button b = button(label);
        // Clicks 2 px inside the button's top-left corner, which lies within its bounds.
        mc.click(b.getX() + 2, b.getY() + 2);
    }

    private boolean shows(String text) {
        // Renders a fresh frame, so the text reflects any state change from the click just before.
        return mc.renderFrame().textStrings().stream().anyMatch(s -> s.contains(text));
    }

    private static Fill fill(GuiGraphics frame, int color) {
        // Matches the exact ARGB colour and returns null when it is absent; callers that
        // dereference the result then fail the test with an exception.
        return frame.fills().stream().filter(f -> f.color() == color).findFirst().orElse(null);
    }

    /** The centre x of the frame's first fill of that colour, which is half-width wide. */
    private int x(int color, int half) {
        // For example, a marker fill at x1 416 with half-width 2 gives a centre of 418.
        return fill(mc.renderFrame(), color).x1() + half;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each 2 ms sleep, so a condition that never holds
            // fails with "timed out" after about 3 s.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(2);
        }
    }

    /** How far the marker is from the green zone's centre. */
    private int markerFromZone() {
        GuiGraphics frame = mc.renderFrame();
        Fill zone = fill(frame, 0xFF2E8B57);
        // The marker fill is taken as 4 px wide, so its centre is x1+2; with a zone from 300 to
        // 340 and a marker at x1 350, the result is 352 − 320 = 32.
        return fill(frame, 0xFFF3E7C7).x1() + 2 - (zone.x1() + zone.x2()) / 2;
    }

    /** Keeps the cursor on the moving green zone for a while, or until the game closes. */
    private void follow(Screen game, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; mc.screen == game && System.currentTimeMillis() < end; Thread.sleep(10)) {
            Fill zone = fill(mc.renderFrame(), 0xFF2E8B57);
            // Moves to the zone's horizontal centre every 10 ms, at a fixed y of 308.
            mc.moveMouse((zone.x1() + zone.x2()) / 2.0, 308);
        }
    }

    private int progress() {
        Fill bar = fill(mc.renderFrame(), 0xFF6FD49B);
        // The bar's width in pixels stands for the current progress.
        return bar.x2() - bar.x1();
    }

    private void hitTarget() {
        Fill cross = fill(mc.renderFrame(), 0xFF2A7B47);
        // Aims 3 px inside the left edge of the cross fill, at its vertical middle.
        mc.click(cross.x1() + 3, (cross.y1() + cross.y2()) / 2.0);
    }

    /** Watches the presentation until the answer buttons open; the lit box of each step. */
    private int[] watch() throws InterruptedException {
        // Three slots, matching the sequenceLength of 3 in the sequence test's config.
        int[] seq = new int[3];
        List<Integer> colors = List.of(0xFF4E86D9, 0xFFD95454, 0xFF5ABF72, 0xFFE1B84B);
        for (long end = System.currentTimeMillis() + 3000; !button("A").active; Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            GuiGraphics frame = mc.renderFrame();
            String counter = frame.textStrings().stream().filter(s -> s.startsWith("Memorizando: ")).findFirst().orElse("Memorizando: 9/");
            // "Memorizando: " is 13 characters, so "Memorizando: 2/3" parses to 2; when no counter
            // is drawn, the fallback parses to 9.
            int step = Integer.parseInt(counter.substring(13, counter.indexOf('/')));
            // A lit box is a fill at y1 274 in one of the four colours, and that colour's index is
            // the answer; later frames of the same step overwrite it.
            frame.fills().stream().filter(f -> f.y1() == 274 && colors.contains(f.color())).forEach(f -> seq[step] = colors.indexOf(f.color()));
        }
        return seq;
    }
}
