// Stand-in for Minecraft's chat box: each line shown is recorded as [chat] and kept with its GUI tick for the HUD (no real game here).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Seen;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** A line shown and the GUI tick it came at. */
    public record Line(int addedTime, Component content) {}

    private final List<Line> lines = new ArrayList<>();

    public ChatComponent() {}

    public void addClientSystemMessage(Component message) {
        lines.add(new Line(Minecraft.getInstance().gui.hud.getGuiTicks(), message));
        Seen.add("chat", message.getString());
    }

    /** Host side: the lines shown, oldest first. */
    public List<Line> lines() {
        return lines;
    }
}
