// Stand-in for the game's resource-pack status reply to the server (no real game here).
package net.minecraft.network.protocol.common;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ServerboundResourcePackPacket(UUID id, Action action) implements Packet<Object> {
    public enum Action {
        /**
         * The game also has DECLINED and failure actions.
         */
        ACCEPTED, DOWNLOADED, SUCCESSFULLY_LOADED
    }
}
