// Stand-in for Minecraft's FormattedText: a text that a font can lay out.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
