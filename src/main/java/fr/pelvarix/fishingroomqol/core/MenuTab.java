/*
 * Puts a menu tab on the right edge of the chat and inventory screens using Fabric screen events.
 * After each such screen initialises, a drawing hook and a click hook are registered on that very
 * screen. A left click on the tab starts the hub's slide-in, opens HubScreen and consumes the
 * click. draw and bubble are package helpers anchored at their right edge, so the hub's own tab
 * can reuse them.
 */
package fr.pelvarix.fishingroomqol.core;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

/**
 * Languette du menu sur le bord droit du chat et de l'inventaire : un clic fait glisser le
 * hub depuis la droite, et la languette du hub le renvoie vers l'écran d'où il vient.
 */
public final class MenuTab {
    private MenuTab() {
    }

    /** Taille de la languette ; même taille pour celle du hub (HubScreen). */
    static final int W = 21, H = 26;

    public static void init() {
        // The hooks are registered on each screen instance as it initialises, so a new chat or
        // inventory screen gets fresh hooks.
        ScreenEvents.AFTER_INIT.register((c, screen, w, h) -> {
            if (!(screen instanceof ChatScreen) && !(screen instanceof InventoryScreen)) return;
            ScreenEvents.afterExtract(screen).register((s, g, mx, my, tick) -> {
                // menuTab is checked on every frame and every click, so turning it off takes
                // effect without reopening the screen.
                if (!Qol.CONFIG.menuTab) return;
                boolean hovered = over(s, mx, my);
                // Même hauteur que la languette du hub, pour qu'elle glisse avec lui.
                int ty = s.height / 2 - H / 2;
                draw(g, s.width, ty, hovered, true);
                if (hovered) bubble(g, s.width - W - 4, ty + H / 2, "FishingRoom QoL");
            });
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> {
                // Returning true lets the screen handle other buttons and clicks outside the tab
                // as usual.
                if (!Qol.CONFIG.menuTab || event.button() != 0 || !over(s, event.x(), event.y())) return true;
                HubScreen hub = new HubScreen(s);
                // The hub is put into its slide-in state before it becomes the current screen.
                hub.slideIn();
                Minecraft.getInstance().gui.setScreen(hub);
                return false; // clic consommé
            });
        });
    }

    private static boolean over(Screen s, double mx, double my) {
        // The tab is centred vertically, with half-open bounds as in draw.
        int ty = s.height / 2 - H / 2;
        return mx >= s.width - W && mx < s.width && my >= ty && my < ty + H;
    }

    /**
     * Languette de W×H dont le bord droit est en {@code x} et le haut en {@code y}. La flèche
     * montre le sens du glissement : vers la gauche pour ouvrir le hub, vers la droite pour le
     * renvoyer.
     */
    static void draw(GuiGraphicsExtractor g, int x, int y, boolean hovered, boolean ouvrir) {
        Theme t = Theme.current();
        Font font = Minecraft.getInstance().font;
        g.fill(x - W, y, x, y + H, hovered ? t.cardHover : t.sidebar);
        g.outline(x - W, y, W, H, hovered ? Theme.accent() : t.border);
        // Liseré d'accent sur le bord extérieur.
        g.fill(x - W, y + 3, x - W + 2, y + H - 3, Theme.accent());
        String arrow = ouvrir ? "‹" : "›";
        // The arrow is centred across the tab and moved one pixel right. With H at 26 it is drawn
        // 9 pixels below the top.
        g.text(font, arrow, x - W + (W - font.width(arrow)) / 2 + 1, y + (H - 8) / 2, hovered ? Theme.accent() : t.text, false);
    }

    /** Bulle de texte dont le bord droit est en {@code x} et le milieu vertical en {@code y}. */
    static void bubble(GuiGraphicsExtractor g, int x, int y, String text) {
        Theme t = Theme.current();
        Font font = Minecraft.getInstance().font;
        // The bubble has 5 pixels of padding on each side and is 14 pixels high, with the text
        // drawn 4 pixels above the middle.
        int w = font.width(text) + 10;
        int h = 14;
        g.fill(x - w, y - h / 2, x, y + h / 2, t.background);
        g.outline(x - w, y - h / 2, w, h, t.border);
        g.text(font, text, x - w + 5, y - 4, t.text, false);
    }
}
