// Stand-in for Minecraft's Font: a fixed-width font, 6 pixels per character and 9 per line.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Minecraft sums each glyph's own width instead.
        return text.length() * CHAR_WIDTH;
    }
}
