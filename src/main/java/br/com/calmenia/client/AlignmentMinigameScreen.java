/*
 * Splint-alignment minigame. A target point sways along a bar as a sine of the time since the
 * screen opened, and the player nudges a marker with A/D or the arrow keys. ENTER succeeds when
 * the marker lies within a tolerance of the target. Each miss counts toward a maximum, after which
 * the marker, the clock and the counter reset. It reads the settings speed, tolerance and
 * maxAttempts.
 */
package br.com.calmenia.client;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class AlignmentMinigameScreen extends AbstractMedicalMinigameScreen {
    /**
     * Position as a fraction of the bar width, kept in the range 0 to 1 by keyPressed.
     */
    private double marker = 0.18;
    /**
     * Set in init, which also runs when the window is resized, so a resize restarts the target's
     * swing from the centre.
     */
    private long openedAt;
    private int attempts;

    public AlignmentMinigameScreen(Component title, Screen parent, Runnable onSuccess, JsonObject settings) {
        super(title, parent, onSuccess, settings, "Use A/D ou ←/→ para alinhar. ENTER confirma.");
    }

    @Override protected void init() {
        super.init();
        openedAt = System.currentTimeMillis();
        addCancelButton(height / 2 + 104);
    }

    private double target() {
        // The target swings between 0.30 and 0.70 of the bar; at speed 1 one full swing takes
        // 2π/0.85, about 7.4 s.
        double t = (System.currentTimeMillis() - openedAt) / 1000.0;
        return 0.50 + Math.sin(t * 0.85 * speed()) * 0.20;
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Step is 0.035 times speed clamped to 0.55–1.8: at speed 1 it is 0.035, so about nine
        // presses move the marker from 0.18 to 0.50.
        double step = 0.035 * Math.max(0.55, Math.min(1.8, speed()));
        if (keyCode == GLFW.GLFW_KEY_A || keyCode == GLFW.GLFW_KEY_LEFT) { marker = Math.max(0, marker - step); return true; }
        if (keyCode == GLFW.GLFW_KEY_D || keyCode == GLFW.GLFW_KEY_RIGHT) { marker = Math.min(1, marker + step); return true; }
        // Returning true consumes the key, so super never sees these keys; ENTER after completion
        // does nothing.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { if (!completed) confirmAlignment(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void confirmAlignment() {
        // Tolerance is clamped to 0.025–0.22, with a default of 0.075. Example: marker 0.46 and
        // target 0.52 give a diff of 0.06, which succeeds.
        double tolerance = Math.max(0.025, Math.min(0.22, d("tolerance", 0.075)));
        double diff = Math.abs(marker - target());
        if (diff <= tolerance) {
            status = "§aTala alinhada corretamente.";
            complete();
        } else {
            attempts++;
            status = "§cAlinhamento incorreto. Tentativas: " + attempts + "/" + Math.max(1, i("maxAttempts", 4));
            // maxAttempts is at least 1 and defaults to 4. On the fourth miss the marker goes to
            // 0.15, and restarting the clock puts the target back at 0.50.
            if (attempts >= Math.max(1, i("maxAttempts", 4))) {
                attempts = 0;
                marker = 0.15;
                openedAt = System.currentTimeMillis();
                status = "§eImobilização reiniciada.";
            }
        }
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The bar is 320 px wide and centred; the fractions below are multiplied by that width to
        // get pixels.
        int cx = width / 2, cy = height / 2, barX = cx - 160, barW = 320, y = cy + 4;
        double tolerance = Math.max(0.025, Math.min(0.22, d("tolerance", 0.075)));
        double target = target();
        int targetX = barX + (int) Math.round(target * barW);
        int markerX = barX + (int) Math.round(marker * barW);
        // The green band spans tolPx on each side of the target, so it shows the full accepted
        // range: 24 px each way at the default tolerance.
        int tolPx = (int) Math.round(tolerance * barW);

        graphics.fill(0, 0, width, height, 0xFF0A0E12);
        graphics.fill(cx - 220, cy - 125, cx + 220, cy + 145, 0xFF8A7652);
        graphics.fill(cx - 217, cy - 122, cx + 217, cy + 142, 0xFF131A1F);
        graphics.fill(cx - 217, cy - 122, cx + 217, cy - 91, 0xFF222B31);
        graphics.drawCenteredString(font, title, cx, cy - 112, 0xFFF2F2F2);
        graphics.drawCenteredString(font, Component.literal(status), cx, cy - 76, 0xFFD5D5D5);
        graphics.drawCenteredString(font, Component.literal("OSSO / MEMBRO"), cx, cy - 43, 0xFFC8B49D);
        graphics.fill(barX, cy - 24, barX + barW, cy - 12, 0xFFE5D6C4);
        graphics.fill(targetX - 3, cy - 30, targetX + 3, cy - 6, 0xFF8B5E3C);
        graphics.drawCenteredString(font, Component.literal("TALA"), cx, cy + 28, 0xFFC7D7DE);
        graphics.fill(barX, y, barX + barW, y + 18, 0xFF303B42);
        graphics.fill(targetX - tolPx, y, targetX + tolPx, y + 18, 0x5537A766);
        graphics.fill(markerX - 18, y - 5, markerX + 18, y + 23, 0xFFB58A55);
        graphics.fill(markerX - 2, y - 8, markerX + 2, y + 26, 0xFFF0D5A5);
        graphics.drawCenteredString(font, Component.literal("A/D ou setas para mover • ENTER para confirmar"), cx, cy + 55, 0xFF9FB0B8);
        // Called last so the cancel button draws over the filled panels.
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
