/*
 * Read-only medical record sheet built from a JSON string parsed once in the constructor. init
 * sizes a panel to at most 650×430 with a 15-px margin each side, centres it and adds a close
 * button. render draws the header fields and five wrapped sections stacked downward, using
 * fallback text for any absent key.
 */
package br.com.calmenia.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class MedicalRecordSheetScreen extends NoBlurScreen {
    private final JsonObject data;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public MedicalRecordSheetScreen(String json) {
        super(Component.literal("Ficha Médica"));
        // Malformed JSON or a non-object throws here, before the screen is ever shown.
        this.data = JsonParser.parseString(json).getAsJsonObject();
    }

    @Override protected void init() {
        super.init();
        // Example: a 480-px-wide window gives a 450-px panel with left at 15. init reruns on
        // resize, so these follow the window.
        panelWidth = Math.min(650, this.width - 30);
        panelHeight = Math.min(430, this.height - 30);
        left = (this.width - panelWidth) / 2;
        top = (this.height - panelHeight) / 2;
        // Anchored to the panel's bottom-right corner, so it moves with the panel size.
        addRenderableWidget(Button.builder(Component.literal("FECHAR"), b -> onClose()).bounds(left + panelWidth - 90, top + panelHeight - 28, 76, 20).build());
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, 0xFF0A0E12);
        g.fill(left - 3, top - 3, left + panelWidth + 3, top + panelHeight + 3, 0xFF8A7652);
        g.fill(left, top, left + panelWidth, top + panelHeight, 0xFFF1E7CF);
        g.fill(left, top, left + panelWidth, top + 31, 0xFF27333A);
        g.drawString(font, Component.literal("HOLLOW MEDICAL // FICHA MÉDICA #" + getLong("id", 0)), left + 12, top + 11, 0xFFFFFFFF, false);
        g.drawString(font, Component.literal("Paciente: " + get("patientName", "Paciente")), left + 16, top + 45, 0xFF202020, false);
        g.drawString(font, Component.literal("Médico: " + get("doctor", "Desconhecido")), left + 16, top + 61, 0xFF202020, false);
        g.drawString(font, Component.literal("Data: " + formatDate(getLong("createdAt", 0))), left + 16, top + 77, 0xFF202020, false);
        g.drawString(font, Component.literal("Tipo sanguíneo: " + get("bloodType", "DESCONHECIDO") + "   |   Alergias: " + get("allergies", "Nenhuma conhecida")), left + 16, top + 93, 0xFF202020, false);
        g.drawString(font, Component.literal("Temperatura: " + get("temperatureText", "N/D") + "   |   Hidratação: " + get("hydrationText", "N/D")), left + 16, top + 109, 0xFF202020, false);

        // y is threaded through the sections: each drawWrapped returns the line below its last
        // text, and 6 px of gap is added before the next.
        int y = top + 137;
        y = drawWrapped(g, "DIAGNÓSTICO", get("diagnosis", "Sem diagnóstico conclusivo"), y, 0xFF7B1D1D);
        y = drawWrapped(g, "TRATAMENTO / CONDUTA", get("treatment", "Nenhum tratamento registrado"), y + 6, 0xFF1F4C3D);
        y = drawWrapped(g, "PROCEDIMENTOS / APLICAÇÕES", get("procedures", "Nenhum procedimento registrado"), y + 6, 0xFF1D4468);
        y = drawWrapped(g, "OBSERVAÇÕES", get("observations", ""), y + 6, 0xFF5C4930);
        drawWrapped(g, "INTEGRIDADE CORPORAL", get("bodySummary", "Dados indisponíveis"), y + 6, 0xFF333333);

        g.drawString(font, Component.literal("Cópia física emitida pelo Hollow Medical"), left + 16, top + panelHeight - 20, 0xFF766C5D, false);
        super.render(g, mouseX, mouseY, partialTick);
    }

    private int drawWrapped(GuiGraphics g, String label, String value, int y, int labelColor) {
        g.drawString(font, Component.literal(label), left + 16, y, labelColor, false);
        int textY = y + 13;
        // Blank or null text shows as an em dash. Wrap width is the panel width minus 40, which
        // covers the 24-px text indent and a right margin.
        List<FormattedCharSequence> lines = font.split(Component.literal(value == null || value.isBlank() ? "—" : value), panelWidth - 40);
        // Only the first three wrapped lines are drawn; the rest are dropped.
        int max = Math.min(lines.size(), 3);
        for (int i = 0; i < max; i++) {
            g.drawString(font, lines.get(i), left + 24, textY + i * 11, 0xFF202020, false);
        }
        // Example: a two-line value whose label is at y returns y + 13 + 22 = y + 35.
        return textY + max * 11;
    }

    private String get(String key, String fallback) {
        // A JSON null counts as absent and gets the fallback.
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : fallback;
    }

    private long getLong(String key, long fallback) {
        // A non-numeric value falls back as well; a missing id shows "#0", and a missing createdAt
        // gives 0, which formatDate shows as "N/D".
        try { return data.has(key) ? data.get(key).getAsLong() : fallback; } catch (Exception ignored) { return fallback; }
    }

    private static String formatDate(long epochMs) {
        // Zero and negative timestamps mean "no date".
        if (epochMs <= 0L) return "N/D";
        // A new formatter is built on each call, every frame; it uses the pt-BR locale and the
        // JVM's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR")).format(new Date(epochMs));
    }
}
