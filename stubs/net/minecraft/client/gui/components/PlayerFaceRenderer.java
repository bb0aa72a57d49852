// Stand-in for Minecraft's PlayerFaceRenderer: no skins here, a face is a skin-coloured square.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    public static final int FACE_COLOR = 0xFFC69C76;

    public static void draw(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, FACE_COLOR);
    }
}
