/*
 * Runs a steadiness minigame in which a green zone slides back and forth along a bar, and progress
 * builds while the cursor stays inside it. All the logic lives in render. Each frame measures the
 * time since the last frame, adds it to progressSeconds when the cursor is in the zone and
 * subtracts a scaled amount otherwise. It calls complete() once progress reaches the required
 * duration. init must set openedAt and lastFrame before the first frame.
 */
package br.com.calmenia.client;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class StabilityMinigameScreen extends AbstractMedicalMinigameScreen {
    private long openedAt;
    private long lastFrame;
    /**
     * Seconds of accumulated steadiness, never below 0.
     */
    private double progressSeconds;

    public StabilityMinigameScreen(Component title, Screen parent, Runnable onSuccess, JsonObject settings) {
        super(title, parent, onSuccess, settings, "Mantenha o cursor dentro da faixa verde.");
    }

    @Override
    protected void init() {
        super.init();
        openedAt = System.currentTimeMillis();
        lastFrame = openedAt;
        addCancelButton(height / 2 + 92);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        // Frame time is clamped to 0..80 ms, so a long pause between frames cannot add or remove a
        // large chunk of progress at once.
        double dt = Math.min(0.08D, Math.max(0.0D, (now - lastFrame) / 1000.0D));
        lastFrame = now;
        int cx = width / 2;
        int cy = height / 2;
        int barW = 330;
        int barX = cx - barW / 2;
        int barY = cy - 2;
        double zoneFraction = Math.max(0.12D, Math.min(0.55D, d("zoneWidth", 0.26D)));
        // The zone fraction is clamped to 0.12..0.55. The default 0.26 gives round(330 × 0.26) =
        // 86 px.
        int zoneW = (int) Math.round(barW * zoneFraction);
        double seconds = (now - openedAt) / 1000.0D;
        // This keeps the zone inside the bar with an 8 px margin. With zoneW 86, amplitude is (330
        // - 86) / 2 - 8 = 114, so the zone edge reaches at most cx + 157, against the bar end at
        // cx + 165.
        int amplitude = Math.max(0, (barW - zoneW) / 2 - 8);
        int zoneCenter = cx + (int) Math.round(Math.sin(seconds * 1.65D * speed()) * amplitude);
        int zoneStart = zoneCenter - zoneW / 2;
        int zoneEnd = zoneCenter + zoneW / 2;

        if (!completed) {
            // Horizontally the cursor must be in the zone, but vertically anything from 28 px
            // above to 46 px below the bar counts.
            boolean inside = mouseX >= zoneStart && mouseX <= zoneEnd && mouseY >= barY - 28 && mouseY <= barY + 46;
            double duration = Math.max(1.0D, d("durationSeconds", 4.0D));
            if (inside) progressSeconds += dt;
            else progressSeconds = Math.max(0.0D, progressSeconds - dt * Math.max(0.0D, d("decayMultiplier", 0.55D)));
            // The duration is floored at 1 s. The completed check above makes later frames skip
            // this block.
            if (progressSeconds >= duration) complete();
        }

        graphics.fill(0, 0, width, height, 0xFF0A0E12);
        graphics.fill(cx - 205, cy - 108, cx + 205, cy + 128, 0xFF8A7652);
        graphics.fill(cx - 202, cy - 105, cx + 202, cy + 125, 0xFF131A1F);
        graphics.fill(cx - 202, cy - 105, cx + 202, cy - 74, 0xFF222B31);
        graphics.drawCenteredString(font, title, cx, cy - 95, 0xFFF2F2F2);
        graphics.drawCenteredString(font, Component.literal(status), cx, cy - 60, 0xFFD5D5D5);
        graphics.fill(barX - 2, barY - 2, barX + barW + 2, barY + 24, 0xFF6C777D);
        graphics.fill(barX, barY, barX + barW, barY + 22, 0xFF263138);
        graphics.fill(zoneStart, barY, zoneEnd, barY + 22, 0xFF2E8B57);
        graphics.fill(mouseX - 2, barY - 8, mouseX + 2, barY + 30, 0xFFF3E7C7);

        double duration = Math.max(1.0D, d("durationSeconds", 4.0D));
        // Progress is mapped to a 260 px bar, so 2 s of a 4 s duration gives 130 px.
        int progressW = (int) Math.round(260.0D * Math.min(1.0D, progressSeconds / duration));
        graphics.drawCenteredString(font, Component.literal("Estabilidade da leitura"), cx, cy + 38, 0xFFB4BDC2);
        graphics.fill(cx - 130, cy + 57, cx + 130, cy + 67, 0xFF2A3338);
        graphics.fill(cx - 130, cy + 57, cx - 130 + progressW, cy + 67, 0xFF6FD49B);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
