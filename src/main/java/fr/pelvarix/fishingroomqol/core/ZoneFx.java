package fr.pelvarix.fishingroomqol.core;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * One seam for the theme-specific art painted around the panel and HUD:
 * each call relays to the active theme's painter ({@link Noel} for Noël)
 * and does nothing for the other themes.
 */
public final class ZoneFx {

    /**
     * Static relays only; never instantiated.
     */
    private ZoneFx() {}

    /**
     * Each relay checks the theme itself. A theme with no branch here gets no art and no opening
     * sound, so a new themed painter needs a branch in every method.
     */
    public static void hubBehind(Theme theme, GuiGraphicsExtractor g, int cx, int cy) {
        if (theme == Theme.NOEL) Noel.hubBehind(g, cx, cy);
    }

    public static void hubFront(Theme theme, GuiGraphicsExtractor g, Font font,
                                int cx, int cy, int top, int bottom, int dx, int tick) {
        if (theme == Theme.NOEL) Noel.hubFront(g, font, cx, cy, top, bottom, dx, tick);
    }

    public static void title(Theme theme, GuiGraphicsExtractor g, int right, int centre) {
        if (theme == Theme.NOEL) Noel.title(g, right, centre);
    }

    public static void panel(Theme theme, GuiGraphicsExtractor g, int x0, int y0, int x1) {
        if (theme == Theme.NOEL) Noel.panel(g, x0, y0, x1);
    }

    public static void hudCritter(Theme theme, GuiGraphicsExtractor g, int boxBottom) {
        if (theme == Theme.NOEL) Noel.hudCritter(g, boxBottom);
    }

    /** The theme's opening sound. */
    public static void openSound(Theme theme) {
        if (theme == Theme.NOEL) Noel.openSound();
    }
}
