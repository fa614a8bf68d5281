// Stand-in for Minecraft's chat box: each line shown is recorded as [chat] (no real game here).
package net.minecraft.client.gui.components;

import net.minecraft.client.main.Seen;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    public ChatComponent() {}

    public void addClientSystemMessage(Component message) {
        Seen.add("chat", message.getString());
    }
}
