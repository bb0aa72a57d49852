/*
 * Runs a memory minigame. init builds a random sequence of symbols 0..3 and four answer buttons;
 * render plays the sequence by lighting one box per interval and then opens input; choose checks
 * each pressed button against the next expected symbol. The time since phaseStarted drives the
 * presentation, and inputPhase switches it from showing to answering. Finishing the sequence calls
 * complete(), and reaching the mistake limit replays the same sequence through
 * restartPresentation.
 */
package br.com.calmenia.client;

import com.google.gson.JsonObject;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SequenceMinigameScreen extends AbstractMedicalMinigameScreen {
    private final Random random = new Random();
    /**
     * Symbols 0..3 map to the boxes and buttons A..D.
     */
    private int[] sequence;
    private Button[] choices;
    private long phaseStarted;
    private int inputIndex;
    private int mistakes;
    /**
     * False while the sequence is shown and true once the player may answer. render sets it and
     * restartPresentation clears it.
     */
    private boolean inputPhase;

    public SequenceMinigameScreen(Component title, Screen parent, Runnable onSuccess, JsonObject settings) {
        super(title, parent, onSuccess, settings, "Memorize a sequência de sinais.");
    }

    @Override
    protected void init() {
        super.init();
        // The length is clamped to 3..8, and repeated symbols are allowed.
        int length = Math.max(3, Math.min(8, i("sequenceLength", 4)));
        sequence = new int[length];
        for (int x = 0; x < length; x++) sequence[x] = random.nextInt(4);
        // A re-init (the window resized) shows the new sequence before input opens again.
        inputPhase = false;
        inputIndex = 0;
        phaseStarted = System.currentTimeMillis();
        int cx = width / 2;
        int y = height / 2 + 48;
        choices = new Button[4];
        String[] names = {"A", "B", "C", "D"};
        for (int idx = 0; idx < 4; idx++) {
            int choice = idx;
            choices[idx] = addRenderableWidget(Button.builder(Component.literal(names[idx]), b -> choose(choice))
                .bounds(cx - 126 + idx * 64, y, 58, 24).build());
            // The buttons stay inactive until render opens the input phase.
            choices[idx].active = false;
        }
        addCancelButton(height / 2 + 91);
    }

    /**
     * Time per step is the showMs setting floored at 250, divided by speed and floored at 180 ms.
     * The default 650 at speed 1 gives 650 ms.
     */
    private long showInterval() { return Math.max(180L, Math.round(Math.max(250, i("showMs", 650)) / speed())); }

    private void choose(int choice) {
        if (!inputPhase || completed) return;
        // inputIndex points at the next expected symbol.
        if (choice == sequence[inputIndex]) {
            inputIndex++;
            status = "§aCorreto. §f" + inputIndex + "/" + sequence.length;
            if (inputIndex >= sequence.length) complete();
        } else {
            mistakes++;
            // Any wrong press sends the player back to the first symbol.
            inputIndex = 0;
            status = "§cSequência incorreta. Erros: " + mistakes + "/" + Math.max(1, i("maxMistakes", 2));
            // Mistakes are floored at 1. At the limit the same sequence is shown again, not a new
            // one.
            if (mistakes >= Math.max(1, i("maxMistakes", 2))) restartPresentation();
        }
    }

    private void restartPresentation() {
        mistakes = 0;
        inputIndex = 0;
        // Input is closed and the buttons are disabled before the replay, so presses don't count
        // while the sequence is visible.
        inputPhase = false;
        // Starting in the future adds a pause before the replay. Shown is negative during this
        // delay, which is why render checks shown >= 0.
        phaseStarted = System.currentTimeMillis() + 500L;
        status = "§eObserve novamente a sequência.";
        setButtons(false);
    }

    private void setButtons(boolean active) {
        // choices is null until init has run.
        if (choices == null) return;
        for (Button button : choices) button.active = active;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;
        int cy = height / 2;
        long now = System.currentTimeMillis();
        long interval = showInterval();
        // Step index since phaseStarted. floorDiv rounds down, so times inside the start delay
        // give -1 rather than 0 and no box lights early.
        int shown = (int) Math.floorDiv(now - phaseStarted, interval);
        // Input opens one blank step after the last symbol. With 4 symbols at 650 ms, steps 0..3
        // light boxes, step 4 is blank, and input starts at 3250 ms.
        if (!inputPhase && shown >= sequence.length + 1) {
            inputPhase = true;
            status = "Repita a sequência usando A, B, C e D.";
            setButtons(true);
        }

        graphics.fill(0, 0, width, height, 0xFF0A0E12);
        graphics.fill(cx - 218, cy - 120, cx + 218, cy + 135, 0xFF8A7652);
        graphics.fill(cx - 215, cy - 117, cx + 215, cy + 132, 0xFF131A1F);
        graphics.fill(cx - 215, cy - 117, cx + 215, cy - 86, 0xFF222B31);
        graphics.drawCenteredString(font, title, cx, cy - 107, 0xFFF2F2F2);
        graphics.drawCenteredString(font, Component.literal(status), cx, cy - 70, 0xFFD5D5D5);

        int[] colors = {0xFF4E86D9, 0xFFD95454, 0xFF5ABF72, 0xFFE1B84B};
        int boxY = cy - 26;
        for (int idx = 0; idx < 4; idx++) {
            int x = cx - 126 + idx * 64;
            int color = 0xFF2B343A;
            // A box lights only while the sequence is playing, and only for the symbol of the
            // current step.
            if (!inputPhase && shown >= 0 && shown < sequence.length && sequence[shown] == idx) color = colors[idx];
            graphics.fill(x, boxY, x + 58, boxY + 44, color);
            graphics.drawCenteredString(font, Component.literal(String.valueOf((char) ('A' + idx))), x + 29, boxY + 18, 0xFFFFFFFF);
        }
        if (!inputPhase) {
            // Counts the symbols already started, clamped to 0..length to cover the start delay
            // and the blank step.
            int visible = Math.max(0, Math.min(sequence.length, shown));
            graphics.drawCenteredString(font, Component.literal("Memorizando: " + visible + "/" + sequence.length), cx, cy + 29, 0xFF9FC8D8);
        } else {
            graphics.drawCenteredString(font, Component.literal("Progresso: " + inputIndex + "/" + sequence.length), cx, cy + 29, 0xFF9FC8D8);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
