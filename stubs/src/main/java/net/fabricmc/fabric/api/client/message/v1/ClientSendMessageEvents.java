// Stand-in for the mod API's outgoing chat/command events (fired by the stand-in host).
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<Command> COMMAND = new Event<>();
    public static final Event<ModifyChat> MODIFY_CHAT = new Event<>();
    public static final Event<ModifyCommand> MODIFY_COMMAND = new Event<>();

    private ClientSendMessageEvents() {}

    /** command is without the leading '/'. */
    @FunctionalInterface
    public interface Command {
        void onSendCommandMessage(String command);
    }

    /** The returned text is sent in place of the chat line. */
    @FunctionalInterface
    public interface ModifyChat {
        String modifySendChatMessage(String message);
    }

    /** The returned text (without '/') is sent in place of the command. */
    @FunctionalInterface
    public interface ModifyCommand {
        String modifySendCommandMessage(String command);
    }
}
