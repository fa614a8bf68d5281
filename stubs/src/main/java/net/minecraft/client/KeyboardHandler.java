// Stand-in for Minecraft's keyboard handler: key presses to the open screen or to key mappings, and the clipboard (no real game here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private String clipboard = "";

    public KeyboardHandler() {}

    /** action: 0 release, 1 press, 2 repeat. */
    public void keyPress(long window, int action, KeyEvent event) {
        InputConstants.setKeyDown(event.key(), action != 0);
        Screen screen = Minecraft.getInstance().gui.screen();
        if (action == 1 && screen != null) screen.keyPressed(event);
        else if (action != 2) KeyMapping.set(InputConstants.getKey(event), action == 1);
    }

    public void setClipboard(String text) {
        // Kept in this field here; the game writes the system clipboard.
        clipboard = text;
    }

    /** Host side: what setClipboard stored. */
    public String getClipboard() {
        return clipboard;
    }
}
