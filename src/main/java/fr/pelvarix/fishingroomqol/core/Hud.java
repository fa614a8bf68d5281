package fr.pelvarix.fishingroomqol.core;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.Window;

import fr.pelvarix.fishingroomqol.Keys;
import fr.pelvarix.fishingroomqol.fishing.BoardData;
import fr.pelvarix.fishingroomqol.fishing.EquipHud;
import fr.pelvarix.fishingroomqol.fishing.Fishing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

/**
 * Gestionnaire de HUD : panneaux + positionnement ancré/transformable + profils.
 *
 * Chaque panneau est un {@link Panel} (contenu) ; son placement est un {@link QolConfig.PanelLayout}
 * (ancrage, marges, échelle, opacité, visibilité) stocké dans le PROFIL courant
 * ({@link QolConfig#profiles}). Les profils permettent plusieurs dispositions (Pêche /
 * Hors pêche / Concours / Vidéo).
 */
public final class Hud implements HudElement {

    private static final Map<String, Panel> PANELS = new LinkedHashMap<>();
    private static final Map<String, External> EXTERNALS = new LinkedHashMap<>();

    /** Profils créés par défaut quand aucun n'existe. */
    public static final String[] DEFAULT_PROFILES = {"P\u00eache", "Hors p\u00eache", "Concours", "Vid\u00e9o"};

    public static void register(Panel panel) {
        // Registering the same id again replaces the earlier panel and keeps its original position
        // in the order.
        PANELS.put(panel.id, panel);
    }

    /** Panneaux à position UNIQUE, gérés par leur module : partagent les mêmes actions
     *  « réinitialiser » / « visible » que les panneaux internes. */
    public static void registerExternal(String id, External external) {
        EXTERNALS.put(id, external);
    }

    public static List<Panel> panels() {
        return new ArrayList<>(PANELS.values());
    }

    /** Panneaux externes (ordre d'enregistrement, stable). */
    public static Map<String, External> externals() {
        // The map is returned as is, not as a copy, so changes to it are seen by this class.
        return EXTERNALS;
    }

    /** Récupère un panneau enregistré par son id, ou {@code null}. */
    public static Panel panel(String id) {
        return PANELS.get(id);
    }

    // ---- Profils --------------------------------------------------------

    /** Carte d'id → placement du profil actif (créée à la volée). */
    public static Map<String, QolConfig.PanelLayout> profile() {
        QolConfig cfg = Qol.CONFIG;
        // An empty profile map is seeded with the default profiles, so the lookup below always
        // finds a first key.
        if (cfg.profiles.isEmpty()) {
            for (String name : DEFAULT_PROFILES) {
                cfg.profiles.put(name, new LinkedHashMap<>());
            }
        }
        Map<String, QolConfig.PanelLayout> profile = cfg.profiles.get(cfg.activeProfile);
        // When the active profile name no longer exists, the first profile in iteration order
        // becomes active. This is not saved here.
        if (profile == null) {
            cfg.activeProfile = cfg.profiles.keySet().iterator().next();
            profile = cfg.profiles.get(cfg.activeProfile);
        }
        return profile;
    }

    /** Placement d'un panneau dans le profil actif (créé par défaut si besoin). */
    public static QolConfig.PanelLayout layout(String id) {
        Map<String, QolConfig.PanelLayout> profile = profile();
        QolConfig.PanelLayout panelLayout = profile.get(id);
        if (panelLayout == null) {
            Panel panel = PANELS.get(id);
            // A copy of the defaults is stored, so later edits to the layout never change
            // panel.defaults. An unregistered id gets a fresh layout, which is also kept.
            panelLayout = panel != null ? panel.defaults.copy() : new QolConfig.PanelLayout();
            profile.put(id, panelLayout);
        }
        return panelLayout;
    }

    public static List<String> profileNames() {
        profile();
        return new ArrayList<>(Qol.CONFIG.profiles.keySet());
    }

    public static void switchProfile(String name) {
        if (Qol.CONFIG.profiles.containsKey(name)) {
            Qol.CONFIG.activeProfile = name;
            Qol.CONFIG.save();
        }
    }

    /** Profil suivant dans la liste (pour le raccourci). */
    public static void nextProfile() {
        List<String> names = profileNames();
        // If the active name is missing, indexOf returns −1, so the first profile is chosen. The
        // last profile wraps around to the first.
        int i = names.indexOf(Qol.CONFIG.activeProfile);
        switchProfile(names.get((i + 1) % names.size()));
    }

