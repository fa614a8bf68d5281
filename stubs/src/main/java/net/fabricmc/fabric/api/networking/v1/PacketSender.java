// Stand-in for the mod API's packet sender (passed to join listeners, unused by the mod).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
