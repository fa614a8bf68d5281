// Stand-in for Minecraft's GUI input listener: something a screen can focus (no real game here).
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    void setFocused(boolean focused);

    boolean isFocused();
}
