/*
 * Draws a centered panel listing remembered private and group conversations, filtered by a search
 * box, with a collapsible settings footer underneath. Each frame, extractRenderState draws the
 * rows and controls and records every clickable rectangle as a Hit. mouseClicked then searches
 * those Hits from the last one backwards and runs the first whose rectangle contains the click, so
 * a click acts on the layout of the previous frame. All geometry is derived from the screen size
 * and settingsOpen through the small layout helpers. Deleting a conversation needs two clicks on
 * its trash within three seconds, tracked by armed and armedAt.
 */
package fr.pelvarix.fishingroomqol.chat;

import fr.pelvarix.fishingroomqol.core.Panel;
import fr.pelvarix.fishingroomqol.core.Small;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * La liste des fenêtres mémorisées : MP et groupes. Toutes les actions sont
 * des zones cliquables dessinées à la main.
 */
public class ConversationsScreen extends Screen
{
    /**
     * Each row is 24 pixels high, but hover fills and hit boxes cover only 22, which leaves a 2
     * pixel gap between rows.
     */
    private static final int ROW = 24;

    /**
     * Holds null unless the screen was opened from a ChatScreen, so onClose then sets the screen
     * to null.
     */
    private final Screen parent;
    private EditBox search;
    /**
     * The panel width, recomputed in init: at most 300, and 16 pixels narrower than the screen
     * when that is smaller.
     */
    private int W = 300;
    /**
     * Index of the first visible entry. It is only bounded below here and clamped to the real list
     * size while rendering.
     */
    private int scroll;
    private boolean settingsOpen;
    /**
     * Key whose trash was clicked once. A second click within 3000 ms of armedAt deletes that
     * conversation.
     */
    private String armed;
    private long armedAt;

    /**
     * Rebuilt on every frame. Order matters: clicks go to the latest-added matching box, and
     * row-open boxes are inserted at index 0 so the trash and wizz boxes drawn over a row take
     * priority.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * start is true for the proposed "write to" row, whose name is raw search text rather than a
     * stored conversation key.
     */
    private record Entry(String name, boolean start) {}

    private record Hit(int x, int y, int w, int h, Runnable run)
    {
        /**
         * Half-open rectangle: the left and top edges count as inside, the right and bottom edges
         * do not.
         */
        boolean in(double mx, double my)
        {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    public ConversationsScreen(Screen parent)
    {
        super(Component.literal("Mes conversations"));
        this.parent = parent instanceof ChatScreen ? parent : null;
    }

    @Override
    protected void init()
    {
        // For example, a 250 pixel wide screen gives W = 234 and a left edge of 8.
        W = Math.min(300, width - 16);
        int x = (width - W) / 2;

        // Sits just below the title and its separator line, 24 pixels under the panel top.
        search = new EditBox(font, x + 10, y0() + 24, W - 20, 14, Component.literal("Recherche"));
        // Matches the 16-character upper bound of the name pattern used in entries().
        search.setMaxLength(16);
        // Any edit resets scrolling so the newly filtered list starts at the top.
        search.setResponder(s -> scroll = 0);
        addRenderableWidget(search);
        setInitialFocus(search);
    }

    private int x0()  { return (width - W) / 2; }
    private int h()   { return Math.min(height - 24, 300); }
    private int y0()  { return (height - h()) / 2; }

    //Hauteur du pied (réglages ouverts ou non)
    private int footer() { return settingsOpen ? 62 : 22; }
    private int listTop() { return y0() + 44; }
    private int listBottom() { return y0() + h() - footer(); }
    /**
     * For example, with a panel height of 300 and a 22 pixel footer, the list area is 234 pixels,
     * giving 9 rows; opening settings (62 pixel footer) drops it to 8. There is always at least
     * one row.
     */
    private int rows() { return Math.max(1, (listBottom() - listTop()) / ROW); }

    /**
     * Les fenêtres connues, filtrées par la recherche. Si la recherche n'est
     * pas un pseudo déjà ouvert, on propose de l'écrire en fin de liste.
     */
    private List<Entry> entries()
    {
        // search is null until init runs, in which case an empty filter keeps every conversation.
        String filter = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);

        List<Entry> out = new ArrayList<>();
        boolean exact = false;

        for (String key : FishChat.CONVERSATIONS.all())
        {
            String title = FishChat.CONVERSATIONS.title(key);
            // The exact match is tested against the displayed title, not the key, so typing a
            // title already shown suppresses the "write to" row.
            if (title.equalsIgnoreCase(filter)) exact = true;
            if (filter.isEmpty() || title.toLowerCase(Locale.ROOT).contains(filter))
                out.add(new Entry(key, false));
        }

        // The pattern checks the lowercased filter, but the row carries the original trimmed text.
        // Typing "Bob" with no conversation titled bob adds "Écrire à Bob".
        if (!exact && filter.matches("[a-z0-9_]{2,16}"))
            out.add(new Entry(search.getValue().trim(), true));

        return out;
    }

