// Stand-in (not Minecraft): legacy '§' formatting codes of an event line turned into a styled component.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Codes {
    private Codes() {}

    /**
     * §0-9a-f set a colour (and drop bold/italic/strikethrough), §l bold, §o italic, §m strikethrough, §r reset;
     * other codes are dropped. Each run of text is a child carrying its style.
     */
    public static MutableComponent parse(String legacy) {
        MutableComponent out = Component.empty();
        List<ChatFormatting> active = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < legacy.length(); i++) {
            char c = legacy.charAt(i);
            if (c != '§' || i + 1 >= legacy.length()) {
                run.append(c);
                continue;
            }
            char code = Character.toLowerCase(legacy.charAt(++i));
            flush(out, run, active);
            int colour = "0123456789abcdef".indexOf(code);
            if (colour >= 0 || code == 'r') active.clear();
            // ChatFormatting lists the 16 colours first, in code order.
            if (colour >= 0) active.add(ChatFormatting.values()[colour]);
            else if (code == 'l') active.add(ChatFormatting.BOLD);
            else if (code == 'o') active.add(ChatFormatting.ITALIC);
            else if (code == 'm') active.add(ChatFormatting.STRIKETHROUGH);
        }
        flush(out, run, active);
        return out;
    }

    private static void flush(MutableComponent out, StringBuilder run, List<ChatFormatting> active) {
        if (run.isEmpty()) return;
        out.append(Component.literal(run.toString()).withStyle(active.toArray(new ChatFormatting[0])));
        run.setLength(0);
    }
}
