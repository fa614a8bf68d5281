// Stand-in for Minecraft's chat box: each line shown is recorded as [chat] and kept; the open chat screen draws the last ones (no real game here).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Seen;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** How the chat is drawn: by the open chat screen, or by the HUD. */
    public enum DisplayMode { FOREGROUND, BACKGROUND }

    private final List<Component> lines = new ArrayList<>();

    public ChatComponent() {}

    public void addClientSystemMessage(Component message) {
        lines.add(message);
        Seen.add("chat", message.getString());
    }

    /** The last 20 lines, newest at the bottom, bottom-left above the input. */
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int ticks, int mouseX, int mouseY, DisplayMode displayMode, boolean insertionClickMode) {
        int y = graphics.guiHeight() - 40;
        for (int i = lines.size() - 1; i >= 0 && i >= lines.size() - 20; i--) {
            y -= font.lineHeight;
            graphics.text(font, lines.get(i), 2, y, 0xFFFFFFFF, true);
        }
    }
}
