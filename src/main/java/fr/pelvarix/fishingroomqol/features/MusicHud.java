/*
 * Draws the "music" HUD panel: lines supplies the text rows, and this element paints over them.
 * lines reserves a blank square for the cover and, while the chat is open, a gap at the bottom.
 * Each frame, extractRenderState paints the cover with drawArt and, with the chat open, draws the
 * three buttons into that gap. It also records each button's screen rectangle and action in boxes
 * and actions. register hooks every chat screen's mouse clicks, and click matches a left click
 * against the rectangles from the last frame, consuming it on a hit.
 */
package fr.pelvarix.fishingroomqol.features;

import fr.pelvarix.fishingroomqol.core.Hud;
import fr.pelvarix.fishingroomqol.core.HudEditorScreen;
import fr.pelvarix.fishingroomqol.core.Panel;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.QolConfig;
import fr.pelvarix.fishingroomqol.core.Streamer;
import fr.pelvarix.fishingroomqol.core.Theme;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

/**
 * Le panneau « music » du HUD : pochette, titre, artiste, état. La pochette est peinte par
 * dessus le panneau (élément HUD {@code fishingroomqol:music_art}, et l'éditeur du HUD via
 * {@link #drawArt}). Chat ouvert, trois boutons ⏮ ⏯ ⏭ s'ajoutent en bas du panneau.
 */
public final class MusicHud implements HudElement {

    /** Côté de la pochette dans le panneau, avant mise à l'échelle. */
    private static final int ART = 32;
    /** Hauteur de la rangée de boutons (chat ouvert). */
    private static final int BUTTONS_H = 14;
    /** Largeur maximale d'une ligne de texte. */
    private static final int TEXT_W = 150;

    /** Boutons dessinés à la dernière frame, en coordonnées écran : x, y, w, h. */
    private static final List<int[]> boxes = new ArrayList<>();
    /**
     * Parallel to boxes: actions.get(i) runs when boxes.get(i) is hit; both are cleared and
     * refilled together every frame.
     */
    private static final List<Runnable> actions = new ArrayList<>();

    /** Bas à droite, au-dessus du panneau FPS. */
    public static QolConfig.PanelLayout defaultLayout() {
        // ax = ay = 1 is the right/bottom anchor; dx 4 and dy 26 are the margins from that corner.
        return new QolConfig.PanelLayout(true, 1f, 150, 1, 1, 4, 26);
    }

