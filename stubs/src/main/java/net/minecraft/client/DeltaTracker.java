// Stand-in for Minecraft's frame time tracker, never read by the mod (no real game here).
package net.minecraft.client;

public interface DeltaTracker {
}
