/*
 * Describes a HUD panel and renders its contents. A panel pairs an id, label, module name and
 * default layout with a function that builds its lines, and lines(preview) calls that function,
 * turning null or a thrown exception into an empty list. Each Line carries a kind code, and its
 * generic fields t2–t4, c1, c2 and obj mean different things for each kind. measure sizes a list
 * of lines and draw paints it into a given width. Both test the separator flag first, then the
 * kinds, so each kind's height step must match in the two methods or every later line drifts. The
 * static bgAlpha and textAlpha and the configured HUD style are shared by all panels.
 */
package fr.pelvarix.fishingroomqol.core;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;

/**
 * Un panel HUD : lignes générées dynamiquement, fond qui s'adapte au contenu.
 */
public class Panel {

    public String under;
    public BooleanSupplier idle;

    /**
     * Une ligne. Facultatifs : {@code icon}, {@code progress >= 0} (dessine une
     * barre de progression fine), {@code barColor}, {@code centered}, et
     * {@code separator} (ligne de séparation horizontale au lieu du texte).
     */
    public record Line(Component text, float progress, int barColor, boolean separator, boolean centered,
                       Identifier icon, int iconTex, int kind, Component t2, Component t3, Component t4,
                       int c1, int c2, Object obj) {

        /**
         * Kind codes stored in kind(). Code 0 is not listed here and selects the plain text branch
         * at the end of measure and draw. Each factory below sets one code and fixes what t2–t4,
         * c1, c2 and obj mean for it; for example, GAP keeps its height in c1 and an optional
         * minimum width in c2.
         */
        public static final int BIG = 1, TILES = 2, HEAD = 3, BAND = 4, PILL = 5, GAP = 6, BANDBAR = 7,
            ITEMBAND = 8, ROW = 9, HEADR = 10, SECTION = 11, QUEST = 12, SEGBAR = 13, NOTIF = 14,
            PROFILE = 15, SLOTS = 16, PET = 17;

        public Line(Component text, float progress, int barColor, boolean separator, boolean centered,
                    Identifier icon, int iconTex, int kind, Component t2, Component t3, Component t4,
                    int c1, int c2) {
            // For kinds that carry no object payload; obj is left null.
            this(text, progress, barColor, separator, centered, icon, iconTex, kind, t2, t3, t4, c1, c2, null);
        }

        /** Ligne simple avec icône facultative. */
        public Line(Component text, float progress, int barColor, boolean separator, boolean centered,
                    Identifier icon, int iconTex) {
            // Plain kind-0 line with an optional sprite. iconTex is the sprite's square size in
            // pixels and draw divides 9 by it, so it must be non-zero whenever icon is set.
            this(text, progress, barColor, separator, centered, icon, iconTex, 0, null, null, null, 0, 0);
        }

        public Line(Component text, float progress, int barColor, boolean separator, boolean centered) {
            // Kind 0 with no icon; a progress below 0 means no bar is drawn or measured.
            this(text, progress, barColor, separator, centered, null, 0);
        }

        /**
         * measure and draw test separator() before kind(), so this line always takes SEP_H = 5 px,
         * with a one-pixel rule at its middle.
         */
        public static final Line SEPARATOR = new Line(Component.empty(), -1f, 0, true, false);

        /** Grand texte centré. */
        public static Line bigCentered(Component text) {
            return new Line(text, -1f, 0, false, true, null, 0, BIG, null, null, null, 0, 0, null);
        }

        /** Grand texte aligné à gauche. */
        public static Line big(Component text) {
            return new Line(text, -1f, 0, false, false, null, 0, BIG, null, null, null, 0, 0, null);
        }

        public static Line tiles(Component l1, Component l2, int c1, Component l3, Component l4, int c2) {
            // The left tile shows l1 over l2 with accent c1, and the right tile shows l3 over l4
            // with accent c2. measure sizes both tiles from the widest of the four texts.
            return new Line(l1, -1f, 0, false, false, null, 0, TILES, l2, l3, l4, c1, c2, null);
        }
        public static Line head(Component text, int c1) {
            return new Line(text, -1f, 0, false, false, null, 0, HEAD, null, null, null, c1, 0, null);
        }
        public static Line band(Component text, int c1) {
            return new Line(text, -1f, 0, false, false, null, 0, BAND, null, null, null, c1, 0, null);
        }
        public static Line pill(Component text, int color) {
            // draw centres PILL text on the full panel width whatever the centered flag says, then
            // underlines it with color from c1.
            return new Line(text, -1f, 0, false, true, null, 0, PILL, null, null, null, color, 0, null);
        }
        public static Line bandBar(Component text, int color, float progress) {
            // progress is clamped to 0..1 when drawn, so values above 1 show a full bar and
            // negative values an empty one; the track is drawn in both cases.
            return new Line(text, progress, 0, false, false, null, 0, BANDBAR, null, null, null, color, 0, null);
        }
        /** Espace vertical simple. */
        public static Line gap(int height) {
            // Height goes in c1. c2 stays 0, so in measure a plain gap never widens the panel.
            return new Line(Component.empty(), -1f, 0, false, true, null, 0, GAP, null, null, null, height, 0, null);
        }
        /** Espace vertical avec une largeur minimale imposée au panel. */
        public static Line space(int minWidth, int height) {
            // measure widens the panel to at least minWidth; draw only advances y by height and
            // ignores the width.
            return new Line(Component.empty(), -1f, 0, false, true, null, 0, GAP, null, null, null, height, minWidth, null);
        }
        /** Ligne item : icône, nom, sous-ligne, bord de couleur. */
        public static Line itemBand(ItemStack item, Component name, Component sub, int rarityColor) {
            // The ItemStack travels in obj. rarityColor becomes c1, which colours the left border
            // and, in the classic style, the fallback square shown when there is no item.
            return new Line(name, -1f, 0, false, false, null, 0, ITEMBAND, sub, null, null, rarityColor, 0, item);
        }

        /** Ligne section : libellé à gauche, libellé à droite, en texte réduit. */
        public static Line section(Component left, Component right) {
            return new Line(left, -1f, 0, false, false, null, 0, SECTION, right, null, null, 0, 0, null);
        }

        /** Quête / étape : pastille, objectif, progression, libellé de droite. */
        public static Line quest(Component current, int color, Component objective, float progress, Component progressLabel, Component reward) {
            // Field mapping: objective goes to text, current (the tag) to t2, progressLabel to t3,
            // reward (optional) to t4 and color to c1. c2 stays 0, which selects the two-row
            // layout.
            return new Line(objective, progress, 0, false, false, null, 0, QUEST, current, progressLabel, reward, color, 0, null);
        }

        /** Quête compacte : pastille, objectif et libellé sur une seule ligne, barre fine dessous. */
        public static Line questCompact(Component current, int color, Component objective, float progress, Component progressLabel) {
            // c2 = 1 selects the single-row variant in both measure and draw. This variant has no
            // reward slot, so t4 is null.
            return new Line(objective, progress, 0, false, false, null, 0, QUEST, current, progressLabel, null, color, 1, null);
        }

        /** Notification : icône (item fourni ou texture), titre, sous-ligne, opacité. */
        public static Line notif(Object icon, Component title, Component sub, int alpha) {
            // In draw, obj shows as an item only when it is a Supplier whose value is a non-empty
            // ItemStack, or as a 16×16 texture when it is an Identifier; any other object draws no
            // icon. The alpha in c2 replaces textAlpha for the whole card.
            return new Line(title, -1f, 0, false, false, null, 0, NOTIF, sub, null, null, 0, alpha, icon);
        }

        /** Titre avec pastille colorée et suffixe à droite. */
        public static Line head(Component title, Component suffix, int color) {
            // The extra suffix argument turns the kind into HEADR. The suffix is right-aligned in
            // the normal style and placed after a dot in the clean title.
            return new Line(title, -1f, 0, false, false, null, 0, HEADR, suffix, null, null, color, 0, null);
        }

        /** Fiche de profil : tête + nom, sous-ligne, barre d'accent. */
        public static Line profile(Object icon, Component name, Component sub, float accentProgress, int accentColor) {
            // obj may be a PlayerSkin, drawn as a face, or an ItemStack. A negative accentProgress
            // hides the accent bar.
            return new Line(name, accentProgress, 0, false, false, null, 0, PROFILE, sub, null, null, accentColor, 0, icon);
        }

        /** Compagnon en cartouche : icône grand format + nom + sous-titre. */
        public static Line pet(ItemStack icon, Component name, Component sub) {
            // Drawn over the fixed 160×37 pet sprite. measure keeps the panel at least PET_W wide
            // for this line.
            return new Line(name, -1f, 0, false, false, null, 0, PET, sub, null, null, 0, 0, icon);
        }

        /** Rangée d'items (mini-cases de 20px) — obj = List<Slot>. */
        public static Line slots(List<Slot> slots) {
            return new Line(Component.empty(), -1f, 0, false, false, null, 0, SLOTS, null, null, null, 0, 0, slots);
        }
        /** Une case : item + quantité en bas à droite (rouge si warn). */
        public record Slot(net.minecraft.world.item.ItemStack stack, String count, boolean warn) {}

        /** Barre segmentée : obj = {int poids1, couleur1, poids2, couleur2, ...}. */
        public static Line segments(int... parts) {
            // parts must hold weight/colour pairs, because draw reads parts[i + 1] for each weight
            // at an even index.
            return new Line(Component.empty(), -1f, 0, false, false, null, 0, SEGBAR, null, null, null, 0, 0, parts);
        }

        /** Libellé à gauche, valeur à droite, barre facultative. */
        public static Line row(Component label, Component value, float progress, int color) {
            // label goes to text, value to t2 (right-aligned) and color to c1, which fills the
            // bar. A progress below 0 hides the bar.
            return new Line(label, progress, 0, false, false, null, 0, ROW, value, null, null, color, 0, null);
        }

        public static Line row(Component label, Component value) {
            return row(label, value, -1f, 0);
        }

        public static Line of(Component text) {
            return new Line(text, -1f, 0, false, false);
        }

        /** Ligne avec icône rendue à gauche du texte. */
        public static Line icon(Identifier sprite, int size, Component text) {
            // size is the sprite's square texture size; draw scales it down to 9 px and moves the
            // text ICON_W to the right.
            return new Line(text, -1f, 0, false, false, sprite, size);
        }

        public static Line centered(Component text) {
            return new Line(text, -1f, 0, false, true);
        }

        public static Line bar(Component text, float progress, int color) {
            // color is used as a full ARGB value, so it must carry its own alpha byte. textAlpha
            // is not mixed into the bar fill.
            return new Line(text, progress, color, false, false);
        }
    }

