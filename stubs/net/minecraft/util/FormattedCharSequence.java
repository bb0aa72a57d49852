// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text, kept here as its plain characters.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** The line's characters, as the font laid them out. */
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
