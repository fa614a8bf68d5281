// Stand-in for the game's connection to the server in play: holds the tab list and the server's commands, sends chat and commands (no real game here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

import net.minecraft.client.main.Seen;

public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    /** Host side: the tab list, in order. */
    public final List<PlayerInfo> online = new ArrayList<>();
    /** Host side: the server's command tree, replaced whole each time the server declares its commands. */
    public CommandDispatcher<ClientSuggestionProvider> commands = new CommandDispatcher<>();

    public Collection<PlayerInfo> getOnlinePlayers() {
        return online;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        for (PlayerInfo info : online) if (info.getProfile().id().equals(id)) return info;
        return null;
    }

    public PlayerInfo getPlayerInfoIgnoreCase(String name) {
        for (PlayerInfo info : online) if (info.getProfile().name().equalsIgnoreCase(name)) return info;
        return null;
    }

    public CommandDispatcher<ClientSuggestionProvider> getCommands() {
        return commands;
    }

    /** Passes the line through the MODIFY_CHAT listeners, then records it. */
    public void sendChat(String message) {
        for (ClientSendMessageEvents.ModifyChat l : ClientSendMessageEvents.MODIFY_CHAT.listeners()) message = l.modifySendChatMessage(message);
        // Only recorded, unlike the game, which sends the message to the server.
        Seen.add("sent chat", message);
    }

    /** The command without its '/': passed through MODIFY_COMMAND, COMMAND fired, then recorded. */
    public void sendCommand(String command) {
        for (ClientSendMessageEvents.ModifyCommand l : ClientSendMessageEvents.MODIFY_COMMAND.listeners()) command = l.modifySendCommandMessage(command);
        for (ClientSendMessageEvents.Command l : ClientSendMessageEvents.COMMAND.listeners()) l.onSendCommandMessage(command);
        // Only recorded, unlike the game, which sends the command to the server.
        Seen.add("sent command", command);
    }
}
