/*
 * Modal screen that lists saved friends, then online players matching the search text, then an
 * entry for the typed name, and acts on clicks on each row. entries() rebuilds the list from
 * Friends, the connection's player list and the search box on every frame and every click, so
 * drawing and hit-testing see the same order. scroll is the index of the first visible entry,
 * shared by rendering, mouseClicked and mouseScrolled. Removing a friend takes two clicks on the
 * same row within 3000 ms, tracked by armed and armedAt. Closing saves the config and returns to a
 * fresh inventory, to the chat screen, or to no screen.
 */
package fr.pelvarix.fishingroomqol.chat;

import fr.pelvarix.fishingroomqol.core.Panel;
import fr.pelvarix.fishingroomqol.fishing.Menus;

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
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Liste des amis : une barre de recherche, puis la liste — les amis
 * d'abord, puis les joueurs en ligne correspondant à la recherche,
 * affichés avec un « + » pour les ajouter. Un clic ouvre la
 * conversation, un clic sur « ✕ » demande confirmation (second clic
 * en 3 s).
 */
public class FriendsScreen extends Screen {

    /**
     * Pixel height of one list row; the hover band and highlight use ROW - 2, leaving a 2 px gap
     * between rows.
     */
    private static final int ROW = 20;

    /**
     * friend marks saved friends and add marks suggestions; entries() only builds (true, false) or
     * (false, true), so add rows show "+ Ajouter" and never the remove or status parts.
     */
    private record Entry(String name, boolean friend, boolean add) {
    }

    /**
     * Null unless opened from the inventory or the chat, in which case onClose sets a null screen
     * and simply closes.
     */
    private final Screen parent;
    private EditBox search;
    /**
     * Reset to 0 whenever the search text changes and clamped in extractRenderState, so it can be
     * briefly too large after a wheel scroll.
     */
    private int scroll;
    /** Bouton ✕ armé par un premier clic (validé par un second en 3 s). */
    private String armed;
    /**
     * System.currentTimeMillis() of the arming click; the arm lapses 3000 ms later without any
     * timer.
     */
    private long armedAt;

    /** Largeur du panneau, recalculée à chaque {@code init}. */
    private int panelWidth = 280;

    public FriendsScreen(Screen parent) {
        super(Component.literal("Mes amis"));
        this.parent = parent instanceof InventoryScreen || parent instanceof ChatScreen ? parent : null;
    }

    private int panelHeight() {
        // Capped at 280 and otherwise 30 px shorter than the window; for example a 240 px window
        // gives a 210 px panel with 15 px above and below.
        return Math.min(height - 30, 280);
    }

    private int panelLeft() {
        return (width - panelWidth) / 2;
    }

    private int panelTop() {
        return (height - panelHeight()) / 2;
    }

    private int listTop() {
        // 44 px leaves room for the title at +8, the rule at +19 and the 14 px search box at +24.
        return panelTop() + 44;
    }

    private int listBottom() {
        // The 24 px kept at the bottom hold the footer rule and the notification toggle drawn at
        // bottom - 18.
        return panelTop() + panelHeight() - 24;
    }

    @Override
    protected void init() {
        // L'init tourne à chaque redimensionnement : le panneau se rétrécit
        // sur les petites fenêtres.
        panelWidth = Math.min(280, width - 16);
        int left = panelLeft();
        search = new EditBox(font, left + 10, panelTop() + 24, panelWidth - 20, 14,
                Component.literal("Recherche"));
        // 16 matches the longest name the typed-name entry accepts.
        search.setMaxLength(16);
        // Any edit puts the filtered list back at its first row.
        search.setResponder(text -> scroll = 0);
        addRenderableWidget(search);
        setInitialFocus(search);
    }