    private PlayerInfo info(String key)
    {
        // Returns null for group keys and whenever there is no client or connection.
        if (minecraft == null || minecraft.getConnection() == null || Groups.isGroupKey(key)) return null;
        return minecraft.getConnection().getPlayerInfoIgnoreCase(key);
    }

    /**
     * Temps écoulé lisible.
     */
    private static String ago(long time)
    {
        // Integer division truncates: 125 s gives "2 min", 7200 s gives "2 h", and 90000 s gives
        // "1 j".
        long s = (System.currentTimeMillis() - time) / 1000L;
        if (s < 60) return "à l'instant";
        if (s < 3600) return (s / 60) + " min";
        if (s < 86_400) return (s / 3600) + " h";
        return (s / 86_400) + " j";
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float pt)
    {
        // Dims the whole screen behind the panel.
        g.fill(0, 0, width, height, 0x90000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float pt)
    {
        // Cleared before drawing so that boxes from the previous frame cannot receive clicks.
        hits.clear();

        int x = x0(), y = y0(), h = h();

        Panel.box(g, x, y, W, h, 240);
        g.text(font, Panel.capsOf(Component.literal("✉ Mes conversations").withColor(0xFF9BEA)), x + 10, y + 8, 0xFFFFFFFF, true);

        int unread = 0;
        // The badge shows the unread total summed over every conversation.
        for (String k : FishChat.CONVERSATIONS.all()) unread += FishChat.CONVERSATIONS.unread(k);
        if (unread > 0)
        {
            Component c = Panel.capsOf(Component.literal(unread + " non lu" + (unread > 1 ? "s" : "")).withColor(0xFF77EE));
            g.text(font, c, x + W - 10 - font.width(c), y + 8, 0xFFFFFFFF, false);
        }

        g.fill(x + 8, y + 19, x + W - 8, y + 20, 0x60FF77EE);
        // Widgets, meaning the search box, are drawn before the placeholder so the hint text
        // appears on top of the empty field.
        super.extractRenderState(g, mouseX, mouseY, pt);

        //Le placeholder perd la fin de phrase quand le panneau est étroit
        if (search.getValue().isEmpty())
            g.text(font, Component.literal(W >= 260 ? "Chercher ou écrire à un pseudo…" : "Chercher ou pseudo…")
                .withStyle(ChatFormatting.DARK_GRAY), x + 14, y + 27, 0xFFFFFFFF, false);

        List<Entry> entries = entries();
        int rows = rows();
        // For example, with 12 entries and 9 rows, scroll is kept between 0 and 3; a list that
        // fits forces it to 0.
        scroll = Math.clamp(scroll, 0, Math.max(0, entries.size() - rows));

        int ry = listTop();
        if (entries.isEmpty())
        {
            int ly = ry + 12;
            //Découpé sur la largeur du panneau
            for (FormattedCharSequence line : font.split(Component.literal("Pas encore de conversation. Tape un pseudo ci-dessus pour écrire à quelqu'un.").withStyle(ChatFormatting.GRAY), W - 24))
            {
                g.text(font, line, x + (W - font.width(line)) / 2, ly, 0xFFFFFFFF, false);
                ly += 10;
            }
        }

        // Fetched once per frame and shared by all rows instead of being queried for each row.
        Set<String> online = Groups.online();

        for (int idx = scroll; idx < entries.size() && idx < scroll + rows; idx++)
        {
            drawRow(g, entries.get(idx), x + 8, ry, W - 16, online, mouseX, mouseY);
            ry += ROW;
        }

        //La barre de défilement n'apparaît qu'au besoin
        if (entries.size() > rows)
        {
            int top = listTop(), bottom = listTop() + rows * ROW, span = bottom - top;
            // The thumb is proportional with a minimum of 8 pixels. With 9 rows (span 216) and 12
            // entries, the thumb is 162 pixels, and scroll 3 puts it 54 pixels below the top.
            int thumb = Math.max(8, span * rows / entries.size());
            int ty = top + (span - thumb) * scroll / Math.max(1, entries.size() - rows);

            g.fill(x + W - 5, top, x + W - 4, bottom, 0x30FFFFFF);
            g.fill(x + W - 5, ty, x + W - 4, ty + thumb, 0xC0FF77EE);
        }

        drawFooter(g, mouseX, mouseY);

        // The status line is drawn just above the panel, never closer than 2 pixels to the screen
        // top, until statusUntil passes.
        if (status != null && System.currentTimeMillis() < statusUntil)
            g.centeredText(font, Component.literal(status).withStyle(ChatFormatting.GOLD), width / 2, Math.max(2, y0() - 11), 0xFFFFFFFF);
    }

    /** Le message d'état, et son échéance. */
    private String status;
    /**
     * Set by status() to three seconds after the message is posted.
     */
    private long statusUntil;

    private void drawRow(GuiGraphicsExtractor g, Entry entry, int x, int y, int w, Set<String> online, int mouseX, int mouseY)
    {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + ROW - 2;
        if (hover) g.fill(x, y, x + w, y + ROW - 2, 0x28FFFFFF);

        // The proposed row shows a green "+" icon, and clicking it opens a conversation under the
        // typed name.
        if (entry.start())
        {
            g.fill(x + 3, y + 3, x + 19, y + 19, 0xFF2A211A);
            g.centeredText(font, Component.literal("+").withStyle(ChatFormatting.GREEN), x + 11, y + 7, 0xFFFFFFFF);
            g.text(font, Component.literal("Écrire à ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(entry.name()).withStyle(ChatFormatting.WHITE)), x + 24, y + 7, 0xFFFFFFFF, true);
            hits.add(new Hit(x, y, w, 22, () -> open(entry.name())));
            return;
        }

        String key = entry.name();
        boolean group = Groups.isGroupKey(key);
        // Online state is only checked for players; groups never count as online.
        boolean isOnline = !group && Groups.isOnline(online, key);
        PlayerSkin skin = group ? null : Heads.skin(key);

        // The 16 pixel square acts as a border: teal for groups, green for online players, brown
        // otherwise. The skin face or a fallback glyph is drawn inside it.
        g.fill(x + 3, y + 3, x + 19, y + 19, group ? 0xFF2E6E7A : (isOnline ? 0xFF55DD66 : 0xFF3A3029));
        if (skin != null) PlayerFaceExtractor.extractRenderState(g, skin, x + 4, y + 4, 14);
        else
        {
            g.fill(x + 4, y + 4, x + 18, y + 18, 0xFF2A211A);
            g.centeredText(font, Component.literal(group ? "◈" : key.substring(0, 1).toUpperCase(Locale.ROOT))
                .withStyle(group ? ChatFormatting.AQUA : ChatFormatting.GRAY), x + 11, y + 7, 0xFFFFFFFF);
        }

        int unread = FishChat.CONVERSATIONS.unread(key);

        List<ChatConfig.Line> hist = FishChat.CONVERSATIONS.historyOf(key);
        // The newest history line supplies both the age shown in the corner and the preview text.
        ChatConfig.Line last = hist.isEmpty() ? null : hist.get(hist.size() - 1);

        //Coin droit : soit l'âge de la dernière conversation, soit la corbeille et le Wizz
        int meta = x + w - 4;
        Component ts = last == null ? null : Panel.capsOf(Component.literal(ago(last.time)).withColor(0x8A7F76));
        // While armed, the row keeps showing "Supprimer ?" even when the mouse is not over it.
        boolean deleting = key.equalsIgnoreCase(armed) && System.currentTimeMillis() - armedAt < 3000L;

        if (hover || deleting)
        {
            Component trash = deleting ? Component.literal("Supprimer ?").withStyle(ChatFormatting.RED) : Component.literal("✕").withStyle(ChatFormatting.DARK_GRAY);
            int tw = font.width(trash);
            // The hover test uses the same area as the trash hit box, widened by 2 pixels on each
            // side.
            boolean overTrash = mouseX >= meta - tw - 2 && mouseX < meta + 2 && mouseY >= y && mouseY < y + ROW - 2;

            if (overTrash && !deleting) trash = Component.literal("✕").withStyle(ChatFormatting.RED);
            g.text(font, trash, meta - tw, y + 3, 0xFFFFFFFF, true);

            // The first click arms this key; a second click within three seconds deletes the
            // conversation and disarms. armed is compared case-insensitively.
            hits.add(new Hit(meta - tw - 2, y, tw + 4, 22, () -> {
                if (key.equalsIgnoreCase(armed) && System.currentTimeMillis() - armedAt < 3000L)
                {
                    FishChat.CONVERSATIONS.delete(key);
                    armed = null;
                }
                else { armed = key; armedAt = System.currentTimeMillis(); }
            }));

            if (overTrash) g.setTooltipForNextFrame(font, Component.literal(deleting ? "Clique encore pour effacer l'historique" : "Effacer la conversation"), mouseX, mouseY);

            // meta moves left past the trash plus an 8 pixel gap, so the next badge sits to its
            // left.
            meta -= tw + 8;

            //Le Wizz ne vaut que pour un joueur, pas pour un groupe
            if (!group)
            {
                // The button is drawn bright when Wizz.blocked gives no reason, and dimmed
                // otherwise.
                boolean on = Wizz.blocked(key) == null;
                String label = Small.caps("⚡ wizz");
                int bw = font.width(label) + 6;

                g.fill(meta - bw, y + 2, meta, y + 11, on ? 0xFFFFCC33 : 0xFF4A3F33);
                g.text(font, Component.literal(label), meta - bw + 3, y + 3, on ? 0xFF3A2400 : 0xFF8A7F76, false);

                int wz = meta - bw;
                // A non-null return from Wizz.send is a refusal reason, shown as the status line
                // for three seconds.
                hits.add(new Hit(wz, y + 1, bw, 11, () -> {
                    String refused = Wizz.send(key);
                    if (refused != null) status(refused);
                }));

                if (mouseX >= wz && mouseX < meta && mouseY >= y + 1 && mouseY < y + 12)
                {
                    String why = Wizz.blocked(key);
                    g.setTooltipForNextFrame(font, Component.literal("Wizz : sa fenêtre revient au premier plan et tremble" + (why != null ? "\n" + why : "")), mouseX, mouseY);
                }

                meta -= bw + 6;
            }
        }
        else if (ts != null)
        {
            // The age only occupies the right corner when the row is neither hovered nor armed.
            g.text(font, ts, meta - font.width(ts), y + 3, 0xFFFFFFFF, false);
            meta -= font.width(ts) + 6;
        }

        if (unread > 0)
        {
            // Counts above 99 are shown as "99+".
            String label = unread > 99 ? "99+" : String.valueOf(unread);
            int bw = font.width(label) + 4;

            //Pastille des non-lus
            g.fill(meta - bw, y + 2, meta, y + 11, 0xFFFF77EE);
            g.text(font, Component.literal(label), meta - bw + 2, y + 3, 0xFF2A0F25, false);

            meta -= bw + 4;
        }

        String title = FishChat.CONVERSATIONS.title(key);
        ChatConfig.Group g2 = group ? FishChat.GROUPS.byKey(key) : null;

        // The title is gray only for an offline player with nothing unread.
        Component titleLine = Component.literal(title)
            .withStyle(unread > 0 ? ChatFormatting.WHITE : (isOnline || group ? ChatFormatting.WHITE : ChatFormatting.GRAY));

        // Group titles get their member count appended.
        if (g2 != null)
            titleLine = titleLine.copy().append(Component.literal(" " + g2.members.size()).withStyle(ChatFormatting.DARK_AQUA));

        // The title gets the space between the avatar column and whatever badges now sit at meta,
        // at least 20 pixels. Only the first wrapped line is drawn, which truncates it.
        int titleW = Math.max(20, meta - (x + 24) - 2);

        g.text(font, font.split(titleLine, titleW).get(0), x + 24, y + 3, 0xFFFFFFFF, true);

        if (last != null && last.text != null)
        {
            // A sender of "*" marks a line shown with no prefix and yellow text. Own messages get
            // "Toi : ", and group messages get the sender's name.
            MutableComponent line = Component.literal(
                "*".equals(last.from) ? "" : (last.fromMe ? "Toi : " : (group && last.from != null ? last.from + " : " : "")))
                .withColor(0xB0E0FF)
                .append(Component.literal(last.text).withColor("*".equals(last.from) ? 0xFFDD44 : 0xA59A92));

            g.text(font, font.split(line, w - 30).get(0), x + 24, y + 13, 0xFFFFFFFF, false);
        }

        // A thin pink bar on the left marks conversations currently flagged open.
        if (FishChat.CONVERSATIONS.isOpen(key))
            g.fill(x, y + 2, x + 1, y + ROW - 4, 0xFFFF77EE);

        // Inserted first so that the trash and wizz boxes, checked earlier in mouseClicked, win
        // when they overlap the row.
        hits.add(0, new Hit(x, y, w, 22, () -> open(key)));
    }

    /**
     * Le pied : les réglages des fenêtres (fond, taille du texte, MP dans le
     * chat, son), repliables.
     */
    private void drawFooter(GuiGraphicsExtractor g, int mouseX, int mouseY)
    {
        // The footer starts 4 pixels below the top of the area reserved by footer().
        int x = x0(), y = y0() + h() - footer() + 4;
        ChatConfig c = FishChat.CONFIG;

        g.fill(x + 8, y - 2, x + W - 8, y - 1, 0x40FF77EE);

        MutableComponent gear = Component.literal((settingsOpen ? "▾ " : "▸ ") + "Réglages des fenêtres").withStyle(ChatFormatting.GRAY);
        g.text(font, gear, x + 10, y + 3, 0xFFFFFFFF, false);

        // Toggling changes footer() from 22 to 62 pixels, which shrinks rows() on the next frame.
        hits.add(new Hit(x + 8, y, font.width(gear) + 6, 12, () -> settingsOpen = !settingsOpen));

        if (!settingsOpen) return;

        y += 16;

        int sx = x + 10;
        // Opacity moves in steps of 20 within 0 to 255 and is shown as a percentage: 200 displays
        // as 78 %.
        sx = stepper(g, mouseX, mouseY, sx, y, "Fond " + Math.round(c.mpAlpha * 100f / 255f) + " %",
            () -> c.mpAlpha = Math.clamp(c.mpAlpha - 20, 0, 255),
            () -> c.mpAlpha = Math.clamp(c.mpAlpha + 20, 0, 255)) + 8;
        // Scale moves by 0.1 and is rounded to one decimal so float drift does not accumulate,
        // then clamped to 0.5 to 2. For example, 1.0 becomes 1.1.
        stepper(g, mouseX, mouseY, sx, y, "Texte " + Math.round(c.mpScale * 100f) + " %",
            () -> c.mpScale = Math.clamp(Math.round((c.mpScale - 0.1f) * 10f) / 10f, 0.5f, 2f),
            () -> c.mpScale = Math.clamp(Math.round((c.mpScale + 0.1f) * 10f) / 10f, 0.5f, 2f));

        y += 14;

        // toggle returns its right edge, so the second checkbox starts 10 pixels after the first.
        int tx = toggle(g, mouseX, mouseY, x + 10, y, "MP aussi dans le chat", c.mpInChat, () -> c.mpInChat = !c.mpInChat) + 10;
        toggle(g, mouseX, mouseY, tx, y, "Son", c.mpSound, () -> c.mpSound = !c.mpSound);
    }

    /**
     * Draws a minus button, the label and a plus button, then returns the right edge of the plus
     * button so callers can chain controls.
     */
    private int stepper(GuiGraphicsExtractor g, int mouseX, int mouseY, int x, int y, String label, Runnable down, Runnable up)
    {
        x = button(g, mouseX, mouseY, x, y, "−", down);

        Component t = Component.literal(label).withStyle(ChatFormatting.WHITE);
        g.text(font, t, x + 3, y + 1, 0xFFFFFFFF, false);

        x += font.width(t) + 6;
        return button(g, mouseX, mouseY, x, y, "+", up);
    }

    private int toggle(GuiGraphicsExtractor g, int mouseX, int mouseY, int x, int y, String label, boolean on, Runnable run)
    {
        Component check = Component.literal((on ? "☑ " : "☐ ") + label);
        int w = font.width(check);

        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 10;
        g.text(font, check, x, y + 1, hover ? 0xFFFFFFFF : 0xFFA59A92, false);

        // The configuration is saved right after every toggle change.
        hits.add(new Hit(x, y, w, 10, () -> { run.run(); FishChat.CONFIG.save(); }));
        return x + w;
    }

    private int button(GuiGraphicsExtractor g, int mouseX, int mouseY, int x, int y, String label, Runnable run)
    {
        int w = font.width(label) + 6;
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y - 1 && mouseY < y + 10;

        g.fill(x, y - 1, x + w, y + 10, hover ? 0xFF5A4630 : 0xFF3A2C1E);
        g.text(font, Component.literal(label), x + 3, y + 1, 0xFFFFCC55, false);

        // The configuration is also saved after each button press.
        hits.add(new Hit(x, y - 1, w, 11, () -> { run.run(); FishChat.CONFIG.save(); }));
        return x + w;
    }

    private void status(String s)
    {
        status = s;
        statusUntil = System.currentTimeMillis() + 3000L;
    }

    /**
     * Marks the conversation open and not minimized before switching to its MpScreen.
     */
    private void open(String key)
    {
        FishChat.CONVERSATIONS.openConversation(key);
        FishChat.CONVERSATIONS.setMinimized(key, false);
        minecraft.gui.setScreen(new MpScreen(key));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl)
    {
        // Widgets handle the click first, so the search box can take focus.
        if (super.mouseClicked(event, dbl)) return true;

        // Scans from the end so the most recently added box wins where boxes overlap.
        for (int i = hits.size() - 1; i >= 0; i--)
            if (hits.get(i).in(event.x(), event.y()))
            {
                hits.get(i).run().run();
                return true;
            }

        //Clic hors du panneau : on ferme
        if (event.x() < x0() || event.x() > x0() + W || event.y() < y0() || event.y() > y0() + h())
            onClose();

        // Clicks are always reported as handled, even when they fall on an empty part of the
        // panel.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy)
    {
        // Scrolling up (positive sy) lowers the index by one; the upper bound is applied on the
        // next frame.
        scroll = Math.max(0, scroll - (int) Math.signum(sy));
        return true;
    }

    @Override
    public void onClose()
    {
        // The configuration is saved before returning to the parent screen.
        FishChat.CONFIG.save();
        minecraft.gui.setScreen(parent);
    }

    /**
     * The game keeps running while this screen is shown.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