    /** Dessin supplémentaire fourni par un module. */
    public interface Extra {
        void draw(GuiGraphicsExtractor g, int x, int y);
    }

    public final String id;
    public final String label;
    public final String module;
    public final QolConfig.PanelLayout defaults;
    /**
     * Receives the preview flag. It may return null or throw; lines(boolean) handles both.
     */
    private final Function<Boolean, List<Line>> lines;

    public boolean transparent;
    public IntSupplier slideY;
    public IntSupplier fadeAlpha;
    public Extra extra;
    public IntSupplier accentBar;
    /** Force du fond (curseur), 160 par défaut. */
    public static int bgAlpha = 160;

    public Panel(String id, String label, String module, QolConfig.PanelLayout defaults,
                 Function<Boolean, List<Line>> lines) {
        this.id = id;
        this.label = label;
        this.module = module;
        this.defaults = defaults;
        this.lines = lines;
    }

    /**
     * Only Exception is caught, so an Error thrown by the module still propagates. A null result
     * also becomes an empty immutable list.
     */
    public List<Line> lines(boolean preview) {
        try {
            List<Line> r = lines.apply(preview);
            return r == null ? List.of() : r;
        } catch (Exception e) {
            return List.of(); // un module peut planter, pas l'écran
        }
    }

    /**
     * Pixel metrics shared by measure and draw. PAD is the margin on every side, BAR_H is the
     * extra height a kind-0 progress bar adds, and ITEM_H is also the height of a SLOTS row.
     */
    public static final int ICON_W = 11, PAD = 4, LINE_H = 10, SEP_H = 5, BAR_H = 4, ITEM_H = 21;
    public static final int NOTIF_H = 26;
    /** Ligne big centrée : scale 2× = 18 px texte + marge haute 1 → bloc 19 px. */
    public static final int BIG_H = 19;
    /**
     * TILE_H includes TILE_GAP below each tile, so each tile is filled TILE_H - TILE_GAP = 21 px
     * high.
     */
    public static final int TILE_H = 24, TILE_PAD = 9, TILE_GAP = 3;
    public static final int HEAD_H = 12, BAND_H = 13, PILL_H = 14;
    /** Hauteur de ligne d'une fiche de profil. */
    public static final int PROFILE_H = 25;
    /** Largeur d'une case de la rangée SLOTS. */
    public static final int SLOT_W = 20;
    /** Fiche compagnon : overlay pet.png 160×37 dessiné sur fond du panel. */
    public static final int PET_W = 160, PET_H = 37;
    private static final Identifier PET_TEX = Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/hud/pet.png");
    /**
     * The 24×24 texture is drawn shrunk to 19×19 inside each 20 px SLOT_W step, which leaves a 1
     * px gap between cells.
     */
    private static final Identifier SLOT = Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/hud/slot.png");
    /** Box moderne : fond + cadre semi-transparent, teinté par l'alpha. */
    private static final Identifier BOX = Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/hud/box.png");
    /** Style HUD épuré actif. */
    public static boolean clean() {
        // The literal comes first, so a null hudStyle compares false instead of throwing. measure
        // and draw call this for each line, so the style is read from the config on every call.
        return "epure".equals(Qol.CONFIG.hudStyle);
    }