    /** Amis (filtrés), puis — si la recherche en vaut la peine — les joueurs
     *  en ligne absents de la liste, enfin l'entrée « Ajouter » explicite. */
    private List<Entry> entries() {
        // search is null before init, so the query is then empty and every friend is listed.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<Entry> result = new ArrayList<>();
        for (String friend : Friends.sorted()) {
            if (query.isEmpty() || friend.toLowerCase(Locale.ROOT).contains(query)) {
                result.add(new Entry(friend, true, false));
            }
        }
        // Online suggestions and the typed-name entry appear only from two characters on, so a
        // single letter filters friends alone.
        if (query.length() >= 2) {
            int shown = 0;
            boolean exact = false;
            if (minecraft != null && minecraft.getConnection() != null) {
                for (PlayerInfo player : minecraft.getConnection().getOnlinePlayers()) {
                    String name = player.getProfile().name();
                    // Checked before the skip below, so an exact match that is a friend or the
                    // player still prevents the typed-name entry.
                    if (name.equalsIgnoreCase(query)) {
                        exact = true;
                    }
                    if (Friends.isFriend(name) || !name.toLowerCase(Locale.ROOT).contains(query) || isMe(name)) {
                        continue;
                    }
                    // shown keeps counting past six, but only the first six matching players are
                    // added.
                    if (shown++ < 6) {
                        result.add(new Entry(name, false, true));
                    }
                }
            }
            // The query is already lowercased, so the pattern checks 2 to 16 letters, digits or
            // underscores; the entry keeps the casing typed in the box, for example "Bob" when no
            // online player is named bob.
            if (!exact && !Friends.isFriend(query) && query.matches("[a-z0-9_]{2,16}")) {
                result.add(new Entry(search.getValue().trim(), false, true));
            }
        }
        return result;
    }

    private boolean isMe(String name) {
        return minecraft != null && minecraft.player != null
                && minecraft.player.getPlainTextName().equalsIgnoreCase(name);
    }

    private int visibleRows() {
        // At least 1 so the scroll clamp and the draw loop always allow one row; with a 280 px
        // panel the list is 212 px high, giving 10 rows.
        return Math.max(1, (listBottom() - listTop()) / ROW);
    }

    private PlayerInfo info(String name) {
        return minecraft != null && minecraft.getConnection() != null
                ? minecraft.getConnection().getPlayerInfoIgnoreCase(name) : null;
    }

    // Pas d'extractBackground() vanilla (flou) : l'inventaire derrière reste net
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // A flat translucent dark fill replaces the default background.
        graphics.fill(0, 0, width, height, 0x90000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int left = panelLeft();
        int top = panelTop();
        int heightRect = panelHeight();
        Panel.box(graphics, left, top, panelWidth, heightRect, 240);
        graphics.text(font, Panel.capsOf(Component.literal("★ Mes amis").withColor(0xFFCC55)),
                left + 10, top + 8, 0xFFFFFFFF, true);
        Component counter = Panel.capsOf(Component.literal(Friends.onlineCount() + " en ligne · "
                + FishChat.CONFIG.friends.size() + " amis").withColor(0xA59A92));
        // Sur le panneau étroit, le compteur passe en version réduite.
        if (font.width(counter) > panelWidth - 100) {
            counter = Panel.capsOf(Component.literal(Friends.onlineCount() + "/"
                    + FishChat.CONFIG.friends.size()).withColor(0xA59A92));
        }
        graphics.text(font, counter,
                left + panelWidth - 10 - font.width(counter), top + 8, 0xFFFFFFFF, false);
        graphics.fill(left + 8, top + 19, left + panelWidth - 8, top + 20, 0x60C9963F);

        // The search widget is drawn by super; the placeholder comes after it so it shows over the
        // empty box.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        if (search.getValue().isEmpty()) {
            String placeholder = panelWidth >= 240 ? "Chercher un ami ou ajouter un pseudo…" : "Chercher ou ajouter…";
            graphics.text(font, Component.literal(placeholder).withStyle(ChatFormatting.DARK_GRAY),
                    left + 14, top + 27, 0xFFFFFFFF, false);
        }

