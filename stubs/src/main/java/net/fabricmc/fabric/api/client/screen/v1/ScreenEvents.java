// Stand-in for the mod API's screen events: AFTER_INIT and per-screen events (fired by the stand-in host).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Only AFTER_INIT and an afterExtract event per screen exist here, whereas Fabric's ScreenEvents
 * also has BEFORE_INIT and per-screen remove and tick events.
 */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>();

    private static final Map<Screen, Map<String, Event<?>>> PER_SCREEN = new WeakHashMap<>();

    private ScreenEvents() {}

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return of(screen, "afterExtract");
    }

    /** Host-side: after screen.init(), drops the screen's previous per-screen events, then runs AFTER_INIT. */
    public static void fireAfterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight) {
        PER_SCREEN.remove(screen);
        for (AfterInit l : AFTER_INIT.listeners()) l.afterInit(client, screen, scaledWidth, scaledHeight);
    }

    @SuppressWarnings("unchecked")
    static <T> Event<T> of(Screen screen, String name) {
        return (Event<T>) PER_SCREEN.computeIfAbsent(screen, s -> new HashMap<>()).computeIfAbsent(name, n -> new Event<>());
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
