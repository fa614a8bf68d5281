/*
 * Runs a private-messaging screen that draws several conversation windows, laid out by MpWindows,
 * and places one shared EditBox at the bottom of the focused window. The field serves four modes:
 * sending a message, adding a member (which creates a group from a one-to-one conversation),
 * renaming a group, and searching, where each keystroke writes the query into MpWindows.SEARCH.
 * Drafts are kept per conversation in FishChat.CONVERSATIONS and swapped whenever the focus or the
 * mode changes. Clicks are tried in order against the input, the group members panel, then each
 * window's wizz box, header icons and close or minimize buttons; anything else on a window starts
 * a move or resize drag. Drags write into ChatConfig, and the config is saved on release. Most
 * actions end with refresh(), which sets the field's hint and length cap for the mode and moves
 * the field back into place.
 */
package fr.pelvarix.fishingroomqol.chat;

import com.mojang.blaze3d.platform.InputConstants;
import fr.pelvarix.fishingroomqol.core.Small;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// Messagerie privée : plusieurs fenêtres de conversation, avec un champ de saisie partagé
// placé dans la fenêtre active.
public class MpScreen extends Screen {


    /**
     * Decides what Enter does with the shared field: MESSAGE sends, ADD and RENAME submit and then
     * fall back to MESSAGE, and SEARCH ignores Enter.
     */
    private enum Mode { MESSAGE, ADD, RENAME, SEARCH }

    private Mode mode = Mode.MESSAGE;
    private String membersOpen;    // groupe dont le panneau des membres est ouvert
    /**
     * Red status text shown above the focused window; statusUntil is the epoch millisecond after
     * which it is no longer drawn.
     */
    private String status;
    private long statusUntil;
    private String focused;        // conversation où apparaît le champ
    private EditBox input;
    /**
     * Each of these labels is rewritten by refresh() only when it is non-null.
     */
    private Button opacityLabel;
    private Button textLabel;
    private Button inChatButton;
    /**
     * Set by mouseClicked, read by mouseDragged and reset to NONE by mouseReleased.
     */
    private Drag dragMode = Drag.NONE;
    /**
     * Snapshot taken at mouse press: cursor start, dock offsets, window base width, line count and
     * pixel rect. Every drag event recomputes from this snapshot and the total cursor offset, so
     * rounding never accumulates across events.
     */
    private double dragStartX;
    private double dragStartY;
    private int dragRight;
    private int dragBottom;
    private int dragBaseW;
    private int dragLines;
    private int dragX0;
    private int dragY0;
    private int dragH0;
    private String dragName;
    private String draftOwner; // conversation dont le champ contient le brouillon courant

    /**
     * target may be null; init then falls back to the first visible window.
     */
    public MpScreen(String target) {
        super(Component.literal("Messages privés"));
        this.focused = target;
    }

    public String focusedName() { return focused; }

    @Override
    protected void init() {
        // Sans conversation ciblée, on prend la première fenêtre visible ; elle est
        // dépliée et marquée comme lue.
        List<String> open = FishChat.CONVERSATIONS.visibleWindows();
        if (focused == null && !open.isEmpty()) focused = open.get(0);
        if (focused != null) {
            FishChat.CONVERSATIONS.openConversation(focused);
            FishChat.CONVERSATIONS.setMinimized(focused, false);
            FishChat.CONVERSATIONS.markRead(focused);
        }
        addRenderableWidget(Button.builder(Component.literal("✉ Mes conversations"),
                btn -> minecraft.gui.setScreen(new ConversationsScreen(null)))
                .bounds(width - 116, 6, 110, 16).build());
        // init also runs again when the screen is resized, so the text of the old field is stored
        // as its owner's draft before the field is rebuilt. On the first call input is still null
        // and nothing is saved. Clearing draftOwner forces syncDraft, called from refresh(), to
        // load the focused conversation's draft into the new box.
        saveDraft();
        draftOwner = null;
        input = new EditBox(font, 0, 0, 100, 12, Component.literal("Message"));
        input.setMaxLength(240);
        // In search mode every edit stores the query under the lowercased conversation name and
        // resets that window's scroll.
        input.setResponder(text -> {
            if (mode == Mode.SEARCH && focused != null) {
                MpWindows.SEARCH.put(focused.toLowerCase(Locale.ROOT), text);
                MpWindows.resetScroll(focused);
            }
        });
        addRenderableWidget(input);
        setInitialFocus(input);
        refresh();
    }

    /**
     * Set by addRecentButtons once it has placed at least one button.
     */
    private int recentX;
    private boolean hasRecent;

