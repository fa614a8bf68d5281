// Stand-in for the game's network packet type (no real game here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
