// Stand-in for the game's connection parts common to its phases: records what is sent, takes the resource-pack push (no real game here).
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.Seen;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;

public abstract class ClientCommonPacketListenerImpl {
    public void send(Packet<?> packet) {
        // Only records the packet's text, unlike the game, which sends it over the connection.
        Seen.add("sent packet", String.valueOf(packet));
    }

    /** The server pushes its resource pack: the game accepts it and would download it (nothing is downloaded here). */
    public void handleResourcePackPush(ClientboundResourcePackPushPacket packet) {
        send(new ServerboundResourcePackPacket(packet.id(), ServerboundResourcePackPacket.Action.ACCEPTED));
    }
}
