// Stand-in for the mod API's incoming game message events (fired by the stand-in host).
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = new Event<>();
    public static final Event<Game> GAME = new Event<>();
    public static final Event<ModifyGame> MODIFY_GAME = new Event<>();

    private ClientReceiveMessageEvents() {}

    /** false: the message is not shown, and the later events are not fired for it. */
    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }

    /** The returned component replaces the message (the host passes it on to the next listener). */
    @FunctionalInterface
    public interface ModifyGame {
        Component modifyReceivedGameMessage(Component message, boolean overlay);
    }
}
