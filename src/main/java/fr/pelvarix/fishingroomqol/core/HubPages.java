/*
 * Draws the scrollable content pages of the hub screen: a music player card with HUD panel
 * settings, release notes, wiki chapters, the three journal tabs, key bindings and general
 * settings, plus a few shared helpers. Every page follows one pattern. It records hits.size(),
 * clips to the content column and lays rows out downward from top minus scrollMain, adding a click
 * rectangle to hits for each control. It then disables the clip, prunes hits outside the viewport
 * and derives maxScrollMain from the laid-out height so scrollMain can be clamped. The wiki
 * chapter, journal tab and "here" filter live in static fields, so jumpWiki and jumpJournal can
 * preset them before the screen draws.
 */
package fr.pelvarix.fishingroomqol.core;

import fr.pelvarix.fishingroomqol.FishingRoomQoL;
import fr.pelvarix.fishingroomqol.Keys;
import fr.pelvarix.fishingroomqol.features.Music;
import fr.pelvarix.fishingroomqol.fishing.BoardData;
import fr.pelvarix.fishingroomqol.fishing.Codex;
import fr.pelvarix.fishingroomqol.fishing.Fish;
import fr.pelvarix.fishingroomqol.fishing.FishPanels;
import fr.pelvarix.fishingroomqol.fishing.Fishing;
import fr.pelvarix.fishingroomqol.fishing.Journal;
import fr.pelvarix.fishingroomqol.fishing.WikiData;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

abstract class HubPages extends HubBase {

    /**
     * Width in pixels of the wiki chapter list; the chapter body starts WIKI_LIST_W + 8 pixels to
     * the right of contentX.
     */
    static final int WIKI_LIST_W = 122;
    /**
     * Index into WikiData.CHAPTERS of the chapter shown. It is static, so it keeps its value
     * between screen instances. drawWiki replaces it with the first matching chapter whenever the
     * search hides it or it is out of range.
     */
    private static int wikiChapter = 0;

    /**
     * Journal tab index as drawn by drawJournal: 0 is sessions, 2 is species, and any other value
     * draws the log list.
     */
    private static int journalTab = 0;
    /**
     * When true, the species tab keeps only species known in the current zone whose moment is now.
     */
    private static boolean journalHere = false;
    /**
     * Wall-clock millis of the last report copy; the settings button shows its confirmation label
     * for 2500 ms after this.
     */
    long reportCopiedAt;

    HubPages(Component title) {
        super(title);
    }

    static String number(long n) {
        return AhNumber.of(n);
    }

    /**
     * Draws the music page: a fixed card with artwork, up to three text lines and transport
     * buttons, then panel size and opacity steppers and a help list. The whole page sits inside
     * the scissor and scrolls by scrollMain.
     */
    void drawMusic(GuiGraphicsExtractor g, int mx, int my) {
        Theme t = t();
        int top = fy + headerH + 8;
        int bottom = fy + fh - 6;
        // Hits added before this point belong to the rest of the screen; pruneHits only looks at
        // indices from hitBase onward.
        int hitBase = hits.size();
        g.enableScissor(contentX, top - 2, contentX + contentW, bottom);
        // y starts scrollMain pixels above the viewport top; start keeps that origin, so y - start
        // at the end is the full content height.
        int y = top - scrollMain;
        int start = y;
        text(g, Component.literal("Musique").withStyle(ChatFormatting.BOLD), contentX, y, t.text);
        y += 13;
        // The value returned by wrapped is added to y as the height of the paragraph, followed by
        // an 8 px gap.
        y += wrapped(g, "Ta musique dans le jeu, sans te connecter à rien : Spotify, Apple "
                + "Music, Deezer, YouTube… Le mod utilise les commandes multimédia de Windows.",
                contentX, y, contentW, t.subtext, 0) + 8;

        boolean enabled = Qol.on("music");
        Music.Status status = Music.status();

        // The card is 84 px tall: 10 px padding, 64 px artwork, 10 px padding.
        int cardH = 84;
        box(g, contentX, y, contentW, cardH, t.card);
        int artX = contentX + 10;
        int artY = y + 10;
        int artSize = 64;
        // Real artwork is drawn only when the module is on, art is loaded and a track is playing
        // or paused. In every other case a hover-coloured square with a note glyph takes its
        // place.
        if (enabled && Music.hasArt() && (status == Music.Status.PLAYING || status == Music.Status.PAUSED)) {
            g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, Music.ART,
                    artX, artY, 0f, 0f, artSize, artSize, artSize, artSize);
        } else {
            box(g, artX, artY, artSize, artSize, t.cardHover);
            g.text(font, "♪", artX + 29, artY + 28, Theme.accent(), false);
        }

        // The text column starts 12 px after the art, at contentX + 86. textW = contentW - 96
        // leaves a 10 px right margin; with contentW 300 the text is 204 px wide.
        int textX = artX + artSize + 12;
        int textW = contentW - 96;
        String title;
        String line1 = "";
        String line2 = "";
        int line2Color = t.subtext;
        // The disabled state wins over any player status. Each known status picks its own title
        // and lines, and the default branch gives a searching title with both lines empty.
        if (!enabled) {
            title = "Module désactivé";
            line1 = "Active-le pour voir ta musique ici et dans ton HUD.";
        } else
            switch (status) {
                case PLAYING, PAUSED -> {
                    title = Music.title();
                    line1 = Music.artist() + (Music.album().isBlank() ? "" : " · " + Music.album());
                    line2 = (status == Music.Status.PLAYING ? "▶ En lecture" : "⏸ En pause")
                            + (Music.app().isEmpty() ? "" : " · " + Music.app());
                    line2Color = Theme.accent();
                }
                case NOTHING -> {
                    title = "Aucune musique en cours";
                    line1 = "Lance ta musique dans ton appli ou ton navigateur : elle apparaît ici toute seule.";
                }
                case UNSUPPORTED -> {
                    title = "Windows seulement pour l'instant";
                    line1 = "Ce module utilise les commandes multimédia de Windows.";
                }
                case ERROR -> {
                    title = "Lecteur indisponible";
                    line1 = Music.error();
                    line2 = "Nouvel essai automatique dans quelques secondes.";
                }
                default -> title = "Recherche de ta musique…";
            }
        // Explains the placeholder on hover when art loading failed with a message. The same
        // condition is reused below the card to print that message as text.
        if (enabled && !Music.hasArt() && !Music.artError().isEmpty()
                && (status == Music.Status.PLAYING || status == Music.Status.PAUSED)
                && hover(mx, my, artX, artY, artSize, artSize)) {
            tip(g, Component.literal("Pochette indisponible : " + Music.artError()), mx, my);
        }

        text(g, Component.literal(ellipsis(title, textW)).withStyle(ChatFormatting.BOLD),
                textX, artY + 2, t.text);
        wrappedEllipsis(g, line1, textX, artY + 16, textW, t.subtext, 2);
        // line2 is fixed at artY + 42, under the title at +2 and line1 from +16, so it is skipped
        // entirely when a status leaves it empty.
        if (!line2.isEmpty())
            text(g, ellipsis(line2, textW), textX, artY + 42, line2Color);

        if (enabled) {
            // Three buttons share the text column with 4 px gaps, each at most 70 px. With textW
            // 200 each is min(70, 192 / 3) = 64 px.
            int bw = Math.min(70, (textW - 8) / 3);
            // The buttons are bottom-aligned with the artwork: a 16 px button at artY + 50 ends 2
            // px below the 64 px art.
            int by = artY + artSize - 14;
            button(g, textX, by, bw, 16, "⏮ Précédent", hover(mx, my, textX, by, bw, 16),
                    false, Music::previous, hits);
            // The middle button is the only primary one; its label follows the status, showing
            // pause while playing and play otherwise, and it always calls Music.toggle.
            button(g, textX + bw + 4, by, bw, 16,
                    status == Music.Status.PLAYING ? "⏸ Pause" : "▶ Lecture",
                    hover(mx, my, textX + bw + 4, by, bw, 16), true, Music::toggle, hits);
            button(g, textX + 2 * (bw + 4), by, bw, 16, "Suivant ⏭",
                    hover(mx, my, textX + 2 * (bw + 4), by, bw, 16), false, Music::next, hits);
        } else {
            // With the module off, the three transport buttons are replaced by one button that
            // switches it on.
            button(g, textX, artY + artSize - 16, 120, 16, "Activer la musique",
                    hover(mx, my, textX, artY + artSize - 16, 120, 16), true,
                    () -> Qol.set("music", true), hits);
        }

        y += cardH + 8;
        if (enabled && !Music.hasArt() && !Music.artError().isEmpty()
                && (status == Music.Status.PLAYING || status == Music.Status.PAUSED)) {
            y += wrapped(g, "Pochette indisponible : " + Music.artError(), contentX, y, contentW, t.subtext, 0) + 6;
        }