    /** Passe les textes d'une ligne en petites capitales (sauf profils et compagnons). */
    public static Line caps(Line line) {
        // Every text field, including t2–t4, goes through Small.caps. Profile and pet lines are
        // returned unchanged.
        if (line.kind() != Line.PROFILE && line.kind() != Line.PET) {
            return new Line(Small.caps(line.text()), line.progress(), line.barColor(), line.separator(),
                    line.centered(), line.icon(), line.iconTex(), line.kind(), Small.caps(line.t2()),
                    Small.caps(line.t3()), Small.caps(line.t4()), line.c1(), line.c2(), line.obj());
        }
        return line;
    }

    /** Titre "— TITRE —" en version propre. */
    static Component cleanTitle(Line line) {
        final int WHITE = 0xFFFFFF, MARK = 0xA59A92;
        // getString flattens the text, so any colour or style on the original title is lost; fixed
        // colours replace it. With a suffix the result reads "— TITLE · SUFFIX —".
        MutableComponent c = Component.literal("— " + Small.caps(line.text().getString()))
                .withColor(WHITE);
        if (line.kind() == Line.HEADR && line.t2() != null) {
            c.append(Component.literal(" · " + Small.caps(line.t2().getString())).withColor(MARK));
        }
        return c.append(Component.literal(" —").withColor(WHITE));
    }

    /** Clone un composant en capitales (avec ses styles). */
    public static Component capsOf(Component c) {
        MutableComponent out = Component.empty();
        // Each styled segment is visited and its style is applied again to the converted text, so
        // colours and formatting survive, unlike in cleanTitle. Returning Optional.empty() makes
        // visit carry on to the next segment.
        c.visit((style, s) -> { out.append(Component.literal(Small.caps(s)).withStyle(style)); return Optional.empty(); }, Style.EMPTY);
        return out;
    }

    public static void box(GuiGraphicsExtractor g, int x, int y, int w, int h, int alpha) {
        // The alpha is clamped and packed over white, so the texture keeps its own colours and
        // only its opacity changes.
        int c = (Math.clamp(alpha, 0, 255) << 24) | 0x00FFFFFF;
        int b = 5; // border width on the 15px source
        // 9-sliced (boîte 15px) — 4 coins, 4 bords, 1 centre.
        RenderPipeline p = RenderPipelines.GUI_TEXTURED;
        // Coins
        g.blit(p, BOX, x,     y,     0, 0,  b, b, b, b, 15, 15, c);
        // Corner source offsets 0 and 10 take the outer 5 px of the 15 px texture. For example,
        // w=100 and h=26 put the corners at relative x 0 and 95 and y 0 and 21.
        g.blit(p, BOX, x+w-b, y,     10, 0, b, b, b, b, 15, 15, c);
        g.blit(p, BOX, x,     y+h-b, 0, 10, b, b, b, b, 15, 15, c);
        g.blit(p, BOX, x+w-b, y+h-b, 10, 10, b, b, b, b, 15, 15, c);
        // Bords
        g.blit(p, BOX, x+b,   y,     5, 0,  w-2*b, b, b, b, 15, 15, c);
        g.blit(p, BOX, x+b,   y+h-b, 5, 10, w-2*b, b, b, b, 15, 15, c);
        g.blit(p, BOX, x,     y+b,   0, 5,  b, h-2*b, b, b, 15, 15, c);
        g.blit(p, BOX, x+w-b, y+b,   10, 5, b, h-2*b, b, b, 15, 15, c);
        // Centre
        g.blit(p, BOX, x+b, y+b, 5, 5, w-2*b, h-2*b, b, b, 15, 15, c);
    }

