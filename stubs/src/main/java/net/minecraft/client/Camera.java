// Stand-in for Minecraft's camera: only named by GameRenderer.getFov (no real game here).
package net.minecraft.client;

public class Camera {
}
