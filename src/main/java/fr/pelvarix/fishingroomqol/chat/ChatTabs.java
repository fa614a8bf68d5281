/*
 * Sorts every received chat line into a category and keeps it in a capped session log with per-tab
 * unread counts. It also draws a tab bar on the chat screen and, on any tab but Tout, that tab's
 * lines. init hooks the game's receive event into onMessage, and each new ChatScreen gets its own
 * draw, click and Enter handlers. allow and ignored are called earlier, from FishChat's allow
 * hook, to decide whether a line reaches the game chat at all. The log, unread map, selected tab
 * and moving flag are static state shared by all these paths, so the tab stays selected across
 * chat openings.
 */
package fr.pelvarix.fishingroomqol.chat;

import fr.pelvarix.fishingroomqol.core.Qol;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Onglets du chat : chaque ligne reçue est classée ({@link ChatClassifier#classify}) et gardée
 * dans le journal du mod ; la barre d'onglets (avec les non-lus en pastille) et, hors de Tout, les
 * lignes de l'onglet choisi à la place de celles du jeu sont dessinées sur l'écran du chat.
 * Boutons ✉ (Mes conversations) et ★ (Mes amis) au bout de la barre. Filtres, sons, anti-spam,
 * annonces mises en avant et badge ◈ des joueurs du mod.
 */
public final class ChatTabs {
    private ChatTabs() {}

    /** Une ligne du journal ; {@code count} monte quand l'anti-spam la regroupe. */
    public static final class Entry {
        public final ChatClassifier.Category category;
        public final boolean mention;
        public final String plain;
        public final Component shown;
        /**
         * Stamped when onMessage creates the entry; draw formats it as HH:mm in the system zone
         * when showTime is on.
         */
        public final long time = System.currentTimeMillis();
        /**
         * Raised by allow when anti-spam folds an identical consecutive line; draw appends ×count
         * only once it is above 1.
         */
        public int count = 1;

        Entry(ChatClassifier.Category category, boolean mention, String plain, Component shown) {
            this.category = category;
            this.mention = mention;
            this.plain = plain;
            this.shown = shown;
        }
    }

    /**
     * Indexed by Category.ordinal(), so the order must follow the enum's constants with one name
     * each; an extra constant would throw in tabWidth and draw.
     */
    private static final String[] NAMES = {"Tout", "Mentions", "Joueurs", "Privé", "Guilde", "Annonces", "Serveur"};
    /** Boutons au bout de la barre : Mes conversations, Mes amis. */
    private static final String[] BUTTONS = {"✉", "★"};
    /** Lignes gardées, lignes montrées, largeur du chat, hauteur de la barre, poignée. */
    private static final int MAX_LINES = 300, SHOWN = 10, WIDTH = 320, BAR = 12, GRIP = 10;
    /**
     * The zone is required, because formatting an Instant with hour fields fails without one.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

    /**
     * Arrival order, oldest first, capped at MAX_LINES; lives only for the session.
     */
    private static final List<Entry> LOG = new ArrayList<>();
    /**
     * A missing key reads as 0, and a counter is removed rather than set to zero when read.
     */
    private static final Map<ChatClassifier.Category, Integer> UNREAD = new EnumMap<>(ChatClassifier.Category.class);
    private static ChatClassifier.Category tab = ChatClassifier.Category.TOUT;
    /** Barre prise par sa poignée : le clic suivant la pose. */
    private static boolean moving;

    /**
     * The receive modifier is registered once, but Fabric screen callbacks attach to one screen
     * instance, so they are added again for each ChatScreen.
     */
    static void init() {
        ClientReceiveMessageEvents.MODIFY_GAME.register(ChatTabs::onMessage);
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            if (!(screen instanceof ChatScreen)) return;
            // Opening the chat counts the tab it reopens on as read.
            UNREAD.remove(tab);
            ScreenEvents.afterExtract(screen).register((s, g, mx, my, delta) -> {
                if (Qol.on("chat")) draw(s, g);
            });
            // Returning false cancels the click, so only left clicks that click() consumes are
            // kept from the screen; everything else passes through.
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) ->
                    !Qol.on("chat") || event.button() != 0 || !click(s, event.x(), event.y()));
            // Enter is swallowed only when guild() sent the text as a guild command; otherwise the
            // normal chat send runs.
            ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) ->
                    !Qol.on("chat") || (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_KP_ENTER) || !guild(s));
        });
    }

    /**
     * Builds a fresh filtered list on each call, in log order.
     */
    public static List<Entry> lines(ChatClassifier.Category category) {
        return LOG.stream().filter(e -> shows(category, e)).toList();
    }

    public static int unread(ChatClassifier.Category category) {
        return UNREAD.getOrDefault(category, 0);
    }

    public static ChatClassifier.Category tab() {
        return tab;
    }

    private static boolean shows(ChatClassifier.Category category, Entry e) {
        // One line can count in two tabs: Tout takes everything, and Mentions also takes
        // mention-flagged lines of any category.
        return category == ChatClassifier.Category.TOUT || e.category == category
                || (category == ChatClassifier.Category.MENTIONS && e.mention);
    }

    /** Auteur d'une ligne : l'autre joueur d'un MP reçu, sinon celui qui parle (ou null). */
    private static String author(String plain) {
        ChatClassifier.PrivateMessage pm = ChatClassifier.privateMessage(plain);
        // A private message the player sent yields null, so the player's own lines are never
        // ignored, badged or treated as someone else's.
        if (pm != null) return pm.fromMe() ? null : pm.otherPlayer();
        return ChatClassifier.speaker(plain);
    }

    /** Ligne d'un joueur ignoré : cachée de ce côté. */
    static boolean ignored(String plain) {
        // Lines accepted by ChatClassifier.alwaysVisible bypass the ignore list. A true result
        // makes FishChat drop the line before any logging or counting.
        if (!Qol.on("chat") || ChatClassifier.alwaysVisible(plain)) return false;
        String who = author(plain);
        return who != null && Groups.containsName(FishChat.CONFIG.ignored, who);
    }

    /** Chat ouvert sur un autre onglet que Tout : ChatLinesMixin laisse de côté les lignes du jeu, l'onglet montre les siennes. */
    public static boolean hidesGameLines() {
        // True only while the chat screen is open on a non-Tout tab; once the chat closes, the
        // game's lines show again even though tab stays set.
        return Qol.on("chat") && tab != ChatClassifier.Category.TOUT && Minecraft.getInstance().gui.screen() instanceof ChatScreen;
    }

    /** Faux pour une ligne à cacher : MP quand ils ne vont pas dans le chat (gardé pour l'onglet Privé), répétition regroupée. */
    static boolean allow(Component message) {
        String plain = message.getString();
        if (!Qol.on("chat") || ChatClassifier.alwaysVisible(plain)) return true;
        ChatClassifier.Category category = ChatClassifier.classify(plain);
        // A line hidden from the game chat never reaches the MODIFY_GAME hook, so it is logged
        // here directly to keep it in the Privé tab.
        if (!inGameChat(category)) {
            onMessage(message, false);
            return false;
        }
        // Les lignes du serveur restent toutes : la pêche compte chacune (deux prises pareilles).
        if (FishChat.CONFIG.antiSpam && category != ChatClassifier.Category.SERVEUR && !LOG.isEmpty()
                && LOG.get(LOG.size() - 1).plain.equals(plain)) {
            LOG.get(LOG.size() - 1).count++;
            return false;
        }
        return true;
    }

    /** Ligne montrée : classée, gardée au journal ; sons, annonce mise en avant et badge ◈. */
    private static Component onMessage(Component message, boolean overlay) {
        // Action-bar lines pass through untouched. The returned component is what the game
        // displays.
        if (overlay || !Qol.on("chat")) return message;
        ChatConfig c = FishChat.CONFIG;
        Minecraft mc = Minecraft.getInstance();
        String plain = message.getString();
        String flat = ChatClassifier.normalize(plain);
        ChatClassifier.Category category = ChatClassifier.classify(plain);
        String me = Groups.myName();
        String who = author(plain);
        // Names compare case-insensitively. While the player's own name is empty, nothing counts
        // as mine or as a mention.
        boolean mine = !me.isEmpty() && me.equalsIgnoreCase(who);
        // Private lines already have their own tab and never count as mentions, and neither do the
        // player's own lines.
        boolean mention = !me.isEmpty() && !mine && category != ChatClassifier.Category.PRIVE
                && ChatClassifier.containsWord(flat, me);
        // The keyword chime is the else branch. It plays only when the bell did not (not a
        // mention, or mentionSound off) and the line is not the player's own.
        if (mention && c.mentionSound)
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BELL, 1.0f));
        else if (!mine && c.keywordSound && c.keywords.stream().anyMatch(k -> ChatClassifier.containsWord(flat, k)))
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f));

        Component shown = message;
        // Announcements always get the gold ✦ prefix when the option is on. Server lines get it
        // only when a configured rare word appears as a word in the normalized text.
        if (c.highlightAnnouncements && (category == ChatClassifier.Category.ANNONCES
                || (category == ChatClassifier.Category.SERVEUR && c.rareWords.stream().anyMatch(w -> ChatClassifier.containsWord(flat, w)))))
            shown = Component.empty().append(Component.literal("✦ ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)).append(shown);
        if (c.modBadge && who != null && !mine && FishChat.GROUPS.hasMod(who)) shown = Presence.badge(shown, who);

        // The decorated component is logged, so the tab views show the same prefix and badge as
        // the game chat.
        LOG.add(new Entry(category, mention, plain, shown));
        if (LOG.size() > MAX_LINES) LOG.remove(0);
        // A counter rises only if its category is off screen. With the chat closed, a Joueurs line
        // naming the player adds 1 to Joueurs and 1 to Mentions; with the chat open on Tout,
        // neither counter moves.
        if (!seen(category)) UNREAD.merge(category, 1, Integer::sum);
        if (mention && !seen(ChatClassifier.Category.MENTIONS)) UNREAD.merge(ChatClassifier.Category.MENTIONS, 1, Integer::sum);
        return shown;
    }

    /** Les lignes de la catégorie vont dans le chat du jeu : toutes, sauf les MP quand mpInChat est coupé. */
    private static boolean inGameChat(ChatClassifier.Category category) {
        return category != ChatClassifier.Category.PRIVE || FishChat.CONFIG.mpInChat;
    }

    /** La catégorie est sous les yeux : chat ouvert sur elle, ou sur Tout si ses lignes vont dans le chat du jeu. */
    private static boolean seen(ChatClassifier.Category category) {
        // On Tout, private lines still count as unread when mpInChat is off, because the game chat
        // then does not show them.
        return Minecraft.getInstance().gui.screen() instanceof ChatScreen
                && (tab == category || (tab == ChatClassifier.Category.TOUT && inGameChat(category)));
    }

    private static int barX(Screen s) {
        // A negative tabX means the default x of 2. A stored x is clamped so the whole bar stays
        // on screen: tabX 500 on a 400-wide screen with a 300-wide bar gives 100.
        return FishChat.CONFIG.tabX >= 0 ? Math.max(0, Math.min(FishChat.CONFIG.tabX, s.width - barWidth(Minecraft.getInstance().font))) : 2;
    }

    /** Largeur de toute la barre : poignée, onglets et boutons. */
    private static int barWidth(Font font) {
        // Depends on the current unread counts, since badges widen their tabs.
        int w = GRIP;
        for (ChatClassifier.Category category : ChatClassifier.Category.values()) w += tabWidth(font, category);
        for (String button : BUTTONS) w += buttonWidth(font, button);
        return w;
    }

    private static int barY(Screen s) {
        // By default the bar ends 2 pixels above the backdrop draw puts behind the tab lines: a
        // 240-high screen gives 240 - 14 - 90 - 12 - 2 = 122.
        return FishChat.CONFIG.tabY >= 0 ? Math.min(FishChat.CONFIG.tabY, s.height - BAR)
                : Math.max(0, s.height - 14 - SHOWN * 9 - BAR - 2);
    }

    private static int tabWidth(Font font, ChatClassifier.Category category) {
        int n = unread(category);
        // Label plus 8 of padding, plus the badge and 6 more when there are unread lines: a
        // 30-wide label with 12 unread (12 wide) gives 30 + 8 + 12 + 6 = 56.
        return font.width(NAMES[category.ordinal()]) + 8 + (n > 0 ? font.width(String.valueOf(n)) + 6 : 0);
    }

    private static int buttonWidth(Font font, String button) {
        return font.width(button) + 8;
    }

    /**
     * The layout must match click(): both walk grip, tabs in enum order, then buttons, with the
     * same widths, or clicks land on the wrong element.
     */
    private static void draw(Screen s, GuiGraphicsExtractor g) {
        Font font = Minecraft.getInstance().font;
        int x = barX(s), y = barY(s);
        g.fill(x, y, x + GRIP, y + BAR, 0xC0141008);
        g.text(font, "⠿", x + 2, y + 2, moving ? 0xFFFF77EE : 0xFF8A7F76, false);
        x += GRIP;
        for (ChatClassifier.Category category : ChatClassifier.Category.values()) {
            int w = tabWidth(font, category);
            g.fill(x, y, x + w, y + BAR, category == tab ? 0xFF3A3020 : 0xC0141008);
            g.text(font, NAMES[category.ordinal()], x + 4, y + 2, category == tab ? 0xFFFFFFFF : 0xFFA59A92, false);
            int n = unread(category);
            if (n > 0) {
                String badge = String.valueOf(n);
                // Right-aligned 5 pixels from the tab's edge, inside the room tabWidth added for
                // the badge.
                int bx = x + w - font.width(badge) - 5;
                g.fill(bx - 1, y + 1, bx + font.width(badge) + 1, y + BAR - 1, 0xFFFF77EE);
                g.text(font, badge, bx, y + 2, 0xFF141008, false);
            }
            x += w;
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            int w = buttonWidth(font, BUTTONS[i]);
            g.fill(x, y, x + w, y + BAR, 0xC0141008);
            g.text(font, BUTTONS[i], x + 4, y + 2, i == 0 ? 0xFFFF9BEA : 0xFFFFCC55, false);
            x += w;
        }

        // Les dernières lignes de l'onglet, au-dessus de la saisie ; sur Tout, celles du jeu.
        if (tab == ChatClassifier.Category.TOUT) return;
        List<Entry> entries = lines(tab);
        int bottom = s.height - 14;
        // The backdrop is SHOWN rows of 9 pixels, at most WIDTH wide and never wider than the
        // screen minus 4.
        g.fill(2, bottom - SHOWN * 9, 2 + Math.min(WIDTH, s.width - 4), bottom, 0x80000000);
        // Walks the filtered log from newest to oldest. The newest goes on row 1 just above
        // bottom, older lines stack upward, and drawing stops after SHOWN rows.
        for (int i = entries.size() - 1, row = 1; i >= 0 && row <= SHOWN; i--, row++) {
            Entry e = entries.get(i);
            MutableComponent line = Component.empty();
            if (FishChat.CONFIG.showTime) line.append(Component.literal(TIME.format(Instant.ofEpochMilli(e.time)) + " ").withColor(0x8A7F76));
            line.append(e.shown);
            if (e.count > 1) line.append(Component.literal(" ×" + e.count).withStyle(ChatFormatting.GRAY));
            g.text(font, line, 4, bottom - row * 9, -1, true);
        }
    }

    /** Clic sur la barre : poignée (prendre / poser la barre), onglet ou bouton. Vrai si consommé. */
    private static boolean click(Screen s, double mx, double my) {
        // Placement comes first: while moving, a left click anywhere drops the bar with the grip
        // centred on the cursor, saves, and is consumed.
        if (moving) {
            moving = false;
            FishChat.CONFIG.tabX = Math.max(0, (int) mx - GRIP / 2);
            FishChat.CONFIG.tabY = Math.max(0, (int) my - BAR / 2);
            FishChat.CONFIG.save();
            return true;
        }
        int x = barX(s), y = barY(s);
        // Clicks above, below or left of the bar fall through, as do clicks past the last button.
        if (my < y || my >= y + BAR || mx < x) return false;
        // The assignment's value is true, so the grip click is consumed and arms moving.
        if (mx < x + GRIP) return moving = true;
        Font font = Minecraft.getInstance().font;
        x += GRIP;
        for (ChatClassifier.Category category : ChatClassifier.Category.values()) {
            int w = tabWidth(font, category);
            if (mx < x + w) {
                tab = category;
                // Selecting a tab clears its count, which also narrows it on the next frame.
                UNREAD.remove(category);
                return true;
            }
            x += w;
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            // The width is added before the test, so x is this button's right edge.
            x += buttonWidth(font, BUTTONS[i]);
            if (mx < x) {
                // Index 0 opens ConversationsScreen and index 1 opens FriendsScreen, following
                // BUTTONS order; each is given the chat screen.
                Minecraft.getInstance().gui.setScreen(i == 0 ? new ConversationsScreen(s) : new FriendsScreen(s));
                return true;
            }
        }
        return false;
    }

    /** Entrée dans l'onglet Guilde : le texte part par /g. Vrai si envoyé. */
    private static boolean guild(Screen s) {
        // Off the Guilde tab, Enter is left to the normal chat send.
        if (tab != ChatClassifier.Category.GUILDE) return false;
        Minecraft mc = Minecraft.getInstance();
        // The first EditBox among the screen's widgets is taken as the chat input; every outcome
        // is decided on that box.
        for (AbstractWidget widget : Screens.getWidgets(s)) {
            if (!(widget instanceof EditBox input)) continue;
            String text = input.getValue().strip();
            // Empty text, a command, or no connection leaves Enter to the normal send.
            if (text.isEmpty() || text.startsWith("/") || mc.getConnection() == null) return false;
            mc.getConnection().sendCommand("g " + text);
            // Closes the chat, as a normal send would.
            mc.gui.setScreen(null);
            return true;
        }
        return false;
    }
}
