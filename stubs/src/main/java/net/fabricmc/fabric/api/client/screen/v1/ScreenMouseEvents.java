// Stand-in for the mod API's per-screen mouse events (fired by the stand-in host).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ScreenEvents.of(screen, "allowMouseClick");
    }

    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return ScreenEvents.of(screen, "allowMouseScroll");
    }

    /** false: the screen does not get the click. */
    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }

    /** false: the screen does not get the scroll. */
    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