        // Panel settings only appear while the module is on, so the page gets shorter when it is
        // turned off.
        if (enabled) {
            y = settingRow(g, mx, my, y, "Afficher le panneau Musique dans le HUD",
                    Hud.visible("music"), v -> Hud.setVisible("music", v));
            // layout is the live HUD layout object; the stepper lambdas change it in place and
            // persist it with CONFIG.save.
            QolConfig.PanelLayout layout = Hud.layout("music");
            text(g, "Taille du panneau", contentX, y + 4, t.text);
            // The stepper block is 110 px wide and flush with the right edge: minus at sw, value
            // centred on sw + 55, plus at sw + 90, so the plus button ends exactly at contentX +
            // contentW.
            int sw = contentX + contentW - 110;
            button(g, sw, y, 20, 16, "−", hover(mx, my, sw, y, 20, 16), false, () -> {
                // Each step changes scale by 0.1 and rounds to one decimal, so repeated float
                // steps do not drift, then clamps to 0.5–2.5. For example 1.0 becomes 0.9, and 0.5
                // stays 0.5.
                layout.scale = Math.clamp(Math.round((layout.scale - 0.1f) * 10f) / 10f, 0.5f, 2.5f);
                Qol.CONFIG.save();
            }, hits);
            // Shown as a whole percentage, so a scale of 1.2 reads "120 %".
            String pct = Math.round(layout.scale * 100) + " %";
            text(g, pct, sw + 55 - font.width(pct) / 2, y + 4, t.text);
            button(g, sw + 90, y, 20, 16, "+", hover(mx, my, sw + 90, y, 20, 16), false, () -> {
                layout.scale = Math.clamp(Math.round((layout.scale + 0.1f) * 10f) / 10f, 0.5f, 2.5f);
                Qol.CONFIG.save();
            }, hits);
            y += 20;

            text(g, "Opacité du fond", contentX, y + 4, t.text);
            button(g, sw, y, 20, 16, "−", hover(mx, my, sw, y, 20, 16), false, () -> {
                // Opacity moves in steps of 20 within 0–255. Going down from 255 it visits 235 …
                // 15, then 0; going up from 0 it visits 20 … 240, then 255.
                layout.alpha = Math.clamp(layout.alpha - 20, 0, 255);
                Qol.CONFIG.save();
            }, hits);
            // Alpha is shown as a percentage of 255: 235 gives 92 % and 255 gives 100 %.
            String op = Math.round(layout.alpha * 100f / 255f) + " %";
            text(g, op, sw + 55 - font.width(op) / 2, y + 4, t.text);
            button(g, sw + 90, y, 20, 16, "+", hover(mx, my, sw + 90, y, 20, 16), false, () -> {
                layout.alpha = Math.clamp(layout.alpha + 20, 0, 255);
                Qol.CONFIG.save();
            }, hits);
            y += 22;

            // The button is at most 220 px wide. Clicking it replaces this screen with the HUD
            // editor, which receives this screen as its constructor argument.
            int bw = Math.min(220, contentW);
            button(g, contentX, y, bw, 16, "Placer le panneau (touche J)",
                    hover(mx, my, contentX, y, bw, 16), false,
                    () -> minecraft.gui.setScreen(new HudEditorScreen(this)), hits);
            y += 24;
        }

