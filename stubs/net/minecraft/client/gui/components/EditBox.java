// Stand-in for Minecraft's EditBox: a one-line text field; typing appends at the end, Backspace removes the last character.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() {
        return value;
    }

    /** Input reaches the box only while it is visible, active and focused. */
    public boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    /** Control characters, DEL and § are refused; a full box keeps its text. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '§') {
            return false;
        }
        if (value.length() < maxLength) {
            value += codePoint;
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
        }
        return true;
    }

    /** A border (white when focused), a black box, the end of the value that fits and a cursor when focused. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int fits = Math.max(0, (width - 8) / Font.CHAR_WIDTH);
        String shown = value.length() > fits ? value.substring(value.length() - fits) : value;
        int textY = y + (height - 8) / 2;
        int end = graphics.drawString(font, shown, x + 4, textY, 0xFFE0E0E0, true);
        if (isFocused()) {
            graphics.fill(end, textY - 1, end + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    @Override
    public String toString() {
        return "EditBox \"" + value + "\" at " + getX() + "," + getY() + " " + width + "x" + height
                + (visible ? "" : " hidden") + (active ? "" : " inactive") + (isFocused() ? " focused" : "");
    }
}