    /** Applique la force de fond (curseur) à un alpha (0-255). */
    private static int follow(int rgb, int baseAlpha) {
        // The slider scales the base alpha, capped at 1.6×. With bgAlpha 160, 110 stays 110; with
        // 240 it becomes 165; with 400 the cap gives 176; with 0 it gives 0. The result is clamped
        // to 0..255 before packing.
        int a = Math.round(baseAlpha * Math.min(1.6f, bgAlpha / 160f));
        return (Math.clamp(a, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /** Dimensions intrinsèques (marges comprises). */
    public static int[] measure(net.minecraft.client.gui.Font font, List<Line> lines) {
        // The width is the widest line and the height is the sum of the line steps. Each branch
        // must keep the same height step as its draw branch and be tested in a compatible order.
        int w = 0;
        int h = 0;
        for (Line line : lines) {
            if (line.separator()) { h += SEP_H; continue; }
            if (line.kind() == Line.BIG) { w = Math.max(w, font.width(line.text()) * 2); h += BIG_H; continue; }
            if (line.kind() == Line.GAP) { w = Math.max(w, line.c2()); h += line.c1(); continue; }
            if (line.kind() == Line.PILL) { w = Math.max(w, font.width(line.text()) + 6); h += PILL_H; continue; }
            // At least 150 wide, with room for the icon; the height of 28 is NOTIF_H plus a 2 px
            // gap, as in draw.
            if (line.kind() == Line.NOTIF) { w = Math.max(w, Math.max(150, Math.max(font.width(line.text()), line.t2() == null ? 0 : font.width(line.t2())) + 30)); h += 28; continue; }
            // 152 plus the 8 px padding added at the end gives exactly PET_W = 160.
            if (line.kind() == Line.PET) { w = Math.max(w, Math.max(152, 36 + Math.max(font.width(line.text()), line.t2() == null ? 0 : font.width(line.t2())))); h += PET_H; continue; }
            // Each list entry counts SLOT_W. If obj is not a List, the line falls through to the
            // plain branch here and in draw.
            if (line.kind() == Line.SLOTS && line.obj() instanceof List<?> s) { w = Math.max(w, s.size() * SLOT_W); h += ITEM_H; continue; }
            if (line.kind() == Line.PROFILE) { w = Math.max(w, Math.max(font.width(line.text()), line.t2() == null ? 0 : font.width(line.t2())) + 28); h += PROFILE_H; continue; }
            // Tested before the HEAD and HEADR branches. In the clean style both kinds use the
            // centred title width and one extra pixel of height, as draw does.
            if (clean() && (line.kind() == Line.HEAD || line.kind() == Line.HEADR)) { w = Math.max(w, font.width(cleanTitle(line)) + 4); h += HEAD_H + 1; continue; }
            if (line.kind() == Line.HEAD) { w = Math.max(w, font.width(line.text()) + 4); h += HEAD_H; continue; }
            if (line.kind() == Line.BAND) { w = Math.max(w, font.width(line.text()) + 3); h += BAND_H; continue; }
            if (line.kind() == Line.BANDBAR) { w = Math.max(w, font.width(line.text()) + 6); h += 11 + 6; continue; }
            // Text and value widths plus a 10 px gap. A bar adds BAR_H - 1 = 3 px because draw
            // overlaps it with the row's last pixel.
            if (line.kind() == Line.ROW) { w = Math.max(w, font.width(line.text()) + (line.t2() == null ? 0 : font.width(line.t2())) + 10); h += LINE_H + (line.progress() >= 0 ? BAR_H - 1 : 0); continue; }
            if (line.kind() == Line.HEADR) { w = Math.max(w, font.width(line.text()) + (line.t2() == null ? 0 : font.width(line.t2())) + 14); h += HEAD_H; continue; }
            // Both labels are drawn at 0.75 scale, so their summed width is scaled. Widths 40 and
            // 20 give round(45) + 10 = 55.
            if (line.kind() == Line.SECTION) { w = Math.max(w, java.lang.Math.round((font.width(line.text()) + (line.t2() == null ? 0 : font.width(line.t2()))) * 0.75f) + 10); h += LINE_H; continue; }
            // Must come before the general QUEST branch. The width is the scaled tag, a 7 px gap,
            // the objective, 10 px and the right label; draw still truncates the objective if the
            // panel ends up narrower.
            if (line.kind() == Line.QUEST && line.c2() == 1) { w = Math.max(w, java.lang.Math.round(font.width(line.t2()) * 0.75f) + 7 + font.width(line.text()) + 10 + font.width(line.t3())); h += 13; continue; }
            if (line.kind() == Line.QUEST) { // pastille + objectif en haut, barre + libellés en bas
                // The top row needs the scaled tag plus gaps and the objective. The bottom row
                // reserves 50 px beside the progress label, plus the reward and its 6 px gap;
                // label 24 and reward 20 need 50 + 24 + 26 = 100.
                int leftW = java.lang.Math.round(font.width(line.t2()) * 0.75f) + 5;
                int rightW = 50 + font.width(line.t3());
                int rewardW = line.t4() == null ? 0 : font.width(line.t4()) + 6;
                w = Math.max(w, Math.max(leftW + PAD - 1 + font.width(line.text()), rightW + rewardW));
                h += 21; continue;
            }
            if (line.kind() == Line.SEGBAR) { h += 6; continue; } // largeur libre
            // The clean variant is 6 px wider and 2 px taller because its framed box reaches past
            // the row.
            if (line.kind() == Line.ITEMBAND) { w = Math.max(w, Math.max(font.width(line.text()), line.t2() == null ? 0 : font.width(line.t2())) + (clean() ? 30 : 24)); h += ITEM_H + (clean() ? 2 : 0); continue; }
            // Both tiles are sized from the widest of the four texts. A maximum of 30 gives 2 *
            // (30 + 9) + 3 = 81.
            if (line.kind() == Line.TILES) { w = Math.max(w, 2 * (Math.max(Math.max(font.width(line.text()), font.width(line.t2())), Math.max(font.width(line.t3()), font.width(line.t4()))) + TILE_PAD) + TILE_GAP); h += TILE_H; continue; }
            // Kind 0 and any kind not matched above: the text, plus ICON_W when a sprite is set,
            // and BAR_H more height when progress >= 0.
            w = Math.max(w, font.width(line.text()) + (line.icon() != null ? ICON_W : 0));
            h += LINE_H + (line.progress() >= 0 ? BAR_H : 0);
        }
        // PAD is added on each side, with one pixel less height. A single plain 18 px line gives
        // {26, 17}.
        return new int[]{w + PAD * 2, h + PAD * 2 - 1};
    }

    /** Texte réduit à 0.75× (matrice mise à l'échelle). */
    private static void small(GuiGraphicsExtractor g, net.minecraft.client.gui.Font font, Component s, int x, int y, int rgb) {
        // Translating before scaling keeps x and y in unscaled pixels while the glyphs shrink; the
        // text is drawn without a shadow.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(0.75f, 0.75f);
        g.text(font, s, 0, 0, rgb, false);
        g.pose().popMatrix();
    }

    /** Assombrit une couleur RGB à 30 %. */
    private static int darker(int rgb) {
        // Alpha is dropped, so callers add it back. 0xFF8040 gives 76, 38 and 19 per channel, that
        // is 0x4C2613, using integer division.
        return (((rgb >> 16) & 0xFF) * 3 / 10) << 16 | (((rgb >> 8) & 0xFF) * 3 / 10) << 8 | ((rgb & 0xFF) * 3 / 10);
    }

    /** Alpha du texte/icônes, indépendant du fond. */
    public static int textAlpha = 255;

    /** Dessine les lignes dans un espace (0,0) de largeur w. */
    public static void draw(GuiGraphicsExtractor g, Minecraft mc, List<Line> lines, int w) {

        // y advances by the same steps measure sums, starting below the top padding. w should be
        // at least the measured width for the right-aligned and truncated parts to fit.
        Font font = mc.font;
        int y = PAD;
        // The content width between the side paddings. Most backgrounds instead span inner + PAD
        // from x 2, which ends 2 px before w.
        int inner = w - PAD * 2;

        for (Line line : lines) {
            if (line.separator()) {
                // Fixed 0x50 alpha; the separator does not follow textAlpha.
                g.fill(PAD, y + SEP_H / 2, PAD + inner, y + SEP_H / 2 + 1, 0x50FFFFFF);
                y += SEP_H;
                continue;
            }
            // Alpha de texte (plancher à 0x08).
            int ta = Math.clamp(textAlpha, 8, 255) << 24;

            // GAP : juste de l'espace vertical.
            if (line.kind() == Line.GAP) {
                // Only the height in c1 matters here; any minimum width was applied in measure.
                y += line.c1();
                continue;
            }

            // PILL : texte centré souligné d'un trait coloré.
            if (line.kind() == Line.PILL) {
                int tw = font.width(line.text());
                // Centred on the full width w, not on inner. The underline reaches 3 px past the
                // text on each side and sits 1 px tall, 3 px above the pill's bottom.
                int px = (w - tw) / 2;
                int py = y + 1;
                g.text(font, line.text(), px, py, ta | 0xFFFFFF, true);
                int rc = line.c1() & 0xFFFFFF;
                g.fill(px - 3, y + PILL_H - 3, px + tw + 3, y + PILL_H - 2, (ta & 0xFF000000) | rc);
                y += PILL_H;
                continue;
            }

            // BIG : texte 2×, centré ou aligné à gauche.
            if (line.kind() == Line.BIG) {
                float scale = 2f;
                int tw = font.width(line.text());
                // The 2× scale doubles the drawn width, hence 2 * tw in the centring; left-aligned
                // text starts at PAD.
                float bx = line.centered() ? (w - 2 * tw) / 2f : PAD;
                g.pose().pushMatrix();
                g.pose().translate(bx, y);
                g.pose().scale(scale, scale);
                g.text(font, line.text(), 0, 0, ta | 0xFFFFFF, true);
                g.pose().popMatrix();
                y += BIG_H;
                continue;
            }

            // NOTIF : carte avec icône (item ou texture), titre, sous-ligne ;
            // l'opacité vient de la ligne.
            if (line.kind() == Line.NOTIF) {
                // The card's opacity comes from c2, clamped to 8..255, not from textAlpha.
                int a = Math.clamp(line.c2(), 8, 255);
                // bx = 2 and bw = inner + PAD = w - PAD, so the card runs from x 2 to w - 2.
                int bx = 2, bw = inner + PAD;
                box(g, bx, y, bw, NOTIF_H, a);
                // g.item takes no colour, so items cannot fade with the card; they are skipped
                // once the opacity is 60 or below. The other item branches use the same threshold.
                if (line.obj() instanceof Supplier<?> ps && ps.get() instanceof ItemStack item && !item.isEmpty() && a > 60) {
                    g.item(item, bx + 5, y + 5);
                } else if (line.obj() instanceof Identifier texId) {
                    g.blit(RenderPipelines.GUI_TEXTURED, texId, bx + 5, y + 5,
                            0, 0, 16, 16, 16, 16, (a << 24) | 0xFFFFFF);
                }
                // Texts start at bx + 25, right of the 16 px icon placed at bx + 5.
                g.text(font, line.text(), bx + 25, y + 4, (a << 24) | 0xFFFFFF, true);
                if (line.t2() != null) g.text(font, line.t2(), bx + 25, y + 14, (a << 24) | 0xC8C0B8, true);
                y += 28;
                continue;
            }

            // PET : sprite pet.png en fond, icône à gauche, nom et sous-titre à droite.
            if (line.kind() == Line.PET) {
                int a = ta >>> 24;
                // Drawn from y - PAD, so the sprite covers the padding above the line; as a first
                // line it reaches the panel's top edge. It is blitted at its native 160×37 size.
                g.blit(RenderPipelines.GUI_TEXTURED, PET_TEX, 0, y - PAD, 0, 0, PET_W, PET_H, PET_W, PET_H, PET_W, PET_H, (a << 24) | 0xFFFFFF);
                // Icône agrandie 1.5×.
                if (line.obj() instanceof ItemStack ico && !ico.isEmpty() && a > 60) {
                    g.pose().pushMatrix();
                    // Translating then scaling places the enlarged 24 px item 7 px inside the
                    // sprite.
                    g.pose().translate(7, y - PAD + 7);
                    g.pose().scale(1.5f, 1.5f);
                    g.item(ico, 0, 0);
                    g.pose().popMatrix();
                }
                // Subtracting half the font height centres the name on sprite row 9 and the
                // subtitle on row 21.
                g.text(font, line.text(), PAD + 36, y - PAD + 9 - font.lineHeight / 2, (a << 24) | 0xFFFFFF, true);
                if (line.t2() != null) g.text(font, line.t2(), PAD + 36, y - PAD + 21 - font.lineHeight / 2, (a << 24) | 0xFFFFFF, true);
                y += PET_H;
                continue;
            }

            // SLOTS : rangée de mini-cases (slot.png + item + quantité).
            if (line.kind() == Line.SLOTS && line.obj() instanceof List<?> slots) {
                int a = ta >>> 24;
                int sx = PAD;
                for (Object o : slots) {
                    // Entries that are not Slot are skipped without advancing sx.
                    if (!(o instanceof Line.Slot s)) continue;
                    // Source region and texture are both 24×24, so the whole texture is scaled
                    // into a 19×19 cell.
                    g.blit(RenderPipelines.GUI_TEXTURED, SLOT, sx, y, 0, 0, 19, 19, 24, 24, 24, 24, (a << 24) | 0xFFFFFF);
                    if (s.stack() != null && !s.stack().isEmpty() && a > 60) g.item(s.stack(), sx + 1, y + 1);
                    if (s.count() != null && !s.count().isEmpty()) {
                        final Component cnt = Component.literal(clean() ? Small.caps(s.count()) : s.count());
                        g.pose().pushMatrix();
                        // The anchor is the cell's bottom-right corner. After scaling, drawing at
                        // -width makes the count end on that anchor. In the clean style the count
                        // goes through Small.caps, and warn turns it red.
                        g.pose().translate(sx + SLOT_W - 2, y + 20 - 8);
                        g.pose().scale(0.75f, 0.75f);
                        g.text(font, cnt, -font.width(cnt), 0,
                                a << 24 | (s.warn() ? 0xFF5555 : 0xFFFFFF), true);
                        g.pose().popMatrix();
                    }
                    sx += SLOT_W;
                }
                y += ITEM_H;
                continue;
            }

            // PROFILE : tête (skin ou item) à gauche, nom + sous-ligne,
            // mini-barre d'accent dessous.
            if (line.kind() == Line.PROFILE) {
                int an = ta & 0xFF000000;
                // A 20×20 frame for the head. A PlayerSkin takes precedence over an item; the item
                // is shown only above alpha 60.
                box(g, 3, y, 20, 20, ta >>> 24);
                if (line.obj() instanceof PlayerSkin skin) {
                    PlayerFaceExtractor.extractRenderState(g, skin, 5, y + 2, 16);
                } else if (line.obj() instanceof ItemStack ico && !ico.isEmpty() && (ta >>> 24) > 60) {
                    g.item(ico, 5, y + 2);
                }
                g.text(font, line.text(), 27, y + 1, an | 0xFFFFFF, true);
                if (line.t2() != null) g.text(font, line.t2(), 27, y + 11, an | 0xFFFFFF, true);
                // The bar starts at 27 = PAD + 23 and is inner - 23 wide, so it ends at PAD +
                // inner, on the right padding.
                int bx = 27, bw = inner - 23;
                if (line.progress() >= 0) {
                    g.fill(bx, y + 20, bx + bw, y + 20 + 2, follow(0xFFFFFF, 30));
                    g.fill(bx, y + 20, bx + Math.round(bw * Math.clamp(line.progress(), 0f, 1f)), y + 20 + 2,
                            an | (line.c1() & 0xFFFFFF));
                }
                y += PROFILE_H;
                continue;
            }

            // Titres en style épuré.
            if (clean() && (line.kind() == Line.HEAD || line.kind() == Line.HEADR)) {
                Component t = cleanTitle(line);
                // The clean title is centred within inner and takes one pixel more than HEAD_H,
                // matching measure.
                g.text(font, t, PAD + (inner - font.width(t)) / 2, y + 2, ta | 0xFFFFFF, true);
                y += HEAD_H + 1;
                continue;
            }
            // HEAD : petit rect vertical coloré + texte qui suit.
            if (line.kind() == Line.HEAD) {
                // A 2×9 colour stripe at PAD, with the text 4 px to its right.
                g.fill(PAD, y, PAD + 2, y + 9, ta & 0xFF000000 | (line.c1() & 0xFFFFFF));
                g.text(font, line.text(), PAD + 4, y + 1, ta | 0xFFFFFF, true);
                y += HEAD_H;
                continue;
            }

            // BAND (titre section) : fond sombre + bord coloré + texte.
            if (line.kind() == Line.BAND) {
                int bx = 2;
                // Dark band 11 px high from x 2 to w - 2. Its base alpha of 100 is scaled by
                // bgAlpha through follow.
                g.fill(bx, y, bx + inner + PAD, y + BAND_H - 2, follow(0, 100));
                g.fill(bx, y, bx + 2, y + BAND_H - 2, ta & 0xFF000000 | line.c1() & 0xFFFFFF);
                g.text(font, line.text(), PAD + 2, y + 2, ta | 0xFFFFFF, true);
                y += BAND_H;
                continue;
            }

            if (line.kind() == Line.BANDBAR) {
                int pc = line.c1() & 0xFFFFFF;
                int a = ta >>> 24;
                int rh = 11;
                // Three layers over the same 11 px band: a dark base, a tint of the accent at 22 %
                // of the text alpha, and a solid stripe from x 2 to PAD.
                g.fill(2, y, PAD + inner + 2, y + rh, follow(0, 110));
                g.fill(2, y, PAD + inner + 2, y + rh, Math.round(a * 0.22f) << 24 | pc);
                g.fill(2, y, PAD, y + rh, ta & 0xFF000000 | pc);
                g.text(font, line.text(), PAD + 2, y + 2, ta | 0xFFFFFF, true);
                int by = y + rh + 1;
                // The track 1 px below the band uses 45 % of the text alpha. The fill spans (inner
                // + PAD) * progress from x 2.
                g.fill(2, by, PAD + inner + 2, by + 2, Math.round(a * 0.45f) << 24 | 0x202020);
                g.fill(2, by, 2 + Math.round((inner + PAD) * Math.clamp(line.progress(), 0f, 1f)), by + 2, ta & 0xFF000000 | pc);
                // 11 + 6 = 17 px, the same as measure.
                y += rh + 6;
                continue;
            }

            // ROW : label à gauche, valeur à droite dans la même ligne.
            if (line.kind() == Line.ROW) {
                int an = ta & 0xFF000000;
                g.text(font, line.text(), PAD, y, an | 0xFFFFFF, true);
                // The value is right-aligned to PAD + inner.
                if (line.t2() != null) g.text(font, line.t2(), PAD + inner - font.width(line.t2()), y, an | 0xFFFFFF, true);
                y += LINE_H;
                if (line.progress() >= 0) {
                    // The bar starts one pixel above the next line's top and overlaps the row, so
                    // only BAR_H - 1 extra height is added.
                    g.fill(PAD, y - 1, PAD + inner, y - 1 + 2, follow(0xFFFFFF, 30));
                    g.fill(PAD, y - 1, PAD + Math.round(inner * Math.clamp(line.progress(), 0f, 1f)), y - 1 + 2, an | (line.c1() & 0xFFFFFF));
                    y += BAR_H - 1;
                }
                continue;
            }

            // HEADR : pastille pleine + titre clair + suffixe.
            if (line.kind() == Line.HEADR) {
                int an = ta & 0xFF000000;
                // Same stripe and text placement as HEAD, plus a suffix right-aligned to the inner
                // edge.
                g.fill(PAD, y, PAD + 2, y + 9, an | (line.c1() & 0xFFFFFF));
                g.text(font, line.text(), PAD + 4, y + 1, an | 0xFFFFFF, true);
                if (line.t2() != null) g.text(font, line.t2(), PAD + inner - font.width(line.t2()), y + 1, an | 0xFFFFFF, true);
                y += HEAD_H;
                continue;
            }

            // SECTION : deux libellés réduits, à gauche et à droite.
            if (line.kind() == Line.SECTION) {
                small(g, font, line.text(), PAD, y + 3, (ta & 0xFF000000) | 0x8A9AA0);
                // The right label is placed using its width at 0.75 scale, so its scaled end lands
                // on PAD + inner.
                if (line.t2() != null) small(g, font, line.t2(), PAD + inner - java.lang.Math.round(font.width(line.t2()) * 0.75f), y + 3, (ta & 0xFF000000) | 0x8A9AA0);
                y += LINE_H;
                continue;
            }

            // QUEST (variante compacte) : pastille, objectif tronqué, libellé à
            // droite, barre de progression fine en dessous.
            if (line.kind() == Line.QUEST && line.c2() == 1) {
                int c = line.c1() & 0xFFFFFF;
                // Pastille
                int tagW = java.lang.Math.round(font.width(line.t2()) * 0.75f);
                // Tag background in the darkened accent, 4 px wider than the scaled tag text,
                // which is drawn in the full accent.
                g.fill(PAD, y, PAD + tagW + 4, y + 9, (ta & 0xFF000000) | darker(c));
                small(g, font, line.t2(), PAD + 2, y + 2, (ta & 0xFF000000) | c);
                // Objectif à la suite de la pastille
                int ox = PAD + tagW + 7;
                int t3w = font.width(line.t3());
                // Tronqué pour ne pas chevaucher le libellé de droite.
                int freeW = PAD + inner - t3w - 6 - ox;
                // freeW is the space left of the right label minus 6 px. With inner 150, tagW 15
                // and t3w 30: ox = 26 and freeW = 154 - 30 - 6 - 26 = 92. When the objective is
                // wider, font.split wraps at max(10, freeW) and only the first wrapped line is
                // kept, with no ellipsis.
                FormattedCharSequence truncText = font.width(line.text()) > freeW
                        ? font.split(line.text(), java.lang.Math.max(10, freeW)).get(0) : line.text().getVisualOrderText();
                g.text(font, truncText, ox, y + 1, ta | 0xFFFFFF, true);
                // Libellé à droite
                g.text(font, line.t3(), PAD + inner - t3w, y + 1, ta | 0xFFFFFF, true);
                // Barre de progression
                int lbar = y + 10;
                // A 1 px track across the whole inner width at y + 10, under the single row.
                g.fill(PAD, lbar, PAD + inner, lbar + 1, follow(0xFFFFFF, 30));
                g.fill(PAD, lbar, PAD + java.lang.Math.round(inner * Math.clamp(line.progress(), 0f, 1f)), lbar + 1, ta | c);
                y += 13;
                continue;
            }
            // QUEST : pastille colorée à gauche, objectif, puis barre de
            // progression avec libellé et récompense à droite.
            if (line.kind() == Line.QUEST) {
                int c = line.c1() & 0xFFFFFF;
                // Pastille
                int ew = java.lang.Math.round(font.width(line.t2()) * 0.75f) + 4;
                // Tag width is the scaled t2 plus 4 px; the objective starts 3 px after the tag.
                g.fill(PAD, y, PAD + ew, y + 9, ta & 0xFF000000 | darker(c));
                small(g, font, line.t2(), PAD + 2, y + 2, (ta & 0xFF000000) | c);
                // Objectif de la quête
                g.text(font, line.text(), PAD + ew + 3, y + 1, ta | 0xFFFFFF, true);
                // Ligne de progression
                int prog = y + 13;
                int barEnd = PAD + inner;
                // The bottom row is laid out from right to left. With inner 150, reward 20 and
                // label 24: barEnd = 154 - 20 - 6 = 128, so the label sits at 104.
                if (line.t4() != null) { // récompense tout à droite
                    barEnd -= font.width(line.t4()); g.text(font, line.t4(), barEnd, y + 9 + 2, ta | 0xFFFFFF, true);
                    barEnd -= 6;
                }
                int px = barEnd - font.width(line.t3());
                g.text(font, line.t3(), px, y + 9 + 2, ta | 0xFFFFFF, true);
                // The bar ends 5 px before the label and is never narrower than 10 px; in the
                // example above it is 104 - 5 - 4 = 95.
                int bw = Math.max(10, px - 5 - PAD);
                g.fill(PAD, prog, PAD + bw, prog + 2, follow(0xFFFFFF, 30));
                g.fill(PAD, prog, PAD + Math.round(bw * Math.clamp(line.progress(), 0f, 1f)), prog + 2, ta | c);
                y += 21;
                continue;
            }

            // SEGBAR : répartition proportionnelle des poids.
            if (line.kind() == Line.SEGBAR && line.obj() instanceof int[] parts) {
                int total = 0;
                // Negative weights count as 0, both in the total and in the running sum.
                for (int i = 0; i < parts.length; i += 2) total += java.lang.Math.max(0, parts[i]);
                int sx = PAD;
                int acc = 0;
                // Cumulative rounding makes the last segment end exactly at PAD + inner. With
                // inner 100 and weights 1 and 3, the ends are 4 + 25 = 29 and 104. A zero total
                // draws nothing.
                for (int i = 0; i < parts.length && total > 0; i += 2) {
                    acc += java.lang.Math.max(0, parts[i]);
                    int ex = PAD + java.lang.Math.round((float) (inner * acc) / total);
                    // Segments that round to zero width are skipped but still move sx.
                    if (ex > sx) g.fill(sx, y + 1, ex, y + 1 + 3, ta & 0xFF000000 | parts[i + 1] & 0xFFFFFF);
                    sx = ex;
                }
                y += 6;
                continue;
            }

            // ITEMBAND (variante épurée) : box moderne, icône item, nom, sous-ligne.
            if (line.kind() == Line.ITEMBAND && clean()) {
                int a = ta >>> 24;
                int bx = 2, bw = inner + PAD;
                // The box reaches 2 px above and below the row, so it is ITEM_H + 4 high.
                box(g, bx, y - 2, bw, ITEM_H + 4, a);
                if (line.obj() instanceof ItemStack item && !item.isEmpty() && a > 60) {
                    g.item(item, bx + 5, y + 1);
                }
                g.text(font, line.text(), bx + 25, y + 1, ta | 0xFFFFFF, true);
                if (line.t2() != null) g.text(font, line.t2(), bx + 25, y + 11, ta | 0xFFFFFF, true);
                // ITEM_H + 2, matching the extra 2 px that measure adds in the clean style.
                y += ITEM_H + 2;
                continue;
            }
            if (line.kind() == Line.ITEMBAND) {
                // The classic style tests textAlpha directly rather than the clamped ta when
                // deciding whether to draw the item.
                int c = line.c1() & 0xFFFFFF;
                int bx = 2, bw = inner + PAD;
                // Fond plein sombre rectangulaire
                g.fill(bx, y, bx + bw, y + ITEM_H - 2, follow(0, 110));
                // Bord de couleur (2 px)
                g.fill(bx, y, bx + 2, y + ITEM_H - 2, ta & 0xFF000000 | c);
                // Icône item, ou carré de couleur à défaut
                if (line.obj() instanceof ItemStack item && !item.isEmpty() && textAlpha > 60) {
                    g.item(item, PAD + 2, y + 1);
                } else {
                    // Without an item, a 12×12 square in the accent colour at 35 % of the text
                    // alpha takes its place.
                    g.fill(bx + 6, y + 3, bx + 18, y + 15, (Math.round((ta >>> 24) * 0.35f) << 24) | c);
                }
                g.text(font, line.text(), bx + 23, y + 1, ta | 0xFFFFFF, true);
                if (line.t2() != null) g.text(font, line.t2(), bx + 23, y + 10, ta | 0xFFFFFF, true);
                y += ITEM_H;
                continue;
            }

            // TILES : deux tuiles — rect sombre + bord d'accent à gauche,
            // libellé en haut, valeur dessous.
            if (line.kind() == Line.TILES) {
                // Two equal tiles split inner minus the gap. With inner 81, each tile is 39 wide
                // and the second starts at PAD + 42.
                int tw = (inner - TILE_GAP) / 2;
                for (int col = 0; col < 2; col++) {
                    int c = col == 0 ? line.c1() : line.c2();
                    int bx = PAD + col * (tw + TILE_GAP);
                    // Fond de la tuile
                    g.fill(bx, y, bx + tw, y + TILE_H - TILE_GAP, follow(0, 110));
                    // Bord d'accent gauche (2px).
                    g.fill(bx, y, bx + 2, y + TILE_H - TILE_GAP, ta & 0xFF000000 | c);
                    // Libellé en haut.
                    g.text(font, col == 0 ? line.text() : line.t3(), bx + 5, y + 2, ta | 0xFFFFFF, true);
                    // Valeur dessous.
                    g.text(font, col == 0 ? line.t2() : line.t4(), bx + 5, y + 11, ta | 0xFFFFFF, true);
                }
                y += TILE_H;
                continue;
            }

            // Plain branch for kind 0 and any kind not matched above; it must mirror the final
            // lines of measure.
            int tw = font.width(line.text()) + (line.icon() != null ? ICON_W : 0);
            int x = line.centered() ? (w - tw) / 2 : PAD;
            if (line.icon() != null) {
                int s = line.iconTex();
                int ico = Math.clamp(textAlpha, 8, 255);
                g.pose().pushMatrix();
                g.pose().translate(x, y - 1);
                // Scales any square sprite to 9 px; a 16 px sprite gives k = 0.5625.
                float k = 9f / s;
                g.pose().scale(k, k);
                g.blit(RenderPipelines.GUI_TEXTURED, line.icon(), 0, 0, 0, 0, s, s, s, s, (ico << 24) | 0xFFFFFF);
                g.pose().popMatrix();
                x += ICON_W;
            }
            // The text uses textAlpha clamped to 8..255, the same floor as ta.
            g.text(font, line.text(), x, y, (Math.clamp(textAlpha, 8, 255) << 24) | 0xFFFFFF, true);
            y += LINE_H;
            if (line.progress() >= 0) {
                // The track is a fixed grey at alpha 0x70. The fill uses barColor as given, with
                // its own alpha, and spans from y - 1 to y + 2.
                g.fill(PAD, y - 1, PAD + inner, y + 2, 0x70303030);
                g.fill(PAD, y - 1, PAD + Math.round(inner * Math.clamp(line.progress(), 0f, 1f)), y + 2, line.barColor());
                y += BAR_H;
            }
        }
    }
}
