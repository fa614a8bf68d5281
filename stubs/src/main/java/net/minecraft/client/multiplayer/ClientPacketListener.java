// Stand-in for the game's connection to the server: records what is sent, holds the tab list, takes the resource-pack push (no real game here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

import net.minecraft.client.main.Seen;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;

public class ClientPacketListener {
    /** Host side: the tab list, in order. */
    public final List<PlayerInfo> online = new ArrayList<>();
    /** Host side: the server's command tree (register literals to make a server command known). */
    public final CommandDispatcher<ClientSuggestionProvider> commands = new CommandDispatcher<>();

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

    public void send(Packet<?> packet) {
        Seen.add("sent packet", String.valueOf(packet));
    }

    /** The server pushes its resource pack: the game accepts it and would download it (nothing is downloaded here). */
    public void handleResourcePackPush(ClientboundResourcePackPushPacket packet) {
        send(new ServerboundResourcePackPacket(packet.id(), ServerboundResourcePackPacket.Action.ACCEPTED));
    }

    /** Passes the line through the MODIFY_CHAT listeners, then records it. */
    public void sendChat(String message) {
        for (ClientSendMessageEvents.ModifyChat l : ClientSendMessageEvents.MODIFY_CHAT.listeners()) message = l.modifySendChatMessage(message);
        Seen.add("sent chat", message);
    }

    /** The command without its '/': passed through MODIFY_COMMAND, COMMAND fired, then recorded. */
    public void sendCommand(String command) {
        for (ClientSendMessageEvents.ModifyCommand l : ClientSendMessageEvents.MODIFY_COMMAND.listeners()) command = l.modifySendCommandMessage(command);
        for (ClientSendMessageEvents.Command l : ClientSendMessageEvents.COMMAND.listeners()) l.onSendCommandMessage(command);
        Seen.add("sent command", command);
    }
}
