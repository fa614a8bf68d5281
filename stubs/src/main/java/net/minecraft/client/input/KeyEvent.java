// Stand-in for Minecraft's key event: a GLFW key code, scancode and GLFW_MOD_* bits (no real game here).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
