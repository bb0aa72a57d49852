/*
 * Runs a timing minigame in which a marker swings across a bar and the player presses CONFIRMAR to
 * stop it inside a green zone. marker() works out the position from the time since openedAt, so
 * confirm and render read the same value for the same moment. A stop inside the zone calls
 * complete(). Reaching the attempt limit clears attempts and restarts the swing.
 */
package br.com.calmenia.client;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class TimingMinigameScreen extends AbstractMedicalMinigameScreen {
    private long openedAt;
    /**
     * Misses since the last reset.
     */
    private int attempts;

    public TimingMinigameScreen(Component title, Screen parent, Runnable onSuccess, JsonObject settings) {
        super(title, parent, onSuccess, settings, "Pare o marcador dentro da área verde.");
    }

    @Override
    protected void init() {
        super.init();
        openedAt = System.currentTimeMillis();
        int cx = width / 2;
        int y = height / 2 + 55;
        addRenderableWidget(Button.builder(Component.literal("CONFIRMAR"), b -> confirm()).bounds(cx - 60, y, 120, 20).build());
        // This screen adds its own cancel button, which calls onClose().
        addRenderableWidget(Button.builder(Component.literal("CANCELAR"), b -> onClose()).bounds(cx - 60, y + 26, 120, 20).build());
    }

    private double marker() {
        double seconds = (System.currentTimeMillis() - openedAt) / 1000.0D;
        // Maps the sine to 0..1. At speed 1 a full swing back and forth takes 2π / 5.2, about 1.21
        // s. Restarting openedAt puts the marker at 0.5 moving up.
        return (Math.sin(seconds * 5.2D * speed()) + 1.0D) * 0.5D;
    }

    private void confirm() {
        double value = marker();
        double safeStart = Math.max(0.05D, Math.min(0.9D, d("safeStart", 0.43D)));
        // The start is clamped to 0.05..0.9 and the end to at most 0.95, but at least 0.03 past
        // the start. Since the start bound wins, a start of 0.9 forces an end of 0.93.
        double safeEnd = Math.max(safeStart + 0.03D, Math.min(0.95D, d("safeEnd", 0.57D)));
        if (value >= safeStart && value <= safeEnd) {
            status = "§aProcedimento executado com precisão.";
            complete();
        } else {
            attempts++;
            // The attempt limit is floored at 1.
            status = "§cFora da zona correta. Tentativas: " + attempts + "/" + Math.max(1, i("maxAttempts", 5));
            if (attempts >= Math.max(1, i("maxAttempts", 5))) {
                attempts = 0;
                openedAt = System.currentTimeMillis();
                status = "§eProcedimento reiniciado.";
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF0A0E12);
        int cx = width / 2;
        int barX = cx - 140;
        int barY = height / 2;
        int barW = 280;
        graphics.fill(cx - 184, barY - 86, cx + 184, barY + 116, 0xFF8A7652);
        graphics.fill(cx - 181, barY - 83, cx + 181, barY + 113, 0xFF131A1F);
        graphics.fill(cx - 181, barY - 83, cx + 181, barY - 54, 0xFF222B31);
        graphics.drawCenteredString(font, title, cx, barY - 73, 0xFFF2F2F2);
        graphics.drawCenteredString(font, Component.literal(status), cx, barY - 40, 0xFFD5D5D5);
        graphics.fill(barX - 2, barY - 2, barX + barW + 2, barY + 20, 0xFF6C777D);
        graphics.fill(barX, barY, barX + barW, barY + 18, 0xFF2A3338);
        // These are the same clamps as in confirm, so the drawn zone matches the tested one. The
        // defaults 0.43..0.57 on a 280 px bar give pixels 120..159 after truncation.
        double safeStartValue = Math.max(0.05D, Math.min(0.9D, d("safeStart", 0.43D)));
        double safeEndValue = Math.max(safeStartValue + 0.03D, Math.min(0.95D, d("safeEnd", 0.57D)));
        int safeStart = barX + (int) (barW * safeStartValue);
        int safeEnd = barX + (int) (barW * safeEndValue);
        graphics.fill(safeStart, barY, safeEnd, barY + 18, 0xFF2E8B57);
        // The marker is clamped to the bar so rounding cannot push it past either end.
        int markerX = barX + Mth.clamp((int) Math.round(marker() * barW), 0, barW);
        graphics.fill(markerX - 2, barY - 6, markerX + 2, barY + 24, 0xFFF3E7C7);
        graphics.drawCenteredString(font, Component.literal("Precisão médica"), cx, barY + 30, 0xFFB4BDC2);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
