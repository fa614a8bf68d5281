// Stand-in for Minecraft's font: fixed metrics (6 px a character, a few narrow ones, line height 9) (no real game here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(this);

    public Font() {}

    /**
     * Fixed widths here; the game takes each glyph's advance from the loaded font.
     */
    private static int charWidth(int cp) {
        if ("il!.,:;|'".indexOf(cp) >= 0) return 2;
        if (" It[]".indexOf(cp) >= 0) return 4;
        return 6;
    }

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '§' && i < text.length()) i++; // a formatting code takes no room
            else w += charWidth(cp);
        }
        return w;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Longest start of text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            if (cp == '§' && next < text.length()) next++;
            else w += charWidth(cp);
            if (w > maxWidth) return text.substring(0, i);
            i = next;
        }
        return text;
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Styles are dropped: each line is plain text, where the game keeps each part's
        // formatting.
        for (FormattedText line : splitter.splitLines(text.getString(), maxWidth, Style.EMPTY)) {
            String s = line.getString();
            out.add(() -> s);
        }
        return out;
    }

    public StringSplitter getSplitter() {
        return splitter;
    }
}
