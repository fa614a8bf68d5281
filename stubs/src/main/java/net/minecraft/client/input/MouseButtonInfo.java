// Stand-in for Minecraft's mouse button info: GLFW button and GLFW_MOD_* bits (no real game here).
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