    /** Crée un nouveau profil en copiant le placement courant, et l'active. */
    public static void newProfile(String name) {
        // Each layout is copied, so editing the new profile leaves the source profile unchanged.
        // An existing profile with the same name is replaced.
        Map<String, QolConfig.PanelLayout> copy = new LinkedHashMap<>();
        for (Map.Entry<String, QolConfig.PanelLayout> e : profile().entrySet()) {
            copy.put(e.getKey(), e.getValue().copy());
        }
        Qol.CONFIG.profiles.put(name, copy);
        Qol.CONFIG.activeProfile = name;
        Qol.CONFIG.save();
    }

    public static void deleteProfile(String name) {
        if (Qol.CONFIG.profiles.size() <= 1) {
            return; // on garde toujours au moins un profil
        }
        Qol.CONFIG.profiles.remove(name);
        // When the active profile is deleted, the first remaining profile becomes active.
        if (name.equals(Qol.CONFIG.activeProfile)) {
            Qol.CONFIG.activeProfile = Qol.CONFIG.profiles.keySet().iterator().next();
        }
        Qol.CONFIG.save();
    }

    /** Remet un panneau à sa position par défaut (dans le profil actif). */
    public static void reset(String id) {
        Panel panel = PANELS.get(id);
        if (panel != null) {
            profile().put(id, panel.defaults.copy());
        }
        External external = EXTERNALS.get(id);
        if (external != null) {
            external.reset();
        }
        Qol.CONFIG.save();
    }

    /** Remet TOUS les panneaux à leur position par défaut (profil actif). */
    public static void resetAll() {
        // After clearing, layouts are rebuilt from defaults the next time layout() runs.
        profile().clear();
        for (External external : EXTERNALS.values()) {
            external.reset();
        }
        Qol.CONFIG.save();
    }

    /** Un panneau est-il affiché ? (maître `visible` du profil actif). Les externes y
     *  délèguent à leur module. */
    public static boolean visible(String id) {
        External external = EXTERNALS.get(id);
        // An external panel's own visibility takes precedence over any layout stored under the
        // same id.
        return external != null ? external.visible() : layout(id).visible;
    }

    /** Affiche/masque un panneau dans le profil actif (commun aux panneaux internes et externes). */
    public static void setVisible(String id, boolean on) {
        External external = EXTERNALS.get(id);
        if (external != null) {
            external.setVisible(on);
        } else {
            layout(id).visible = on;
        }
        Qol.CONFIG.save();
    }

    /** Inverse le maître de visibilité d'un panneau. */
    public static void toggleVisible(String id) {
        setVisible(id, !visible(id));
    }

    // ---- Géométrie (panneaux internes ET externes, mêmes helpers) -------

    /** Place une boîte {@code w×h} selon {@code layout} (échelle = celle du layout). Renvoie
     *  {@code [x, y, largeur mise à l'échelle, hauteur mise à l'échelle]}. */
    public static int[] place(QolConfig.PanelLayout layout, int w, int h, int screenW, int screenH) {
        return place(layout, w, h, screenW, screenH, layout.scale);
    }

    /** Comme {@link #place(QolConfig.PanelLayout, int, int, int, int)}, mais avec une échelle
     *  d'affichage explicite. */
    public static int[] place(QolConfig.PanelLayout layout, int w, int h, int screenW, int screenH, float scale) {
        int sw = Math.round(w * scale);
        int sh = Math.round(h * scale);
        int x;
        // Horizontal anchor codes: 0 measures dx from the left edge, 1 measures dx from the right
        // edge, 2 offsets dx from the centre, and 3 places the box at fraction px of the free
        // travel. For example, with screenW 320, sw 100 and dx 10, these give x = 10, 210, 120, or
        // 220 × px.
        switch (layout.ax) {
            case 1 -> x = screenW - sw - layout.dx; // droite : marge depuis le bord
            case 2 -> x = (screenW - sw) / 2 + layout.dx; // centre
            case 3 -> x = Math.round((screenW - sw) * layout.px); // transformable : position libre
            default -> x = layout.dx; // gauche
        }
        int y;
        switch (layout.ay) {
            case 1 -> y = screenH - sh - layout.dy;
            case 2 -> y = (screenH - sh) / 2 + layout.dy;
            case 3 -> y = Math.round((screenH - sh) * layout.py);
            default -> y = layout.dy;
        }
        // Recadrage : aucune boîte ne sort de l'écran.
        x = Math.clamp(x, 0, Math.max(0, screenW - sw));
        y = Math.clamp(y, 0, Math.max(0, screenH - sh));
        return new int[]{x, y, sw, sh};
    }

