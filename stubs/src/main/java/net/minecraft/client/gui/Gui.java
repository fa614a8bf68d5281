// Stand-in for Minecraft's GUI owner: the current screen with its open/close lifecycle, and the HUD (no real game here).
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Seen;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;
    private Overlay overlay;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return overlay;
    }

    /** removed() on the old screen; the new one gets minecraft, font and size, then init(), then AFTER_INIT. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null) old.removed();
        // A null screen just closes here; with no level the game opens the title screen instead,
        // and for a dead player the death screen.
        if (screen == null) return;
        Seen.add("open", screen.getClass().getSimpleName() + " " + screen.getTitle().getString());
        Window window = minecraft.getWindow();
        screen.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        ScreenEvents.fireAfterInit(minecraft, screen, screen.width, screen.height);
    }

    /** Host side: one client tick of the HUD timers and the open screen. */
    public void tick() {
        hud.tick();
        if (screen != null) screen.tick();
    }
}
