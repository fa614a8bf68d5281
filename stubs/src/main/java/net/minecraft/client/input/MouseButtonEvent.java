// Stand-in for Minecraft's mouse click event, in GUI coordinates (no real game here).
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public boolean hasShiftDown() {
        return (buttonInfo.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
    }
}
