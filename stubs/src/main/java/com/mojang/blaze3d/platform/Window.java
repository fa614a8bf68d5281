// Stand-in for Minecraft's game window: a fixed 854x480 window at GUI scale 2 (no real game here).
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed size and scale, unlike the game, which takes them from the real window.
     */
    private final int screenWidth = 854;
    private final int screenHeight = 480;
    private final int guiScale = 2;

    public Window() {}

    public int getGuiScale() {
        return guiScale;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getGuiScaledWidth() {
        return (screenWidth + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (screenHeight + guiScale - 1) / guiScale;
    }
}