    /** Place le coin haut-gauche d'une boîte {@code w×h} à ({@code dx}, {@code dy}) dans
     *  {@code layout}. L'ancre est déduite des bords les plus proches ; loin de tout bord, la
     *  position devient transformable. */
    public static void moveTo(QolConfig.PanelLayout layout, int dx, int dy, int w, int h, int screenW, int screenH) {
        // Déplacer un panneau le sort de la pile : il devient autonome.
        layout.stack = false;

        int right = dx + w;
        int bottom = dy + h;
        final int SNAP = 6;

        // Centring is tested before the edges, so a box within 6 px of the horizontal centre stays
        // centred even when it also touches an edge. The vertical axis has no centre case.
        if (Math.abs((dx + w / 2) - screenW / 2) <= SNAP) { // centré horizontalement
            layout.ax = 2;
            layout.dx = 0;
        } else if (screenW - right <= SNAP) { // collé au bord droit
            layout.ax = 1;
            // For a right-edge anchor, dx becomes the gap to the right edge, which matches how
            // place() reads ax 1.
            layout.dx = screenW - right;
        } else if (dx <= SNAP) { // collé au bord gauche
            layout.ax = 0;
            layout.dx = dx;
        } else { // position libre : ratio dans la plage de déplacement
            layout.ax = 3;
            layout.dx = dx;
            // The ratio is taken over the travel range, not the full width, so 0 is flush left and
            // 1 is flush right. For example, dx 110 with w 100 on a 320-wide screen gives px 0.5.
            // When the box is at least as wide as the screen, the ratio falls back to 0 instead of
            // dividing by zero or a negative number.
            layout.px = screenW > w ? (float) dx / (screenW - w) : 0f;
        }

        if (screenH - bottom <= SNAP) { // collé en bas
            layout.ay = 1;
            layout.dy = screenH - bottom;
        } else if (dy <= SNAP) { // collé en haut
            layout.ay = 0;
            layout.dy = dy;
        } else { // position libre
            layout.ay = 3;
            layout.dy = dy;
            layout.py = screenH > h ? (float) dy / (screenH - h) : 0f;
        }
    }

    // ---- Rendu commun --------------------------------------------------

    /** Couleur de fond du HUD au niveau alpha donné : teintée (couleur du thème) ou noire
     *  selon {@code Qol.CONFIG.themedHud}. */
    public static int background(int alpha) {
        return Theme.withAlpha(
                Qol.CONFIG.themedHud ? Theme.current().hudRgb : 0x000000,
                alpha);
    }

    /**
     * Panneau à position UNIQUE géré par son module : pas de layout par profil, mais il se
     * règle comme les autres (déplacement, réinitialisation, visibilité).
     */
    public interface External {
        String label();

        /** Module propriétaire. */
        String module();

        /** Dernière boîte rendue [x, y, w, h], ou {@code null} si le panneau ne s'affiche pas. */
        int[] box(int screenW, int screenH);

        /** Déplace directement le panneau, sur un écran {@code screenW}×{@code screenH}. */
        void moveTo(int dx, int dy, int screenW, int screenH);

        /** Remet les réglages du module à défaut. */
        void reset();

        /** Maître de visibilité. */
        boolean visible();

        /** Affiche/masque. */
        void setVisible(boolean on);
    }

    /** Résultat résolu d'un panneau : lignes, position et taille. */
    public record Placed(Panel panel, List<Panel.Line> lines, int x, int y, int w, int h, int sw, int sh,
                         float scale) {
        Placed at(int nx, int ny) {
            return new Placed(panel, lines, nx, ny, w, h, sw, sh, scale);
        }
    }

    /** Échelle effective d'un panneau : son échelle perso + l'auto-échelle à l'écran (petit écran =
     *  texte plus réduit, jamais plus grand). */
    public static float scaleOf(QolConfig.PanelLayout layout, int screenH) {
        float scale = layout.scale;
        if (Qol.CONFIG.hudAutoScale) {
            // Auto-scale only ever shrinks. For example, screenH 300 gives 300/420 ≈ 0.71, which
            // is raised to 0.72, and any screen 420 or taller keeps factor 1.
            scale *= Math.clamp(screenH / 420f, 0.72f, 1f);
        }
        // Écriture minimum : le texte reste lisible même en réduisant le panneau.
        if (Qol.CONFIG.hudMinText) {
            // The floor is 1.5 divided by the GUI scale, capped by the panel's own scale, so
            // minimum text never enlarges a panel beyond its setting. For example, GUI scale 3
            // gives a floor of 0.5. Math.max(1, …) avoids dividing by zero.
            scale = Math.max(scale, Math.min(layout.scale,
                    1.5f / Math.max(1, Minecraft.getInstance().getWindow().getGuiScale())));
        }
        return scale;
    }

    // Dernier rectangle rendu par panneau (échelle comprise), utilisé pour le survol.
    private static final Map<String, int[]> lastBox = new HashMap<>();

