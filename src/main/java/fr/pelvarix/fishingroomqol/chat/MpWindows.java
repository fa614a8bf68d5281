/*
 * Lays out and draws the private-message windows on the HUD, and gives the HUD editor a box to
 * move their dock. layout walks the visible conversations in order and returns one Rect per
 * window, either at its saved place or docked right to left from the bottom-right corner. The Rect
 * hit tests map the header's button slots. Search, scroll and shake for each window live in static
 * maps keyed by lower-case name, while sizes, margins and saved places come from ChatConfig. draw
 * scales each window by mpScale, so it works in unscaled units while Rect holds scaled screen
 * pixels.
 */
package fr.pelvarix.fishingroomqol.chat;

import fr.pelvarix.fishingroomqol.core.Hud;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Streamer;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * Les fenêtres de MP sur le HUD. Les fenêtres sont rangées en dock depuis le coin bas-droit
 * (mpRight/mpBottom), la première à droite ; une fenêtre déplacée garde sa place. Les
 * dimensions sont en unités non mises à l'échelle (mpScale) : en-tête de 12, une ligne par
 * hauteur de police + 1, et la zone de saisie (16) sous la fenêtre active quand l'écran des MP
 * est ouvert.
 */
public final class MpWindows {
    private MpWindows() {}

    /**
     * Header height in unscaled units, and also the width of each button slot in the header.
     */
    private static final int HEADER = 12;
    /**
     * Added only to the focused window, and only while the MP screen asks for input room.
     */
    private static final int INPUT = 16;
    private static final int GRIP = 10;
    /**
     * Space between docked windows and between dock rows, in screen pixels.
     */
    private static final int GAP = 4;

    /**
     * Timestamps use the system time zone and are shown only when showTime is on.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
    /**
     * A shared default for windows with no saved state. layout reads it through getOrDefault, so
     * drawing never creates config entries, unlike state().
     */
    private static final ChatConfig.WindowState AUTO = new ChatConfig.WindowState();

    /** Recherche par fenêtre (clé en minuscules). */
    public static final Map<String, String> SEARCH = new HashMap<>();
    /** Lignes remontées depuis le bas (clé en minuscules). */
    private static final Map<String, Integer> SCROLL = new HashMap<>();
    /** Fin du tremblement d'un wizz (clé en minuscules). */
    private static final Map<String, Long> SHAKE = new HashMap<>();

    /**
     * Place d'une fenêtre à l'écran. Les tests de l'en-tête découpent sa droite en cases de 12
     * (à l'échelle) : fermer, réduire, ajouter, renommer, membres ; la poignée est à gauche.
     */
    public record Rect(String name, int x, int y, int w, int h, int baseW, int lines, int grip,
                       boolean focused, boolean minimized, float scale) {
        /**
         * Half-open bounds, so a point on the right or bottom edge is outside.
         */
        public boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }

        public boolean onHeader(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + HEADER * scale;
        }

        /** Case de l'en-tête comptée depuis la droite, ou -1. */
        private int slot(double mx, double my) {
            // Example at scale 1 with x 0 and w 200: mouse x 195 gives slot 0, which is close; 180
            // gives slot 1, minimize; 160 gives slot 3.
            return onHeader(mx, my) ? (int) ((x + w - mx) / (HEADER * scale)) : -1;
        }

        public boolean onClose(double mx, double my) {
            return slot(mx, my) == 0;
        }

        public boolean onMinimize(double mx, double my) {
            return slot(mx, my) == 1;
        }

        public boolean onGrip(double mx, double my) {
            // grip is GRIP already scaled, measured from the window's left edge.
            return onHeader(mx, my) && mx <= x + grip;
        }

