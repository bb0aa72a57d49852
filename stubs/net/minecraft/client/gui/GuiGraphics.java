// Stand-in for Minecraft's GuiGraphics: draws fills and text into a BufferedImage and keeps what was drawn in the frame.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    /** Turned off if the JVM has no usable fonts; texts are still recorded. */
    private static boolean glyphs = true;

    /** A text drawn in this frame: § codes stripped, at its top-left corner. */
    public record DrawnText(String text, int x, int y) {
    }

    /** A filled rectangle of this frame, from (x1, y1) inclusive to (x2, y2) exclusive. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    private final BufferedImage image;
    private final Graphics2D canvas;
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        // An empty window is black; this is not one of the frame's fills.
        canvas.setColor(Color.BLACK);
        canvas.fillRect(0, 0, width, height);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        int right = Math.max(x1, x2);
        int bottom = Math.max(y1, y2);
        fills.add(new Fill(left, top, right, bottom, color));
        canvas.setColor(new Color(color, true));
        canvas.fillRect(left, top, right - left, bottom - top);
    }

    /** Returns the x just past the text. A colour with alpha 0 is drawn opaque. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return x;
        }
        String plain = Font.stripFormatting(text);
        int argb = (color >>> 24) == 0 ? color | 0xFF000000 : color;
        int width = font.width(plain);
        texts.add(new DrawnText(plain, x, y));
        if (dropShadow) {
            int rgb = argb & 0xFFFFFF;
            int shadow = (argb & 0xFF000000) | ((rgb >> 2) & 0x3F3F3F);
            paintText(plain, x + 1, y + 1, shadow);
        }
        paintText(plain, x, y, argb);
        return x + width + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    private void paintText(String text, int x, int y, int argb) {
        if (!glyphs) {
            return;
        }
        try {
            canvas.setFont(AWT_FONT);
            canvas.setColor(new Color(argb, true));
            for (int i = 0; i < text.length(); i++) {
                canvas.drawString(String.valueOf(text.charAt(i)), x + i * Font.CHAR_WIDTH, y + 8);
            }
        } catch (RuntimeException | InternalError e) {
            glyphs = false;
        }
    }

    public List<DrawnText> texts() {
        return Collections.unmodifiableList(texts);
    }

    /** The drawn texts alone, in drawing order. */
    public List<String> textStrings() {
        return texts.stream().map(DrawnText::text).toList();
    }

    public List<Fill> fills() {
        return Collections.unmodifiableList(fills);
    }

    public void savePng(Path file) throws IOException {
        if (file.toAbsolutePath().getParent() != null) {
            Files.createDirectories(file.toAbsolutePath().getParent());
        }
        ImageIO.write(image, "png", file.toFile());
    }
}