    /** Profondeur de récursion de la pile (garde contre les références circulaires). */
    private static int depth;

    private static boolean dim; // HUD atténué sous les menus de conteneur

    /** Curseur au-dessus d'un panneau, chat ouvert. */
    public static boolean hovered(String id) {
        Minecraft mc = Minecraft.getInstance();
        if (!(mc.gui.screen() instanceof ChatScreen)) {
            return false;
        }
        int[] b = lastBox.get(id);
        if (b == null) {
            return false;
        }
        Window win = mc.getWindow();
        // Mouse positions come in window pixels, so they are converted to GUI-scaled units to
        // match lastBox. Math.max(1, …) guards a zero-sized window.
        double mx = mc.mouseHandler.xpos() * win.getGuiScaledWidth() / Math.max(1, win.getScreenWidth());
        double my = mc.mouseHandler.ypos() * win.getGuiScaledHeight() / Math.max(1, win.getScreenHeight());
        // The hover area extends 4 px beyond each side of the drawn box.
        return mx >= b[0] - 4 && mx < b[0] + b[2] + 4 && my >= b[1] - 4 && my < b[1] + b[3] + 4;
    }

    /** Résout lignes + mesure + position d'un panneau pour cette frame. {@code null} si rien à
     *  montrer (et pas en mode édition). Un panneau empilé se cale sous son parent, résolu
     *  récursivement. */
    public static Placed placed(Panel panel, boolean editing, int screenW, int screenH) {
        Minecraft mc = Minecraft.getInstance();
        List<Panel.Line> lines = panel.lines(editing);
        // Small caps are applied before measuring so the box width matches the text that is drawn.
        if (Panel.clean() && !lines.isEmpty()) {
            lines = lines.stream().map(Panel::caps).toList();
        }
        if (lines.isEmpty()) {
            if (!editing) {
                return null;
            }
            lines = List.of(Panel.Line.of(Component.literal(panel.label + " (vide pour l'instant)")
                    .withStyle(ChatFormatting.GRAY)));
        }
        // Repli au repos : seule la première ligne reste visible (sauf au survol).
        if (!editing && Qol.CONFIG.hudFold && panel.idle != null && lines.size() > 1
                && !hovered(panel.id)) {
            // If the idle check throws, all lines stay shown.
            try {
                if (panel.idle.getAsBoolean()) {
                    lines = List.of(lines.get(0));
                }
            } catch (Exception ignored) {
                // sans incidence
            }
        }
        int[] size = Panel.measure(mc.font, lines);
        QolConfig.PanelLayout layout = layout(panel.id);
        float scale = scaleOf(layout, screenH);
        int[] box = place(layout, size[0], size[1], screenW, screenH, scale);

        // Pile verticale : ce panneau se cale sous sa cible.
        if (layout.stack && panel.under != null && depth < 4) {
            Panel parent = PANELS.get(panel.under);
            // These checks mirror the filters in extractRenderState, so a panel only stacks under
            // a parent that is actually drawn.
            if (parent != null && Qol.on(parent.module) && layout(parent.id).visible
                    && !Streamer.hides(parent.id)) {
                // The finally block restores depth even if resolving the parent throws, so later
                // frames are not wrongly capped.
                depth++;
                try {
                    Placed pp = placed(parent, editing, screenW, screenH);
                    if (pp != null) {
                        // The stacked panel sits 4 px below the parent's scaled bottom and is
                        // clamped so it stays on screen. Its x is left as computed from its own
                        // layout.
                        box[1] = Math.clamp(pp.y() + pp.sh() + 4, 0, Math.max(0, screenH - box[3]));
                    }
                } finally {
                    depth--;
                }
            }
        }
        return new Placed(panel, lines, box[0], box[1], size[0], size[1], box[2], box[3], scale);
    }

