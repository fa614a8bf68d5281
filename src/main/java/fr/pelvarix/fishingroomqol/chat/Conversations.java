/*
 * Tracks private conversations: history saved per key in the config, plus the session's
 * open-window order, unread counts, activity times and do-not-disturb queue. Incoming lines enter
 * through onPrivate or wizz, which append through add and then raise unread and bring the window
 * forward through received, arrive and front. Under dnd the window is queued instead, and reply
 * opens the queue later. Keys keep their first-seen case in history and open, while maps keyed by
 * low() use lower case, so name lookups ignore case throughout. tick closes windows left without
 * activity longer than the configured delay.
 */
package fr.pelvarix.fishingroomqol.chat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * Les conversations : une par joueur, ou par groupe sous la clé « #id ». L'historique est dans
 * {@code FishChat.CONFIG.history} ; les non-lus, les fenêtres ouvertes et l'attente du « ne pas
 * déranger » ne durent que la session.
 *
 * <p>Fenêtres ouvertes : la première de la liste est au premier plan (à droite du dock).
 */
public class Conversations {
    /** Fermeture auto d'une fenêtre sans message, en secondes (0 = jamais), dans l'ordre des libellés. */
    public static final int[] AUTO_CLOSE = {0, 30, 60, 120, 300, 600};
    /**
     * Paired by index with AUTO_CLOSE, e.g. index 2 is 60 seconds and "1 min".
     */
    public static final List<String> AUTO_CLOSE_NAMES = List.of("Jamais", "30 s", "1 min", "2 min", "5 min", "10 min");

    /** Lignes gardées par conversation. */
    private static final int MAX_LINES = 300;

    /**
     * Front-first order, capped by trim at max(1, maxWindows).
     */
    private final List<String> open = new ArrayList<>();
    /** Clés en minuscules. */
    private final Map<String, Integer> unread = new HashMap<>();
    /** Dernier message ou ouverture de chaque fenêtre (clé en minuscules). */
    private final Map<String, Long> activity = new HashMap<>();
    /** MP reçus en « ne pas déranger », lus avec R. */
    private final List<String> waiting = new ArrayList<>();
    /** Dernière conversation qui a reçu un message. */
    private String last;

    private static String low(String key) {
        return key.toLowerCase(Locale.ROOT);
    }

    /** La clé déjà connue pour ce nom (casse d'origine), sinon le nom tel quel. */
    String key(String name) {
        // Saved history is checked before open windows, so another spelling reuses the stored key:
        // "bob" after a history under "Bob" gives "Bob".
        for (String key : FishChat.CONFIG.history.keySet()) if (key.equalsIgnoreCase(name)) return key;
        for (String key : open) if (key.equalsIgnoreCase(name)) return key;
        return name;
    }

    /** Toutes les conversations, la plus récente d'abord. */
    public List<String> all() {
        // Sorted by the time of each conversation's last line, newest first; an empty history
        // sorts as time 0, at the end.
        List<String> keys = new ArrayList<>(FishChat.CONFIG.history.keySet());
        keys.sort(Comparator.comparingLong((String key) -> {
            List<ChatConfig.Line> history = historyOf(key);
            return history.isEmpty() ? 0L : history.get(history.size() - 1).time;
        }).reversed());
        return keys;
    }

    public String title(String key) {
        ChatConfig.Group group = FishChat.GROUPS.byKey(key);
        return group != null && group.name != null ? group.name : key;
    }

    public int unread(String key) {
        return unread.getOrDefault(low(key), 0);
    }

    public void markRead(String key) {
        unread.remove(low(key));
    }

    public List<ChatConfig.Line> historyOf(String key) {
        // Returns the stored list itself, or an immutable empty list when there is none.
        List<ChatConfig.Line> history = FishChat.CONFIG.history.get(key(key));
        return history != null ? history : List.of();
    }

    public void delete(String key) {
        // Removes the history and unread count, then saves; an open window and its draft stay as
        // they are.
        FishChat.CONFIG.history.remove(key(key));
        unread.remove(low(key));
        FishChat.CONFIG.save();
    }

    public boolean isOpen(String key) {
        return Groups.containsName(open, key);
    }

    public void openConversation(String key) {
        key = key(key);
        // Activity is refreshed even for an open window, which restarts its auto-close delay. A
        // new window goes to the front and may push the backmost out.
        activity.put(low(key), System.currentTimeMillis());
        if (isOpen(key)) return;
        open.add(0, key);
        trim();
    }

    /** Au-delà du maximum, les fenêtres du fond se ferment. */
    private void trim() {
        while (open.size() > Math.max(1, FishChat.CONFIG.maxWindows)) open.remove(open.size() - 1);
    }

    public void setMinimized(String key, boolean minimized) {
        // Any other spelling is removed first, so the list keeps one entry per key.
        FishChat.CONFIG.minimizedWindows.removeIf(k -> k.equalsIgnoreCase(key));
        if (minimized) FishChat.CONFIG.minimizedWindows.add(key);
    }

    public boolean isMinimized(String key) {
        return Groups.containsName(FishChat.CONFIG.minimizedWindows, key);
    }