        List<Entry> entries = entries();
        int rows = visibleRows();
        // Le filtre change la longueur de la liste : le scroll est ramené
        // dans les bornes avant tout rendu.
        scroll = Math.clamp(scroll, 0, Math.max(0, entries.size() - rows));

        int y = listTop();
        // The empty-list message is wrapped to panelWidth - 24 and each line is centred, 10 px
        // apart.
        if (entries.isEmpty()) {
            String message = FishChat.CONFIG.friends.isEmpty()
                    ? "Tape un pseudo ci-dessus pour ajouter ton premier ami."
                    : "Aucun ami ne correspond.";
            int messageY = y + 12;
            for (FormattedCharSequence line : font.split(
                    Component.literal(message).withStyle(ChatFormatting.GRAY), panelWidth - 24)) {
                graphics.text(font, line, left + (panelWidth - font.width(line)) / 2, messageY, 0xFFFFFFFF, false);
                messageY += 10;
            }
        }
        boolean separatorDrawn = false;
        Set<String> online = Groups.online();
        for (int index = scroll; index < entries.size() && index < scroll + rows; index++, y += ROW) {
            Entry entry = entries.get(index);
            // Add entries follow all friends, so a faint line is drawn once above the first
            // visible add row, even when it is the top row.
            if (entry.add() && !separatorDrawn) {
                separatorDrawn = true;
                graphics.fill(left + 10, y + 1, left + panelWidth - 10, y + 2, 0x30FFFFFF);
            }
            drawRow(graphics, entry, left + 8, y + 2, panelWidth - 16, Groups.isOnline(online, entry.name()), mouseX, mouseY);
        }
        if (entries.size() > rows) {
            int barTop = listTop();
            int barHeight = rows * ROW;
            // The thumb is proportional with an 8 px minimum; with 10 rows (200 px) and 25 entries
            // it is 80 px, and at scroll 5 of 15 it starts (200 - 80) * 5 / 15 = 40 px down.
            int thumbHeight = Math.max(8, barHeight * rows / entries.size());
            int thumbTop = barTop + (barHeight - thumbHeight) * scroll / Math.max(1, entries.size() - rows);
            graphics.fill(left + panelWidth - 6, barTop, left + panelWidth - 5, barTop + barHeight, 0x30FFFFFF);
            graphics.fill(left + panelWidth - 6, thumbTop, left + panelWidth - 5, thumbTop + thumbHeight, 0xC0D9A24A);
        }
        // Pied de panneau : bascule des notifications et rappel « Échap ».
        int footerY = top + heightRect - 18;
        graphics.fill(left + 8, footerY - 4, left + panelWidth - 8, footerY - 3, 0x40C9963F);

