// Stand-in for Minecraft's open-link confirmation: a screen titled with the link, back to its parent when closed (no real game here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen parent;

    /**
     * There are no buttons here and the link is never opened, unlike the game's confirmation
     * screen.
     */
    private ConfirmLinkScreen(Screen parent, String url) {
        super(Component.literal(url));
        this.parent = parent;
    }

    public static void confirmLinkNow(Screen parent, String url) {
        Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(parent, url));
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