    /**
     * Lays up to 8 recently closed conversations out as a row of 14-px-high buttons at y = 52;
     * clicking one reopens it and opens a new MpScreen focused on it. Centering example: width 400
     * and total 200 give x = max(2, 200 - 100 + 30) = 130.
     */
    private void addRecentButtons() {
        List<String> recent = FishChat.CONVERSATIONS.recentClosed(8);
        if (recent.isEmpty()) return;
        int y = 52;
        int total = 0;
        for (String id : recent) total += font.width("◈ " + FishChat.CONVERSATIONS.title(id)) + 12 + 2;
        int x = Math.max(2, width / 2 - total / 2 + 30);
        for (String id : recent) {
            int w = font.width((Groups.isGroupKey(id) ? "◈ " : "") + FishChat.CONVERSATIONS.title(id)) + 12;
            addRenderableWidget(Button.builder(Component.literal((Groups.isGroupKey(id) ? "◈ " : "") + FishChat.CONVERSATIONS.title(id)),
                    btn -> {
                        FishChat.CONVERSATIONS.openConversation(id);
                        minecraft.gui.setScreen(new MpScreen(id));
                    }).bounds(x, y, w, 14).build());
            x += w + 2;
        }
        recentX = Math.max(2, width / 2 - total / 2 - 30);
        hasRecent = true;
    }

    /**
     * Adds delta, rounds to one decimal and clamps to [0.5, 2.0]. For example, step(1.0f, 0.1f)
     * gives 1.1, and step(0.5f, -0.1f) gives 0.4, which is clamped to 0.5.
     */
    private static float step(float value, float delta) {
        return Math.clamp(Math.round((value + delta) * 10f) / 10f, 0.5f, 2.0f);
    }

    // Le champ est partagé entre les fenêtres : on range le brouillon quand on quitte
    // une conversation et on le remet quand on y revient.
    private void saveDraft() {
        // Only message text counts as a draft, so add, rename or search input never overwrites a
        // conversation's saved draft.
        if (input == null || draftOwner == null || mode != Mode.MESSAGE) return;
        FishChat.CONVERSATIONS.setDraft(draftOwner, input.getValue());
    }

    /**
     * Runs on every refresh. When the owner already matches the focused conversation
     * (case-insensitive), it returns early so the text being typed is kept. Otherwise it stores
     * the old owner's text and loads the new conversation's draft, or an empty string if nothing
     * is focused.
     */
    private void syncDraft() {
        if (input == null || mode != Mode.MESSAGE) return;
        if (draftOwner != null && draftOwner.equalsIgnoreCase(String.valueOf(focused)))
            return;
        saveDraft();
        input.setValue(focused != null ? FishChat.CONVERSATIONS.draft(focused) : "");
        draftOwner = focused;
    }

    @Override
    public void removed() {
        saveDraft();
        // SEARCH is shared static state, so it is emptied here to keep a filter from persisting
        // once the screen is gone.
        MpWindows.SEARCH.clear();
        super.removed();
    }


    private void refresh() {
        syncDraft();
        ChatConfig c = FishChat.CONFIG;
        // Opacity is shown as a share of 255: mpAlpha 128 gives round(50.2) = 50 %. A scale of
        // 1.25 shows as 125 %.
        if (opacityLabel != null) opacityLabel.setMessage(Component.literal("Fond : " + Math.round(c.mpAlpha * 100f / 255f) + " %"));
        if (textLabel != null) textLabel.setMessage(Component.literal("Texte : " + Math.round(c.mpScale * 100f) + " %"));
        if (inChatButton != null) inChatButton.setMessage(Component.literal("Dans le chat : " + (c.mpInChat ? "oui" : "non")));
        if (input != null) {
            boolean isGroup = Groups.isGroupKey(focused);
            // Each mode sets its own length cap and coloured hint. ADD allows 16 characters, the
            // Minecraft username limit; RENAME allows 24, SEARCH 40 and MESSAGE 220. The 240 set
            // in init is replaced here.
            switch (mode) {
                case ADD -> { input.setMaxLength(16); input.setHint(Component.literal(isGroup ? "Pseudo à ajouter au groupe…" : "Pseudo à ajouter (crée un groupe)…").withStyle(ChatFormatting.GREEN)); }
                case RENAME -> { input.setMaxLength(24); input.setHint(Component.literal("Nouveau nom du groupe…").withStyle(ChatFormatting.YELLOW)); }
                case SEARCH -> { input.setMaxLength(40); input.setHint(Component.literal("Chercher dans la conversation…").withStyle(ChatFormatting.AQUA)); }
                default -> { input.setMaxLength(isGroup ? 220 : 220); input.setHint(net.minecraft.network.chat.Component.empty()); }
            }
        }
        placeInput();
        // placeInput hides the field when there is no focused window, and keyboard focus is given
        // only to a visible field.
        if (input != null && input.visible) {
            setFocused(input);
            input.setFocused(true);
        }
    }

