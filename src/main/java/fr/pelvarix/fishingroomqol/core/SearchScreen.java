/*
 * Runs a popup search over the mod's content: modules, hub settings, the mod's key bindings, wiki
 * chapters with their command, fact and heading blocks, fish species, journal lines and hub pages.
 * Each frame the render pass calls refresh, which rebuilds the result list only when the folded
 * query changes, adding groups in that fixed order. The selected index is shared by the arrow
 * keys, the mouse wheel, hover and clicks, and rendering clamps it and moves the scroll window to
 * keep it visible. Opening a result runs its stored action, which replaces this screen, while
 * closing returns to the parent screen.
 */
package fr.pelvarix.fishingroomqol.core;

import fr.pelvarix.fishingroomqol.Keys;
import fr.pelvarix.fishingroomqol.fishing.Codex;
import fr.pelvarix.fishingroomqol.fishing.Journal;
import fr.pelvarix.fishingroomqol.fishing.WikiData;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

public class SearchScreen extends Screen {

    /**
     * One search row: kind is the small tag drawn at the right in color, icon and title head the
     * row, sub is the grey second line, and open is run on Enter or click.
     */
    private record Result(String kind, int color, Item icon, String title, String sub, Runnable open) {
    }

    private final Screen parent;
    private EditBox box;
    private List<Result> results = new ArrayList<>();
    private String lastQuery = null;
    /**
     * selected is the highlighted index into results, scroll is the first visible index, and
     * lastMx/lastMy hold the previous frame's mouse position so hover only moves the selection
     * after the mouse moves.
     */
    private int selected, scroll, lastMx, lastMy;

    public SearchScreen(Screen parent) {
        super(Component.literal("Recherche"));
        this.parent = parent;
    }

    private static final int ROW = 22;
    /**
     * Panel width is capped at 360 and otherwise leaves 10 px on each side.
     */
    private int w() {
        return Math.min(360, width - 20);
    }

    private int x0() {
        return (width - w()) / 2;
    }

    private int y0() {
        return Math.max(10, height / 6);
    }

    /**
     * Visible row count, at least 3; for a 240 px tall screen y0 is 40, so (240 - 40 - 50) / 22
     * gives 6 rows.
     */
    private int rows() {
        return Math.max(3, (height - y0() - 50) / ROW);
    }

    @Override
    protected void init() {
        box = new EditBox(font, x0() + 22, y0() + 8, w() - 30, 14, Component.literal("Recherche"));
        box.setBordered(false);
        box.setMaxLength(40);
        // Every edit restarts the selection and scroll at the top, since the list will be rebuilt
        // for the new text.
        box.setResponder(s -> {
            selected = 0;
            scroll = 0;
        });
        addRenderableWidget(box);
        setInitialFocus(box);
    }

    /**
     * Folds text for matching: NFD splits accents into combining marks, which are then removed, so
     * "Réglage" becomes "reglage"; null folds to an empty string.
     */
    private static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Tous les mots doivent apparaître (recherche multi-mots, AND). */
    private static boolean hit(String hay, String[] terms) {
        // Only the haystack is folded here; refresh passes terms that were already folded and
        // split on whitespace.
        String h = norm(hay);
        for (String t : terms) {
            if (!h.contains(t)) {
                return false;
            }
        }
        return true;
    }

