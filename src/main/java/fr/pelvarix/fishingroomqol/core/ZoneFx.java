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
    public static void hubBehind(Theme theme, GuiGraphicsExtractor g, int screenW, int screenH) {
        if (theme == Theme.NOEL) Noel.hubBehind(g, screenW, screenH);
    }

    public static void hubFront(Theme theme, GuiGraphicsExtractor g, Font font,
                                int screenW, int screenH, int px, int py, int pw, int ph) {
        if (theme == Theme.NOEL) Noel.hubFront(g, font, screenW, screenH, px, py, pw, ph);
    }

    public static void title(Theme theme, GuiGraphicsExtractor g, int x, int y) {
        if (theme == Theme.NOEL) Noel.title(g, x, y);
    }

    public static void panel(Theme theme, GuiGraphicsExtractor g, int w, int h, int slot) {
        if (theme == Theme.NOEL) Noel.panel(g, w, h, slot);
    }

    public static void hudCritter(Theme theme, GuiGraphicsExtractor g, int screenW) {
        if (theme == Theme.NOEL) Noel.hudCritter(g, screenW);
    }

    /** The theme's opening sound. */
    public static void openSound(Theme theme) {
        if (theme == Theme.NOEL) Noel.openSound();
    }
}