    /**
     * Les panneaux d'un même bord (gauche ou droit) dont les bords extérieurs sont à ≤10 px
     * s'alignent en colonne : bord extérieur commun, largeur uniformisée. Un panneau isolé n'est
     * jamais déplacé. Rien n'est écrit dans la config.
     */
    private static List<Placed> columns(List<Placed> placed) {
        List<Placed> list = new ArrayList<>(placed);
        for (int ax : new int[]{0, 1}) { // 0 = bord gauche, 1 = bord droit
            List<Integer> idx = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Placed p = list.get(i);
                // Les panneaux transparents ne s'alignent pas.
                if (!p.panel().transparent && layout(p.panel().id).ax == ax) {
                    idx.add(i);
                }
            }
            // done stops a panel from joining more than one column group within the same edge.
            boolean[] done = new boolean[list.size()];
            for (int i : idx) {
                if (done[i]) {
                    continue;
                }
                List<Integer> group = new ArrayList<>();
                Placed seed = list.get(i);
                int edge = ax == 1 ? seed.x() + seed.sw() : seed.x();
                for (int j : idx) {
                    Placed q = list.get(j);
                    int qe = ax == 1 ? q.x() + q.sw() : q.x();
                    // The seed always joins its own group because its distance is 0. Edges within
                    // 10 px of the seed's edge join it.
                    if (!done[j] && Math.abs(qe - edge) <= 10) {
                        group.add(j);
                    }
                }
                // A seed left alone is not marked done, so it can still join a later seed's group.
                if (group.size() < 2) {
                    continue; // isolé : on n'y touche pas
                }
                int maxW = 0;
                int right = 0;
                int left = Integer.MAX_VALUE;
                for (int j : group) {
                    done[j] = true;
                    Placed p = list.get(j);
                    maxW = Math.max(maxW, p.sw());
                    right = Math.max(right, p.x() + p.sw());
                    left = Math.min(left, p.x());
                }
                for (int j : group) {
                    Placed p = list.get(j);
                    // Largeur UNIFORME : largeur naturelle recalculée depuis la largeur affichée.
                    int natural = Math.round(maxW / p.scale());
                    // Right-edge columns share the rightmost outer edge, and left-edge columns
                    // share the leftmost x. Only y and height are kept from each panel.
                    list.set(j, new Placed(p.panel(), p.lines(),
                            ax == 1 ? right - maxW : left, p.y(), natural, p.h(), maxW, p.sh(),
                            p.scale()));
                }
            }
        }
        return list;
    }

    /**
     * Anti-chevauchement : dans chaque moitié d'écran, les panneaux superposés se poussent en
     * cascade (vers le bas pour la moitié haute, vers le haut pour la moitié basse). Les panneaux
     * qui ne chevauchent rien ne bougent pas.
     */
    private static List<Placed> spread(List<Placed> placed, int screenH) {
        List<Placed> up = new ArrayList<>();
        List<Placed> down = new ArrayList<>();
        // A panel's half is chosen by its vertical centre compared with mid-screen.
        for (Placed p : placed) {
            (p.y() + p.sh() / 2 < screenH / 2 ? up : down).add(p);
        }
        // Moitié HAUTE : du plus haut au plus bas ; moitié BASSE : du plus bas au plus haut.
        up.sort(Comparator.comparingInt(Placed::y));
        down.sort(Comparator.comparingInt((Placed p) -> p.y() + p.sh()).reversed());

        List<Placed> fixed = new ArrayList<>();
        for (Placed r : up) { // cascade vers le bas : chaque panneau glisse sous ceux qui l'occupent
            int y = r.y();
            boolean again = true;
            // The scan repeats after every move because the new y can overlap a panel that was
            // already checked. In the upper half, y only grows, so each fixed panel pushes at most
            // once.
            while (again) {
                again = false;
                for (Placed o : fixed) {
                    if (r.x() < o.x() + o.sw() && o.x() < r.x() + r.sw() && y < o.y() + o.sh() && o.y() < y + r.sh()) {
                        y = o.y() + o.sh() + 3;
                        again = true;
                    }
                }
            }
            // Only a moved panel gets a new record, and its y is capped so it cannot be pushed off
            // the bottom.
            fixed.add(y == r.y() ? r : r.at(r.x(), Math.min(y, Math.max(0, screenH - r.sh()))));
        }
        List<Placed> fixedDown = new ArrayList<>();
        for (Placed r : down) { // cascade vers le haut : chaque panneau remonte sur ceux qui l'occupent
            int y = r.y();
            boolean again = true;
            while (again) {
                again = false;
                for (Placed o : fixedDown) {
                    if (r.x() < o.x() + o.sw() && o.x() < r.x() + r.sw() && y < o.y() + o.sh() && o.y() < y + r.sh()) {
                        // In the lower half, the panel moves up to end 3 px above the one it
                        // overlaps.
                        y = o.y() - r.sh() - 3;
                        again = true;
                    }
                }
            }
            // A panel pushed upward is stopped at 0 so it cannot leave the top of the screen.
            fixedDown.add(y == r.y() ? r : r.at(r.x(), Math.max(0, y)));
        }
        fixed.addAll(fixedDown);
        return fixed;
    }

    public static void drawPanel(GuiGraphicsExtractor graphics, Placed placed, int alpha, float scale) {
        Minecraft mc = Minecraft.getInstance();
        // Every push must be matched by the popMatrix at the end of this method, or later HUD
        // drawing inherits this translation and scale.
        graphics.pose().pushMatrix();
        // Décalage vertical animé éventuel, ajouté à la position calculée.
        graphics.pose().translate(placed.x(), placed.y()
                + (placed.panel().slideY != null ? placed.panel().slideY.getAsInt() : 0));
        // The scale is applied after the translation, so everything below draws in unscaled units
        // from 0,0, using w and h rather than sw and sh.
        graphics.pose().scale(scale, scale);

        boolean clean = Panel.clean();
        // Mode épuré : un panneau composé uniquement de certains types de lignes se passe de fond.
        boolean noBg = clean && placed.lines().stream()
                .allMatch(l -> l.kind() == Panel.Line.NOTIF || l.kind() == Panel.Line.ITEMBAND
                        || l.kind() == Panel.Line.GAP || l.kind() == Panel.Line.PET);
        if (!placed.panel().transparent && !noBg) {
            if (clean) {
                cleanBackground(graphics, placed.w(), placed.h(), alpha);
            } else {
                graphics.fill(0, 0, placed.w(), placed.h(), background(alpha));
            }
        }
        // bgAlpha is static state read by the line drawing in Panel, so it must be set before
        // Panel.draw.
        Panel.bgAlpha = alpha;
        // Liseré d'accent (hors mode épuré).
        if (Qol.CONFIG.hudBorder && !clean && !placed.panel().transparent) {
            graphics.outline(0, 0, placed.w(), placed.h(), Theme.withAlpha(Theme.accent(), 200));
        }
        // Barre d'accent 2 px sur le bord gauche, couleur fournie par le panneau (opaque).
        if (placed.panel().accentBar != null) {
            try {
                // Only the RGB bits from the panel are kept. The alpha is forced to 0xff so the
                // bar is always opaque.
                int bar = placed.panel().accentBar.getAsInt() & 0x00ffffff;
                graphics.fill(0, 0, 2, placed.h(), 0xff000000 | bar);
            } catch (Exception e) {
                Log.warn("Hud.drawPanel", e);
            }
        }
        Panel.textAlpha = placed.panel().fadeAlpha != null ? placed.panel().fadeAlpha.getAsInt() : 255;
        if (dim) {
            Panel.textAlpha = Panel.textAlpha * 40 / 100; // le HUD s'éteint sous les menus
        }
        Panel.draw(graphics, mc, placed.lines(), placed.w());
        if (placed.panel().extra != null) {
            try {
                placed.panel().extra.draw(graphics, placed.w(), placed.h());
            } catch (Exception e) {
                Log.warn("Hud.drawPanel", e);
            }
        }
        // Text alpha is restored so a fade or dim on this panel does not carry over to the next
        // one.
        Panel.textAlpha = 255;
        // Effet animé du thème courant sur le panneau.
        Theme theme = Theme.current();
        if (Qol.CONFIG.eventHudFx && !clean && theme.animated() && !placed.panel().transparent) {
            // Masking the id hash to 4 bits gives each panel a fixed value from 0 to 15.
            ZoneFx.panel(theme, graphics, placed.w(), placed.h(), placed.panel().id.hashCode() & 0xf);
        }
        graphics.pose().popMatrix();
    }

    /** Texture du rail, blanche : la couleur passée au rendu la teinte. */
    private static final Identifier RAIL =
            Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/hud/rail.png");

    /** Fond du mode épuré : voile sombre + un rail texturé en haut et un en bas. */
    private static void cleanBackground(GuiGraphicsExtractor graphics, int w, int h, int alpha) {
        // The veil leaves 2 px free on each side. The rail alpha below is the background alpha
        // plus 80, capped at 255. For example, alpha 150 gives a rail alpha of 230.
        graphics.fill(2, 0, w - 2, h, Theme.withAlpha(0x000000, Math.round(alpha * 0.85f)));
        // Rail blanc, l'opacité suit celle du fond.
        int color = Math.clamp(alpha + 80, 0, 255) << 24 | 0xFFFFFF;
        int cap = 8; // taille des extrémités
        int stroke = 5; // hauteur de la bande centrale
        int overhang = 3;  // débord du rail hors du panneau
        // The top rail starts 3 px above the panel. The bottom rail ends 3 px below it because it
        // starts at h − 8 + 3.
        rail(graphics, -overhang, w, cap, stroke, overhang, 0, overhang, color); // haut
        rail(graphics, h - cap + overhang, w, cap, stroke, overhang, 0, 0, color); // bas
    }

    /** Un rail : extrémité gauche, bande centrale étirée, extrémité droite (texture 17×11). */
    private static void rail(GuiGraphicsExtractor g, int y, int w, int side, int stroke, int overhang,
                             int x, int v, int color) {
        RenderPipeline pipe = RenderPipelines.GUI_TEXTURED;
        // The texture is 17×11. The left cap comes from u 0 to 7, a single column at u 8 is
        // stretched across the middle, and the right cap comes from u 9 to 16.
        g.blit(pipe, RAIL, x, y, 0, v, side, side, side, side, 17, 11, color);
        // For the top rail (v = 3), the caps read rows 3 to 10 and the strip sits at y. For the
        // bottom rail (v = 0), the strip is pushed down by overhang to line up with the caps.
        int stripY = v == 0 ? y + overhang : y;
        // When the panel is 16 px wide or narrower, no middle strip is drawn and the two caps
        // touch or overlap.
        if (w - 2 * side > 0) {
            g.blit(pipe, RAIL, x + side, stripY, side, overhang, w - 2 * side, stroke, 1, stroke, 17, 11, color);
        }
        g.blit(pipe, RAIL, x + w - side, y, side + 1, v, side, side, side, side, 17, 11, color);
    }

    // ---- Rappel à la connexion et bannière ----------------------------
    private static final Set<String> HINT_SHOWN = new HashSet<>();
    private static long hintSince;
    private static boolean hintActive;

    /** Bannière temporaire, masquée tant qu'un écran est ouvert. */
    private static Component bannerTitle;
    private static Component bannerLine;
    private static long bannerSince;
    private static long bannerUntil;

    /** Affiche le rappel du hub, une seule fois par serveur. */
    public static void showJoinHint(String server) {
        // The server name is lowercased so that case variants count once, and null is stored as
        // "". HINT_SHOWN is never cleared here, so the hint shows at most once per server for the
        // life of the client.
        if (!HINT_SHOWN.add(server == null ? "" : server.toLowerCase(Locale.ROOT))) {
            return;
        }
        hintActive = true;
        hintSince = System.currentTimeMillis();
    }

    /** Bannière centrée pendant {@code ms} millisecondes. */
    public static void showBanner(Component title, Component line, long ms) {
        bannerTitle = title;
        bannerLine = line;
        bannerSince = System.currentTimeMillis();
        bannerUntil = bannerSince + ms;
    }

    /** Bannière en fondu d'entrée et de sortie, décalée sous le rappel du hub s'il est affiché. */
    private static void drawBanner(GuiGraphicsExtractor graphics, Minecraft mc) {
        long now = System.currentTimeMillis();
        if (bannerTitle == null || now > bannerUntil || mc.gui.screen() != null) {
            return;
        }
        // The banner fades in over its first 300 ms and out over its last 300 ms, with a floor of
        // 8. For example, a 3000 ms banner at 150 ms has alpha of about 128.
        int alpha = Math.max(8,
                Math.round(Math.min(1f, Math.min(now - bannerSince, bannerUntil - now) / 300f) * 255f));
        Font font = mc.font;
        int w = Math.max(font.width(bannerTitle), font.width(bannerLine)) + 24;
        int h = 30;
        int x = (graphics.guiWidth() - w) / 2;
        // The offset of 36 is the hint's height of 30 plus a 6 px gap, so the banner and the hint
        // never overlap.
        int y = graphics.guiHeight() / 4 + (hintActive ? 36 : 0);
        graphics.fill(x, y, x + w, y + h, Theme.withAlpha(0x0E1A10, Math.round(alpha * 0.85f)));
        graphics.outline(x, y, w, h, Theme.withAlpha(0x55FF55, alpha));
        graphics.text(font, bannerTitle, x + (w - font.width(bannerTitle)) / 2, y + 5,
                Theme.withAlpha(0xffffff, alpha), true);
        graphics.text(font, bannerLine, x + (w - font.width(bannerLine)) / 2, y + 17,
                Theme.withAlpha(0xffffff, alpha), true);
    }

    public static void hideJoinHint() {
        hintActive = false;
    }

    /** Rappel à la connexion : comment ouvrir le hub (touche ou commande). */
    private static void drawJoinHint(GuiGraphicsExtractor graphics, Minecraft mc) {
        if (!hintActive) {
            return;
        }
        if (mc.gui.screen() != null) {
            return; // ne recouvre pas les écrans ouverts
        }
        int alpha = Math.max(8, Math.round(Math.min(1f, (System.currentTimeMillis() - hintSince) / 400f) * 255));
        Font font = mc.font;
        String hubKey = Keys.name(Keys.hub);
        MutableComponent line1 = Component.literal("FishingRoom QoL").withStyle(ChatFormatting.BOLD);
        MutableComponent line2;
        if (Keys.hub.isUnbound()) {
            line2 = Component.literal("Tape ")
                    .append(Component.literal("/frqol").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                    .append(Component.literal(" pour ouvrir le hub"));
        } else {
            line2 = Component.literal("Appuie sur ")
                    .append(Component.literal(hubKey).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
                    .append(Component.literal(" pour ouvrir le hub (ou tape /frqol)"));
        }
        int w = Math.max(font.width(line1), font.width(line2)) + 20;
        int h = 30;
        int x = (graphics.guiWidth() - w) / 2;
        int y = graphics.guiHeight() / 4;
        graphics.fill(x, y, x + w, y + h, Theme.withAlpha(0x101018, Math.round(alpha * 0.8f)));
        graphics.outline(x, y, w, h, Theme.withAlpha(Theme.accent(), alpha));
        graphics.text(font, line1, x + (w - font.width(line1)) / 2, y + 5, Theme.withAlpha(Theme.accent(), alpha), true);
        graphics.text(font, line2, x + (w - font.width(line2)) / 2, y + 17, Theme.withAlpha(0xffffff, alpha), true);
    }

    /**
     * Indicateur d'attente en jeu : tant qu'on est sur FishingRoom et que le plateau n'a pas
     * encore été lu, un petit « Chargement… » discret dans le coin.
     */
    private static void drawLoading(GuiGraphicsExtractor graphics, Minecraft mc) {
        if (!Fishing.onFishingRoom(mc) || BoardData.present) {
            return;
        }
        // The dot count cycles from 0 to 3, changing every 400 ms.
        int phase = (int) ((System.currentTimeMillis() / 400) % 4);
        String dots = ".".repeat(phase);
        MutableComponent line = Component.literal(Small.caps("Chargement de FishingRoom QoL") + dots)
                .withColor(0xA59A92);
        // The x position is measured with three dots so the text does not shift while the dots
        // animate.
        graphics.text(mc.font, line,
                graphics.guiWidth() - mc.font.width(Small.caps("Chargement de FishingRoom QoL...")) - 6,
                graphics.guiHeight() - 14, 0xFFA59A92, true);
    }

    // ---- Rendu ---------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return; // n'affiche qu'en jeu
        }
        // Masqué via F1.
        if (mc.gui.hud.isHidden()) {
            return;
        }
        // The hint, banner, and loading text are drawn before the editor and hudOff checks, so
        // they still appear when the HUD is off or being edited.
        drawJoinHint(graphics, mc);
        drawBanner(graphics, mc);
        drawLoading(graphics, mc);
        // L'éditeur de HUD dessine son propre aperçu.
        if (mc.gui.screen() instanceof HudEditorScreen) {
            return;
        }
        if (Qol.CONFIG.hudOff) {
            return;
        }
        // Équipement, sauf chat ouvert.
        if (!(mc.gui.screen() instanceof ChatScreen)) {
            EquipHud.draw(graphics, mc);
        }
        // Effet d'ambiance du thème (hors mode épuré).
        if (Qol.CONFIG.eventHudFx && !Panel.clean() && Theme.current().animated()) {
            ZoneFx.hudCritter(Theme.current(), graphics, graphics.guiWidth());
        }
        List<Placed> placedList = new ArrayList<>();
        for (Panel panel : PANELS.values()) {
            if (!Qol.on(panel.module) || Streamer.hides(panel.id) || !layout(panel.id).visible) {
                continue;
            }
            Placed placedPanel = placed(panel, false, graphics.guiWidth(), graphics.guiHeight());
            if (placedPanel != null) {
                placedList.add(placedPanel);
            }
        }
        if (Qol.CONFIG.hudColumns) {
            placedList = columns(placedList);
        }
        if (Qol.CONFIG.hudNoOverlap) {
            placedList = spread(placedList, graphics.guiHeight());
        }
        // Sous un menu de conteneur, le HUD s'atténue.
        dim = Qol.CONFIG.hudDimMenus && mc.gui.screen() instanceof AbstractContainerScreen<?>;
        // lastBox is cleared every frame, so a panel that is no longer drawn stops counting as
        // hovered.
        lastBox.clear();
        for (Placed placed : placedList) {
            QolConfig.PanelLayout layout = layout(placed.panel().id);
            // Boîte échelle comprise [x, y, w, h].
            lastBox.put(placed.panel().id, new int[]{placed.x(), placed.y(), placed.sw(), placed.sh()});
            // Under a container menu, the background drops to 35 % of its alpha and the text to 40
            // %.
            drawPanel(graphics, placed, dim ? layout.alpha * 35 / 100 : layout.alpha, placed.scale());
        }
        // dim is reset so drawPanel calls made outside this pass are not dimmed.
        dim = false;
    }
}
