// Stand-in for Minecraft's string splitter: word wrap by the stand-in font's widths (no real game here).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) {
        this.font = font;
    }

    /** Lines no wider than maxWidth, broken at spaces (a longer word is cut), and at each '\n'. */
    public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
        // style is ignored here; the game uses it for widths, bold being wider, and keeps it on
        // the lines.
        List<FormattedText> out = new ArrayList<>();
        for (String rest : text.split("\n", -1)) {
            do {
                String line = font.plainSubstrByWidth(rest, maxWidth);
                if (line.length() < rest.length() && rest.charAt(line.length()) != ' ') {
                    int space = line.lastIndexOf(' ');
                    if (space > 0) line = line.substring(0, space);
                }
                if (line.isEmpty() && !rest.isEmpty()) line = rest.substring(0, rest.offsetByCodePoints(0, 1));
                out.add(FormattedText.of(line));
                rest = rest.substring(line.length());
                if (rest.startsWith(" ")) rest = rest.substring(1);
            } while (!rest.isEmpty());
        }
        return out;
    }
}
