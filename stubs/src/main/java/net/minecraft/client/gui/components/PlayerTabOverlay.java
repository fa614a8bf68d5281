// Stand-in for Minecraft's tab list overlay: its header, in the private field the mod reads (no real game here).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class PlayerTabOverlay {
    private Component header;

    public PlayerTabOverlay() {}

    /** Host side: the server sets the tab list header. */
    public void setHeader(Component header) {
        this.header = header;
    }
}
