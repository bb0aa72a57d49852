/*
 * Runs an injection minigame in which a target moves over a panel and each left click is tested
 * against a circle around the target's current position. targetX and targetY work the position out
 * from the time since openedAt and two random phases, so render and mouseClicked see the same spot
 * for the same instant. Hits up to the required count call complete(). Reaching the miss limit
 * clears both counters and restarts the motion from new phases.
 */
package br.com.calmenia.client;

import com.google.gson.JsonObject;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PrecisionMinigameScreen extends AbstractMedicalMinigameScreen {
    private final Random random = new Random();
    /**
     * openedAt and the two phases define the target path, and randomizePhase rewrites all three,
     * so the path restarts from a new random point.
     */
    private long openedAt;
    private double phaseX;
    private double phaseY;
    private int hits;
    private int misses;

    public PrecisionMinigameScreen(Component title, Screen parent, Runnable onSuccess, JsonObject settings) {
        super(title, parent, onSuccess, settings, "Clique no centro do alvo para aplicar a injeção.");
    }

    @Override
    protected void init() {
        super.init();
        openedAt = System.currentTimeMillis();
        randomizePhase();
        addCancelButton(height / 2 + 102);
    }

    private void randomizePhase() {
        phaseX = random.nextDouble() * Math.PI * 2.0D;
        phaseY = random.nextDouble() * Math.PI * 2.0D;
        // Resetting the clock here means each non-final hit, and each miss-limit reset, starts the
        // motion from t = 0 at the new phases.
        openedAt = System.currentTimeMillis();
    }

    /**
     * The target moves at most 125 px either side of the centre. With t in seconds scaled by
     * speed(), the sine period is 2π / 1.35, about 4.65 s at speed 1.
     */
    private int targetX(long now) {
        double t = (now - openedAt) / 1000.0D * speed();
        return width / 2 + (int) Math.round(Math.sin(t * 1.35D + phaseX) * 125.0D);
    }

    /**
     * The vertical swing is at most 48 px around a point 5 px above the centre. Its frequency
     * differs (period about 6 s at speed 1), so the path does not just mirror the horizontal
     * motion.
     */
    private int targetY(long now) {
        double t = (now - openedAt) / 1000.0D * speed();
        return height / 2 - 5 + (int) Math.round(Math.cos(t * 1.05D + phaseY) * 48.0D);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Non-left clicks, every click after completion, and a click on a button (CANCELAR) go to
        // the parent so the buttons still respond.
        if (button != 0 || completed) return super.mouseClicked(mouseX, mouseY, button);
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        long now = System.currentTimeMillis();
        int tx = targetX(now);
        int ty = targetY(now);
        // The radius is clamped to 10..48 px and the test below uses a circle. With radius 22, a
        // click at dx = dy = 15 hits (450 <= 484), while dx = dy = 16 misses (512 > 484).
        int radius = Math.max(10, Math.min(48, i("targetRadius", 22)));
        double dx = mouseX - tx;
        double dy = mouseY - ty;
        if (dx * dx + dy * dy <= radius * radius) {
            hits++;
            // Required hits are floored at 1, so a zero or negative setting still needs one hit.
            status = "§aAplicação precisa! §f" + hits + "/" + Math.max(1, i("requiredHits", 2));
            if (hits >= Math.max(1, i("requiredHits", 2))) {
                complete();
            } else {
                // After a hit short of the goal, the target jumps to a new phase instead of
                // continuing its path.
                randomizePhase();
            }
        } else {
            misses++;
            status = "§cVocê errou o ponto de aplicação. Erros: " + misses + "/" + Math.max(1, i("maxMisses", 3));
            if (misses >= Math.max(1, i("maxMisses", 3))) {
                // Reaching the miss limit also wipes the hits already earned.
                hits = 0;
                misses = 0;
                randomizePhase();
                status = "§eProcedimento reiniciado.";
            }
        }
        // Left clicks are always consumed, whether they hit or miss.
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;
        int cy = height / 2;
        long now = System.currentTimeMillis();
        int tx = targetX(now);
        int ty = targetY(now);
        // This uses the same clamp as mouseClicked, so the drawn target matches the hit area.
        int radius = Math.max(10, Math.min(48, i("targetRadius", 22)));

        graphics.fill(0, 0, width, height, 0xFF0A0E12);
        graphics.fill(cx - 220, cy - 125, cx + 220, cy + 142, 0xFF8A7652);
        graphics.fill(cx - 217, cy - 122, cx + 217, cy + 139, 0xFF131A1F);
        graphics.fill(cx - 217, cy - 122, cx + 217, cy - 91, 0xFF222B31);
        graphics.drawCenteredString(font, title, cx, cy - 112, 0xFFF2F2F2);
        graphics.drawCenteredString(font, Component.literal(status), cx, cy - 76, 0xFFD5D5D5);

        graphics.fill(cx - 165, cy - 52, cx + 165, cy + 70, 0xFF5C3F35);
        graphics.fill(cx - 160, cy - 47, cx + 160, cy + 65, 0xFFD6A07D);
        // A translucent square of side 2 × radius is drawn around the target. Its corners lie
        // outside the circle used for hits.
        graphics.fill(tx - radius, ty - radius, tx + radius, ty + radius, 0x5586E59D);
        graphics.fill(tx - 3, ty - radius, tx + 3, ty + radius, 0xFF2A7B47);
        graphics.fill(tx - radius, ty - 3, tx + radius, ty + 3, 0xFF2A7B47);
        graphics.fill(mouseX - 2, mouseY - 8, mouseX + 2, mouseY + 8, 0xFFF2F2F2);
        graphics.fill(mouseX - 8, mouseY - 2, mouseX + 8, mouseY + 2, 0xFFF2F2F2);
        graphics.drawCenteredString(font, Component.literal("Acertos: " + hits + "/" + Math.max(1, i("requiredHits", 2))), cx, cy + 82, 0xFFB4BDC2);
        // This is called last so the parent's widgets draw over the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
