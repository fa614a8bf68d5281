package fr.pelvarix.fishingroomqol.core;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public abstract class HubBase extends Screen {
    HubBase(Component title) { super(title); }

    /** Onglets du panneau de gauche. Les modules sont regroupés par catégorie (sous-menus). */
    public enum Page {
        MODULES("Modules", Items.COMPASS),
        NEWS("Nouveautés", Items.KNOWLEDGE_BOOK),
        MUSIC("Musique", Items.JUKEBOX),
        KEYS("Raccourcis", Items.TRIPWIRE_HOOK),
        SETTINGS("Réglages", Items.COMPARATOR),
        JOURNAL("Journal", Items.WRITABLE_BOOK),
        WIKI("Wiki", Items.BOOKSHELF);

        final String label;
        final Item icon;
        Page(String label, Item icon) { this.label = label; this.icon = icon; }
    }

    record Hit(int x, int y, int w, int h, Runnable run) {
        boolean contains(double mx, double my) {
            // Half-open bounds: the right and bottom edges belong to the next area, so adjacent
            // hits never both match.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** État d'un slider en cours de glissement. */
    record Drag(int x, int w, Module.Slider slider) {}

    // État de session du hub.
    static Page page = Page.MODULES;
    static Module.Category category = null;
    static String selected = null;   // module sélectionné
    static boolean detail = false;   // étroit : le détail remplace la liste.
    boolean compact;

    /** Section du wiki affichée. */
    static int wikiSection = 0;

    /** Zones cliquables posées pendant le dessin de la frame. */
    final List<Hit> hits = new ArrayList<>();
    final List<Hit> rclickHits = new ArrayList<>(); // clic droit sur une carte de module
    final List<Hit> rightHits = new ArrayList<>();  // contrôles de la grille de droite

    EditBox search;
    int scrollMain;
    int scrollRight;
    static String drawerFor; // module dont les réglages sont ouverts en tiroir
    int maxScrollMain;
    int maxScrollRight;

    Drag drag;               // slider en cours de glissement
    long openedAt;
    boolean fromTab;
    long slideAt;
    long closeAt;
    int slideDx;
    Module.NumberBox editing;

    static String tabModule(Page page) {
        return null;
    }

    static boolean tabOnly(String id) {
        return false;
    }

    public void slideIn() {
        fromTab = true;
    }

    String editText = "";
    String confirmText;
    Runnable confirmRun;
    int fx;
    int fy;
    int fw;
    int fh;
    int sideW;
    int rightW;
    int contentX;
    int contentW;

    /** Valide la saisie en cours dans une case numérique, bornée au min/max du réglage. */
    void commitNumber() {
        if (editing == null) return;
        // Empty text leaves the value unchanged. In every case editing ends and the buffer is
        // cleared below, and data is saved only after a successful set.
        if (!editText.isEmpty()) {
            try {
                // The typed value is held within the setting's min and max. Text that is not an
                // integer, including values outside int range, throws and is ignored.
                editing.set().accept(Math.clamp(Integer.parseInt(editText), editing.min(), editing.max()));
                saveAll();
            } catch (NumberFormatException e) {
                // saisie invalide : ignorée
            }
        }
        editing = null;
        editText = "";
    }

    /** Demande une confirmation avant de lancer {@code run}. */
    void ask(String text, Runnable run) {
        this.confirmText = text;
        this.confirmRun = run;
    }

    int headerH = 28;
    int footerH = 0;
    boolean eventSoundDone;
    long laughAt;

    Theme t() {
        // A set skin takes priority over the current theme.
        return Theme.skin != null ? Theme.skin : Theme.current();
    }

    void go(Page page) {
        // Re-selecting the current page does nothing, so scroll and search are not reset. A real
        // change closes the drawer, cancels any rebinding and clears both scroll offsets and the
        // search.
        if (HubBase.page == page) return;
        HubBase.page = page;
        drawerFor = null;
        rebinding = null;
        scrollRight = 0;
        scrollMain = 0;
        if (search != null) search.setValue("");
        rebuildWidgets();
    }

    /** Icône du module : sa texture si elle existe, sinon son item. */
    static void moduleIcon(GuiGraphicsExtractor g, Module m, int x, int y) {
        if (m.iconTex != null) {
            // The texture is drawn whole at 16×16. Without a texture, the module's item is drawn
            // instead.
            g.blit(RenderPipelines.GUI_TEXTURED, m.iconTex, x, y, 0, 0, 16, 16, 16, 16);
        } else {
            icon(g, m.iconToDraw(), x, y);
        }
    }

    static void icon(GuiGraphicsExtractor g, ItemStack stack, int x, int y) {
        try { g.item(stack, x, y); } catch (Exception e) { Log.warn("HubBase.icon", e); }
    }
    static void icon(GuiGraphicsExtractor g, Item item, int x, int y) {
        try { g.item(new ItemStack(item), x, y); } catch (Exception e) { Log.warn("HubBase.icon", e); }
    }

    /** Rect arrondi.  */
    static void box(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x + 1, y, x + w - 1, y + h, color);
        g.fill(x, y + 1, x + w, y + h - 1, color);
    }

    void text(GuiGraphicsExtractor g, String s, int x, int y, int color) {
        g.text(font, s, x, y, color, t().shadow);
    }
    void text(GuiGraphicsExtractor g, Component c, int x, int y, int color) {
        g.text(font, c, x, y, color, t().shadow);
    }

    /** Texte coupé aux mots sur {@code maxLines} ; renvoie la hauteur dessinée. */
    int wrapped(GuiGraphicsExtractor g, String s, int x, int y, int maxWidth, int color, int maxLines) {
        List<FormattedCharSequence> lines = font.split(FormattedText.of(s), maxWidth);
        int drawn = 0;
        for (FormattedCharSequence line : lines) {
            // maxLines of 0 or less means no limit. Lines are 10 px apart, so the return value is
            // 10 × lines drawn.
            if (maxLines > 0 && drawn >= maxLines) break;
            g.text(font, line, x, y + drawn * 10, color, t().shadow);
            drawn++;
        }
        return drawn * 10;
    }

    /** Pilule animée on/off. Le fondu suit le temps réel (pas plafonné à 100 ms). */
    /** État animé de chaque bascule. */
    static final Map<String, Float> TOGGLE_ANIM = new HashMap<>();
    /** …avec l'horloge du dernier dessin, pour les animer avec le temps réel. */
    static final Map<String, Long> TOGGLE_T = new HashMap<>();
    /** Clé du groupe « Modules » de la barre latérale. */
    static final String G_MODULES = "MODULES";
    // une clé par position
    void toggle(GuiGraphicsExtractor g, int x, int y, boolean on) { toggle(g, x, y, on, x + ":" + y); }

    void toggle(GuiGraphicsExtractor g, int x, int y, boolean on, String key) {
        // le temps réel plutôt que les ticks ; pas plafonné à 100 ms pour qu'une pause ne la catapulte pas
        long now = System.currentTimeMillis();
        Long prev = TOGGLE_T.put(key, now);
        // The step is measured in real time and capped at 0.1 s per frame. The very first frame of
        // a key snaps straight to the target, because cur is null too.
        float dt = prev == null ? 1 : Math.min(0.1f, Math.max(0, (now - prev) / 1000f));
        float target = on ? 1 : 0;
        // Moves toward the target at 7 units per second without overshooting. A full swing from 0
        // to 1 takes about 143 ms, and at most 0.7 per frame.
        Float cur = TOGGLE_ANIM.get(key), v = cur == null ? target
                : cur + Math.signum(target - cur) * Math.min(Math.abs(target - cur), dt * 7);
        TOGGLE_ANIM.put(key, v);
        int w = 22, h = 12, x0 = x - 1, y0 = y - 1;
        int track = Theme.mix(0xFFC42A2A, 0xFF2FAE4A, v);
        box(g, x0, y0, w, h, track);
        g.fill(x0 + 1, y0 + 1, x0 + w - 1, y0 + 2, Theme.mix(track, 0xFFFFFFFF, 0.25f));
        g.fill(x0 + 1, y0 + h - 2, x0 + w - 1, y0 + h - 1, Theme.mix(track, 0xFF000000, 0.30f));
        float kx = x0 + 1 + v * (w - 12);
        Tex.icon(g, v >= 0.5f ? "k_emerald" : "k_ruby", kx - 1, y0 - 1, 12);
    }

    static void toggleSound(boolean on) {
        try {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                    on ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.STONE_BUTTON_CLICK_OFF, on ? 1.4f : 0.8f, 0.6f));
        } catch (Exception e) { Log.warn("HubBase.toggleSound", e); }
    }

    void button(GuiGraphicsExtractor g, int x, int y, int w, int h, String label,
                boolean hovered, boolean primary, Runnable run, List<Hit> sink) {
        Theme theme = t();
        int accent = Theme.accent();
        int bg = primary ? (hovered ? Theme.mix(accent, 0xFFFFFFFF, 0.15f) : accent)
                         : (hovered ? theme.cardHover : theme.card);
        box(g, x, y, w, h, bg);
        g.outline(x, y, w, h, Theme.withAlpha(primary ? accent : theme.border, 255));
        String shown = font.plainSubstrByWidth(label, w - 6);
        // Bouton principal : texte contrasté sur l'accent, sans ombre.
        if (primary) g.text(font, shown, x + (w - font.width(shown)) / 2, y + (h - 8) / 2, Theme.onAccent(accent), false);
        else text(g, shown, x + (w - font.width(shown)) / 2, y + (h - 8) / 2, theme.text);
        sink.add(new Hit(x, y, w, h, run));
    }

    /** Tooltip multi-ligne à la façon de l'info-bulle d'un objet (titre coloré, description en
     * gris, chaque ligne coupée aux mots) plutôt qu'une ligne unique aplatie. */
    void tip(GuiGraphicsExtractor g, Component body, int x, int y) {
        List<MutableComponent> lines = new ArrayList<>();
        // Aplatit le rich text en lignes logiques (chaque morceau garde son style),
        lines.add(Component.empty()); // première ligne logique, remplie au fil du texte
        body.visit((style, s) -> {
            // The -1 limit keeps trailing empty pieces, so "a\n" yields two logical lines and a
            // final blank line is not lost.
            String[] parts = s.split("\n", -1); // une étiquette peut porter \n (descriptions)
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) lines.add(Component.empty());
                if (!parts[i].isEmpty()) lines.get(lines.size() - 1)
                        .append(Component.literal(parts[i]).setStyle(style));
            }
            return Optional.empty();
        }, Style.EMPTY);
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (Component line : lines) {
            // A blank logical line is added explicitly as an empty sequence, so blank lines still
            // take up space in the tooltip.
            if (line.getString().isEmpty()) { // ligne logique VIDE : elle DOIT rester une ligne
                wrapped.add(FormattedCharSequence.EMPTY);
            } else {
                // Lines wider than 260 px wrap at word boundaries. Each piece keeps the style it
                // had in the rich text.
                wrapped.addAll(font.split(line, 260));
            }
        }
        g.setTooltipForNextFrame(font, wrapped, x, y);
    }

    /** Tronque {@code s} pour qu'il tienne dans {@code width}. */
    String ellipsis(String s, int width) {
        if (font.width(s) <= width) return s;
        // Room for "…" is reserved before cutting, and trailing spaces are dropped. If width is
        // smaller than "…" itself, only "…" remains.
        return font.plainSubstrByWidth(s, Math.max(0, width - font.width("…"))).stripTrailing() + "…";
    }

    /** Texte coupé aux mots sur {@code maxLines} ; la dernière ligne se termine par « … » si ça déborde. */
    boolean wrappedEllipsis(GuiGraphicsExtractor g, String s, int x, int y, int maxWidth, int color, int maxLines) {
        List<String> wrapped = new ArrayList<>();
        for (FormattedText p : font.getSplitter().splitLines(s, maxWidth, Style.EMPTY)) wrapped.add(p.getString());
        // True when some text did not fit in maxLines. Callers use it to decide whether to show
        // the full text as a tooltip.
        boolean overflow = wrapped.size() > maxLines;
        for (int i = 0; i < Math.min(maxLines, wrapped.size()); i++) {
            String line = wrapped.get(i).stripTrailing();
            // The last shown line gets " …" appended and is then shortened to fit, so the ellipsis
            // always ends the line.
            if (overflow && i == maxLines - 1) line = ellipsis(line + " …", maxWidth);
            g.text(font, line, x, y + i * 10, color, t().shadow);
        }
        return overflow;
    }

    /** Fenêtre de confirmation par-dessus un menu. */
    void drawConfirm(GuiGraphicsExtractor g, int mx, int my) {
        // Seuls les boutons de la fenêtre restent cliquables.
        hits.clear();
        rightHits.clear();
        rclickHits.clear();
        Theme theme = t();
        g.fill(fx, fy, fx + fw, fy + fh, 0xA0000000);
        int w = Math.min(260, fw - 20);
        List<FormattedCharSequence> lines = font.split(FormattedText.of(confirmText), w - 20);
        int h = 46 + lines.size() * 10;
        int wx = fx + (fw - w) / 2, wy = fy + (fh - h) / 2;
        box(g, wx, wy, w, h, theme.sidebar | 0xFF000000);
        g.outline(wx, wy, w, h, Theme.accent());
        int y = wy + 10;
        for (FormattedCharSequence line : lines) {
            g.text(font, line, wx + 10, y, theme.text, theme.shadow);
            y += 10;
        }
        int bw = (w - 30) / 2, by = wy + h - 24;
        button(g, wx + 10, by, bw, 16, "Annuler", hover(mx, my, wx + 10, by, bw, 16), false,
                () -> confirmText = null, hits);
        // The pending action is copied to a local and both fields are cleared before it runs, so
        // an action that calls ask() again opens a new confirmation instead of having it wiped
        // right after.
        button(g, wx + 20 + bw, by, bw, 16, "Confirmer", hover(mx, my, wx + 20 + bw, by, bw, 16), true, () -> {
            Runnable run = confirmRun;
            confirmText = null;
            confirmRun = null;
            if (run != null) run.run();
        }, hits);
    }
    boolean hover(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    static boolean collapsed(String title) {
        return Qol.CONFIG.hubCollapsed != null && Qol.CONFIG.hubCollapsed.contains(title);
    }
    // Replie ou déplie un groupe, et le garde dans la config.
    static void toggleGroup(String title) {
        if (Qol.CONFIG.hubCollapsed == null) Qol.CONFIG.hubCollapsed = new ArrayList<>();
        // List.remove returns false when the title is absent, so one call either collapses or
        // expands the group. The change is saved right away.
        if (!Qol.CONFIG.hubCollapsed.remove(title)) Qol.CONFIG.hubCollapsed.add(title);
        Qol.CONFIG.save();
    }

    /** Hauteur d'une ligne de la liste latérale, calée sur la place disponible. */
    int itemH = 20;
    // Les groupes repliables de la barre latérale et leurs pages.
    static final Object[][] SIDE_GROUPS = {
        {"INFOS", new Page[]{Page.NEWS, Page.WIKI, Page.KEYS}},
        {"OUTILS", new Page[]{Page.JOURNAL, Page.MUSIC}},
        {"RÉGLAGES", new Page[]{Page.SETTINGS}},
    };

    /** Dessine le panneau de gauche : le groupe « Modules » (favoris et catégories), puis les
     *  autres groupes repliables. Barre étroite : version réduite à icônes. */
    void drawSidebar(GuiGraphicsExtractor g, int mx, int my) {
        if (sideW < 40) { drawSlimSidebar(g, mx, my); return; }
        Theme theme = t();
        int x = fx + 1, y = fy + headerH + 1, w = sideW, h = fh - headerH - 2;
        g.fill(x, y, x + w, y + h, theme.sidebar);
        g.fill(x + w, y, x + w + 1, y + h, theme.border);

        // Hauteur des lignes répartie selon les groupes dépliés.
        int items = (collapsed("MODULES") ? 0 : Module.Category.values().length + 1);
        for (Object[] grp : SIDE_GROUPS) if (!collapsed((String) grp[0])) items += ((Page[]) grp[1]).length;
        // One 13 px header row for Modules and one per side group.
        int space = h - 8 - (1 + SIDE_GROUPS.length) * 13;
        // Splits the free height among the visible rows, 12 to 20 px each. Categories always
        // number 5, because the switch below is exhaustive. Fully expanded that is 6 + 6 = 12
        // rows: a 200 px sidebar gives (200 - 8 - 52) / 12 = 11, raised to 12.
        itemH = items == 0 ? 20 : Math.clamp(space / items, 12, 20);

        // « Modules » est un groupe : « Favoris » (la page d'accueil) puis les catégories.
        int sy = y + 4;
        sy = sideHeader(g, mx, my, x, sy, w, "MODULES", page == Page.MODULES, false);
        if (!collapsed("MODULES")) {
            sy = sideItemTex(g, mx, my, x, sy, w, "Favoris", "heart",
                    page == Page.MODULES && category == null, () -> { category = null; detail = false; go(Page.MODULES); });
            for (Module.Category cat : Module.Category.values()) {
                final Item catIcon = switch (cat) {
                    case PECHE -> Items.FISHING_ROD;
                    case AFFICHAGE -> Items.PAINTING;
                    case OBJECTIFS -> Items.PAPER;
                    case CHAT -> Items.WRITABLE_BOOK;
                    case OUTILS -> Items.SPYGLASS;
                };
                sy = sideItem(g, mx, my, x, sy, w, cat.label, catIcon,
                        page == Page.MODULES && category == cat, () -> { category = cat; detail = false; go(Page.MODULES); });
            }
        }
        // Les autres groupes ; un point signale des nouveautés non lues.
        for (Object[] grp : SIDE_GROUPS) {
            String title = (String) grp[0];
            Page[] entries = (Page[]) grp[1];
            boolean active = false, news = false;
            for (Page e : entries) { active |= page == e; news |= e == Page.NEWS && Changelog.unseen(); }
            sy += 2; // respiration entre groupes
            sy = sideHeader(g, mx, my, x, sy, w, title, active, news);
            if (!collapsed(title)) for (Page e : entries) {
                sy = sideItem(g, mx, my, x, sy, w, e == Page.NEWS && Changelog.unseen() ? e.label + " •" : e.label, e.icon,
                        page == e, () -> go(e));
            }
        }
    }

    /** Barre de côté RÉDUITE : une fine bande d'icônes, sans libellés. Le menu
     *  actif porte une barre d'accent, survoler affiche le nom en info-bulle, les menus sont
     *  repérés par un trait fin (replier ne se propose plus, la bande est trop chiche). */
    void drawSlimSidebar(GuiGraphicsExtractor g, int mx, int my) {
        Theme theme = t();
        int x = fx + 1, y = fy + headerH + 1, w = sideW, h = fh - headerH - 2;
        g.fill(x, y, x + w, y + h, theme.sidebar);
        g.fill(x + w, y, x + w + 1, y + h, theme.border);
        // toutes les entrées, pour répartir la hauteur
        int entries = 1; // « Modules » (l'accueil) est toujours affiché
        for (Object[] grp : SIDE_GROUPS) entries += ((Page[]) grp[1]).length;
        // All 7 entries are always shown in the slim bar, with a 5 px separator per group. h = 200
        // gives (200 - 23) / 7 = 25, lowered to 22.
        int cell = Math.clamp((h - 8 - SIDE_GROUPS.length * 5) / entries, 13, 22);
        int sy = slimItem(g, mx, my, x, y + 4, w, cell, "Modules", null, "heart", page == Page.MODULES,
                () -> { category = null; detail = false; go(Page.MODULES); });
        for (Object[] grp : SIDE_GROUPS) {
            g.fill(x + 5, sy + 2, x + w - 5, sy + 3, Theme.withAlpha(theme.border, 160));
            sy += 5;
            for (Page p : (Page[]) grp[1]) {
                sy = slimItem(g, mx, my, x, sy, w, cell, p == Page.NEWS && Changelog.unseen() ? p.label + " •" : p.label,
                        p.icon, null, page == p, () -> go(p));
                if (p == Page.NEWS && Changelog.unseen()) { // le point passe sur l'ITEM (pas de repli où chercher)
                    // slimItem has already returned the next row's top, so sy - cell is the top of
                    // the News row.
                    g.fill(x + w - 6, sy - cell + 2, x + w - 3, sy - cell + 5, 0xFFFF5AC8);
                }
            }
        }
    }
    /** Une rangée de la barre réduite : icône centrée, barre d'accent à gauche si active. */
    int slimItem(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int cell,
                 String label, Item icon, String texIcon, boolean active, Runnable run) {
        Theme theme = t();
        // The drawn cell is 1 px shorter than the step, which leaves a gap between rows.
        int ch = cell - 1, cx = x + 2, cw = w - 4;
        boolean hovered = hover(mx, my, cx, y, cw, ch);
        if (active) box(g, cx, y, cw, ch, theme.cardHover);
        else if (hovered) box(g, cx, y, cw, ch, Theme.withAlpha(theme.cardHover, 120));
        if (active) g.fill(cx, y + 2, cx + 1, y + ch - 2, Theme.accent());
        float s = Math.min(16f, ch - 3);
        float ix = x + (w - s) / 2f, iy = y + (ch - s) / 2f;
        if (icon != null) {
            g.pose().pushMatrix();
            g.pose().translate(ix, iy);
            g.pose().scale(s / 16f, s / 16f);
            icon(g, icon, 0, 0);
            g.pose().popMatrix();
        } else {
            Tex.icon(g, texIcon, ix, iy, s);
        }
        if (hovered) tip(g, Component.literal(label), mx, my);
        hits.add(new Hit(cx, y, cw, ch, run));
        return y + cell;
    }

    /** Une ligne de groupe : chevron ▸/▾ et titre ; un clic replie ou déplie le groupe. */
    int sideHeader(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w,
                   String title, boolean containsActive, boolean news) {
        Theme theme = t();
        boolean collapsed = collapsed(title);
        boolean hovered = hover(mx, my, x + 4, y, w - 8, 12);
        if (hovered) box(g, x + 4, y, w - 8, 12, Theme.withAlpha(theme.cardHover, 90));
        // A collapsed group that hides the current page keeps the accent colour, so the current
        // location stays visible.
        int color = (collapsed && containsActive) ? Theme.accent() : hovered ? theme.text : theme.subtext;
        text(g, collapsed ? "▸" : "▾", x + 7, y + 2, color);
        String shown = ellipsis(title, w - 30);
        text(g, shown, x + 16, y + 2, color);
        // The dot is shown only while collapsed. Expanded, the News item itself carries the "•"
        // marker.
        if (news && collapsed) { // groupe replié : le point signale des nouveautés
            int px = x + 18 + font.width(shown);
            g.fill(px, y + 3, px + 3, y + 6, 0xFFFF5AC8);
        }
        if (hovered) tip(g, Component.literal(collapsed ? "Afficher" : "Replier"), mx, my);
        hits.add(new Hit(x + 4, y, w - 8, 12, () -> toggleGroup(title)));
        return y + 13;
    }

    static boolean newsMore;

    /** Item de navigation à icône de texture (ex. « Favoris »). */
    int sideItemTex(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w,
                    String label, String texId, boolean active, Runnable run) {
        Theme theme = t();
        int ih = itemH - 2, ix = x + 4, bw = w - 8;
        boolean hovered = hover(mx, my, ix, y, bw, ih);
        if (active) box(g, ix, y, bw, ih, theme.cardHover);
        else if (hovered) box(g, ix, y, bw, ih, Theme.withAlpha(theme.cardHover, 120));
        if (active) g.fill(ix, y + 2, ix + 2, y + ih - 2, Theme.accent());
        float size = Math.min(14f, ih - 2);
        Tex.icon(g, texId, ix + 5, y + (ih - size) / 2f, size);
        int tx = ix + 8 + Math.round(size) + 2;
        text(g, ellipsis(label, ix + bw - 2 - tx), tx, y + (ih - 8) / 2, active ? theme.text : theme.subtext);
        hits.add(new Hit(ix, y, bw, ih, run));
        return y + itemH;
    }

    /** Item de navigation : icône d'item + libellé, sans carte ni bordure. */
    int sideItem(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w,
                 String label, Item icon, boolean active, Runnable run) {
        Theme theme = t();
        int ih = itemH - 2, ix = x + 4, bw = w - 8;
        boolean hovered = hover(mx, my, ix, y, bw, ih);
        if (active) box(g, ix, y, bw, ih, theme.cardHover);
        else if (hovered) box(g, ix, y, bw, ih, Theme.withAlpha(theme.cardHover, 120));
        if (active) g.fill(ix, y + 2, ix + 2, y + ih - 2, Theme.accent());
        // The icon is scaled to at most 14 px (0.875 × 16) and shrinks further on short rows.
        float scale = Math.min(0.875f, (ih - 2) / 16f);
        float iconX = ix + 5, iconY = y + (ih - 16f * scale) / 2;
        g.pose().pushMatrix();
        g.pose().translate(iconX, iconY);
        g.pose().scale(scale, scale);
        icon(g, icon, 0, 0);
        g.pose().popMatrix();
        int tx = ix + 8 + Math.round(16 * scale); // très près de l'icône, sans trou
        text(g, ellipsis(label, ix + bw - 2 - tx), tx, y + (ih - 8) / 2, active ? theme.text : theme.subtext);
        // The tooltip is shown only when the label had to be shortened.
        if (font.width(label) > ix + bw - 2 - tx && hover(mx, my, ix, y, bw, ih)) tip(g, Component.literal(label), mx, my);
        hits.add(new Hit(ix, y, bw, ih, run));
        return y + itemH;
    }

    /** Modules visibles dans la liste centrale : favoris d'abord, puis les autres. */
    List<Module> visibleModules() {
        String query = search == null ? "" : norm(search.getValue());
        // Les favoris d'abord.
        List<Module> favs = new ArrayList<>(), rest = new ArrayList<>();
        for (Module m : Qol.modules()) {
            if (tabOnly(m.id)) continue;
            if (category != null && m.category != category) continue;
            // Sans catégorie ni recherche : seulement les favoris.
            if (category == null && query.isEmpty() && !Qol.favorite(m.id)) continue;
            // Both sides go through norm, so "peche" matches "Pêche" and case does not matter.
            if (!query.isEmpty() && !norm(m.name + " " + m.description).contains(query)) continue;
            (Qol.favorite(m.id) ? favs : rest).add(m);
        }
        // Favourites come first. Each group keeps the order of Qol.modules().
        favs.addAll(rest);
        return favs;
    }

    /** « Vue favoris » : pas de catégorie choisie, pas de recherche — on montre le bureau
     *  personnel dans une section à part, « Mis en avant » en tête. */
    boolean favView() {
        // Blank text counts as no search, matching norm's strip in visibleModules, so the
        // favourites view and the favourites-only filter always agree.
        return category == null && (search == null || search.getValue().isBlank());
    }

    /**
     * État OFF d'un onglet : bannière qui nomme le module et propose de l'activer.
     */
    void drawTabOff(GuiGraphicsExtractor g, int mx, int my, Module module) {
        Theme theme = t();
        int cx = contentX + contentW / 2, y = fy + headerH + (fh - headerH) / 2 - 40;
        Component title = Component.literal(module.name + " est désactivé").withStyle(ChatFormatting.BOLD);
        text(g, title, cx - font.width(title) / 2, y, theme.text);
        y += 16;
        for (String s : new String[]{
                "Le jeu est en pause : rien n'est envoyé, pas de panneau en jeu.",
                "Ta progression est gardée."}) {
            text(g, s, cx - font.width(s) / 2, y, theme.subtext);
            y += 11;
        }
        y += 12;
        button(g, cx - 50, y, 100, 20, "Activer", hover(mx, my, cx - 50, y, 100, 20), true,
                () -> {
                    Qol.set(module.id, true);
                    toggleSound(true);
                }, hits);
    }

    /** Tiroir de réglages d'un module ouvert depuis son onglet. Les zones de clic posées après
     * {@code keepHits} sont retirées : l'onglet ne reste pas cliquable sous le tiroir. */
    void drawTabDrawer(GuiGraphicsExtractor g, int mx, int my, Module module, int keepHits) {
        // Drops every hit added after keepHits, so the tab underneath cannot be clicked through
        // the drawer.
        hits.subList(keepHits, hits.size()).clear();
        rclickHits.clear();
        // At least 200 px wide, but never wider than the content area.
        int tw = Math.min(Math.max(rightW, 200), contentW);
        int tx = fx + fw - tw - 1, ty = fy + headerH + 1, th = fh - headerH - 2;
        g.fill(contentX - 4, ty, tx, ty + th, 0x70000000); // voile sur le contenu ; un clic dessus ferme le tiroir
        // This hit covers the veiled content, so clicking beside the drawer closes it.
        hits.add(new Hit(contentX - 4, ty, tx - (contentX - 4), th, () -> drawerFor = null));
        String prevSel = selected;
        // Selection is swapped only for the duration of this draw. The finally block restores it
        // even if drawing throws.
        selected = module.id;        // drawRight ne sait lire que la sélection
        try {
            drawRight(g, mx, my, tx, ty, tw, th, false);
        } finally {
            selected = prevSel;
        }
        g.outline(tx - 1, ty, tw + 1, th, Theme.accent());
        int bx = tx + tw - 16;
        text(g, "✕", bx + 1, ty + 7, hover(mx, my, bx - 2, ty + 4, 14, 14) ? 0xFFFFFFFF : t().subtext);
        hits.add(new Hit(bx - 2, ty + 4, 14, 14, () -> drawerFor = null));
    }

    /** Liste des modules en cartes, sur 1 ou 2 colonnes. */
    void drawModules(GuiGraphicsExtractor g, int mx, int my) {
        Theme theme = t();
        int listTop = fy + headerH + 28, listBottom = fy + fh - 6;
        List<Module> mods = visibleModules();
        boolean fav = favView();
        Module top = null; // la carte « mise en avant » (vue favoris seulement)
        if (fav) {
            top = Qol.module(Qol.CONFIG.favTop);
            if (top != null && !Qol.favorite(top.id)) top = null; // plus en favori : plus mise en avant
            // visibleModules returns a fresh list, so removing the pinned card here only keeps it
            // out of the grid below.
            if (top != null) mods.remove(top);                   // pas de doublon sous la bannière
        }
        // Two columns once the content is wider than 300 px. At 320 px each card is (320 - 6) / 2
        // = 157 px wide.
        int cols = contentW > 300 ? 2 : 1, gap = 6, cardW = (contentW - gap * (cols - 1)) / cols, cardH = 58;
        // Bannière « mis en avant » : titre + carte épinglée. Sa hauteur
        // se paie AVANT le calcul du défilement, sinon la dernière ligne sort sous l'arête.
        int topH = fav ? 78 : 0;
        // Scroll range counts the pinned banner before the card rows. Example: 2 columns, 5
        // favourites, topH 78, rows 3 × 64 = 192, total 270. A 200 px list then gives
        // maxScrollMain 70.
        maxScrollMain = Math.max(0, topH + ((mods.size() + cols - 1) / cols) * (cardH + gap) - (listBottom - listTop));
        scrollMain = Math.clamp(scrollMain, 0, maxScrollMain);
        g.enableScissor(contentX, listTop - 2, contentX + contentW, listBottom);
        if (fav) {
            int ty = listTop - scrollMain;
            text(g, Component.literal("♥ Mis en avant").withStyle(ChatFormatting.BOLD), contentX + 2, ty + 1, 0xFFFF6B7A);
            ty += 12;
            if (top != null) {
                moduleCard(g, mx, my, top, contentX, ty, contentW, 50, listTop, listBottom, true);
            } else {
                box(g, contentX, ty, contentW, 50, Theme.withAlpha(theme.card, 140));
                g.outline(contentX, ty, contentW, 50, Theme.withAlpha(theme.border, 255));
                wrapped(g, mods.isEmpty()
                                ? "Pas encore de favori : fais un clic droit sur une carte (ou clique sur son cœur) dans une catégorie pour l'ajouter ici."
                                : "Clique sur ▲ d'un de tes favoris pour le mettre en avant ici.",
                        contentX + 8, ty + 14, contentW - 16, theme.subtext, 0);
            }
            ty += 50 + 4;
            if (!mods.isEmpty()) text(g, "Tes autres favoris", contentX + 2, ty + 1, theme.subtext);
        }
        for (int i = 0; i < mods.size(); i++) {
            Module mod = mods.get(i);
            int x = contentX + (i % cols) * (cardW + gap);
            int y = listTop + topH + (i / cols) * (cardH + gap) - scrollMain;
            // Cards entirely above or below the list area are skipped. The scissor clips the ones
            // that are only partly visible.
            if (y + cardH < listTop || y > listBottom) continue;
            moduleCard(g, mx, my, mod, x, y, cardW, cardH, listTop, listBottom, false);
        }
        g.disableScissor();
        if (mods.isEmpty() && !fav) text(g, "Aucun module ne correspond.", contentX + 4, listTop + 6, theme.subtext);
        scrollbar(g, contentX + contentW + 2, listTop, listBottom - listTop, scrollMain, maxScrollMain);
    }

    /** Une carte de module compacte. {@code pinTop} : carte mise en avant ; son bouton ✕ la
     *  retire de la tête. */
    void moduleCard(GuiGraphicsExtractor g, int mx, int my, Module mod, int x, int y,
                    int w, int h, int listTop, int listBottom, boolean pinTop) {
        Theme theme = t();
        // Also requires the pointer inside the list's vertical band, so a card half hidden by the
        // scissor does not react outside the visible area.
        boolean hovered = hover(mx, my, x, y, w, h) && mx >= x && my >= listTop && mx < x + w && my < listBottom;
        boolean active = mod.id.equals(selected);
        boolean on = mod.on();
        box(g, x, y, w, h, active ? theme.cardHover : hovered
                ? Theme.mix(theme.card, theme.cardHover, 0.5f) : theme.card);
        if (pinTop) g.outline(x, y, w, h, 0xFFFF6B7A); // épinglée : à l'image de son ▲
        // barre à gauche : verte si le module est actif, rouge sinon
        g.fill(x, y + 2, x + 2, y + h - 2, on ? 0xFF2FAE4A : 0xFFC42A2A);
        moduleIcon(g, mod, x + 8, y + 8);
        // Title, byline and description all stop at this edge. The pill is drawn from x + w - 29
        // and is 22 px wide.
        int textRight = x + w - 36;      // la bascule règne : les textes s'arrêtent AVANT elle
        String title = ellipsis(mod.name, textRight - (x + 30));
        text(g, title, x + 30, y + 9, theme.text);
        boolean cut;
        if (mod.byline != null) {
            // L'attribution, en discret.
            text(g, ellipsis(mod.byline, textRight - (x + 30)), x + 30, y + 19, 0xFF8C7A80);
            // With a byline, the description starts lower and gets one fewer line. Three lines
            // from y + 22 end at y + 52, inside the 58 px card.
            cut = wrappedEllipsis(g, mod.cardText(), x + 30, y + 31, w - 30 - 18, theme.subtext, pinTop ? 1 : 2);
        } else {
            cut = wrappedEllipsis(g, mod.cardText(), x + 30, y + 22, w - 30 - 18, theme.subtext, pinTop ? 2 : 3);
        }
        // La bascule on/off, en haut à droite.
        toggle(g, x + w - 28, y + 8, on, "card:" + mod.id);
        // Le cœur : plein si le module est en favori, estompé sinon.
        boolean fav = Qol.favorite(mod.id);
        if (fav) Tex.icon(g, "heart", x + w - 15, y + h - 14, 10);
        else Tex.iconFaded(g, "heart", x + w - 15, y + h - 14, 10, 110);
        // En vue favoris, ▲ met la carte en avant (✕ la retire).
        boolean ranked = favView() && fav;
        if (ranked) text(g, pinTop ? "✕" : "▲", x + w - 27, y + h - 13,
                hover(mx, my, x + w - 30, y + h - 15, 12, 12) ? theme.text : theme.subtext);

        // Click areas are added only while the pointer is inside the list band, so parts of cards
        // cut off by the scissor cannot be clicked.
        if (my >= listTop && my < listBottom) {
            hits.add(new Hit(x, y, w, h, () -> {
                selected = mod.id;
                scrollRight = 0;
                if (compact) detail = true;
            }));
            // Clic droit : ajoute ou retire des favoris.
            rclickHits.add(new Hit(x, y, w, h, () -> {
                Qol.toggleFavorite(mod.id);
                toggleSound(Qol.favorite(mod.id));
            }));
            // The pill's hit area overlaps the card's own hit. The sound reads mod.on() after the
            // change, so it plays the new state.
            hits.add(new Hit(x + w - 32, y + 3, 30, 18, () -> {
                Qol.set(mod.id, !mod.on());
                toggleSound(mod.on());
                selected = mod.id;
            }));
            hits.add(new Hit(x + w - 16, y + h - 15, 12, 12, () -> Qol.toggleFavorite(mod.id)));
            if (ranked) hits.add(new Hit(x + w - 30, y + h - 15, 12, 12,
                    () -> Qol.CONFIG.favTop = pinTop ? "" : mod.id));
            // Description complète en infobulle quand le texte de la carte est coupé.
            if (hovered && (cut || !title.equals(mod.name))) {
                tip(g, Component.literal(mod.name).withStyle(ChatFormatting.BOLD)
                        .append(Component.literal("\n" + mod.description).withStyle(ChatFormatting.GRAY)), mx, my);
            }
            if (hover(mx, my, x + w - 32, y + 3, 30, 18)) {
                tip(g, Component.literal(on ? "Clic pour désactiver" : "Clic pour activer"), mx, my);
            } else if (hover(mx, my, x + w - 16, y + h - 15, 12, 12)) {
                tip(g, Component.literal(fav ? "Retirer des favoris (ou clic droit sur la carte)"
                        : "Ajouter aux favoris (ou clic droit sur la carte)"), mx, my);
            } else if (ranked && hover(mx, my, x + w - 30, y + h - 15, 12, 12)) {
                tip(g, Component.literal(pinTop ? "Ne plus le mettre en avant" : "Mettre en avant"), mx, my);
            }
        }
    }


    void scrollbar(GuiGraphicsExtractor g, int x, int top, int height, int scroll, int max) {
        // Nothing to scroll means no bar. This also keeps the division by max below from hitting
        // zero.
        if (max <= 0) return;
        // Thumb size follows the visible share of the content, at least 16 px. Example: height 200
        // and max 70 give 40000 / 270 = 148.
        int thumb = Math.max(16, height * height / (height + max));
        int thumbY = top + (height - thumb) * scroll / max;
        g.fill(x, thumbY, x + 2, thumbY + thumb, Theme.withAlpha(t().subtext, 160));
    }

    /** Position et largeur du dernier panneau de droite dessiné. */
    int detailX, detailW;

    /** Panneau de réglages : titre, état, réglages et aide du module sélectionné. */
    void drawRight(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h, boolean compact) {
        Theme theme = t();
        // Recorded even when no module is selected, so detailX and detailW always describe the
        // last panel drawn.
        detailX = x;
        detailW = w;
        g.fill(x, y, x + w, y + h, theme.sidebar);
        g.fill(x - 1, y, x, y + h, theme.border);
        Module mod = Qol.module(selected);
        if (mod == null) return;
        int right = x + 8;
        int innerW = w - 16;
        if (compact) button(g, x + w - 62, y + 6, 56, 16, "← Retour",
                hover(mx, my, x + w - 62, y + 6, 56, 16), false, () -> detail = false, hits);
        moduleIcon(g, mod, right, y + 8);
        text(g, ellipsis(mod.name, innerW - 22 - (compact ? 60 : 0)), right + 22, y + 8, theme.text);
        // Sous-titre = attribution + catégorie.
        text(g, mod.byline != null ? mod.byline + " · " + mod.category.label : mod.category.label,
                right + 22, y + 18, theme.subtext);
        int ty = y + 30;
        // État du module : vert s'il est actif, rouge sinon.
        boolean activeMod = mod.on();
        text(g, activeMod ? "● Module activé" : "○ Module désactivé", right, ty,
                activeMod ? 0xFF55E06A : 0xFFFF5A5A);
        ty += 12;
        if (compact) {
            // Uses the same "card:" key as the module's card, so the pill here and the one on the
            // card animate as one.
            toggle(g, right + innerW - 22, ty - 12, activeMod, "card:" + mod.id);
            hits.add(new Hit(right, ty - 14, innerW, 14, () -> { Qol.set(mod.id, !mod.on()); toggleSound(mod.on()); }));
        }
        g.fill(right, ty, right + innerW, ty + 1, theme.border);
        ty += 6;
        // Le bas est réservé au bouton des panneaux s'il y en a ; le corps défile au-dessus.
        int footerH = 24;
        List<Module.Setting> config = mod.settings.get();
        // The bottom 24 px is reserved only when the module has panels to place.
        int bodyTop = ty, bodyBottom = y + h - (mod.panels.isEmpty() ? 6 : footerH + 6);
        g.enableScissor(x, bodyTop - 2, x + w, bodyBottom);
        int yy = bodyTop - scrollRight;
        int scrollStart = yy;
        yy += wrapped(g, mod.description, right, yy, innerW, theme.subtext, 0) + 6;
        for (Module.Setting setting : config) yy = drawSetting(g, mx, my, setting, right, yy, innerW, bodyTop, bodyBottom);
        if (!mod.wiki.isEmpty()) {
            yy += 6;
            text(g, Component.literal("Comment ça marche").withStyle(ChatFormatting.BOLD), right, yy, theme.text);
            yy += 12;
            for (String line : mod.wiki) {
                // A wiki line starting with "#" is shown without the mark, in the accent colour,
                // as a lead line.
                boolean lead = line.startsWith("#");
                yy += wrapped(g, lead ? line.substring(1).strip() : line, right, yy, innerW,
                        lead ? Theme.accent() : theme.subtext, 0) + 4;
            }
        }
        g.disableScissor();
        // Scroll range comes from how far yy advanced while drawing. The clamp runs after drawing,
        // so a smaller limit takes effect from the next frame.
        maxScrollRight = Math.max(0, yy - scrollStart - (bodyBottom - bodyTop));
        scrollRight = Math.clamp(scrollRight, 0, maxScrollRight);
        scrollbar(g, x + w - 3, bodyTop, bodyBottom - bodyTop, scrollRight, maxScrollRight);
        // Le bas : l'éditeur de panneaux, épinglé sous la grille de réglages.
        if (!mod.panels.isEmpty()) button(g, right, y + h - footerH, innerW, 18, "Placer ses panneaux",
                hover(mx, my, right, y + h - footerH, innerW, 18), false, () -> minecraft.gui.setScreen(new HudEditorScreen(this)), hits);
    }
    int drawSetting(GuiGraphicsExtractor g, int mx, int my, Module.Setting setting,
                               int x, int y, int w, int top, int bottom) {
        Theme theme = t();
        // Un réglage n'est cliquable que dans le segment de la grille VISIBLE, sinon les
        // lignes scrollées débordent sur le reste du panneau de droite.
        boolean live = y + 14 > top && y < bottom;
        boolean inside = my >= top && my < bottom;
        return switch (setting) {
            case Module.Header header -> {
                text(g, Component.literal(header.text()).withStyle(ChatFormatting.BOLD), x, y + 4, theme.text);
                yield y + 16;
            }
            case Module.Info info -> {
                // Paragraphe complet, coupé aux mots, sans hauteur fixe.
                int h = wrapped(g, info.text().get(), x, y, w, theme.subtext, 0);
                yield y + h + 4;
            }
            case Module.Toggle tg -> {
                int lineH = wrapped(g, tg.label(), x, y + 1, w - 26, theme.text, 0);
                // Keyed by label, so two toggle settings with the same label share one animation
                // state.
                toggle(g, x + w - 22, y, tg.get().getAsBoolean(), "set:" + tg.label());
                if (live && inside) rightHits.add(new Hit(x, y - 2, w, Math.max(12, lineH) + 2, () -> {
                    tg.set().accept(!tg.get().getAsBoolean());
                    toggleSound(tg.get().getAsBoolean());
                }));
                if (tg.help() != null && hover(mx, my, x, y, w, lineH)) tip(g, Component.literal(tg.help()), mx, my);
                yield y + Math.max(12, lineH) + 5;
            }
            case Module.Slider sl -> {
                String value = sl.format().apply(sl.get().getAsInt());
                String label = ellipsis(sl.label(), w - font.width(value) - 6);
                text(g, label, x, y, theme.text);
                g.text(font, value, x + w - font.width(value), y, Theme.accent(), theme.shadow);
                // Libellé coupé : son nom COMPLET et la valeur à l'infobulle.
                if (!label.equals(sl.label()) && hover(mx, my, x, y, w, 10)) {
                    tip(g, Component.literal(sl.label() + " : " + value), mx, my);
                }
                int bar = y + 12;
                box(g, x, bar, w, 6, theme.card);
                // Math.max(1, …) avoids dividing by zero when min equals max. The fraction then
                // comes out as 0.
                float frac = (sl.get().getAsInt() - sl.min()) / (float) Math.max(1, sl.max() - sl.min());
                box(g, x, bar, Math.max(6, Math.round(w * frac)), 6, Theme.accent());
                // The knob moves over w - 6 only, so its 6 px width stays inside the bar at 100 %.
                box(g, x + Math.round((w - 6) * frac), bar - 1, 6, 8, 0xFFFFFFFF);
                if (live && inside) rightHits.add(new Hit(x, bar - 3, w, 12, () -> { drag = new Drag(x, w, sl); applyDrag(mx); }));
                yield y + 24;
            }
            case Module.Cycle cy -> {
                text(g, cy.label(), x, y, theme.text);
                // Math.clamp throws when the bounds cross, so options must not be empty. A stored
                // index outside the list is shown as the nearest valid option.
                int idx = Math.clamp(cy.get().getAsInt(), 0, cy.options().size() - 1);
                int boxY = y + 11;
                box(g, x, boxY, w, 16, hover(mx, my, x, boxY, w, 16) ? theme.cardHover : theme.card);
                g.centeredText(font, Component.literal("‹  " + ellipsis(cy.options().get(idx), w - 30) + "  ›"),
                        x + w / 2, boxY + 4, theme.text);
                // A click steps to the next option and wraps around. With 3 options, index 2 goes
                // to 0.
                if (live && inside) rightHits.add(new Hit(x, boxY, w, 16, () -> cy.set().accept((idx + 1) % cy.options().size())));
                yield y + 31;
            }
            case Module.NumberBox nb -> {
                // Editing state is matched by label, not by identity. Two number boxes with the
                // same label share the typing state.
                boolean typing = editing != null && editing.label().equals(nb.label());
                // The edited box is replaced by the one built this frame, so commitNumber uses the
                // current setter and bounds.
                if (typing) editing = nb;
                // Case dimensionnée sur la valeur max, pour que le texte tienne dedans.
                int boxW = Math.max(46, font.width(nb.max() + "_") + 10);
                int bx = x + w - boxW;
                int lineH = wrapped(g, nb.label(), x, y + 3, w - boxW - 6, theme.text, 0);
                boolean hovered = hover(mx, my, bx, y, boxW, 15);
                box(g, bx, y, boxW, 15, typing ? theme.cardHover : hovered ? theme.cardHover : theme.card);
                g.outline(bx, y, boxW, 15, typing ? Theme.accent() : Theme.withAlpha(theme.border, 255));
                // While typing, the cursor blinks on a 400 ms half period. Otherwise the value is
                // shown with its unit.
                String value = typing ? editText + (System.currentTimeMillis() / 400 % 2 == 0 ? "_" : " ")
                        : nb.get().getAsInt() + (nb.unit().isEmpty() ? "" : " " + nb.unit());
                g.text(font, value, bx + (boxW - font.width(value)) / 2, y + 4,
                        typing ? theme.text : Theme.accent(), theme.shadow);
                if (live && inside) rightHits.add(new Hit(bx, y, boxW, 15, () -> { editing = nb; editText = ""; }));
                if (hovered && !typing) {
                    tip(g, Component.literal("Clique et tape un nombre (" + nb.min() + " à " + nb.max() + "), puis Entrée"), mx, my);
                }
                yield y + Math.max(15, lineH) + 6;
            }
            case Module.Fold fd -> {
                boolean open = fd.open().getAsBoolean();
                box(g, x, y, w, 14, hover(mx, my, x, y, w, 14) ? theme.cardHover : theme.card);
                text(g, Component.literal((open ? "− " : "+ ") + fd.label()).withStyle(ChatFormatting.BOLD), x + 4, y + 3, theme.text);
                if (live && inside) rightHits.add(new Hit(x, y, w, 14, fd.toggle()));
                yield y + 18;
            }
            case Module.ModePicker mp -> {
                // Choix d'UN mode : en tuiles, ou en pastilles suivies de la description du mode actif.
                int count = mp.names().size();
                int pick = mp.get().getAsInt();
                if (mp.cards().getAsBoolean()) {
                    // Tuiles : icône, nom et description de chaque mode.
                    int gap = 3, th = 26;
                    for (int i = 0; i < count; i++) {
                        int tx = x, ty = y + i * (th + gap), tw = w;
                        boolean chosen = i == pick;
                        box(g, tx, ty, tw, th, chosen ? theme.cardHover
                                : hover(mx, my, tx, ty, tw, th) ? theme.cardHover : theme.card);
                        if (chosen) g.outline(tx, ty, tw, th, 0xFF2FAE4A);
                        Tex.icon(g, mp.icons().get(i), tx + 5, ty + 5, 16);
                        text(g, ellipsis(mp.names().get(i), tw - 30), tx + 26, ty + 4,
                                chosen ? theme.text : theme.subtext);
                        text(g, ellipsis(mp.descs().get(i), tw - 30), tx + 26, ty + 14, theme.subtext);
                        int choice = i;
                        if (live && inside) rightHits.add(new Hit(tx, ty, tw, th, () -> mp.set().accept(choice)));
                    }
                    yield y + count * (th + gap) + 2;
                }
                int px = x, py = y;
                for (int i = 0; i < count; i++) {
                    String label = mp.names().get(i);
                    int pw = font.width(label) + 10;
                    // A pill that would overflow starts a new row 18 px lower. The first pill of a
                    // row stays put even when it is wider than w, so there is no endless wrapping.
                    if (px + pw > x + w && px > x) { px = x; py += 18; }
                    boolean chosen = i == pick;
                    boolean hovered = hover(mx, my, px, py, pw, 15);
                    box(g, px, py, pw, 15, chosen ? Theme.accent() : hovered ? theme.cardHover : theme.card);
                    g.text(font, label, px + 5, py + 4, chosen ? 0xFF1A1014 : theme.text, chosen ? false : theme.shadow);
                    int choice = i;
                    if (live && inside) rightHits.add(new Hit(px, py, pw, 15, () -> mp.set().accept(choice)));
                    px += pw + 3;
                }
                // Description du mode actif, coupée en plusieurs lignes si besoin.
                py += 19;
                // Same precondition as Cycle: names must not be empty. Icons and descs must be at
                // least as long as names.
                int descH = wrapped(g, mp.descs().get(Math.clamp(pick, 0, count - 1)), x, py, w, theme.subtext, 0);
                yield py + descH + 6;
            }
            case Module.Action ac -> {
                boolean hovered = hover(mx, my, x, y, w, 16);
                // With a confirm text, the click opens a confirmation and the action runs only
                // after Confirm.
                Runnable click = ac.confirm() == null ? ac.run() : () -> ask(ac.confirm(), ac.run());
                button(g, x, y, w, 16, ac.label(), hovered, false, click,
                        live && inside ? rightHits : new ArrayList<>());
                yield y + 20;
            }
        };
    }

    void applyDrag(double mx) {
        if (drag == null) return;
        Module.Slider sl = drag.slider;
        // The position is turned into a fraction of the bar width and held within 0..1, so
        // dragging past either end gives min or max.
        float frac = (float) Math.clamp((mx - drag.x) / drag.w, 0, 1);
        // Valeur brute ramenée sur le pas du slider.
        int raw = sl.min() + Math.round(frac * (sl.max() - sl.min()) / sl.step()) * sl.step();
        sl.set().accept(Math.clamp(raw, sl.min(), sl.max()));
    }

    /** Ids des nouveautés dépliées. */
    static final Set<String> NEWS_OPEN = new HashSet<>();
    static final int NEWS_TOP = 5;
    /**
     * La touche dont on change la combinaison (null = aucun réglage en cours).
     */
    static KeyMapping rebinding;

    /** Nombre entier avec des espaces comme séparateurs de milliers. */
    static final class AhNumber {
        static String of(long n) {
            String raw = Long.toString(Math.abs(n));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < raw.length(); i++) {
                // A space goes before every group of three digits, counted from the right. 1234567
                // gives "1 234 567".
                if (i > 0 && (raw.length() - i) % 3 == 0) sb.append(' ');
                sb.append(raw.charAt(i));
            }
            return (n < 0 ? "-" : "") + sb;
        }
    }

    /** Minuscules + accents retirés, pour une recherche insensible. */
    public static String norm(String s) {
        // NFD splits accented letters into base letter plus mark, and the marks are removed.
        // "Pêche" becomes "peche".
        return Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).strip();
    }

    /** Écrit TOUT ce qui se persiste : la config, et les données de chaque module. */
    static void saveAll() {
        // The config is written first, then each module's data.
        Qol.CONFIG.save();
        Modules.saveAll();
    }

    /** Chaque module y inscrit son écriture, lancée par {@link HubBase#saveAll()}. */
    public static final class Modules {
        private static final List<Runnable> SAVERS = new ArrayList<>();

        public static void onSave(Runnable run) {
            SAVERS.add(run);
        }

        static void saveAll() {
            // Each saver runs inside its own try block, so one failure is logged and the rest
            // still save, in registration order.
            for (Runnable run : SAVERS) {
                try {
                    run.run();
                } catch (Exception e) {
                    Log.warn("HubBase.saveAll", e);
                }
            }
        }
    }

    static Font unused(Font font) {
        return font;
    }
}