        text(g, Component.literal("Comment ça marche").withStyle(ChatFormatting.BOLD),
                contentX, y, t.text);
        y += 13;
        String[] lines = {
            "1. Lance ta musique comme d'habitude (Spotify, Apple Music, Deezer, Tidal, YouTube…).",
            "2. Elle s'affiche ici et dans le panneau du HUD : pochette, titre, artiste. Taille et "
            + "opacité ci-dessus, ou avec la touche J (éditeur du HUD).",
            "3. Pour la piloter en jeu : ouvre le chat (T) et clique sur ⏮ ⏯ ⏭ dans le panneau, "
            + "ou choisis des touches dans Raccourcis.",
            "Pas de compte à connecter. Le mod ne choisit pas la playlist : c'est ton appli qui joue."
        };
        // Each help line is wrapped to the column width and followed by a 3 px gap.
        for (String l : lines)
            y += wrapped(g, l, contentX, y, contentW, t.subtext, 0) + 3;
        g.disableScissor();
        // Hits scrolled fully out of view are removed before the maximum scroll is computed.
        pruneHits(hitBase, top, bottom);
        // Scroll range is content height minus viewport height, never below zero. For 400 px of
        // content in a 250 px viewport the maximum is 150. Clamping right away means that
        // shrinking the content, for example by turning the module off, cannot leave the view past
        // the end.
        maxScrollMain = Math.max(0, y - start - (bottom - top));
        scrollMain = Math.clamp(scrollMain, 0, maxScrollMain);
        scrollbar(g, contentX + contentW + 2, top, bottom - top, scrollMain, maxScrollMain);
    }

    /**
     * Draws the release notes, treating the first release in Changelog.releases() as the newest.
     * Expanded releases are cards sized before drawing; the others are one-line summaries that
     * expand on click. A support link closes the list.
     */
    void drawNews(GuiGraphicsExtractor g, int mx, int my) {
        // Runs on every frame the page is drawn, so viewing the page is what marks the changelog
        // as seen.
        Changelog.markSeen();
        Theme t = t();
        int top = fy + headerH + 8;
        int bottom = fy + fh - 6;
        int hitBase = hits.size();
        g.enableScissor(contentX, top - 2, contentX + contentW, bottom);
        int y = top - scrollMain;
        int start = y;
        String current = FishingRoomQoL.version();
        List<Changelog.Release> releases = Changelog.releases();
        for (int ri = 0; ri < releases.size(); ri++) {
            Changelog.Release r = releases.get(ri);
            // The newest release is always expanded and carries the "NOUVEAU" badge. Older ones
            // expand only while their version is in NEWS_OPEN.
            boolean isNew = ri == 0;
            boolean expanded = isNew || NEWS_OPEN.contains(r.version());
            // The right-hand label is the release date, with a marker added when this release is
            // the installed version.
            String right = r.date() + (r.version().equals(current) ? "  ·  ta version" : "");

            // A collapsed release is a 26 px row with its title, date and a one-line summary.
            // Clicking anywhere on it adds the version to NEWS_OPEN, so it draws as a card from
            // then on.
            if (!expanded) {
                int rowH = 26;
                // Hover also requires the pointer inside the viewport, so a row half hidden by the
                // clip does not light up from outside it.
                boolean hover = hover(mx, my, contentX, y, contentW, rowH) && my >= top && my < bottom;
                box(g, contentX, y, contentW, rowH, hover ? t.cardHover : t.card);
                text(g, Component.literal("Version " + r.version()).withStyle(ChatFormatting.BOLD),
                        contentX + 8, y + 4, t.text);
                text(g, right, contentX + contentW - 18 - font.width(right), y + 4, t.subtext);
                // The LinkedHashSet keeps distinct non-empty change titles in their original order
                // and drops repeats.
                java.util.LinkedHashSet<String> titles = new java.util.LinkedHashSet<>();
                for (Changelog.Change c : r.changes())
                    if (!c.title().isEmpty())
                        titles.add(c.title());
                // With no titles the summary is a count: 1 gives "1 changement", 3 gives "3
                // changements".
                String summary = titles.isEmpty() ? r.changes().size() + " changement" + (r.changes().size() > 1 ? "s" : "")
                        : String.join(" · ", titles);
                text(g, ellipsis(summary, contentW - 30), contentX + 8, y + 15, t.subtext);
                text(g, "›", contentX + contentW - 12, y + 9, Theme.accent());
                String ver = r.version();
                hits.add(new Hit(contentX, y, contentW, rowH, () -> NEWS_OPEN.add(ver)));
                y += rowH + 4;
                continue;
            }

            int cardTop = y;
            int yy = y + 6;
            // The card is sized from the row heights before anything is drawn on it.
            int changesTop = yy + 12 + (r.summary().isEmpty() ? 0 : 11) + 4;
            // Older expanded releases always list every change. The newest lists only its first
            // NEWS_TOP changes until newsMore is set.
            boolean more = !isNew || newsMore;
            int shown = more ? r.changes().size() : Math.min(NEWS_TOP, r.changes().size());
            int changesH = 0;
            // Each row's height comes from rowH, which uses the same height rules as drawChange,
            // so the card drawn first fits the rows drawn on it later.
            for (int i = 0; i < shown; i++)
                changesH += rowH(r.changes().get(i), contentW);
            // The 14 px "more / less" toggle row exists only on the newest release, and only when
            // it has more than NEWS_TOP changes.
            int toggleH = isNew && r.changes().size() > NEWS_TOP ? 14 : 0;
            // Card height is the header part, the rows, the toggle, 12 px for the collapse link on
            // older releases and 4 px of bottom padding. Example: 33 + two 23 px rows + 0 + 12 + 4
            // = 95.
            int cardH = changesTop - y + changesH + toggleH + (isNew ? 0 : 12) + 4;
            box(g, contentX, cardTop, contentW, cardH, t.card);
            // & binds tighter than |, so the accent's RGB is kept and its alpha forced to opaque
            // for the left stripe.
            g.fill(contentX, cardTop, contentX + 2, cardTop + cardH, 0xFF000000 | Theme.accent() & 0xFFFFFF);
            text(g, Component.literal("Version " + r.version()).withStyle(ChatFormatting.BOLD),
                    contentX + 8, yy, t.text);
            // vEnd is 6 px past the bold title's measured width, where the green badge starts.
            int vEnd = contentX + 8
                    + font.width(Component.literal("Version " + r.version()).withStyle(ChatFormatting.BOLD)) + 6;
            if (isNew) {
                g.fill(vEnd, yy - 1, vEnd + font.width("NOUVEAU") + 6, yy + 9, 0xFF2FAE4A);
                g.text(font, "NOUVEAU", vEnd + 3, yy, 0xFF0E2410, false);
            }
            text(g, right, contentX + contentW - 8 - font.width(right), yy, t.subtext);
            if (!r.summary().isEmpty())
                text(g, r.summary(), contentX + 8, yy + 12, t.subtext);
            yy = changesTop;

            for (int i = 0; i < shown; i++)
                yy += drawChange(g, r.changes().get(i), contentX + 8, yy, contentW - 16, t);
            if (toggleH > 0) {
                // The collapsed label counts the hidden changes: 8 changes with a NEWS_TOP of 5
                // read "+ 3 autres changements".
                String toggle = newsMore ? "Voir moins ▲" : "+ " + (r.changes().size() - NEWS_TOP) + " autres changements ▼";
                boolean hov = hover(mx, my, contentX + 8, yy, font.width(toggle), 10) && my >= top && my < bottom;
                text(g, toggle, contentX + 8, yy + 2, hov ? 0xFFFFFFFF : Theme.accent());
                // newsMore is a single flag and only affects the newest release.
                hits.add(new Hit(contentX + 8, yy, font.width(toggle), 12, () -> newsMore = !newsMore));
                yy += 14;
            }
            // Older expanded releases end with a collapse link that removes their version from
            // NEWS_OPEN.
            if (!isNew) {
                String ver = r.version();
                boolean hov = hover(mx, my, contentX + 8, yy, 60, 10) && my >= top && my < bottom;
                text(g, "Replier ▲", contentX + 8, yy + 1, hov ? 0xFFFFFFFF : Theme.accent());
                hits.add(new Hit(contentX + 8, yy, 60, 12, () -> NEWS_OPEN.remove(ver)));
                yy += 12;
            }
            // The next release is placed from the precomputed card height plus 8 px, not from yy.
            y = cardTop + cardH + 8;
        }

        String kofi = "❤ Le mod te plaît ? Tu peux soutenir le projet sur Ko-fi.";
        int kw = font.width(kofi);
        boolean kofiHover = hover(mx, my, contentX, y + 2, kw, 11) && my >= top && my < bottom;
        text(g, kofi, contentX, y + 3, kofiHover ? 0xFFFF8AC8 : t.subtext);
        // The support line is clickable text. Its hit opens the game's link confirmation screen
        // with this screen as parent, rather than opening the address directly.
        hits.add(new Hit(contentX, y + 2, kw, 11,
                () -> net.minecraft.client.gui.screens.ConfirmLinkScreen
                        .confirmLinkNow(this, "https://ko-fi.com/modauthor")));
        y += 18;
        g.disableScissor();
        pruneHits(hitBase, top, bottom);
        maxScrollMain = Math.max(0, y - start - (bottom - top));
        scrollMain = Math.clamp(scrollMain, 0, maxScrollMain);
        scrollbar(g, contentX + contentW + 2, top, bottom - top, scrollMain, maxScrollMain);
    }

    /**
     * Sets the static page and chapter so the hub opens there on its next draw. An out-of-range
     * chapter is replaced by the first matching one when drawWiki runs.
     */
    static void jumpWiki(int chapter) {
        page = Page.WIKI;
        wikiChapter = chapter;
    }

    /**
     * Sets the static page and journal tab; the tab number is used as is by drawJournal.
     */
    static void jumpJournal(int tab) {
        page = Page.JOURNAL;
        journalTab = tab;
    }

    /**
     * Draws the wiki: a fixed list of chapters on the left, filtered by the search field, and the
     * selected chapter's banner and blocks on the right in a scrollable pane.
     */
    void drawWiki(GuiGraphicsExtractor g, int mx, int my) {
        Theme t = t();
        java.util.List<WikiData.Chapter> chapters = WikiData.CHAPTERS;
        // The query is normalized and trimmed, and each whitespace-separated term must occur in
        // the chapter text. "nuit carpe" keeps only chapters containing both terms. An empty query
        // keeps every chapter.
        String q = search == null ? "" : norm(search.getValue()).trim();
        List<Integer> matching = new ArrayList<>();
        for (int i = 0; i < chapters.size(); i++) {
            if (q.isEmpty())
                matching.add(i);
            else {
                String hay = norm(chapters.get(i).text());
                boolean all = true;
                for (String t2 : q.split("\\s+"))
                    if (!hay.contains(t2))
                        all = false;
                if (all)
                    matching.add(i);
            }
        }
        // Keeps the selection on a visible chapter. When nothing matches it is left alone, and the
        // method returns before using it.
        if (!matching.isEmpty() && !matching.contains(wikiChapter))
            wikiChapter = matching.get(0);

        int listTop = fy + headerH + 26;
        int listBottom = fy + fh - 6;
        int ly = listTop;
        // List entries are 22 px tall at a 24 px pitch. The list does not scroll; drawing stops
        // once the next entry would start within 22 px of listBottom.
        for (int idx : matching) {
            WikiData.Chapter ch = chapters.get(idx);
            boolean sel = idx == wikiChapter;
            boolean hover = hover(mx, my, contentX, ly, WIKI_LIST_W, 22);
            // Selected and hovered entries share the hover colour. Only the selected one gets the
            // 2 px stripe and bold title in the chapter colour.
            box(g, contentX, ly, WIKI_LIST_W, 22, sel ? t.cardHover : hover ? t.cardHover : t.card);
            if (sel)
                g.fill(contentX, ly, contentX + 2, ly + 22, 0xFF000000 | ch.color);
            g.item(new net.minecraft.world.item.ItemStack(ch.icon), contentX + 4, ly + 3);
            text(g, Component.literal(ellipsis(ch.title, WIKI_LIST_W - 28))
                    .withStyle(sel ? ChatFormatting.BOLD : ChatFormatting.RESET),
                    contentX + 24, ly + 3, sel ? 0xFF000000 | ch.color : t.text);
            // The subtitle is drawn at 0.75 scale, so its ellipsis width is divided by 0.75: (122
            // - 28) / 0.75 gives 125 text units, which fill the same 94 px on screen.
            g.pose().pushMatrix();
            g.pose().translate(contentX + 24, ly + 13);
            g.pose().scale(0.75f, 0.75f);
            g.text(font, net.minecraft.network.chat.Component.literal(ellipsis(ch.subtitle, (int) ((WIKI_LIST_W - 28) / 0.75f))),
                    0, 0, t.subtext, false);
            g.pose().popMatrix();
            int target = idx;
            // Choosing a chapter resets scrollMain because the body is replaced.
            hits.add(new Hit(contentX, ly, WIKI_LIST_W, 22, () -> {
                wikiChapter = target;
                scrollMain = 0;
            }));
            ly += 24;
            if (ly > listBottom - 22)
                break;
        }
        // With no match only the message is shown; no body, scissor or scroll bounds are set up
        // this frame.
        if (matching.isEmpty()) {
            text(g, "Aucun chapitre", contentX + 4, listTop + 4, t.subtext);
            return;
        }

        // The body pane sits right of the list: px = contentX + 130, and it is contentW - 130
        // wide.
        WikiData.Chapter ch = chapters.get(wikiChapter);
        int px = contentX + WIKI_LIST_W + 8;
        int pw = contentW - WIKI_LIST_W - 8;
        int top = fy + headerH + 6;
        int bottom = fy + fh - 6;
        int hitBase = hits.size();
        g.enableScissor(px, top, px + pw, bottom);
        int y = top - scrollMain;
        int start = y;

        // This local headerH shadows the field for the rest of the method. top above was computed
        // with the field, and every later headerH is the 40 px chapter banner.
        int headerH = 40;
        box(g, px, y, pw, headerH, t.card);
        // The banner gradient is one column per pixel, with alpha falling linearly from 70 toward
        // 0. With pw - 4 = 200, column 0 has alpha 70 and column 100 has 35. Math.max(1, …) avoids
        // a division by zero on a pane 4 px wide or less.
        for (int i = 0; i < pw - 4; i++) {
            int alpha = Math.max(0, 70 - (i * 70 / Math.max(1, pw - 4)));
            g.fill(px + 2 + i, y + 2, px + 3 + i, y + headerH - 2, (alpha << 24) | ch.color);
        }
        g.pose().pushMatrix();
        g.pose().translate(px + 8, y + 6);
        // At 1.75 scale the 16 px item icon covers about 28 px of the banner.
        g.pose().scale(1.75f, 1.75f);
        g.item(new net.minecraft.world.item.ItemStack(ch.icon), 0, 0);
        g.pose().popMatrix();
        g.pose().pushMatrix();
        g.pose().translate(px + 42, y + 8);
        g.pose().scale(1.5f, 1.5f);
        g.text(font, Component.literal(ch.title).withStyle(ChatFormatting.BOLD), 0, 0, 0xFFFFFFFF, true);
        g.pose().popMatrix();
        text(g, ch.subtitle, px + 42, y + 25, 0xFF000000 | ch.color);
        y += headerH + 8;

        List<WikiData.Block> blocks = ch.blocks;
        for (int pi = 0; pi < blocks.size(); pi++) {
            WikiData.Block b = blocks.get(pi);
            // H, P and TIP each use one block. FACT, CHIP and CMD consume a whole run of
            // consecutive blocks of their kind in an inner loop, then step pi back by one so the
            // outer pi++ lands on the first block after the run.
            switch (b.kind()) {
                case H:
                    y += 4;
                    // Headings are small-capped, bold and coloured, with a 1 px rule 10 px below
                    // drawn in the chapter colour at 0x50 alpha.
                    text(g, Component.literal(Small.caps(b.text())).withStyle(ChatFormatting.BOLD), px + 2, y, 0xFF000000 | ch.color);
                    g.fill(px + 2, y + 10, px + pw - 2, y + 11, 0x50000000 | ch.color);
                    y += 15;
                    break;
                case P:
                    y += wrapped(g, b.text(), px + 2, y, pw - 4, t.text, 0) + 5;
                    break;
                case TIP: {
                    // Tip height follows the wrapped line count: three lines give 10 + 30 = 40 px,
                    // plus a 6 px gap after the box.
                    var lines = font.split(net.minecraft.network.chat.FormattedText.of(b.text()), pw - 30);
                    int h = 10 + lines.size() * 10;
                    box(g, px, y, pw, h, t.card);
                    g.fill(px, y, px + 2, y + h, 0xFFFFCC55);
                    text(g, "✦", px + 8, y + 5, 0xFFFFCC55);
                    for (int i = 0; i < lines.size(); i++)
                        g.text(font, lines.get(i), px + 20, y + 5 + i * 10, t.subtext, false);
                    y += h + 6;
                    break;
                }
                case FACT: {
                    // Panes wider than 300 px use two columns. With pw = 320 each card is (320 -
                    // 6) / 2 = 157 px wide.
                    int cols = pw > 300 ? 2 : 1;
                    int cw = (pw - (cols - 1) * 6) / cols;
                    int i = 0;
                    // i counts facts within the run; fact i goes to column i % cols and row i /
                    // cols, with rows 30 px apart.
                    for (; pi < blocks.size() && blocks.get(pi).kind() == WikiData.Kind.FACT; pi++, i++) {
                        WikiData.Block f = blocks.get(pi);
                        int fx = px + (i % cols) * (cw + 6);
                        int fy2 = y + (i / cols) * 30;
                        box(g, fx, fy2, cw, 26, t.card);
                        g.item(new net.minecraft.world.item.ItemStack(f.icon()), fx + 5, fy2 + 5);
                        text(g, Component.literal(ellipsis(f.text(), cw - 30)).withStyle(ChatFormatting.BOLD), fx + 26, fy2 + 4, t.text);
                        text(g, ellipsis(f.detail(), cw - 30), fx + 26, fy2 + 14, t.subtext);
                    }
                    pi--;
                    // Rows are rounded up: 3 facts in 2 columns take (3 + 1) / 2 = 2 rows, so y
                    // advances 64 px.
                    y += ((i + cols - 1) / cols) * 30 + 4;
                    break;
                }
                case CHIP: {
                    int cx = px + 2;
                    for (; pi < blocks.size() && blocks.get(pi).kind() == WikiData.Kind.CHIP; pi++) {
                        WikiData.Block c = blocks.get(pi);
                        int w = font.width(c.text()) + 12;
                        if (cx + w > px + pw) {
                            cx = px + 2;
                            y += 18;
                        }
                        box(g, cx, y, w, 15, t.card);
                        g.fill(cx + 2, y + 13, cx + w - 2, y + 14, 0xFF000000 | c.color());
                        text(g, c.text(), cx + 6, y + 3, 0xFF000000 | c.color());
                        cx += w + 4;
                    }
                    pi--;
                    // After the run, 20 px are added for the last chip line.
                    y += 20;
                    break;
                }
                case CMD: {
                    // Commands use the same one- or two-column grid as facts, with 22 px rows.
                    int cols = pw > 300 ? 2 : 1;
                    int cw = (pw - (cols - 1) * 6) / cols;
                    int i = 0;
                    for (; pi < blocks.size() && blocks.get(pi).kind() == WikiData.Kind.CMD; pi++, i++) {
                        WikiData.Block c = blocks.get(pi);
                        int cx = px + (i % cols) * (cw + 6);
                        int cyy = y + (i / cols) * 22;
                        boolean hov = hover(mx, my, cx, cyy, cw, 19) && my >= top && my < bottom;
                        box(g, cx, cyy, cw, 19, hov ? t.cardHover : t.card);
                        text(g, c.text(), cx + 6, cyy + 5, 0xFFFFCC55);
                        int dx = cx + 10 + font.width(c.text());
                        text(g, ellipsis(c.detail(), cx + cw - dx - 6), dx, cyy + 5, t.subtext);
                        // The chat is prefilled with the command up to its first '<', so "/go
                        // <zone>" opens with "/go " typed. A command without '<' is used whole.
                        String suggest = c.text().contains("<") ? c.text().substring(0, c.text().indexOf('<')) : c.text();
                        hits.add(new Hit(cx, cyy, cw, 19,
                                () -> net.minecraft.client.Minecraft.getInstance().gui
                                        .setScreen(new net.minecraft.client.gui.screens.ChatScreen(suggest, false))));
                    }
                    pi--;
                    y += ((i + cols - 1) / cols) * 22 + 4;
                    break;
                }
                case ZONES: {
                    // Zone cards come from the Codex data. Until it holds any zone, a hint box is
                    // shown in their place.
                    Map<String, Codex.Zone> zones = Codex.data().zones;
                    if (zones.isEmpty()) {
                        var lines = font.split(net.minecraft.network.chat.FormattedText
                                .of("Ouvre le Codex en jeu : tes zones, leur niveau et tes espèces "
                                        + "découvertes s'afficheront ici."), pw - 30);
                        int h = 10 + lines.size() * 10;
                        box(g, px, y, pw, h, t.card);
                        g.fill(px, y, px + 2, y + h, 0xFF000000 | ch.color);
                        for (int i = 0; i < lines.size(); i++)
                            g.text(font, lines.get(i), px + 10, y + 5 + i * 10, t.subtext, false);
                        y += h + 6;
                    } else {
                        String current = BoardData.zone;
                        for (var ze : zones.entrySet()) {
                            Codex.Zone z = ze.getValue();
                            // The zone matching BoardData.zone after normalization is the current
                            // one; it gets the hover colour, a gold stripe and a gold name.
                            boolean here = norm(ze.getKey()).equals(norm(current));
                            box(g, px, y, pw, 28, here ? t.cardHover : t.card);
                            if (here)
                                g.fill(px, y, px + 2, y + 28, 0xFFFFCC55);
                            text(g, Component.literal(ze.getKey()).withStyle(ChatFormatting.BOLD),
                                    px + 8, y + 4, here ? 0xFFFFCC55 : t.text);
                            text(g, z.water, px + 8, y + 15, t.subtext);
                            // The three progress bars start at whichever is further right, px +
                            // 110 or a third of the pane, and share what is left minus 8 px margin
                            // and two 6 px gaps. With pw = 330 they start at px + 110 and are (330
                            // - 8 - 110 - 12) / 3 = 66 px each.
                            int bx = px + Math.max(110, pw / 3);
                            int bw = (px + pw - 8 - bx - 12) / 3;
                            String[] names = {"Niveau", "Espèces", "Variantes"};
                            int[][] vals = {{z.level, z.levelMax}, {z.done, z.total}, {z.varDone, z.varTotal}};
                            int[] cols = {0xFFFFCC55, 0xFF66DDCC, 0xFFFF77EE};
                            for (int i = 0; i < 3; i++) {
                                int ex = bx + i * (bw + 6);
                                // A total of 0 or less shows "?" and no fill. The fill ratio is
                                // clamped to 0–1, so a count above its total draws a full bar.
                                String v = vals[i][1] > 0 ? vals[i][0] + "/" + vals[i][1] : "?";
                                text(g, names[i], ex, y + 4, t.subtext);
                                text(g, v, ex + bw - font.width(v), y + 4, t.text);
                                g.fill(ex, y + 17, ex + bw, y + 20, 0x40FFFFFF);
                                if (vals[i][1] > 0)
                                    g.fill(ex, y + 17, ex + Math.round(bw * Math.clamp((float) vals[i][0] / vals[i][1], 0f, 1f)),
                                            y + 20, cols[i]);
                            }
                            // Zone cards are 28 px tall at a 31 px pitch.
                            y += 31;
                        }
                        y += 4;
                    }
                    break;
                }
            }
        }
        g.disableScissor();
        pruneHits(hitBase, top, bottom);
        maxScrollMain = Math.max(0, y - start - (bottom - top));
        scrollMain = Math.clamp(scrollMain, 0, maxScrollMain);
        scrollbar(g, px + pw + 2, top, bottom - top, scrollMain, maxScrollMain);
    }

    static boolean carnetMatch(Journal.Entry e, String q) {
        return Journal.match(e, q);
    }

    /**
     * Draws the journal: a row of three tabs, then either the species table, the dated log of
     * catches and events, or the per-zone summary and session cards.
     */
    void drawJournal(GuiGraphicsExtractor g, int mx, int my) {
        Theme t = t();
        int top = fy + headerH + 8;
        int bottom = fy + fh - 6;

        int ty = top - 1;
        String[] tabs = {"Sessions", "Carnet", "Espèces"};
        int tx = contentX;
        for (int i = 0; i < 3; i++) {
            boolean sel = i == journalTab;
            int w = font.width(tabs[i]) + 14;
            boolean hover = hover(mx, my, tx, ty, w, 14);
            box(g, tx, ty, w, 14, sel ? t.cardHover : hover ? t.cardHover : t.card);
            text(g, tabs[i], tx + 7, ty + 3, sel ? t.text : t.subtext);
            if (sel)
                g.fill(tx, ty + 13, tx + w, ty + 14, 0xFF000000 | Theme.accent() & 0xFFFFFF);
            int target = i;
            hits.add(new Hit(tx, ty, w, 14, () -> {
                journalTab = target;
                scrollMain = 0;
            }));
            tx += w + 4;
        }
        // The search field is shown only on the log and species tabs.
        if (search != null)
            search.visible = journalTab > 0;
        // The list starts 20 px lower to leave room for the tab row.
        top += 20;

        // listStart is taken after the tab hits. The tabs end at top + 13 in the old coordinates,
        // above the new top, so pruneHits would otherwise drop them.
        int listStart = hits.size();
        g.enableScissor(contentX, top - 2, contentX + contentW, bottom);
        int y = top - scrollMain;
        int start = y;
        // French day and month names, used for each session's start time.
        DateTimeFormatter date = DateTimeFormatter.ofPattern("EEE d MMM · HH:mm", java.util.Locale.FRANCE);

        if (journalTab == 2) {
            String q = search == null ? "" : norm(search.getValue());
            String currentZone = BoardData.zone;
            Codex.Data codex = Codex.data();
            Map<String, Journal.Species> seenMap = new java.util.LinkedHashMap<>();
            for (Journal.Species s : Journal.species())
                seenMap.put(s.name, s);
            // Every species known to the journal or to the Codex appears once, sorted
            // case-insensitively. Names that differ only in case count as one entry, and the first
            // one added, from the journal, is kept.
            TreeSet<String> all = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            all.addAll(seenMap.keySet());
            all.addAll(codex.species.keySet());

            int fxs = contentX;
            // Two filter chips: all species with their count, and the current zone, labelled with
            // its name when known.
            String[] filters = {"Toutes (" + all.size() + ")", currentZone.isEmpty() ? "Ici" : "Ici, maintenant : " + currentZone};
            for (int i = 0; i < 2; i++) {
                // Chip 1 is active when journalHere is set, chip 0 otherwise.
                boolean active = (i == 1) == journalHere;
                int w = font.width(filters[i]) + 12;
                box(g, fxs, y, w, 13, active ? t.cardHover : t.card);
                text(g, filters[i], fxs + 6, y + 3, active ? t.text : t.subtext);
                boolean target = i == 1;
                hits.add(new Hit(fxs, y, w, 13, () -> {
                    journalHere = target;
                    scrollMain = 0;
                }));
                fxs += w + 4;
            }
            Codex.Zone zr = Codex.zone(currentZone);
            if (journalHere && zr != null && zr.total > 0) {
                // Progress for the current zone: 7/10 shows "3 à découvrir" in yellow; 10/10 shows
                // a check mark in green.
                String st = zr.done + "/" + zr.total + " espèces"
                        + (zr.total > zr.done ? " · " + (zr.total - zr.done) + " à découvrir" : " ✔");
                text(g, st, contentX + contentW - 8 - font.width(st), y + 3,
                        zr.total > zr.done ? 0xFFFFCC55 : 0xFF55FF55);
            }
            y += 18;

            if (codex.species.isEmpty()) {
                text(g, "Ouvre /codex (ou /collection) et chaque zone : moment, taille, maîtrise "
                        + "et variantes s'ajoutent ici.", contentX, y + 2, t.subtext);
                y += 14;
            }

            int shown = 0;
            for (String name : all) {
                Journal.Species seen = seenMap.get(name);
                Codex.Species cx = codex.species.get(name);
                Set<String> zones = new LinkedHashSet<>();
                // Zones combine the Codex zone first and then the journal's zones; the set keeps
                // that order and drops exact repeats.
                if (cx != null && !cx.zone.isEmpty())
                    zones.add(cx.zone);
                if (seen != null)
                    zones.addAll(seen.zones);
                // The "here" filter keeps a species only if one of its zones normalizes to the
                // current zone and, when the Codex knows it, Codex.now accepts its moment.
                if (journalHere) {
                    if (zones.stream().noneMatch(z -> norm(z).equals(norm(currentZone))))
                        continue;
                    if (cx != null && !Codex.now(cx.moment))
                        continue;
                }

                // Rarity starts from the journal's best rank, is replaced by the Codex rarity when
                // its name matches one of the five entries of Fish.RARITIES after normalization,
                // and stays -1 when neither source knows it.
                int rarity = seen != null ? seen.bestRank : -1;
                if (cx != null)
                    for (int i = 0; i < 5; i++)
                        if (norm(Fish.RARITIES[i]).equals(norm(cx.rarity)))
                            rarity = i;
                if (!q.isBlank()) {
                    // Search text is the name, zones, rarity name and, when known, family, moment
                    // and habitat; every query term must occur in it.
                    String hay = norm(name + " " + String.join(" ", zones) + " "
                            + (rarity >= 0 ? Fish.RARITIES[rarity] : "")
                            + (cx != null ? " " + cx.family + " " + cx.moment + " " + cx.habitat : ""));
                    boolean all2 = true;
                    for (String t2 : q.trim().split("\\s+"))
                        if (!t2.isEmpty() && !hay.contains(t2))
                            all2 = false;
                    if (!all2)
                        continue;
                }
                shown++;
                int rowH = 22;
                // Only rows that cross the viewport are drawn, but y advances for every matching
                // row, so the scroll height covers the whole list.
                boolean visible = y + rowH >= top - 2 && y <= bottom;
                if (visible) {
                    box(g, contentX, y, contentW, rowH, t.card);
                    g.item(Journal.icon(name), contentX + 5, y + 3);
                    int color = rarity >= 0 ? Fish.RARITY_COLORS[rarity] : t.text;
                    text(g, Component.literal(name).withStyle(ChatFormatting.BOLD), contentX + 26, y + 2, color);
                    // The count prefers the Codex number when it is 0 or more, then the journal
                    // count, then 0.
                    int count = cx != null && cx.caught >= 0 ? cx.caught : seen != null ? seen.count : 0;
                    StringBuilder b = new StringBuilder("×" + count);
                    // Mastery shows filled stars for reached levels and hollow ones for the rest:
                    // 2 of 5 gives ★★☆☆☆.
                    if (cx != null && cx.masteryMax > 0)
                        b.append("  ").append("★".repeat(cx.mastery)).append("☆".repeat(cx.masteryMax - cx.mastery));
                    // Variants show done/total from the Codex when it has a total, otherwise the
                    // journal's own count.
                    if (cx != null && cx.varTotal > 0)
                        b.append("  ·  ").append(cx.varDone).append("/").append(cx.varTotal).append(" var.");
                    else if (seen != null && seen.variants > 0)
                        b.append("  ·  ").append(seen.variants).append(" var.");
                    text(g, b.toString(), contentX + contentW - 8 - font.width(b.toString()), y + 2, t.subtext);

                    double[] rec = Fishing.record(name);
                    // The record weight is the largest of three sources (Fishing.record's second
                    // value, the journal's best, the Codex record), each -1 when missing. It is
                    // shown only when the result is above zero.
                    double recordKg = Math.max(rec != null ? rec[1] : -1,
                            Math.max(seen != null ? seen.best : -1, cx != null ? cx.recKg : -1));
                    StringBuilder f = new StringBuilder();
                    if (cx != null && !cx.family.isEmpty())
                        f.append(cx.family).append("  ·  ");
                    if (cx != null && !cx.moment.isEmpty())
                        f.append(cx.moment).append("  ·  ");
                    if (recordKg > 0)
                        f.append("Record ").append(Fishing.dec(recordKg)).append(" kg");
                    if (cx != null && cx.maxKg > 0)
                        f.append(" / ").append(Fishing.dec(cx.maxKg)).append(" max");
                    if (!zones.isEmpty())
                        f.append("  ·  ").append(String.join(", ", zones));
                    text(g, ellipsis(f.toString(), contentW - 34), contentX + 26, y + 12, t.subtext);
                }
                y += rowH + 3;
            }
            // The "nothing matches" message appears only when species exist but the filters hid
            // all of them.
            if (shown == 0 && !all.isEmpty())
                text(g, journalHere ? "Rien de connu à pêcher ici en ce moment." : "Rien ne correspond.",
                        contentX, y + 2, t.subtext);
        } else if (journalTab != 0) {
            // Log tab: a totals line, then entries in the order Journal.recent() returns them,
            // filtered by Journal.match.
            java.util.Deque<Journal.Entry> history = Journal.recent();
            String q = search == null ? "" : norm(search.getValue());
            text(g, Journal.speciesSeen() + " espèces notées  ·  " + Journal.firstVariants().size() + " variantes",
                    contentX, y + 2, t.subtext);
            y += 14;
            if (history.isEmpty())
                text(g, "Chaque prise et chaque moment (niveaux, succès, récompenses) s'inscrivent "
                        + "ici avec la date.", contentX, y + 2, t.subtext);
            int shown = 0;
            for (Journal.Entry e : history) {
                if (!q.isBlank() && !carnetMatch(e, q))
                    continue;
                // At most 400 matching entries are laid out; the loop stops at the 401st.
                if (++shown > 400)
                    break;
                // Strings of 16 characters or more are rebuilt from characters 8–9, 5–6 and 11
                // onward. For an ISO-style date-time that gives day/month and then the time;
                // shorter strings are shown unchanged.
                String when = e.date.length() >= 16 ? e.date.substring(8, 10) + "/" + e.date.substring(5, 7)
                        + " " + e.date.substring(11) : e.date;
                // Events are a 13 px line with a coloured dot and a 1 px gap; catches below are 22
                // px cards with a 3 px gap.
                if ("event".equals(e.kind)) {
                    int h = 13;
                    if (y + h >= top - 2 && y <= bottom) {
                        g.fill(contentX + 8, y + 5, contentX + 11, y + 8, 0xFF000000 | e.color);
                        text(g, ellipsis(e.text, contentW - 90), contentX + 16, y + 2, 0xFF000000 | e.color);
                        text(g, when, contentX + contentW - 8 - font.width(when), y + 2, t.subtext);
                    }
                    y += h + 1;
                    continue;
                }
                int h = 22;
                if (y + h >= top - 2 && y <= bottom) {
                    box(g, contentX, y, contentW, h, t.card);
                    int rarity = -1;
                    // Here rarity is an exact string match against Fish.RARITIES, unlike the
                    // normalized match in the species tab.
                    for (int i = 0; i < 5; i++)
                        if (Fish.RARITIES[i].equals(e.rarity))
                            rarity = i;
                    int color = rarity >= 0 ? Fish.RARITY_COLORS[rarity] : t.text;
                    String line1 = (e.variant.isEmpty() ? "" : e.variant + " ") + e.name;
                    g.item(Journal.icon(e.name), contentX + 5, y + 3);
                    int nx = contentX + 26;
                    text(g, Component.literal(line1).withStyle(ChatFormatting.BOLD), nx, y + 2,
                            e.variant.isEmpty() ? color : 0xFFFF77EE);
                    int vx = nx + font.width(Component.literal(line1).withStyle(ChatFormatting.BOLD)) + 6;
                    if (e.first)
                        text(g, "★ première", vx, y + 2, 0xFFFFFF55);
                    text(g, when, contentX + contentW - 8 - font.width(when), y + 2, t.subtext);
                    String line2 = (e.size.isEmpty() ? "" : e.size + " · ")
                            + Fishing.dec(e.length) + " cm · " + Fishing.dec(e.weight) + " kg"
                            + (e.zone.isEmpty() ? "" : " · " + e.zone);
                    text(g, ellipsis(line2, contentW - 110), nx, y + 12, t.subtext);
                    if (e.value > 0) {
                        // Estimated values are prefixed with "≈ ".
                        String v = (e.estimated ? "≈ " : "") + FishPanels.fmt(e.value) + " pièces";
                        text(g, v, contentX + contentW - 8 - font.width(v), y + 12, 0xFFFFCC55);
                    }
                }
                y += h + 3;
            }
            if (shown == 0 && !history.isEmpty())
                text(g, "Rien ne correspond. Essaie : rare, variante, première, moments, "
                        + "poids>2, cm>50, valeur>500…", contentX, y + 2, t.subtext);
        } else {
            // Sessions tab: an optional zone profitability table, then one 46 px card per session.
            List<Journal.Session> sessions = Journal.sessions();
            if (sessions.isEmpty())
                text(g, "Aucune session enregistrée pour l'instant : elles s'ajoutent quand "
                        + "tu quittes le serveur.", contentX, y + 2, t.subtext);

            List<String[]> rates = Journal.zoneSummary();
            if (!rates.isEmpty()) {
                // The table is 16 px of title plus 11 px per row. Columns are the zone name, a
                // per-hour figure, catches per hour and a fourth string aligned to the right edge.
                int h = 16 + rates.size() * 11;
                box(g, contentX, y, contentW, h, t.card);
                text(g, Component.literal("Rentabilité par zone").withStyle(ChatFormatting.BOLD),
                        contentX + 8, y + 4, t.text);
                int x1 = contentX + contentW - 170;
                int x2 = contentX + contentW - 90;
                int x3 = contentX + contentW - 8;
                int yy = y + 16;
                for (String[] r : rates) {
                    text(g, ellipsis(r[0], x1 - contentX - 16), contentX + 8, yy, t.text);
                    text(g, r[1] + " /h", x1, yy, 0xFFFFCC55);
                    text(g, r[2] + " prises/h", x2, yy, t.subtext);
                    text(g, r[3], x3 - font.width(r[3]), yy, t.subtext);
                    yy += 11;
                }
                y += h + 6;
            }

            // A session whose positive per-hour figure equals Journal.recordPerHour() is marked
            // with the record star.
            long record = Journal.recordPerHour();
            for (Journal.Session s : sessions) {
                int h = 46;
                box(g, contentX, y, contentW, h, t.card);
                g.fill(contentX, y, contentX + 2, y + h, 0xFF000000 | Theme.accent() & 0xFFFFFF);
                String when = Instant.ofEpochMilli(s.start).atZone(ZoneId.systemDefault()).format(date);
                String dur = FishPanels.duration(s.hours());
                text(g, Component.literal(when).withStyle(ChatFormatting.BOLD), contentX + 8, y + 4, t.text);
                long perHour = s.perHour();
                String stats = dur + (perHour > 0 ? "  ·  " + FishPanels.fmt(perHour) + " /h" : "");
                // The rightmost 70 px of each card hold the gain curve; the stats text is
                // right-aligned just before that column.
                int cw = 70;
                int cx = contentX + contentW - 8 - cw;
                text(g, stats, cx - 8 - font.width(stats), y + 4, t.subtext);
                if (perHour > 0 && perHour == record)
                    text(g, "★ record", cx - 8 - font.width(stats) - font.width("★ record") - 6, y + 4, 0xFFFFCC55);

                String l2 = s.catches + " prise" + (s.catches > 1 ? "s" : "")
                        + "  ·  +" + FishPanels.fmt(s.gain) + " pièces"
                        + (s.unsold > 0 ? " (dont " + FishPanels.fmt(s.unsold) + " non vendu)" : "");
                text(g, ellipsis(l2, cx - contentX - 16), contentX + 8, y + 16, t.text);
                String l3 = (s.best.isEmpty() ? "" : "Meilleure : " + s.best)
                        + (s.variants > 0 ? "  ·  " + s.variants + " variante" + (s.variants > 1 ? "s" : "") : "")
                        + (s.zones.isEmpty() ? "" : "  ·  " + String.join(", ", s.zones));
                int c = s.bestRank >= 0 && s.bestRank < 5 ? Fish.RARITY_COLORS[s.bestRank] : t.subtext;
                text(g, ellipsis(l3, cx - contentX - 16), contentX + 8, y + 28, s.bestRank >= 2 ? c : t.subtext);

                // Curve points are {time, gain} pairs scaled against the largest time and gain,
                // each at least 1 so the divisions are safe, and negative gains sit on the
                // baseline. Example: point (30, 500) with maxT 60, maxGain 1000, cw 70 and gh 22
                // lands at cx + 35, gy + 11.
                if (s.curve != null && s.curve.size() > 1) {
                    long maxGain = 1, maxT = 1;
                    for (long[] pt : s.curve) {
                        maxGain = Math.max(maxGain, pt[1]);
                        maxT = Math.max(maxT, pt[0]);
                    }
                    int gh = 22;
                    int gy = y + 16;
                    g.fill(cx, gy + gh, cx + cw, gy + gh + 1, 0x40FFFFFF);
                    int px2 = -1, py2 = -1;
                    for (long[] pt : s.curve) {
                        int px = cx + (int) (cw * pt[0] / maxT);
                        int py = gy + gh - (int) (gh * Math.max(0, pt[1]) / maxGain);
                        if (px2 >= 0)
                            line(g, px2, py2, px, py, 0xFFFFCC55);
                        px2 = px;
                        py2 = py;
                    }
                }

                // The strip at the card's foot splits its width by the five rarity counts. Each
                // segment is rounded, and the fifth takes whatever width remains, so the strip
                // always ends at bx + bw2.
                int total = 0;
                for (int r : s.rarities)
                    total += r;
                if (total > 0) {
                    int bx = contentX + 8;
                    int bw2 = contentW - 16;
                    int xx = bx;
                    for (int i = 0; i < 5; i++) {
                        int w2 = Math.round(bw2 * (float) s.rarities[i] / total);
                        if (i == 4)
                            w2 = bx + bw2 - xx;
                        if (w2 > 0)
                            g.fill(xx, y + h - 4, xx + w2, y + h - 2, Fish.RARITY_COLORS[i]);
                        xx += w2;
                    }
                }
                y += h + 4;
            }
        }
        g.disableScissor();
        // Hits are pruned from listStart, which keeps the tab hits even though they lie above the
        // list's top.
        pruneHits(listStart, top, bottom);
        maxScrollMain = Math.max(0, y - start - (bottom - top));
        scrollMain = Math.clamp(scrollMain, 0, maxScrollMain);
        scrollbar(g, contentX + contentW + 2, top, bottom - top, scrollMain, maxScrollMain);
    }

    /**
     * Plots a line pixel by pixel, taking as many steps as the larger of |dx| and |dy| and using
     * integer division for the other axis. From (0,0) to (4,2), y goes 0, 0, 1, 1, 2. Equal end
     * points give one pixel.
     */
    static void line(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = x0 + (steps == 0 ? 0 : (x1 - x0) * i / steps);
            int y = y0 + (steps == 0 ? 0 : (y1 - y0) * i / steps);
            g.fill(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Predicts a change row's height for sizing the release card, using the same rules as
     * drawChange: 10 px for an optional title, 10 px per wrapped line (at least one), at least 18
     * px for the icon, plus a 5 px gap. A titled change with 3 lines takes 45 px; an untitled
     * one-liner takes 23.
     */
    int rowH(Changelog.Change c, int w) {
        int h = c.title().isEmpty() ? 0 : 10;
        // With w = contentW the wrap width is contentW - 40, the same width drawChange uses when
        // called with contentW - 16 and subtracting 24.
        h += Math.max(1, font.split(Component.literal(c.text()), w - 16 - 24).size()) * 10;
        return Math.max(h, 18) + 5;
    }

    /**
     * Draws one change: a 16 px icon at full alpha with a white tint, then the bold title and
     * wrapped text 22 px to the right. It returns the height used, floored at 18 and followed by 5
     * px.
     */
    int drawChange(GuiGraphicsExtractor g, Changelog.Change c, int x, int y, int w, Theme t) {
        int a = 255;
        g.pose().pushMatrix();
        g.pose().translate(x, y + 1);
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, Tex.tex(c.icon()),
                0, 0, 0f, 0f, 16, 16, 16, 16, a << 24 | 0xFFFFFF);
        g.pose().popMatrix();

        int tx = x + 22;
        int ty = y;
        if (!c.title().isEmpty()) {
            text(g, Component.literal(c.title()).withStyle(ChatFormatting.BOLD), tx, ty, t.text);
            ty += 10;
        }
        ty += wrapped(g, c.text(), tx, ty, w - 24, t.subtext, 0);
        return Math.max(ty - y, 18) + 5;
    }

    /**
     * Lists the game's key mappings whose name starts with the mod prefix, each with a rebind
     * button and a warning for shared keys. The list ends 30 px above the frame bottom, leaving
     * room for the hint line drawn under it.
     */
    void drawKeys(GuiGraphicsExtractor g, int mx, int my) {
        Theme t = t();
        int top = fy + headerH + 8;
        int bottom = fy + fh - 30;
        KeyMapping[] all = minecraft.options.keyMappings;
        List<KeyMapping> ours = new ArrayList<>();
        for (KeyMapping mapping : all)
            if (mapping.getName().startsWith("key.fishingroomqol"))
                ours.add(mapping);

        g.enableScissor(contentX, top - 2, contentX + contentW, bottom);
        int y = top - scrollMain;
        int start = y;
        for (KeyMapping mapping : ours) {
            // rebinding is the mapping waiting for a key; its button shows a prompt instead of the
            // key name.
            boolean waiting = rebinding == mapping;
            String name = waiting ? "Appuie sur une touche…"
                    : mapping.isUnbound() ? "—" : Keys.fr(mapping.getTranslatedKeyMessage().getString());
            List<String> clashes = new ArrayList<>();
            // Clashes are other mappings bound to the same key, ignoring the debug category,
            // listed by translated name. A row with clashes grows from 20 to 30 px to fit the
            // warning line.
            if (!mapping.isUnbound())
                for (KeyMapping other : all)
                    if (other != mapping && other.same(mapping) && other.getCategory() != KeyMapping.Category.DEBUG)
                        clashes.add(I18n.get(other.getName()));
            int rowH = clashes.isEmpty() ? 20 : 30;
            box(g, contentX, y, contentW, rowH, t.card);
            // The button fits the key name plus 16 px, but is never narrower than 90 px.
            int bw = Math.max(90, font.width(name) + 16);
            text(g, ellipsis(I18n.get(mapping.getName()), contentW - bw - 20), contentX + 8, y + 6, t.text);

            int bx = contentX + contentW - bw - 4;
            boolean hover = hover(mx, my, bx, y + 2, bw, 16) && my >= top && my < bottom;
            box(g, bx, y + 2, bw, 16, waiting ? Theme.withAlpha(0x3A2418, 255) : hover ? t.cardHover : Theme.withAlpha(0x281C20, 255));
            g.outline(bx, y + 2, bw, 16, waiting || hover ? Theme.accent() : t.border);
            g.text(font, name, bx + bw / 2 - font.width(name) / 2, y + 6,
                    waiting ? Theme.accent() : mapping.isUnbound() ? t.subtext : t.text, false);

            // No pruneHits runs on this page. Hits are added only while the pointer is inside the
            // viewport, so a button scrolled past the clip cannot be clicked.
            if (my >= top && my < bottom)
                hits.add(new Hit(bx, y + 2, bw, 16, () -> rebinding = mapping));
            // For a customized binding, hovering the row shows its default key.
            if (!mapping.isUnbound() && !mapping.isDefault() && hover(mx, my, contentX, y, contentW, 16))
                tip(g, Component.literal("Par défaut : " + Keys.defaultName(mapping)), mx, my);
            if (!clashes.isEmpty())
                text(g, "⚠ Même touche que : " + String.join(", ", clashes), contentX + 6, y + 15, 0xFFFF6060);
            y += rowH + 3;
        }
        g.disableScissor();
        maxScrollMain = Math.max(0, y - start - (bottom - top));
        scrollMain = Math.clamp(scrollMain, 0, maxScrollMain);
        scrollbar(g, contentX + contentW + 2, top, bottom - top, scrollMain, maxScrollMain);

        // The hint is drawn after the scissor is off, in the 30 px footer, and changes while a key
        // is being captured.
        text(g, rebinding != null
                ? "Appuie sur la nouvelle touche · Suppr : aucune touche · Échap : annuler"
                : "Clique sur une touche pour la changer. Ce sont les mêmes que dans "
                + "Options > Commandes.", contentX, bottom + 10, rebinding != null ? Theme.accent() : t.subtext);
    }

    /**
     * Draws the settings page: theme swatches, accent colours, HUD and hub toggles, HUD profile
     * buttons and an about card with the error report button.
     */
    void drawSettings(GuiGraphicsExtractor g, int mx, int my) {
        Theme t = t();
        int top = fy + headerH + 8;
        int bottom = fy + fh - 6;
        int hitBase = hits.size();
        g.enableScissor(contentX, top - 2, contentX + contentW, bottom);
        int y = top - scrollMain;
        int start = y;

        y = section(g, y, "Thème", t);
        // The Christmas theme is offered only while Noel.available() is true.
        Theme[] themes = java.util.Arrays.stream(Theme.values())
                .filter(th -> th != Theme.NOEL || Noel.available())
                .toArray(Theme[]::new);
        int perRow = 6;
        // Swatches are laid out six per row with the row count rounded up, so 7 themes take 2
        // rows; rows are 54 px apart for 46 px swatches.
        int rows = (themes.length + perRow - 1) / perRow;
        int cw = (contentW - (perRow - 1) * 6) / perRow;
        int sy = y;
        for (int i = 0; i < themes.length; i++) {
            Theme th = themes[i];
            int x = contentX + (i % perRow) * (cw + 6);
            int yy = sy + (i / perRow) * 54;
            boolean selected = th == t;
            // Each swatch previews its theme with the background, a sidebar bar, a card block and
            // an accent block, and its label in the theme's own text colour and shadow.
            box(g, x, yy, cw, 46, th.background | 0xFF000000);
            box(g, x + 4, yy + 4, cw - 8, 10, th.sidebar | 0xFF000000);
            box(g, x + 4, yy + 17, (cw - 12) / 2, 12, th.card | 0xFF000000);
            box(g, x + 8 + (cw - 12) / 2, yy + 17, (cw - 12) / 2, 12, th.accent);
            g.text(font, th.label, x + (cw - font.width(th.label)) / 2, yy + 34, th.text, th.shadow);
            g.outline(x - 1, yy - 1, cw + 2, 48, selected ? Theme.accent() : t.border);
            if (th == Theme.NOEL) {
                Noel.title(g, x + cw - 11, yy + 3);
                if (hover(mx, my, x, yy, cw, 46))
                    g.setTooltipForNextFrame(font, Component.literal("Thème de Noël animé : activé "
                            + "tout seul jusqu'au 30 décembre, puis il disparaît."), mx, my);
            }
            hits.add(new Hit(x, yy, cw, 46, () -> Theme.choose(th)));
        }
        y = sy + rows * 54;

        y += 4;
        text(g, "Couleur d'accent", contentX, y + 3, t.text);
        int ax = contentX + 100;
        for (int i = 0; i < Theme.ACCENTS.length; i++) {
            // An accent entry of 0 stands for the theme's own accent, so its square is painted
            // with t.accent. Selection compares the stored accent with the entry exactly.
            int c = Theme.ACCENTS[i] == 0 ? t.accent : Theme.ACCENTS[i];
            int target = i;
            box(g, ax, y, 14, 14, c);
            if (Qol.CONFIG.accent == Theme.ACCENTS[i])
                g.outline(ax - 2, y - 2, 18, 18, t.text);
            hits.add(new Hit(ax, y, 14, 14, () -> {
                Qol.CONFIG.accent = Theme.ACCENTS[target];
                Qol.CONFIG.save();
            }));
            if (hover(mx, my, ax, y, 14, 14))
                tip(g, Component.literal(Theme.ACCENT_NAMES[i]), mx, my);
            ax += 20;
        }
        y += 22;

        // Turning the event themes on also clears eventOptOut.
        y = settingRow(g, mx, my, y, "Thème de Noël tout seul jusqu'au 30 décembre",
                Qol.CONFIG.eventThemes, v -> {
                    Qol.CONFIG.eventThemes = v;
                    if (v)
                        Qol.CONFIG.eventOptOut = "";
                });
        y += 8;

        y = section(g, y, "HUD", t);
        // The style is stored as the string "epure" or "classique"; the toggle reads its current
        // state from Panel.clean().
        y = settingRow(g, mx, my, y, "Panneaux épurés (fond discret, rails bruns, titres centrés)",
                Panel.clean(), v -> Qol.CONFIG.hudStyle = v ? "epure" : "classique");
        y = settingRow(g, mx, my, y, "Fond des panneaux du HUD aux couleurs du thème",
                Qol.CONFIG.themedHud, v -> Qol.CONFIG.themedHud = v);
        y = settingRow(g, mx, my, y, "Bordure d'accent autour des panneaux du HUD",
                Qol.CONFIG.hudBorder, v -> Qol.CONFIG.hudBorder = v);
        y = settingRow(g, mx, my, y, "Écarter les panneaux qui se chevauchent",
                Qol.CONFIG.hudNoOverlap, v -> Qol.CONFIG.hudNoOverlap = v);
        y = settingRow(g, mx, my, y, "Panneaux empilés alignés en colonne (même largeur)",
                Qol.CONFIG.hudColumns, v -> Qol.CONFIG.hudColumns = v);
        y = settingRow(g, mx, my, y, "Taille du HUD adaptée à l'écran et à l'échelle de l'interface",
                Qol.CONFIG.hudAutoScale, v -> Qol.CONFIG.hudAutoScale = v);
        y = settingRow(g, mx, my, y, "Texte du HUD jamais trop petit pour être lu",
                Qol.CONFIG.hudMinText, v -> Qol.CONFIG.hudMinText = v);
        y = settingRow(g, mx, my, y, "HUD estompé quand un menu est ouvert",
                Qol.CONFIG.hudDimMenus, v -> Qol.CONFIG.hudDimMenus = v);
        y = settingRow(g, mx, my, y, "Replier les panneaux sans rien à faire (chat ouvert : survol pour déplier)",
                Qol.CONFIG.hudFold, v -> Qol.CONFIG.hudFold = v);
        y = settingRow(g, mx, my, y, "Changer de profil de HUD tout seul (Pêche, Hors pêche, Concours)",
                Qol.CONFIG.autoProfile, v -> Qol.CONFIG.autoProfile = v);
        y = settingRow(g, mx, my, y, "Animations des thèmes animés dans le HUD",
                Qol.CONFIG.eventHudFx, v -> Qol.CONFIG.eventHudFx = v);
        y += 8;

        y = section(g, y, "Hub", t);
        y = settingRow(g, mx, my, y, "Animation à l'ouverture du hub", Qol.CONFIG.animations,
                v -> Qol.CONFIG.animations = v);
        y = settingRow(g, mx, my, y, "Me prévenir quand une nouvelle version du mod sort",
                Qol.CONFIG.updateCheck, v -> Qol.CONFIG.updateCheck = v);
        y = settingRow(g, mx, my, y, "Son spécial à l'ouverture du hub (thèmes animés)",
                Qol.CONFIG.eventSound, v -> Qol.CONFIG.eventSound = v);
        y = settingRow(g, mx, my, y, "Languette du menu sur le bord droit (chat ou inventaire ouvert)",
                Qol.CONFIG.menuTab, v -> Qol.CONFIG.menuTab = v);
        y = settingRow(g, mx, my, y, "Message « " + Keys.name(Keys.hub) + " pour ouvrir le hub » à la connexion",
                Qol.CONFIG.joinHint, v -> Qol.CONFIG.joinHint = v);
        y += 8;

        y = section(g, y, "Profils du HUD", t);
        y += wrapped(g, "Chaque profil garde ses propres positions et panneaux affichés. "
                + "Passe de l'un à l'autre avec le bouton « Profil » en haut ou la touche dédiée "
                + "(Raccourcis).", contentX, y, contentW, t.subtext, 0) + 4;
        int px = contentX;
        // Profile buttons flow left to right and wrap to a new 20 px line when the next one would
        // pass the right edge. The active profile is drawn as the primary button.
        for (String profile : Hud.profileNames()) {
            int w = font.width(profile) + 16;
            if (px + w > contentX + contentW) {
                px = contentX;
                y += 20;
            }
            boolean active = profile.equals(Qol.CONFIG.activeProfile);
            button(g, px, y, w, 16, profile, hover(mx, my, px, y, w, 16),
                    active, () -> Hud.switchProfile(profile), hits);
            px += w + 4;
        }
        y += 28;

        // About card, 57 px tall with an accent stripe: version line, note, then the report
        // button.
        int ch = 57;
        box(g, contentX, y, contentW, ch, t.card);
        g.fill(contentX, y, contentX + 2, y + ch, 0xFF000000 | Theme.accent() & 0xFFFFFF);
        y += 8;
        text(g, Component.literal("FishingRoom QoL " + version()).withStyle(ChatFormatting.BOLD),
                contentX + 10, y, t.text);
        text(g, "Mod par ModAuthor", contentX + contentW - 10 - font.width("Mod par ModAuthor"), y, t.subtext);
        y += 13;
        y += wrapped(g, "Version de test : pas encore de vérification des mises à jour.",
                contentX + 10, y, contentW - 20, t.subtext, 0) + 6;
        int bw = contentW - 20;
        // The button shows its "copied" label for 2500 ms after a copy; otherwise the label gives
        // Log.count().
        int copiedFor = 2500;
        int warnings = Log.count();
        button(g, contentX + 10, y, bw, 16,
                System.currentTimeMillis() - reportCopiedAt < copiedFor
                ? "✔ Rapport copié : colle-le sur Discord ou dans « Avis & bugs »"
                : warnings == 0 ? "Copier le rapport d'erreurs (aucune erreur)"
                : "Copier le rapport d'erreurs (" + warnings + ")",
                hover(mx, my, contentX + 10, y, bw, 16), false,
                () -> {
                    // Log.report() goes to the system clipboard, and the timestamp starts the
                    // confirmation window.
                    minecraft.keyboardHandler.setClipboard(Log.report());
                    reportCopiedAt = System.currentTimeMillis();
                }, hits);
        y += 24;
        y += 6;
        g.disableScissor();
        pruneHits(hitBase, top, bottom);
        maxScrollMain = Math.max(0, y - start - (bottom - top));
        scrollMain = Math.clamp(scrollMain, 0, maxScrollMain);
        scrollbar(g, contentX + contentW + 2, top, bottom - top, scrollMain, maxScrollMain);
    }

    /**
     * Drops the content hits whose rectangle lies completely above or below the clipped viewport,
     * so scrolled-out rows cannot be clicked. The loop walks backwards so removals do not shift
     * indices still to be visited, and it stops at {@code from} so hits added before the page's
     * content are kept.
     */
    void pruneHits(int from, int top, int bottom) {
        for (int i = hits.size() - 1; i >= from; i--) {
            Hit h = hits.get(i);
            if (h.y() + h.h() < top || h.y() > bottom)
                hits.remove(i);
        }
    }

    /**
     * Draws a section header (accent tick and bold title) and returns the y for the first row, 15
     * px lower.
     */
    int section(GuiGraphicsExtractor g, int y, String title, Theme t) {
        g.fill(contentX, y + 1, contentX + 2, y + 10, 0xFF000000 | Theme.accent() & 0xFFFFFF);
        text(g, Component.literal(title).withStyle(ChatFormatting.BOLD), contentX + 6, y + 2, t.text);
        return y + 15;
    }

    /**
     * Draws a full-width 16 px toggle row and returns y + 19. The click hit captures the value
     * shown when the row was drawn, passes its negation to set, then saves the config, so each
     * setter only has to store the value.
     */
    int settingRow(GuiGraphicsExtractor g, int mx, int my, int y, String label,
            boolean value, java.util.function.Consumer<Boolean> set) {
        Theme t = t();
        box(g, contentX, y, contentW, 16, hover(mx, my, contentX, y, contentW, 16) ? t.cardHover : t.card);
        text(g, ellipsis(label, contentW - 40), contentX + 6, y + 4, t.text);
        toggle(g, contentX + contentW - 26, y + 3, value);
        hits.add(new Hit(contentX, y, contentW, 16, () -> {
            set.accept(!value);
            Qol.CONFIG.save();
        }));
        return y + 19;
    }

    /**
     * Reads the friendly version from the Fabric loader metadata for the mod id, or returns an
     * empty string when that mod container is not found.
     */
    static String version() {
        return net.fabricmc.loader.api.FabricLoader.getInstance().getModContainer("fishingroomqol")
                .map(mc -> mc.getMetadata().getVersion().getFriendlyString()).orElse("");
    }

    /**
     * Formats epoch millis as day/month hours:minutes in the system time zone.
     */
    static String date(long millis) {
        return DateTimeFormatter.ofPattern("dd/MM HH:mm")
                .format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /**
     * Minutes are floored. From 60 minutes on the result is hours and zero-padded minutes, so 7
     * 500 000 ms gives "2 h 05" and 59 999 ms gives "0 min".
     */
    static String duration(long ms) {
        long m = ms / 60_000;
        return m >= 60 ? m / 60 + " h " + String.format(java.util.Locale.ROOT, "%02d", m % 60) : m + " min";
    }
}