        MutableComponent notify = Component.literal(
                (FishChat.CONFIG.friendNotify ? "☑" : "☐")
                        + (panelWidth >= 240 ? " Prévenir quand un ami se connecte" : " Prévenir à la connexion"))
                .withStyle(hoverNotif(mouseX, mouseY) ? ChatFormatting.WHITE : ChatFormatting.GRAY);
        graphics.text(font, notify, left + 10, footerY, 0xFFFFFFFF, true);
        MutableComponent escape = Component.literal("Échap").withStyle(ChatFormatting.DARK_GRAY);
        // The "Échap" hint is dropped when it would not fit beside the toggle label with 30 px to
        // spare.
        if (font.width(notify) + font.width(escape) + 30 < panelWidth) {
            graphics.text(font, escape, left + panelWidth - 10 - font.width(escape), footerY, 0xFFFFFFFF, false);
        }
    }

    private boolean hoverNotif(double mouseX, double mouseY) {
        int footerY = panelTop() + panelHeight() - 18;
        // Hit box shared by the hover colour and mouseClicked: from panelLeft + 8 across min(200,
        // panelWidth - 40) px, and from footerY - 2 to footerY + 10.
        return mouseX >= panelLeft() + 8 && mouseX < panelLeft() + Math.min(200, panelWidth - 40)
                && mouseY >= footerY - 2 && mouseY < footerY + 10;
    }

    private void drawRow(GuiGraphicsExtractor graphics, Entry entry, int x, int y, int rowWidth,
                         boolean online, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + rowWidth && mouseY >= y && mouseY < y + ROW - 2;
        if (hovered) {
            graphics.fill(x, y, x + rowWidth, y + ROW - 2, 0x30FFFFFF);
        }
        PlayerSkin skin = Heads.skin(entry.name());
        // A 14 px square behind the 12 px face, green when the player is online, serves as the
        // status frame.
        graphics.fill(x + 3, y + 2, x + 17, y + 16, online ? 0xFF55DD66 : 0xFF3A3029);
        if (skin != null) {
            PlayerFaceExtractor.extractRenderState(graphics, skin, x + 4, y + 3, 12);
        } else {
            // With no skin from Heads, a dark tile shows the uppercase first letter of the name,
            // which must not be empty.
            graphics.fill(x + 4, y + 3, x + 16, y + 15, 0xFF2A211A);
            graphics.centeredText(font, Component.literal(entry.name().substring(0, 1).toUpperCase(Locale.ROOT))
                    .withStyle(ChatFormatting.GRAY), x + 10, y + 5, 0xFFFFFFFF);
        }
        graphics.text(font, Component.literal(entry.name())
                        .withStyle(entry.friend() && !online ? ChatFormatting.GRAY : ChatFormatting.WHITE),
                x + 22, y + 5, 0xFFFFFFFF, true);

        // right moves leftward as each right-aligned part is placed: remove label, ✉, unread
        // badge, then status.
        int right = x + rowWidth - 4;
        if (entry.add()) {
            MutableComponent add = Component.literal("+ Ajouter")
                    .withStyle(hovered ? ChatFormatting.GREEN : ChatFormatting.DARK_GREEN);
            graphics.text(font, add, right - font.width(add), y + 5, 0xFFFFFFFF, true);
            return;
        }

        // Same test as in mouseClicked, matched without case, so the "Retirer ?" prompt disappears
        // by itself after 3000 ms.
        boolean armedNow = entry.name().equalsIgnoreCase(armed) && System.currentTimeMillis() - armedAt < 3000;
        if (hovered || armedNow) {
            MutableComponent remove = Component.literal(armedNow ? "Retirer ?" : "✕")
                    .withStyle(armedNow || overRemove(mouseX, x, rowWidth, armedNow) ? ChatFormatting.RED : ChatFormatting.DARK_GRAY);
            graphics.text(font, remove, right - font.width(remove), y + 5, 0xFFFFFFFF, true);
            // Each right-aligned part is followed by an 8 px gap before the next one.
            right -= font.width(remove) + 8;
            MutableComponent message = Component.literal("✉").withStyle(ChatFormatting.LIGHT_PURPLE);
            graphics.text(font, message, right - font.width(message), y + 5, 0xFFFFFFFF, true);
            right -= font.width(message) + 8;
        }
        // The pink badge shows the unread count from the conversation store and only takes space
        // when it is above zero.
        int unread = FishChat.CONVERSATIONS.unread(entry.name());
        if (unread > 0) {
            String badge = String.valueOf(unread);
            int badgeWidth = font.width(badge) + 4;
            graphics.fill(right - badgeWidth, y + 4, right, y + 13, 0xFFFF77EE);
            graphics.text(font, Component.literal(badge), right - badgeWidth + 2, y + 5, 0xFF2A0F25, false);
            right -= badgeWidth + 6;
        }
        Component status;
        if (online) {
            status = Panel.capsOf(Component.literal("● en ligne").withColor(0x55DD66));
        } else {
            // friendSeen is keyed by the lowercased name and holds milliseconds; the elapsed time
            // is passed to Menus.human in seconds.
            Long lastSeen = FishChat.CONFIG.friendSeen.get(entry.name().toLowerCase(Locale.ROOT));
            status = Panel.capsOf(Component.literal(lastSeen == null ? "pas encore vu"
                    : "vu il y a " + Menus.human((System.currentTimeMillis() - lastSeen) / 1000)).withColor(0x8A7F76));
        }
        graphics.text(font, status, right - font.width(status), y + 5, 0xFFFFFFFF, false);
    }

    /**
     * The zone runs from the start of the shown label to the row's right edge, so it widens while
     * "Retirer ?" is shown.
     */
    private boolean overRemove(double mouseX, int x, int rowWidth, boolean armedNow) {
        // Sized on the label shown, so the "✕" zone leaves the ✉ icon beside it free.
        return mouseX >= x + rowWidth - 4 - font.width(armedNow ? "Retirer ?" : "✕") && mouseX < x + rowWidth;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        double mouseX = click.x();
        double mouseY = click.y();
        // The footer toggle is tested first and saved at once; the search widget comes next, then
        // the list rows.
        if (hoverNotif(mouseX, mouseY)) {
            FishChat.CONFIG.friendNotify = !FishChat.CONFIG.friendNotify;
            FishChat.CONFIG.save();
            return true;
        }
        if (super.mouseClicked(click, doubled)) {
            return true;
        }
        int x = panelLeft() + 8;
        int rowWidth = panelWidth - 16;
        // Clicks left or right of the row column, or above the list, fall through to other
        // handlers.
        if (mouseX < x || mouseX >= x + rowWidth || mouseY < listTop()) {
            return false;
        }
        // For example a click 25 px below listTop with scroll 3 gives 3 + 1 = index 4.
        int index = scroll + (int) ((mouseY - listTop()) / ROW);
        List<Entry> entries = entries();
        // Clicks below the last visible row, such as on the footer, do not reach entries hidden by
        // scrolling.
        if (index < 0 || index >= entries.size() || index >= scroll + visibleRows()) {
            return false;
        }
        Entry entry = entries.get(index);
        if (entry.add()) {
            // The add entry passes its name to Friends.toggleMessage, shows the returned text in
            // chat and clears the search.
            minecraft.player.sendSystemMessage(Component.literal(Friends.toggleMessage(entry.name())));
            search.setValue("");
            return true;
        }
        // A first click arms the row; a second on the same row within 3000 ms calls Friends.toggle
        // and disarms. Arming another row replaces the earlier one.
        if (overRemove(mouseX, x, rowWidth, entry.name().equalsIgnoreCase(armed) && System.currentTimeMillis() - armedAt < 3000)) {
            if (entry.name().equalsIgnoreCase(armed) && System.currentTimeMillis() - armedAt < 3000) {
                Friends.toggle(entry.name());
                armed = null;
            } else {
                armed = entry.name();
                armedAt = System.currentTimeMillis();
            }
            return true;
        }
        // A click anywhere else on a friend row opens the conversation and switches to MpScreen
        // without keeping this screen as its parent.
        FishChat.CONVERSATIONS.openConversation(entry.name());
        minecraft.gui.setScreen(new MpScreen(entry.name()));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves two rows; only the lower bound is applied here and the upper one
        // at the next render.
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY) * 2);
        return true;
    }

    @Override
    public void onClose() {
        // Saved on every close, whether or not anything changed.
        FishChat.CONFIG.save();
        // Retour à un inventaire neuf s'il était le parent ; sinon retour au
        // chat, ou fermeture.
        if (parent instanceof InventoryScreen && minecraft.player != null) {
            // A new InventoryScreen is built for the current player instead of reopening the
            // stored parent.
            minecraft.gui.setScreen(new InventoryScreen(minecraft.player));
        } else {
            minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the list is open.
        return false;
    }
}