    /** Lignes du panneau : rien hors lecture, sauf l'aperçu de l'éditeur. */
    public static List<Panel.Line> lines(boolean preview) {
        Music.Status status = Music.status();
        // Only PLAYING and PAUSED have a real track; STARTING, NOTHING, ERROR and UNSUPPORTED show
        // nothing outside the preview.
        boolean playing = status == Music.Status.PLAYING || status == Music.Status.PAUSED;
        if (!playing && !preview) return List.of();
        Font font = Minecraft.getInstance().font;
        String title = playing ? Music.title() : "Titre du morceau";
        String artist = playing ? Music.artist() : "Artiste";
        // In the preview without a track, status is never PAUSED, so the sample reads "▶ En
        // lecture" and the app name is left out.
        String state = (status == Music.Status.PAUSED ? "⏸ En pause" : "▶ En lecture")
                + (playing && !Music.app().isEmpty() ? " · " + Music.app() : "");
        List<Panel.Line> lines = new ArrayList<>();
        // Place de la pochette, peinte ensuite par-dessus.
        lines.add(Panel.Line.space(ART, ART + 3));
        lines.add(Panel.Line.of(Component.literal(cut(font, title)).withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)));
        // A blank artist is dropped rather than left as an empty row.
        if (!artist.isBlank()) lines.add(Panel.Line.of(Component.literal(cut(font, artist)).withStyle(ChatFormatting.GRAY)));
        lines.add(Panel.Line.of(Component.literal(cut(font, state)).withStyle(ChatFormatting.AQUA)));
        // This gap is the row buttons() draws into; the preview never gets it.
        if (!preview && Minecraft.getInstance().gui.screen() instanceof ChatScreen) lines.add(Panel.Line.gap(BUTTONS_H));
        return lines;
    }

    private static String cut(Font font, String text) {
        // If "…" is w pixels wide, a title wider than 150 keeps the prefix that fits in 150 − w
        // and gets "…" appended, so the line stays within TEXT_W.
        return font.width(text) <= TEXT_W ? text : font.plainSubstrByWidth(text, TEXT_W - font.width("…")) + "…";
    }

    /** Pochette (ou une case ♪ sans pochette) en haut à gauche du panneau placé. */
    public static void drawArt(GuiGraphicsExtractor g, Hud.Placed placed, float scale) {
        Music.Status status = Music.status();
        // Drawn in the panel's own units: translate to its corner, then scale, so PAD and ART line
        // up with the rows from lines.
        g.pose().pushMatrix();
        g.pose().translate(placed.x(), placed.y());
        g.pose().scale(scale, scale);
        int x = Panel.PAD;
        int y = Panel.PAD;
        // A texture left from an earlier track is hidden once playback stops, even if hasArt is
        // still true.
        if (Music.hasArt() && (status == Music.Status.PLAYING || status == Music.Status.PAUSED)) {
            g.blit(RenderPipelines.GUI_TEXTURED, Music.ART, x, y, 0f, 0f, ART, ART, ART, ART);
        } else {
            // Placeholder when there is no cover: a translucent white square with a note in the
            // theme accent.
            g.fill(x, y, x + ART, y + ART, 0x40FFFFFF);
            g.text(Minecraft.getInstance().font, "♪", x + 13, y + 12, Theme.accent(), false);
        }
        g.pose().popMatrix();
    }

    /** Clics sur ⏮ ⏯ ⏭ tant que le chat est ouvert. */
    public static void register() {
        // A new listener is registered on each chat screen instance after its init, so clicks are
        // checked only while a chat screen is open.
        ScreenEvents.AFTER_INIT.register((c, screen, w, h) -> {
            if (!(screen instanceof ChatScreen)) return;
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) ->
                event.button() != 0 || !click(event.x(), event.y()));
        });
    }

    private static boolean click(double mx, double my) {
        // boxes holds the rectangles from the last rendered frame, so a click is tested against
        // where the buttons were last drawn.
        for (int i = 0; i < boxes.size(); i++) {
            int[] b = boxes.get(i);
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) {
                // A hit is consumed even when the module is off, so the chat never gets that
                // click; only the action is skipped.
                if (Qol.on("music")) actions.get(i).run();
                return true;
            }
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
        // Cleared first so that any early return below leaves no stale buttons to click.
        boxes.clear();
        actions.clear();
        Minecraft mc = Minecraft.getInstance();
        // Mêmes conditions que le panneau lui-même dans Hud.
        if (mc.player == null || mc.gui.hud.isHidden() || mc.gui.screen() instanceof HudEditorScreen
                || Qol.CONFIG.hudOff || !Qol.on("music") || Streamer.hides("music") || !Hud.layout("music").visible) return;
        Panel panel = Hud.panel("music");
        if (panel == null) return;
        Hud.Placed placed = Hud.placed(panel, false, g.guiWidth(), g.guiHeight());
        if (placed == null) return;
        drawArt(g, placed, placed.scale());
        if (mc.gui.screen() instanceof ChatScreen) buttons(g, mc.font, placed);
    }

    /** Les trois boutons, dans la rangée laissée libre en bas du panneau. */
    private static void buttons(GuiGraphicsExtractor g, Font font, Hud.Placed placed) {
        float s = placed.scale();
        int inner = placed.w() - Panel.PAD * 2;
        // For example, inner = 100 gives bw = (100 − 8) / 3 = 30, with buttons at PAD, PAD + 34
        // and PAD + 68.
        int bw = (inner - 8) / 3;
        // The row sits BUTTONS_H above the panel's inner bottom edge, over the gap that lines()
        // added.
        int by = placed.h() - Panel.PAD + 1 - BUTTONS_H;
        // The middle label shows what a click will do: pause while playing, play otherwise.
        String[] labels = {"⏮", Music.status() == Music.Status.PLAYING ? "⏸" : "▶", "⏭"};
        Runnable[] runs = {Music::previous, Music::toggle, Music::next};
        g.pose().pushMatrix();
        g.pose().translate(placed.x(), placed.y());
        g.pose().scale(s, s);
        for (int i = 0; i < 3; i++) {
            int bx = Panel.PAD + i * (bw + 4);
            g.fill(bx, by, bx + bw, by + BUTTONS_H - 2, 0x60FFFFFF);
            g.text(font, labels[i], bx + (bw - font.width(labels[i])) / 2, by + 2, 0xFFFFFFFF, true);
            // The translate and scale are applied by hand so the stored rectangle is in screen
            // pixels, the same space as the coordinates click receives.
            boxes.add(new int[]{placed.x() + Math.round(bx * s), placed.y() + Math.round(by * s),
                    Math.round(bw * s), Math.round((BUTTONS_H - 2) * s)});
            actions.add(runs[i]);
        }
        g.pose().popMatrix();
    }
}
