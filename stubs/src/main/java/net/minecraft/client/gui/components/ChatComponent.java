// Stand-in for Minecraft's chat box: each line shown is recorded as [chat] and kept; the open chat screen draws the last ones (no real game here).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Seen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ChatComponent {
    /** How the chat is drawn: by the open chat screen, or by the HUD. */
    public enum DisplayMode { FOREGROUND, BACKGROUND }

    private final List<Component> lines = new ArrayList<>();

    public ChatComponent() {}

    public void addClientSystemMessage(Component message) {
        lines.add(message);
        Seen.add("chat", message.getString());
    }

    /** Where the chat's lines go: drawn here; in the game also hovered and clicked through the same private method. */
    public interface ChatGraphicsAccess {
        boolean handleMessage(int textTop, float opacity, FormattedCharSequence message);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int ticks, int mouseX, int mouseY, DisplayMode displayMode, boolean insertionClickMode) {
        extractRenderState((top, opacity, message) -> {
            graphics.text(font, message, 2, top, 0xFFFFFFFF, true);
            return false;
        }, graphics.guiHeight(), ticks, displayMode);
    }

    /** The last 20 lines, newest at the bottom, bottom-left above the input. */
    private void extractRenderState(ChatGraphicsAccess access, int screenHeight, int ticks, DisplayMode displayMode) {
        int y = screenHeight - 40;
        // Lines are neither wrapped nor faded here, and the list is never trimmed, unlike the
        // game's chat, which wraps to its width and keeps a bounded history.
        for (int i = lines.size() - 1; i >= 0 && i >= lines.size() - 20; i--) {
            y -= 9;
            access.handleMessage(y, 1f, lines.get(i).getVisualOrderText());
        }
    }
}