    public List<String> visibleWindows() {
        return new ArrayList<>(open);
    }

    public List<String> recentClosed(int max) {
        return all().stream().filter(key -> !isOpen(key)).limit(max).toList();
    }

    public void setDraft(String key, String text) {
        // A null or empty draft is removed instead of stored.
        if (text == null || text.isEmpty()) FishChat.CONFIG.drafts.remove(low(key));
        else FishChat.CONFIG.drafts.put(low(key), text);
    }

    public String draft(String key) {
        return FishChat.CONFIG.drafts.getOrDefault(low(key), "");
    }

    public void close(String key) {
        // Also clears the minimized flag, so a reopened window starts expanded.
        open.removeIf(k -> k.equalsIgnoreCase(key));
        setMinimized(key, false);
    }

    /** Ligne de wizz ; reçu, il ramène la fenêtre au premier plan. */
    public void wizz(Minecraft mc, String user, boolean fromMe) {
        // Wizz compte les lignes envoyées par ce début de texte.
        ChatConfig.Line line = new ChatConfig.Line(System.currentTimeMillis(), fromMe,
                fromMe ? "⚡ Tu as envoyé un wizz" : "⚡ " + user + " t'a envoyé un wizz !");
        // "*" marks a system line; search() skips lines with this sender.
        line.from = "*";
        add(user, line);
        // A received wizz brings the window forward, or queues it under dnd, but adds no unread
        // and plays no sound, unlike received().
        if (!fromMe) arrive(key(user));
    }

    /** Ajoute une ligne à l'historique (sauvegardé). */
    void add(String key, ChatConfig.Line line) {
        // Every line saves the config, and past MAX_LINES the oldest is dropped. Activity takes
        // the line's own time.
        List<ChatConfig.Line> history = FishChat.CONFIG.history.computeIfAbsent(key(key), k -> new ArrayList<>());
        history.add(line);
        if (history.size() > MAX_LINES) history.remove(0);
        activity.put(low(key), line.time);
        FishChat.CONFIG.save();
    }

    /** MP reçu, ou le nôtre renvoyé par le serveur. */
    void onPrivate(Minecraft mc, ChatClassifier.PrivateMessage pm) {
        // Les marques invisibles (présence) ne sont pas gardées.
        ChatConfig.Line line = new ChatConfig.Line(System.currentTimeMillis(), pm.fromMe(),
                pm.text().replace("\u200C", "").strip());
        // Only received lines get a sender name; sent lines rely on fromMe.
        if (!pm.fromMe()) line.from = pm.otherPlayer();
        // Both directions are filed under the other player, so one conversation holds the whole
        // exchange.
        add(pm.otherPlayer(), line);
        if (!pm.fromMe()) received(mc, key(pm.otherPlayer()));
    }

    /** Message reçu : non-lu, fenêtre (ou attente en « ne pas déranger ») et son. */
    void received(Minecraft mc, String key) {
        // No unread is added when this conversation is the focused one in an open MpScreen.
        boolean reading = mc.gui.screen() instanceof MpScreen screen && key.equalsIgnoreCase(screen.focusedName());
        if (!reading) unread.merge(low(key), 1, Integer::sum);
        arrive(key);
        if (FishChat.CONFIG.mpSound && !FishChat.CONFIG.dnd)
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING, 1.2f));
    }

    private void arrive(String key) {
        // Set even under dnd, so R can answer the latest sender.
        last = key;
        if (FishChat.CONFIG.dnd) {
            // Each conversation is queued once, ignoring case.
            if (!Groups.containsName(waiting, key)) waiting.add(key);
            return;
        }
        front(key);
    }

    private void front(String key) {
        // Removed and reinserted at index 0, so the window moves to the front without duplicating.
        // It is also unminimized and its activity refreshed.
        open.removeIf(k -> k.equalsIgnoreCase(key));
        open.add(0, key);
        setMinimized(key, false);
        activity.put(low(key), System.currentTimeMillis());
        trim();
    }

    /** MP en attente (« ne pas déranger »). */
    int waiting() {
        return waiting.size();
    }

    /** Touche R : les MP en attente s'ouvrent ; retourne la dernière conversation (ou null). */
    String reply() {
        // Queued windows open in queue order, each going to the front, so the last queued ends
        // frontmost. last is returned even when the queue was empty.
        for (String key : waiting) front(key);
        waiting.clear();
        return last;
    }

    /** Ferme les fenêtres restées sans message plus longtemps que le réglage. */
    void tick(Minecraft mc) {
        int seconds = FishChat.CONFIG.mpAutoClose;
        // Off when set to 0 or less, and paused while an MpScreen is open.
        if (seconds <= 0 || mc.gui.screen() instanceof MpScreen) return;
        long limit = System.currentTimeMillis() - seconds * 1000L;
        // With 60 seconds, a window last active 61 seconds ago closes. A window with no recorded
        // activity counts as time 0 and closes on the first check.
        open.removeIf(key -> activity.getOrDefault(low(key), 0L) < limit);
    }
}