    private void setStatus(String text) {
        status = text;
        // The status stays visible for 5000 ms from this call.
        statusUntil = System.currentTimeMillis() + 5000L;
    }

    private void setMode(Mode target) {
        // The draft must be saved before the mode changes, because saveDraft does nothing outside
        // MESSAGE mode. Clearing draftOwner makes the later return to MESSAGE reload the stored
        // draft instead of keeping the add or rename text.
        saveDraft();
        draftOwner = null;
        // Quitter la recherche vide la recherche partagée
        if (mode == Mode.SEARCH && target != Mode.SEARCH) MpWindows.SEARCH.clear();
        mode = target;
        // Search starts from an empty query and needs no group lookup.
        if (target == Mode.SEARCH) { input.setValue(""); refresh(); return; }
        if (target != Mode.MESSAGE) {
            ChatConfig.Group g = FishChat.GROUPS.byKey(focused);
            // RENAME pre-fills the group's current name; ADD, or a missing group, starts blank.
            input.setValue(target == Mode.RENAME && g != null ? g.name : "");
        }
        refresh();
    }

    /**
     * Asks MpWindows for the current layout and returns the rect it flags as focused, or null when
     * none is.
     */
    private MpWindows.Rect focusedRect() {
        for (MpWindows.Rect rect : MpWindows.layout(width, height, focused, true))
            if (rect.focused()) return rect;
        return null;
    }

    /**
     * Docks the field inside the bottom of the focused window, scaled by mpScale. Example at scale
     * 1.0 with rect (100, 50, 200, 80): x = 103, y = 50 + 80 - 16 + 2 = 116, width = 194.
     */
    private void placeInput() {
        if (input == null) return;
        MpWindows.Rect rect = focusedRect();
        if (rect == null) { input.visible = false; return; }
        float scale = FishChat.CONFIG.mpScale;
        input.visible = true;
        input.setX(rect.x() + Math.round(3 * scale));
        input.setY(rect.y() + rect.h() - Math.round(16 * scale) + Math.max(1, Math.round(2 * scale)));
        input.setWidth(rect.w() - Math.round(6 * scale));
    }

    /**
     * Expands a minimized window. Switching to a different conversation drops any non-message mode
     * and clears the search; re-focusing the same conversation keeps the current mode.
     */
    private void focus(String name) {
        if (FishChat.CONVERSATIONS.isMinimized(name)) FishChat.CONVERSATIONS.setMinimized(name, false);
        if (focused == null || !focused.equalsIgnoreCase(name)) {
            if (mode == Mode.SEARCH) MpWindows.SEARCH.clear();
            mode = Mode.MESSAGE;
        }
        focused = name;
        FishChat.CONVERSATIONS.markRead(name);
        refresh();
    }

    /**
     * Returns the first visible window that is not minimized, or null; it picks the new focus
     * after the focused window is closed or minimized.
     */
    private String firstExpanded() {
        for (String name : FishChat.CONVERSATIONS.visibleWindows())
            if (!FishChat.CONVERSATIONS.isMinimized(name)) return name;
        return null;
    }

