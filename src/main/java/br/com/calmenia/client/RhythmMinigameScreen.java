/*
 * Runs a heartbeat minigame in which beats fall every intervalMs() after openedAt, and a left
 * click scores when it lands within a tolerance of the nearest beat. mouseClicked rounds the
 * elapsed time to the nearest beat index and compares the click with that beat's time. render uses
 * the same clock to grow and brighten a heart near each beat. Enough hits call complete();
 * reaching the miss limit clears the counts and restarts the clock after a pause.
 */
package br.com.calmenia.client;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RhythmMinigameScreen extends AbstractMedicalMinigameScreen {
    private long openedAt;
    private int hits;
    private int misses;
    /**
     * Index of the last beat that scored. Long.MIN_VALUE means none yet, so any beat index can
     * score first.
     */
    private long lastHitBeat = Long.MIN_VALUE;

    public RhythmMinigameScreen(Component title, Screen parent, Runnable onSuccess, JsonObject settings) {
        super(title, parent, onSuccess, settings, "Clique no ritmo quando o coração pulsar.");
    }

    @Override
    protected void init() {
        super.init();
        // Beat 0 falls 700 ms after opening, which gives the player time to watch before the first
        // beat.
        openedAt = System.currentTimeMillis() + 700L;
        addCancelButton(height / 2 + 96);
    }

    /**
     * At speed 1 a beat comes every 850 ms, and a higher speed shortens the gap.
     */
    private double intervalMs() { return 850.0D / speed(); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || completed) return super.mouseClicked(mouseX, mouseY, button);
        // A click on a button (CANCELAR) goes to it and is not taken as a beat.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        long now = System.currentTimeMillis();
        double interval = intervalMs();
        double relative = now - openedAt;
        // This picks the nearest beat. At 850 ms per beat, a click 1750 ms after openedAt rounds
        // to beat 2 (at 1700 ms) with diff 50, a hit under the default 220 ms tolerance. A click
        // at 1300 ms also rounds to beat 2, but with diff 400 it misses.
        long beatIndex = Math.round(relative / interval);
        double beatTime = openedAt + beatIndex * interval;
        double diff = Math.abs(now - beatTime);
        // The tolerance is floored at 80 ms.
        int tolerance = Math.max(80, i("toleranceMs", 220));
        // The lastHitBeat check stops two clicks on one beat from both scoring. beatIndex >= 0
        // rejects clicks that round to a beat before beat 0.
        if (diff <= tolerance && beatIndex != lastHitBeat && beatIndex >= 0) {
            lastHitBeat = beatIndex;
            hits++;
            // The number of beats needed is floored at 2.
            status = "§aBatimento captado! §f" + hits + "/" + Math.max(2, i("beats", 4));
            if (hits >= Math.max(2, i("beats", 4))) complete();
        } else {
            misses++;
            status = "§cFora do ritmo. Erros: " + misses + "/" + Math.max(1, i("maxMisses", 3));
            if (misses >= Math.max(1, i("maxMisses", 3))) {
                hits = 0; misses = 0;
                // The new clock also starts 700 ms ahead, and lastHitBeat is cleared because beat
                // indices restart from 0.
                openedAt = now + 700L;
                lastHitBeat = Long.MIN_VALUE;
                status = "§eRitmo reiniciado. Observe antes de clicar.";
            }
        }
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;
        int cy = height / 2;
        long now = System.currentTimeMillis();
        double interval = intervalMs();
        // The double modulo keeps phase in [0, interval) even while now is before openedAt, where
        // % alone would give a negative remainder.
        double phase = ((now - openedAt) % interval + interval) % interval;
        // Distance in ms to the nearest beat, whether before or after it.
        double distance = Math.min(phase, interval - phase);
        // Pulse is 1 on a beat and falls linearly to 0 at toleranceMs away. For example, 110 ms
        // off with tolerance 220 gives 0.5, a heart of 42 + 9 = 51 px in the bright colour. Here
        // the divisor is floored at 1, not at the 80 used for scoring.
        double pulse = Math.max(0.0D, 1.0D - distance / Math.max(1.0D, i("toleranceMs", 220)));
        int heart = 42 + (int) Math.round(18.0D * pulse);
        graphics.fill(0, 0, width, height, 0xFF0A0E12);
        graphics.fill(cx - 205, cy - 115, cx + 205, cy + 132, 0xFF8A7652);
        graphics.fill(cx - 202, cy - 112, cx + 202, cy + 129, 0xFF131A1F);
        graphics.fill(cx - 202, cy - 112, cx + 202, cy - 81, 0xFF222B31);
        graphics.drawCenteredString(font, title, cx, cy - 102, 0xFFF2F2F2);
        graphics.drawCenteredString(font, Component.literal(status), cx, cy - 66, 0xFFD5D5D5);

        int hx = cx - heart / 2;
        int hy = cy - heart / 2 + 5;
        int color = pulse > 0.45D ? 0xFFFF5656 : 0xFF9E3030;
        // The heart is four rectangles, all scaled from heart: two upper lobes, a wide middle band
        // and a narrower lower point.
        graphics.fill(hx + heart / 8, hy, hx + heart / 2, hy + heart * 3 / 4, color);
        graphics.fill(hx + heart / 2, hy, hx + heart * 7 / 8, hy + heart * 3 / 4, color);
        graphics.fill(hx, hy + heart / 5, hx + heart, hy + heart / 2, color);
        graphics.fill(hx + heart / 4, hy + heart / 2, hx + heart * 3 / 4, hy + heart, color);
        graphics.drawCenteredString(font, Component.literal("Batimentos corretos: " + hits + "/" + Math.max(2, i("beats", 4))), cx, cy + 64, 0xFFB4BDC2);
        graphics.drawCenteredString(font, Component.literal("Clique esquerdo no pico do pulso"), cx, cy + 80, 0xFF8FA0A8);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