        /** 0 ajouter, 1 renommer, 2 membres, -1 aucune. */
        public int icon(double mx, double my) {
            int slot = slot(mx, my);
            // Slots 2, 3 and 4 map to 0, 1 and 2, and any other slot gives -1.
            return slot >= 2 && slot <= 4 ? slot - 2 : -1;
        }
    }

    private static String low(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    public static void resetScroll(String name) {
        SCROLL.remove(low(name));
    }

    /** Positif : vers les lignes plus anciennes. */
    public static void scroll(String name, int delta) {
        // Scrolling stops at 0 here. The upper limit depends on the row count and is applied in
        // draw.
        SCROLL.put(low(name), Math.max(0, SCROLL.getOrDefault(low(name), 0) + delta));
    }

    public static ChatConfig.WindowState state(String name) {
        // Unlike layout, this creates and stores a state for a window that had none.
        return FishChat.CONFIG.windows.computeIfAbsent(low(name), k -> new ChatConfig.WindowState());
    }

    public static void shake(String name) {
        // The window shakes for 800 ms from now.
        SHAKE.put(low(name), System.currentTimeMillis() + 800);
    }

    private static int step() {
        // Each text line takes the font height plus one pixel.
        return Minecraft.getInstance().font.lineHeight + 1;
    }

    /** Fenêtres ouvertes à l'écran ; {@code input} : place de la saisie sous la fenêtre active. */
    public static List<Rect> layout(int screenW, int screenH, String focused, boolean input) {
        ChatConfig c = FishChat.CONFIG;
        float scale = c.mpScale;
        // right and bottom are the next free corner in the current dock row, and top follows the
        // highest window placed so far, which sets the bottom of the next row.
        int right = screenW - c.mpRight, bottom = screenH - c.mpBottom, top = bottom;
        List<Rect> out = new ArrayList<>();
        for (String name : FishChat.CONVERSATIONS.visibleWindows()) {
            ChatConfig.WindowState st = c.windows.getOrDefault(low(name), AUTO);
            boolean minimized = FishChat.CONVERSATIONS.isMinimized(name);
            // A minimized window is never focused, so it never gets the input strip.
            boolean isFocused = !minimized && name.equalsIgnoreCase(focused);
            int baseW = st.w > 0 ? st.w : c.mpWidth;
            int lines = st.lines > 0 ? st.lines : c.linesPerWindow;
            int w = Math.round(baseW * scale);
            // Example with scale 1, 5 lines and a font height of 9: 12 + 4 + 5 * 10 = 66, or 82
            // with input on the focused window. A minimized window is 12 high.
            int h = Math.round((minimized ? HEADER : HEADER + 4 + lines * step() + (isFocused && input ? INPUT : 0)) * scale);
            int x, y;
            // A saved x of 0 or more means the window was dragged. Minimized windows always go to
            // the dock, even when they have a saved place.
            if (!minimized && st.x >= 0) {
                // Keeps the window on screen. Math.max stops the upper bound going negative when
                // the window is larger than the screen.
                x = Math.clamp(st.x, 0, Math.max(0, screenW - w));
                y = Math.clamp(st.y, 0, Math.max(0, screenH - h));
            } else {
                // Dock : de droite à gauche, alignées en bas ; une fenêtre qui ne tient pas ouvre un rang au-dessus.
                if (right - w < 0 && right < screenW - c.mpRight) {
                    right = screenW - c.mpRight;
                    // The new row's bottom sits GAP above the highest window of the rows so far.
                    bottom = top - GAP;
                }
                x = right - w;
                y = bottom - h;
                right = x - GAP;
                top = Math.min(top, y);
            }
            out.add(new Rect(name, x, y, w, h, baseW, lines, Math.round(GRIP * scale), isFocused, minimized, scale));
        }
        return out;
    }

    /** Case du wizz {x, y, w, h} (cases renommer + membres), null pour un groupe. */
    public static int[] wizzBox(Rect rect) {
        if (Groups.isGroupKey(rect.name())) return null;
        float slot = HEADER * rect.scale();
        // Covers slots 3 and 4 from the right. Example at scale 1 with x 0 and w 200: {140, y, 24,
        // 12}.
        return new int[] {Math.round(rect.x() + rect.w() - 5 * slot), rect.y(), Math.round(2 * slot), Math.round(slot)};
    }

    // --- Dessin ---------------------------------------------------------------------

    private record Row(FormattedCharSequence text, boolean mine) {}

    /** Élément du HUD : les fenêtres, et le compteur des MP en attente. */
    static void extract(GuiGraphicsExtractor graphics, DeltaTracker tick) {
        Minecraft mc = Minecraft.getInstance();
        if (!Qol.on("chat")) return;
        ChatConfig c = FishChat.CONFIG;
        MpScreen screen = mc.gui.screen() instanceof MpScreen s ? s : null;
        // Écran des MP ouvert : les fenêtres sont toujours dessinées, avec la saisie.
        if (screen == null && (!c.windowsVisible || Streamer.hidesMp())) return;
        for (Rect rect : layout(graphics.guiWidth(), graphics.guiHeight(), screen != null ? screen.focusedName() : null, screen != null))
            draw(graphics, mc.font, rect, screen != null);
        int waiting = FishChat.CONVERSATIONS.waiting();
        if (waiting > 0) {
            String text = "✉ " + waiting + " MP en attente · R pour lire";
            graphics.text(mc.font, Component.literal(text).withColor(0xFF77EE),
                    graphics.guiWidth() - c.mpRight - mc.font.width(text), graphics.guiHeight() - c.mpBottom + 2, -1, true);
        }
    }

    private static void draw(GuiGraphicsExtractor g, Font font, Rect rect, boolean input) {
        ChatConfig c = FishChat.CONFIG;
        String name = rect.name();
        boolean group = Groups.isGroupKey(name);
        long now = System.currentTimeMillis();
        int width = rect.baseW();
        // Height goes back to unscaled units, because the pose below scales everything by
        // rect.scale().
        int height = Math.round(rect.h() / rect.scale());
        // Sways up to 3 pixels each way along a sine of the time, and only until the stored end
        // time.
        int dx = now < SHAKE.getOrDefault(low(name), 0L) ? (int) Math.round(Math.sin(now / 20.0) * 3) : 0;

        g.pose().pushMatrix();
        g.pose().translate(rect.x() + dx, rect.y());
        g.pose().scale(rect.scale(), rect.scale());
        g.fill(0, 0, width, height, (c.mpAlpha << 24) | 0x141008);
        // The header is 60 steps more opaque than the body, capped at 255.
        g.fill(0, 0, width, HEADER, (Math.min(255, c.mpAlpha + 60) << 24) | 0x3A3020);
        if (rect.focused()) g.outline(0, 0, width, height, 0xFFFF77EE);

        // En-tête : poignée, titre et non-lus, puis les cases de droite.
        g.text(font, "⠿", 2, 2, 0xFF8A7F76, false);
        int unread = FishChat.CONVERSATIONS.unread(name);
        // The title's room leaves space for the grip, the five button slots and an 8-pixel margin.
        String title = font.plainSubstrByWidth((group ? "◈ " : "") + FishChat.CONVERSATIONS.title(name), width - GRIP - 5 * HEADER - 8);
        MutableComponent head = Component.literal(title).withStyle(ChatFormatting.WHITE);
        if (unread > 0) head.append(Component.literal(" " + unread).withColor(0xFF77EE));
        g.text(font, head, GRIP + 2, 2, -1, false);
        // Each glyph sits 3 pixels into its slot, counted from the right as in Rect.slot: close,
        // minimize, add, then rename and members for groups.
        g.text(font, "✕", width - HEADER + 3, 2, 0xFFA59A92, false);
        g.text(font, rect.minimized() ? "▢" : "_", width - 2 * HEADER + 3, 2, 0xFFA59A92, false);
        g.text(font, "+", width - 3 * HEADER + 3, 2, 0xFF55DD66, false);
        if (group) {
            g.text(font, "✎", width - 4 * HEADER + 3, 2, 0xFFA59A92, false);
            g.text(font, "☰", width - 5 * HEADER + 3, 2, 0xFFA59A92, false);
        } else {
            // Wizz is shown as on when Wizz.blocked gives null for this conversation.
            boolean on = Wizz.blocked(name) == null;
            // Fills slots 3 and 4, the same area that wizzBox returns for clicks.
            g.fill(width - 5 * HEADER + 1, 1, width - 3 * HEADER - 1, HEADER - 1, on ? 0xFFFFCC33 : 0xFF4A3F33);
            g.text(font, "⚡", width - 5 * HEADER + 8, 2, on ? 0xFF3A2400 : 0xFF8A7F76, false);
        }
        // A minimized window draws only its header, and the pose must still be popped before
        // returning.
        if (rect.minimized()) {
            g.pose().popMatrix();
            return;
        }

        // Lignes : les miennes à droite, filtrées par la recherche de la fenêtre.
        String filter = SEARCH.get(low(name));
        // The filter and each line are both normalized, and an empty needle matches every line.
        String needle = filter == null ? "" : ChatClassifier.normalize(filter);
        List<Row> rows = new ArrayList<>();
        for (ChatConfig.Line line : FishChat.CONVERSATIONS.historyOf(name)) {
            if (line.text == null || !ChatClassifier.normalize(line.text).contains(needle)) continue;
            boolean system = "*".equals(line.from);
            MutableComponent text = Component.empty();
            if (c.showTime) text.append(Component.literal(TIME.format(Instant.ofEpochMilli(line.time)) + " ").withColor(0x8A7F76));
            // The sender's name is shown only in groups, for other players' lines that are not
            // system lines.
            if (group && !line.fromMe && !system && line.from != null) text.append(Component.literal(line.from + " : ").withColor(0xB0E0FF));
            text.append(Component.literal(line.text).withColor(system ? 0xFFDD44 : line.fromMe ? 0xFFFFFF : 0xD8CFC6));
            // Each message wraps to the width minus 8, a 4-pixel margin on each side, and every
            // wrapped piece keeps the message's alignment.
            for (FormattedCharSequence part : font.split(text, width - 8)) rows.add(new Row(part, line.fromMe && !system));
        }
        int lines = rect.lines();
        // Example: 30 rows with 10 lines allow an offset of at most 20.
        int offset = Math.clamp(SCROLL.getOrDefault(low(name), 0), 0, Math.max(0, rows.size() - lines));
        // Writing the clamped value back stops scroll from building up past the oldest row.
        SCROLL.put(low(name), offset);
        int y = HEADER + 2;
        if (rows.isEmpty())
            g.text(font, Component.literal(needle.isEmpty() ? "Aucun message" : "Aucun résultat").withStyle(ChatFormatting.DARK_GRAY), 4, y, -1, false);
        // Draws rows from size - lines - offset up to size - offset, exclusive. Example: 30 rows,
        // 10 lines and offset 5 show rows 15 to 24.
        for (int i = Math.max(0, rows.size() - lines - offset); i < rows.size() - offset; i++) {
            Row row = rows.get(i);
            g.text(font, row.text(), row.mine() ? width - 4 - font.width(row.text()) : 4, y, -1, false);
            y += step();
        }
        if (rows.size() > lines) {
            // Barre de défilement à droite du texte.
            int top = HEADER + 2, span = lines * step();
            // The thumb size matches the share of rows on screen, and is at least 4 pixels.
            // Example: a span of 100 with 10 of 30 rows gives 33.
            int thumb = Math.max(4, span * lines / rows.size());
            // Offset 0 puts the thumb at the bottom and the largest offset puts it at the top.
            // Example: span 100, thumb 33, 30 rows, 10 lines and offset 0 give top + 67.
            int ty = top + (span - thumb) * (rows.size() - lines - offset) / (rows.size() - lines);
            g.fill(width - 2, ty, width - 1, ty + thumb, 0xC0FF77EE);
        }
        // Only the dark background of the input strip is drawn here.
        if (input && rect.focused()) g.fill(2, height - INPUT, width - 2, height - 2, 0x60000000);
        g.pose().popMatrix();
    }

    // --- Éditeur du HUD ------------------------------------------------------------

    /** Boîte du dock {x, y, w, h} ; sans fenêtre, la place qu'aurait une fenêtre. */
    private static int[] dock(int screenW, int screenH) {
        ChatConfig c = FishChat.CONFIG;
        // Starts from the size of one default docked window, so the editor has a box to drag even
        // when no window is open.
        int right = screenW - c.mpRight, bottom = screenH - c.mpBottom;
        int left = right - Math.round(c.mpWidth * c.mpScale);
        int top = bottom - Math.round((HEADER + 4 + c.linesPerWindow * step()) * c.mpScale);
        for (Rect rect : layout(screenW, screenH, null, false)) {
            // Windows with a saved place stand apart from the dock and do not widen its box.
            if (!rect.minimized() && c.windows.getOrDefault(low(rect.name()), AUTO).x >= 0) continue;
            left = Math.min(left, rect.x());
            top = Math.min(top, rect.y());
        }
        return new int[] {left, top, right - left, bottom - top};
    }

    /** Les fenêtres dans l'éditeur du HUD : on y déplace le dock. */
    static final Hud.External EXTERNAL = new Hud.External() {
        @Override
        public String label() {
            return "Fenêtres de MP";
        }

        @Override
        public String module() {
            return "chat";
        }

        @Override
        public int[] box(int screenW, int screenH) {
            return dock(screenW, screenH);
        }

        @Override
        public void moveTo(int x, int y, int screenW, int screenH) {
            int[] box = dock(screenW, screenH);
            // Keeps the dock's right and bottom edges where the dragged box now ends: the margin
            // is the screen size minus the box's position and size, and never below 0.
            FishChat.CONFIG.mpRight = Math.max(0, screenW - x - box[2]);
            FishChat.CONFIG.mpBottom = Math.max(0, screenH - y - box[3]);
            FishChat.CONFIG.save();
        }

        @Override
        public void reset() {
            // Default margins come from a fresh ChatConfig. Clearing windows also sends dragged
            // windows back to the dock and drops their custom sizes.
            ChatConfig defaults = new ChatConfig();
            FishChat.CONFIG.mpRight = defaults.mpRight;
            FishChat.CONFIG.mpBottom = defaults.mpBottom;
            FishChat.CONFIG.windows.clear();
            FishChat.CONFIG.save();
        }

        @Override
        public boolean visible() {
            return FishChat.CONFIG.windowsVisible;
        }

        @Override
        public void setVisible(boolean on) {
            FishChat.CONFIG.windowsVisible = on;
            FishChat.CONFIG.save();
        }
    };
}