    private void send() {
        String text = input.getValue().strip();
        // Nothing is sent without a focused conversation or a player connection.
        if (focused == null || minecraft.player == null) return;
        Groups groups = FishChat.GROUPS;
        boolean isGroup = Groups.isGroupKey(focused);
        // In a group, ADD invites the name into it. In a one-to-one conversation it creates a
        // group from the partner and the typed name; create returns either the new key or an error
        // prefixed with "!".
        if (mode == Mode.ADD) {
            if (text.isEmpty()) return;
            if (isGroup) {
                String error = groups.addMember(Groups.idOf(focused), text);
                if (error != null) setStatus(error);
            } else {
                String created = groups.create(focused, text);
                if (created.startsWith("!")) setStatus(created.substring(1));
                else { FishChat.CONVERSATIONS.openConversation(created); focused = created; }
            }
            input.setValue("");
            mode = Mode.MESSAGE;
            refresh();
            return;
        }
        if (mode == Mode.SEARCH) return; // Entrée n'envoie rien ; la recherche s'applique à la frappe
        if (mode == Mode.RENAME) {
            // Rename text is applied only to groups; empty text just leaves the mode.
            if (!text.isEmpty() && isGroup) { String error = groups.rename(Groups.idOf(focused), text); if (error != null) setStatus(error); }
            input.setValue("");
            mode = Mode.MESSAGE;
            refresh();
            return;
        }
        if (text.isEmpty()) return;
        // Group messages go through Groups; one-to-one messages become a /msg command (sendCommand
        // takes the command without a slash).
        if (isGroup) { String error = groups.sendMessage(Groups.idOf(focused), text); if (error != null) setStatus(error); }
        else minecraft.player.connection.sendCommand("msg " + focused + " " + text);
        input.setValue("");
        // The stored draft is cleared as well, so the sent text does not come back when the
        // conversation is refocused.
        FishChat.CONVERSATIONS.setDraft(focused, "");
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int code = event.key();
        if (code == InputConstants.KEY_ESCAPE) {
            // Escape backs out one step at a time: it leaves the current mode, then closes the
            // members panel, and only then closes the screen.
            if (mode != Mode.MESSAGE) setMode(Mode.MESSAGE);
            else if (membersOpen != null) membersOpen = null;
            else onClose();
            return true;
        }
        // Ctrl+F toggles search, and only while a conversation is focused.
        if (code == InputConstants.KEY_F && (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0 && focused != null) {
            setMode(mode == Mode.SEARCH ? Mode.MESSAGE : Mode.SEARCH);
            return true;
        }
        if (code == InputConstants.KEY_RETURN || code == InputConstants.KEY_NUMPADENTER) { send(); return true; }
        if (code == InputConstants.KEY_TAB) {
            List<String> open = FishChat.CONVERSATIONS.visibleWindows();
            if (!open.isEmpty()) {
                int index = 0;
                // The lookup is case-insensitive. If focused is not found, index stays 0 and Tab
                // moves to the second window. With windows [a, b, c] and c focused, (2 + 1) % 3
                // picks a.
                for (int i = 0; i < open.size(); i++) if (open.get(i).equalsIgnoreCase(focused)) index = i;
                focus(open.get((index + 1) % open.size()));
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        // Clicks on the visible field go to the widgets, so the cursor can be placed inside the
        // text.
        if (input.visible && input.isMouseOver(mx, my)) return super.mouseClicked(event, doubleClick);

        // Panel actions apply to the group whose panel is open (membersOpen), not to the focused
        // window.
        for (PanelItem item : panelItems()) {
            if (!item.contains(mx, my)) continue;
            String key = Groups.idOf(membersOpen);
            switch (item.action()) {
                case "remove" -> { String error = FishChat.GROUPS.removeMember(key, item.arg()); if (error != null) setStatus(error); }
                case "mod", "unmod" -> { String error = FishChat.GROUPS.setMod(key, item.arg(), item.action().equals("mod")); if (error != null) setStatus(error); }
                // Focuses the panel's group first, so the ADD field appears in that group's
                // window.
                case "add" -> { focus(membersOpen); setMode(Mode.ADD); }
                case "leave" -> { FishChat.GROUPS.leave(key); membersOpen = null; }
            }
            refresh();
            return true;
        }
        // A click inside the panel that misses every item is swallowed, so it neither reaches the
        // windows underneath nor closes the screen.
        if (panelContains(mx, my)) return true;

        // Only the first window containing the cursor handles the click.
        for (MpWindows.Rect rect : MpWindows.layout(width, height, focused, true)) {
            if (!rect.contains(mx, my)) continue;
            int hit = rect.icon(mx, my);
            boolean isGroup = Groups.isGroupKey(rect.name());
            // wizz d'abord
            int[] wiz = MpWindows.wizzBox(rect);
            // The wizz box is {x, y, w, h} and is tested with half-open bounds.
            if (wiz != null && mx >= wiz[0] && mx < wiz[0] + wiz[2] && my >= wiz[1] && my < wiz[1] + wiz[3]) {
                focus(rect.name());
                String error = Wizz.send(rect.name());
                if (error != null) setStatus(error);
                return true;
            }
            // Icon 0 enters ADD in any window; in a one-to-one conversation, submitting it creates
            // a group.
            if (hit == 0) { focus(rect.name()); setMode(Mode.ADD); return true; }
            if (hit == 1 && isGroup) {
                focus(rect.name());
                ChatConfig.Group group = FishChat.GROUPS.byKey(rect.name());
                // Renaming is refused with a status message when the player may not rename; if the
                // group lookup returns null, RENAME mode opens anyway.
                if (group != null && !Groups.canRename(group, Groups.myName())) {
                    setStatus("Seuls l'admin et les modérateurs peuvent renommer le groupe.");
                    return true;
                }
                setMode(Mode.RENAME);
                return true;
            }
            if (hit == 2 && isGroup) {
                // Clicking the members icon of the window whose panel is open closes the panel;
                // clicking it on another group switches the panel to that group.
                membersOpen = rect.name().equalsIgnoreCase(membersOpen) ? null : rect.name();
                focus(rect.name());
                return true;
            }
            if (rect.onClose(mx, my)) {
                FishChat.CONVERSATIONS.close(rect.name());
                // Closing rebuilds the screen. When the closed window was focused, focus moves to
                // the first expanded window.
                minecraft.gui.setScreen(new MpScreen(rect.name().equalsIgnoreCase(focused) ? firstExpanded() : focused));
                return true;
            }
            if (rect.onMinimize(mx, my)) {
                boolean now = !rect.minimized();
                FishChat.CONVERSATIONS.setMinimized(rect.name(), now);
                // Minimizing the focused window moves the focus elsewhere; expanding a window
                // focuses it.
                if (now && rect.name().equalsIgnoreCase(focused)) focused = firstExpanded();
                else if (!now) focus(rect.name());
                refresh();
                return true;
            }

            ChatConfig c = FishChat.CONFIG;
            dragStartX = mx; dragStartY = my;
            dragName = rect.name();
            dragRight = c.mpRight; dragBottom = c.mpBottom;
            dragBaseW = rect.baseW(); dragLines = rect.lines();
            dragX0 = rect.x(); dragY0 = rect.y(); dragH0 = rect.h();
            // A minimized window can only be dragged by its header, which moves the whole dock,
            // and that branch returns without calling focus. Any other click on it reaches
            // focus(), which expands it. On an expanded window, the grip starts a resize, the
            // header a move, and the body only focuses.
            if (rect.minimized()) {
                if (rect.onHeader(mx, my) && !rect.onMinimize(mx, my)) { dragMode = Drag.MOVE_DOCK; return true; }
            } else if (rect.onGrip(mx, my)) {
                dragMode = Drag.RESIZE;
            } else if (rect.onHeader(mx, my)) {
                dragMode = Drag.MOVE;
            }
            focus(rect.name());
            return true;
        }
        // Widgets get whatever click remains; a click that nothing handles closes the screen.
        if (super.mouseClicked(event, doubleClick)) { refresh(); return true; }
        onClose(); // clic dans le vide : ferme l'écran
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragMode == Drag.NONE) return super.mouseDragged(event, dx, dy);
        ChatConfig c = FishChat.CONFIG;
        double cx = event.x(), cy = event.y();
        float scale = c.mpScale;
        if (dragMode == Drag.MOVE_DOCK) {
            int margin = 40;
            // Dock offsets are measured from the right and bottom edges, so moving the cursor
            // right lowers mpRight. Example: mpRight 10 and a 25 px move right give -15, which is
            // clamped to 0. Offsets are also capped at width - 40 and height - 30.
            c.mpRight = Math.clamp((int) Math.round(dragRight - (cx - dragStartX)), 0, Math.max(0, width - margin));
            c.mpBottom = Math.clamp((int) Math.round(dragBottom - (cy - dragStartY)), 0, Math.max(0, height - 30));
        } else if (dragMode == Drag.MOVE) {
            // La fenêtre suit le curseur.
            ChatConfig.WindowState st = MpWindows.state(dragName);
            // Position is measured from the top-left corner and is only kept non-negative.
            st.x = Math.max(0, (int) Math.round(dragX0 + (cx - dragStartX)));
            st.y = Math.max(0, (int) Math.round(dragY0 + (cy - dragStartY)));
        } else {
            // Le mouvement souris est converti en largeur et en nombre de lignes selon l'échelle.
            ChatConfig.WindowState st = MpWindows.state(dragName);
            int stepY = font.lineHeight + 1;
            // The grip sits on the left edge, so dragging left widens the window. Example: base
            // 200, scale 1.0 and 50 px to the left give 250, clamped to 120..420. With stepY 10,
            // dragging up 30 px adds 3 lines, clamped to 2..30.
            int newW = Math.clamp((int) Math.round(dragBaseW - (cx - dragStartX) / scale), 120, 420);
            int newLines = Math.clamp((int) Math.round(dragLines - (cy - dragStartY) / (scale * stepY)), 2, 30);
            st.w = newW;
            st.lines = newLines;
            // Ancre le coin bas-droit : la fenêtre s'étend vers le haut-gauche quand on tire
            // vers le haut/gauche
            int newPxW = Math.round(newW * scale), newPxH = dragH0 + Math.round((newLines - dragLines) * stepY * scale);
            // Example: dragX0 100, base 200, scale 1.0 and new width 250 give x = 100 + 200 - 250
            // = 50, so the right edge stays at 300.
            st.x = Math.max(0, dragX0 + Math.round(dragBaseW * scale) - newPxW);
            st.y = Math.max(0, dragY0 + dragH0 - newPxH);
        }
        placeInput();
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Saving once on release avoids writing the config on every drag event.
        if (dragMode != Drag.NONE) { dragMode = Drag.NONE; FishChat.CONFIG.save(); refresh(); return true; }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double h, double v) {
        if (v != 0)
            for (MpWindows.Rect rect : MpWindows.layout(width, height, focused, true))
                if (rect.contains(mx, my) && !rect.minimized()) {
                    // Scrolls the first non-minimized window under the cursor by 2 per notch;
                    // positive v (wheel up) passes +2.
                    MpWindows.scroll(rect.name(), v > 0 ? 2 : -2);
                    return true;
                }
        return super.mouseScrolled(mx, my, h, v);
    }

    private enum Drag { NONE, MOVE, MOVE_DOCK, RESIZE }

    /**
     * panelBox, panelItems and drawPanel all step rows by ROW_H below a 16 px header, so drawing
     * and hit areas line up.
     */
    private static final int PANEL_W = 182, ROW_H = 11;

    /**
     * Clickable area of a panel control with half-open bounds; action is matched by string in both
     * mouseClicked and drawPanel.
     */
    private record PanelItem(int x, int y, int w, int h, String action, String arg) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Returns {x, y, w, h}, or null when no panel is open, the group is gone, or its window is
     * minimized or absent from the layout. Example height: 3 members, 1 invitee and an active
     * group give 16 + 4 × 11 + 28 = 88. The panel sits 4 px left of the window, or to its right
     * (capped at width - PANEL_W) when it would go off-screen. The local height shadows the field,
     * hence this.height.
     */
    private int[] panelBox() {
        if (membersOpen == null) return null;
        ChatConfig.Group group = FishChat.GROUPS.byKey(membersOpen);
        if (group == null) return null;
        for (MpWindows.Rect rect : MpWindows.layout(width, height, focused, true)) {
            if (!rect.name().equalsIgnoreCase(membersOpen) || rect.minimized()) continue;
            int rows = group.members.size() + group.pending.size();
            int height = 16 + rows * ROW_H + (group.active ? 28 : 0);
            int px = rect.x() - PANEL_W - 4;
            if (px < 0) px = Math.min(width - PANEL_W, rect.x() + rect.w() + 4);
            int py = Math.clamp(rect.y(), 0, Math.max(0, this.height - height));
            return new int[] { px, py, PANEL_W, height };
        }
        return null;
    }

    private boolean panelContains(double mx, double my) {
        int[] box = panelBox();
        return box != null && mx >= box[0] && mx < box[0] + box[2] && my >= box[1] && my < box[1] + box[3];
    }

    /**
     * Builds controls for an active group only. The player's own row gets none. The remove cross
     * takes the rightmost 12 px of a row, and the mod toggle sits 13 px further left but never
     * appears on an admin. Below the rows, after a 4 px gap, "add" appears while members plus
     * invitees number fewer than 10; "leave" always follows one row lower.
     */
    private List<PanelItem> panelItems() {
        List<PanelItem> items = new ArrayList<>();
        int[] box = panelBox();
        if (box == null) return items;
        ChatConfig.Group group = FishChat.GROUPS.byKey(membersOpen);
        if (!group.active) return items;
        String me = minecraft.player != null ? minecraft.player.getPlainTextName() : "";
        int y = box[1] + 16;
        for (String member : group.members) {
            if (!member.equalsIgnoreCase(me)) {
                if (Groups.canRemove(group, me, member))
                    items.add(new PanelItem(box[0] + box[2] - 12, y, 12, ROW_H, "remove", member));
                if (Groups.canManageMods(group, me) && !Groups.isAdmin(group, member))
                    items.add(new PanelItem(box[0] + box[2] - 25, y, 12, ROW_H,
                            Groups.isMod(group, member) ? "unmod" : "mod", member));
            }
            y += ROW_H;
        }
        for (String invitee : group.pending) {
            if (Groups.canRemove(group, me, invitee))
                items.add(new PanelItem(box[0] + box[2] - 12, y, 12, ROW_H, "remove", invitee));
            y += ROW_H;
        }
        y += 4;
        if (group.members.size() + group.pending.size() < 10)
            items.add(new PanelItem(box[0] + 3, y, box[2] - 6, ROW_H, "add", null));
        items.add(new PanelItem(box[0] + 3, y + ROW_H, box[2] - 6, ROW_H, "leave", null));
        return items;
    }

    /**
     * Draws the rows in the same order and spacing as panelItems, then overlays the controls taken
     * from panelItems itself, so icons and click areas share the same geometry.
     */
    private void drawPanel(GuiGraphicsExtractor graphics, int mx, int my) {
        int[] box = panelBox();
        if (box == null) return;
        ChatConfig.Group group = FishChat.GROUPS.byKey(membersOpen);
        graphics.fill(box[0], box[1], box[0] + box[2], box[1] + box[3], 0xE0141008);
        graphics.fill(box[0], box[1], box[0] + box[2], box[1] + 13, 0xF03A3020);
        // The count out of 10 includes only accepted members, not pending invitees.
        graphics.text(font, Component.literal("Membres (" + group.members.size() + "/10)").withStyle(ChatFormatting.AQUA),
                box[0] + 4, box[1] + 3, -1, true);

        Set<String> onlineNames = Groups.online();
        String me = minecraft.player != null ? minecraft.player.getPlainTextName() : "";
        int y = box[1] + 16;
        for (String member : group.members) {
            // The player's own row always shows as online.
            boolean online = member.equalsIgnoreCase(me) || Groups.isOnline(onlineNames, member);
            Component line = Component.literal("● ").withStyle(online ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                    .append(Component.literal(member).withStyle(online ? ChatFormatting.WHITE : ChatFormatting.GRAY));
            if (Groups.isAdmin(group, member)) line = line.copy().append(Component.literal(" admin").withStyle(ChatFormatting.GOLD));
            else if (Groups.isMod(group, member)) line = line.copy().append(Component.literal(" modo").withStyle(ChatFormatting.AQUA));
            if (member.equalsIgnoreCase(me)) line = line.copy().append(Component.literal(" (toi)").withStyle(ChatFormatting.DARK_GRAY));
            else if (FishChat.CONFIG.noModUsers.containsKey(member.toLowerCase(Locale.ROOT))
                    && !FishChat.GROUPS.hasMod(member))
                line = line.copy().append(Component.literal(" sans le mod").withStyle(ChatFormatting.RED));
            graphics.text(font, line, box[0] + 4, y + 1, -1, true);
            y += ROW_H;
        }
        for (String invitee : group.pending) {
            Component line = Component.literal("◌ ").withStyle(ChatFormatting.YELLOW)
                    .append(Component.literal(invitee).withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(" invité…").withStyle(ChatFormatting.YELLOW));
            graphics.text(font, line, box[0] + 4, y + 1, -1, true);
            y += ROW_H;
        }
        for (PanelItem item : panelItems()) {
            boolean hovered = item.contains(mx, my);
            switch (item.action()) {
                case "remove" -> graphics.text(font, Component.literal("✕").withStyle(hovered ? ChatFormatting.RED : ChatFormatting.DARK_RED),
                        item.x() + 2, item.y() + 1, -1, true);
                case "mod" -> graphics.text(font, Component.literal("▲").withStyle(hovered ? ChatFormatting.AQUA : ChatFormatting.DARK_AQUA),
                        item.x() + 2, item.y() + 1, -1, true);
                case "unmod" -> graphics.text(font, Component.literal("▼").withStyle(hovered ? ChatFormatting.YELLOW : ChatFormatting.GOLD),
                        item.x() + 2, item.y() + 1, -1, true);
                case "add" -> graphics.text(font, Component.literal("+ Ajouter un membre").withStyle(hovered ? ChatFormatting.GREEN : ChatFormatting.DARK_GREEN),
                        item.x() + 1, item.y() + 1, -1, true);
                case "leave" -> graphics.text(font, Component.literal("Quitter le groupe").withStyle(hovered ? ChatFormatting.RED : ChatFormatting.DARK_RED),
                        item.x() + 1, item.y() + 1, -1, true);
            }
        }
        // For an inactive group, this line is drawn just below the rows in place of the controls.
        if (!group.active)
            graphics.text(font, Component.literal("Tu ne fais plus partie du groupe").withStyle(ChatFormatting.GRAY),
                    box[0] + 4, y + 2, -1, true);
        // A hovered control gives a specific tip; otherwise an active group shows the role
        // summary. The tip strip is drawn under the panel and widened to fit the text.
        String tip = null;
        for (PanelItem item : panelItems()) {
            if (!item.contains(mx, my)) continue;
            tip = switch (item.action()) {
                case "remove" -> "Retirer " + item.arg() + " du groupe";
                case "mod" -> "Nommer " + item.arg() + " modérateur";
                case "unmod" -> "Retirer le rôle de modérateur à " + item.arg();
                default -> null;
            };
        }
        if (tip == null && group.active)
            tip = Groups.legacy(group) ? "Ancien groupe : tout le monde a tous les droits"
                    : "Admin : tout · Modo : retirer, renommer · Membre : ajouter";
        if (tip != null) {
            int w = font.width(tip) + 8;
            graphics.fill(box[0], box[1] + box[3] + 1, box[0] + Math.max(box[2], w), box[1] + box[3] + 13, 0xD0141008);
            graphics.text(font, Component.literal(tip).withStyle(ChatFormatting.GRAY), box[0] + 4, box[1] + box[3] + 3, -1, true);
        }
    }

    @Override
    public void tick() { placeInput(); }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: widgets, members panel, header tooltip, then the mode hint and status. The
        // hint sits 10 px above the focused window, and the status moves up to 20 px above it when
        // a hint is shown.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        drawPanel(graphics, mouseX, mouseY);
        headerTips(graphics, mouseX, mouseY);
        MpWindows.Rect rect = focusedRect();
        if (rect != null) {
            String hint = switch (mode) {
                case ADD -> Groups.isGroupKey(focused) ? "Ajouter un membre (Entrée pour valider, Échap pour annuler)" : "Ajouter quelqu'un crée un groupe avec " + focused;
                case RENAME -> "Renommer le groupe (Entrée pour valider)";
                case SEARCH -> "Recherche dans la conversation (Ctrl+F ou Échap pour revenir)";
                default -> null;
            };
            if (hint != null)
                graphics.text(font, Component.literal(hint).withStyle(ChatFormatting.YELLOW), rect.x(), rect.y() - 10, -1, true);
            if (status != null && System.currentTimeMillis() < statusUntil)
                graphics.text(font, Component.literal(status).withStyle(ChatFormatting.RED), rect.x(), rect.y() - (hint != null ? 20 : 10), -1, true);
        }
        if (focused == null) {
            graphics.centeredText(font, Component.literal("Aucune conversation ouverte : ouvre « Mes conversations » en haut à droite.").withStyle(ChatFormatting.GRAY), width / 2, height / 2, -1);
        } else {
            rect = focusedRect();
            if (rect != null) {
                Component help = Component.literal(Small.caps("entrée : envoyer · tab : suivante · ctrl+f : chercher"))
                        .withColor(0x8A7F76);
                // The help line is right-aligned under the focused window and kept on screen at
                // both the left edge and the bottom.
                int helpX = Math.max(2, rect.x() + rect.w() - font.width(help));
                graphics.text(font, help, helpX, Math.min(height - 9, rect.y() + rect.h() + 3), -1, true);
            }
        }
    }

    // Survol de l'en-tête : texte d'aide dans l'infobulle. On le pose ici, après les widgets
    // et les fenêtres, pour qu'il s'affiche par-dessus.
    private void headerTips(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Checks header parts in the same order as mouseClicked, so the tooltip describes the
        // action a click would take. Only the first window whose header is under the cursor gets a
        // tip.
        for (MpWindows.Rect rect : MpWindows.layout(width, height, focused, true)) {
            if (!rect.onHeader(mouseX, mouseY)) continue;
            String tip = null;
            int[] wiz = MpWindows.wizzBox(rect);
            if (wiz != null && mouseX >= wiz[0] && mouseX < wiz[0] + wiz[2] && mouseY >= wiz[1] && mouseY < wiz[1] + wiz[3]) {
                String wizBlock = Wizz.blocked(rect.name());
                tip = "Wizz : sa fenêtre revient au premier plan et tremble, pour le relancer quand il ne répond pas."
                        + (wizBlock != null ? "\n" + wizBlock : "");
            }
            else if (rect.onClose(mouseX, mouseY)) tip = "Fermer la conversation";
            else if (rect.onMinimize(mouseX, mouseY)) tip = rect.minimized() ? "Agrandir" : "Réduire";
            else if (rect.icon(mouseX, mouseY) == 0) tip = "Ajouter quelqu'un (crée un groupe)";
            else if (rect.icon(mouseX, mouseY) == 1 && Groups.isGroupKey(rect.name())) tip = "Renommer le groupe";
            else if (rect.icon(mouseX, mouseY) == 2 && Groups.isGroupKey(rect.name())) tip = "Membres du groupe";
            else if (mouseX <= rect.x() + rect.grip()) tip = "Glisser : changer la taille";
            else tip = "Glisser : déplacer";
            graphics.setTooltipForNextFrame(font, Component.literal(tip), mouseX, mouseY);
            return;
        }
    }

    @Override
    public void onClose() {
        // Saves the config on every close.
        FishChat.CONFIG.save();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