    private void refresh() {
        // lastQuery starts as null, so the first call always builds, and later frames rebuild only
        // when the folded, trimmed text differs.
        String q = norm(box.getValue()).trim();
        if (q.equals(lastQuery)) {
            return;
        }
        lastQuery = q;
        results = new ArrayList<>();
        // A blank query leaves the list empty, which the render pass shows as the hint text.
        if (q.isEmpty()) {
            return;
        }
        String[] t = q.split("\\s+");

        for (Module m : Qol.modules()) {
            // A null summary adds nothing to the haystack, and the subtitle then falls back to the
            // description.
            if (hit(m.name + " " + m.description + " " + (m.summary == null ? "" : m.summary), t)) {
                results.add(new Result("Module", 0x6CB4E8, m.icon.get(), m.name,
                        m.summary != null ? m.summary : m.description,
                        () -> minecraft.gui.setScreen(HubScreen.openModule(m.id))));
            }
        }
        for (String s : SETTINGS) {
            // Appending the category word lets a query such as "reglages" list every setting; the
            // key and command rows below use the same trick.
            if (hit(s + " réglages", t)) {
                results.add(new Result("Réglage", 0xA59A92, Items.COMPARATOR, s,
                        "Réglages du hub", () -> open(HubBase.Page.SETTINGS)));
            }
        }
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            // Only bindings whose translation key carries the mod's prefix are searched, by their
            // translated label.
            if (mapping.getName().startsWith("key.fishingroomqol")) {
                String name = I18n.get(mapping.getName());
                if (hit(name + " touche raccourci", t)) {
                    results.add(new Result("Touche", 0xC9B48C, Items.TRIPWIRE_HOOK, name,
                            "Touche : " + Keys.name(mapping), () -> open(HubBase.Page.KEYS)));
                }
            }
        }
        // Keeps one row per command text when the same command appears in several chapters; add is
        // reached only on a hit because of the short-circuit.
        Set<String> seenCmd = new LinkedHashSet<>();
        for (int ci = 0; ci < WikiData.CHAPTERS.size(); ci++) {
            WikiData.Chapter c = WikiData.CHAPTERS.get(ci);
            // Effectively final copy of the chapter index for the lambdas.
            final int idx = ci;
            if (hit(c.title + " " + c.subtitle, t)) {
                results.add(new Result("Wiki", 0x55DD66, c.icon, c.title, c.subtitle, () -> openWiki(idx)));
            }
            for (WikiData.Block b : c.blocks) {
                if (b.text() == null) {
                    continue;
                }
                if (b.kind() == WikiData.Kind.CMD) {
                    if (hit(b.text() + " " + b.detail() + " commande", t) && seenCmd.add(b.text())) {
                        // Strips from the first argument placeholder onward and keeps a trailing
                        // space, so "/cmd <arg>" pre-fills the chat with "/cmd " ready for the
                        // argument.
                        String run = b.text().replaceAll("\\s*<.*$", "") + (b.text().contains("<") ? " " : "");
                        results.add(new Result("Commande", 0xFFCC55, Items.COMMAND_BLOCK, b.text(),
                                b.detail(), () -> minecraft.gui.setScreen(new ChatScreen(run, false))));
                    }
                } else if ((b.kind() == WikiData.Kind.FACT || b.kind() == WikiData.Kind.H)
                        && hit(b.text() + " " + (b.detail() == null ? "" : b.detail()), t)) {
                    results.add(new Result("Wiki", 0x55DD66, b.icon() != null ? b.icon() : c.icon, b.text(),
                            c.title + (b.detail() != null ? " · " + b.detail() : ""), () -> openWiki(idx)));
                }
            }
        }
        // Journal names come first, then codex names not already present, with duplicates dropped.
        Set<String> names = new LinkedHashSet<>();
        for (Journal.Species s : Journal.species()) {
            names.add(s.name);
        }
        names.addAll(Codex.data().species.keySet());
        int shown = 0;
        for (String nm : names) {
            // shown only grows on a hit, so at most the first 8 matching species are added.
            if (hit(nm, t) && shown++ < 8) {
                Codex.Species sp = Codex.data().species.get(nm);
                // With a codex entry, non-empty zone, rarity and moment are joined, so "Lac", ""
                // and "Nuit" give "Lac · Nuit".
                String sub = sp == null ? "Dans ton carnet"
                        : String.join(" · ", java.util.stream.Stream.of(sp.zone, sp.rarity, sp.moment)
                                .filter(s -> !s.isEmpty()).toList());
                results.add(new Result("Espèce", 0xFF9BEA, Items.TROPICAL_FISH, nm, sub,
                        () -> openJournal(2, nm)));
            }
        }
        // The ledger scan needs 3 folded characters. It matches on the folded query and adds one
        // summary row with the count.
        if (q.length() >= 3) {
            int ledger = 0;
            for (Journal.Entry e : Journal.recent()) {
                if (Journal.match(e, q)) {
                    ledger++;
                }
            }
            if (ledger > 0) {
                // The raw box text, not the folded query, is shown and handed to the journal.
                String v = box.getValue();
                results.add(new Result("Carnet", 0xD9A24A, Items.WRITABLE_BOOK,
                        ledger + " ligne" + (ledger > 1 ? "s" : "") + " dans ton carnet", "« " + v + " »",
                        () -> openJournal(1, v)));
            }
        }
        for (HubBase.Page p : HubBase.Page.values()) {
            if (hit(p.label, t)) {
                results.add(new Result("Page", 0xA59A92, p.icon, p.label, "Page du hub", () -> open(p)));
            }
        }
    }

    private void open(HubBase.Page p) {
        minecraft.gui.setScreen(HubScreen.open(p));
    }

    private void openWiki(int chapter) {
        HubPages.jumpWiki(chapter);
        // The jump is set before the new HubScreen is created.
        minecraft.gui.setScreen(new HubScreen(null));
    }

    private void openJournal(int tab, String pendingFocus) {
        HubPages.jumpJournal(tab);
        // The species name or query is placed in HubScreen's static field before the new hub
        // screen is built.
        HubScreen.pendingSearch = pendingFocus;
        minecraft.gui.setScreen(new HubScreen(null));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int a, int b, float t) {
        g.fill(0, 0, width, height, 0xA0000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float t) {
        refresh();
        int x = x0(), y = y0(), w = w(), top = y;
        int vis = Math.min(rows(), results.size());
        // Panel height: 28 for the field plus 34 for the hint, 20 for "nothing found", or 22 per
        // visible row plus 6; three results give 28 + 66 + 6 = 100.
        int h = 28 + (results.isEmpty() ? (box.getValue().isBlank() ? 34 : 20) : vis * ROW + 6);
        Panel.box(g, x, y, w, h, 245);
        // loupe + champ
        g.text(font, Component.literal("⌕").withColor(0xFFCC55), x + 9, y + 8, 0xFFFFFFFF, true);
        g.fill(x + 6, y + 24, x + w - 6, y + 25, 0x60C9963F);
        // Draws the added widgets, including the edit box, over the panel and divider.
        super.extractRenderState(g, mx, my, t);
        if (box.getValue().isEmpty()) {
            g.text(font, Component.literal("Chercher partout…").withStyle(ChatFormatting.DARK_GRAY),
                    x + 22, y + 8, 0xFFFFFFFF, false);
            g.text(font, Component.literal(Small.caps("modules · réglages · wiki · commandes · espèces · carnet"))
                            .withColor(0x8A7F76), x + 10, y + 32, 0xFFFFFFFF, false);
            g.text(font, Component.literal(Small.caps("↑ ↓ pour choisir · entrée pour ouvrir"))
                    .withColor(0x6E655E), x + 10, y + 44, 0xFFFFFFFF, false);
            return;
        }
        if (results.isEmpty()) {
            g.text(font, Component.literal("Rien trouvé.").withStyle(ChatFormatting.GRAY), x + 10, y + 32, 0xFFFFFFFF, false);
            return;
        }
        // Results may have shrunk since the last key press, so the index is pulled back in range
        // before scrolling follows it up or down.
        selected = Math.clamp(selected, 0, results.size() - 1);
        if (selected < scroll) {
            scroll = selected;
        }
        if (selected >= scroll + rows()) {
            scroll = selected - rows() + 1;
        }
        int ry = top + 29;
        for (int i = scroll; i < results.size() && i < scroll + rows(); i++) {
            Result r = results.get(i);
            boolean hov = mx >= x + 4 && mx < x + w - 4 && my >= ry && my < ry + ROW;
            // Hover takes the selection only when the mouse moved, so a still cursor does not undo
            // arrow-key choices.
            if (hov && (mx != lastMx || my != lastMy)) {
                selected = i;
            }
            if (i == selected) {
                g.fill(x + 4, ry, x + w - 4, ry + ROW - 1, 0x30FFFFFF);
                g.fill(x + 4, ry, x + 5, ry + ROW - 1, 0xFFFFCC55);
            }
            g.item(new ItemStack(r.icon()), x + 8, ry + 3);
            // pastille + titre + sous-titre
            MutableComponent tag = Component.literal(Small.caps(r.kind())).withColor(r.color());
            int tw = font.width(tag);
            g.text(font, tag, x + w - 10 - tw, ry + 3, 0xFFFFFFFF, false);
            // The title is wrapped to the width left of the tag and only its first line is drawn.
            g.text(font, font.split(Component.literal(r.title()), w - 40 - tw - 8).get(0),
                    x + 28, ry + 2, 0xFFFFFFFF, true);
            if (r.sub() != null && !r.sub().isBlank()) {
                g.text(font, font.split(Component.literal(r.sub()).withColor(0x8A7F76), w - 40).get(0),
                        x + 28, ry + 11, 0xFFFFFFFF, false);
            }
            ry += ROW;
        }
        lastMx = mx;
        lastMy = my;
    }

    @Override
    public boolean keyPressed(KeyEvent ev) {
        int k = ev.key();
        if (k == GLFW.GLFW_KEY_DOWN) {
            // Arrow keys only step the index; the next frame clamps it and scrolls it into view.
            selected = Math.min(results.size() - 1, selected + 1);
            return true;
        }
        if (k == GLFW.GLFW_KEY_UP) {
            selected = Math.max(0, selected - 1);
            return true;
        }
        if ((k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER) && !results.isEmpty()) {
            results.get(Math.clamp(selected, 0, results.size() - 1)).open().run();
            return true;
        }
        return super.keyPressed(ev);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // The widgets, including the edit box, get the click first.
        if (super.mouseClicked(e, dbl)) {
            return true;
        }
        int ry = y0() + 29;
        if (e.x() >= x0() + 4 && e.x() < x0() + w() - 4 && e.y() >= ry) {
            // Maps the click to a row, e.g. with y0 40 rows start at 69, so a click at y 100 gives
            // scroll + 31 / 22 = scroll + 1.
            int idx = scroll + (int) ((e.y() - ry) / ROW);
            if (idx >= 0 && idx < results.size() && idx < scroll + rows()) {
                results.get(idx).open().run();
                return true;
            }
        }
        // Clicks left of, right of or above the panel close it; every click is reported as
        // handled.
        if (e.x() < x0() || e.x() > x0() + w() || e.y() < y0()) {
            onClose(); // clic hors panneau
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Wheel up (positive sy) moves the selection up one row; the upper bound is at least 0 so
        // an empty list yields 0.
        selected = Math.clamp(selected - (int) Math.signum(sy), 0, Math.max(0, results.size() - 1));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Labels searched as plain text; each match opens the settings page as a whole.
     */
    private static final String[] SETTINGS = {
            "Thème du hub", "Thème de Noël", "Panneaux épurés", "Fond des panneaux aux couleurs du thème",
            "Bordure d'accent des panneaux", "Écarter les panneaux qui se chevauchent",
            "Panneaux alignés en colonne", "Taille du HUD adaptée à l'écran", "Texte du HUD jamais trop petit",
            "HUD estompé dans les menus", "Replier les panneaux sans rien à faire", "Changer de profil tout seul",
            "Animations du HUD", "Animation à l'ouverture du hub", "Languette du menu", "Profils du HUD"};
}
