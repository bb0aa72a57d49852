package br.com.calmenia.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shows an exam's result after its minigame. Closing it, by FECHAR or Esc, returns to the screen
 * the exam was started from (no screen when there was none).
 */
public final class MedicalResultScreen extends NoBlurScreen {
    private final Component message;
    private final Screen parent;

    public MedicalResultScreen(Component message, Screen parent) {
        super(Component.literal("Resultado do exame"));
        this.message = message;
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(Button.builder(Component.literal("FECHAR"), b -> onClose()).bounds(width / 2 - 55, height / 2 + 30, 110, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;
        int cy = height / 2;
        // Same frame, panel and header colours as the minigame screens.
        graphics.fill(0, 0, width, height, 0xFF0A0E12);
        graphics.fill(cx - 184, cy - 76, cx + 184, cy + 66, 0xFF8A7652);
        graphics.fill(cx - 181, cy - 73, cx + 181, cy + 63, 0xFF131A1F);
        graphics.fill(cx - 181, cy - 73, cx + 181, cy - 44, 0xFF222B31);
        graphics.drawCenteredString(font, title, cx, cy - 63, 0xFFF2F2F2);
        graphics.drawCenteredString(font, message, cx, cy - 14, 0xFFA6D9C3);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
