package fr.pelvarix.fishingroomqol.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Wizz: a nudge that shakes the correspondent's conversation window.
 *
 * <p>It is a normal /msg "Wizz !" followed by a mark of 5 zero-width characters (the presence
 * mark has 3). Receiving clients treat it as a wizz (sound + shaking window).
 *
 * <p>Limits:
 * <li>cooldown of 1 minute per correspondent for sending;
 * <li>3 wizz sent without a reply: blocked until the correspondent answers;
 * <li>at most one received wizz per 20 s per correspondent.
 */
public final class Wizz {
    private Wizz() {}

    /** 5 zero-width characters. */
    public static final String MARK = "\u200C\u200C\u200C\u200C\u200C";

    /** Mark of older versions, still recognised. */
    private static final String OLD_MARK = "[WZ]";
    /**
     * Milliseconds.
     */
    private static final long COOLDOWN = 60_000;
    private static final long RECEIVE_GAP = 20_000;
    private static final int MAX_UNANSWERED = 3;

    public static boolean is(String pmText) {
        if (pmText == null) return false;
        // Zero-width characters are removed before the old-mark and plain-text checks. A bare
        // "Wizz !" with no mark also counts.
        String text = pmText.replace("\u200C", "").strip();
        // MARK is checked on the raw text, because the stripped copy no longer contains it.
        return pmText.contains(MARK) || text.startsWith(OLD_MARK) || text.equals("Wizz !");
    }

    // Last sent / received wizz time per correspondent (lowercase key).
    private static final Map<String, Long> sent = new HashMap<>();
    private static final Map<String, Long> received = new HashMap<>();

    private static String key(String user) {
        return user.toLowerCase(Locale.ROOT);
    }

    /** Wizz sent since the last message received from the correspondent. */
    private static int unanswered(String user) {
        List<ChatConfig.Line> history = FishChat.CONVERSATIONS.historyOf(user);
        int unanswered = 0;
        // History is chronological: count our wizz lines ("*") from the end
        // until the first message received from the correspondent.
        for (int i = history.size() - 1; i >= 0; i--) {
            ChatConfig.Line line = history.get(i);
            if ("*".equals(line.from)) {
                // Only our own wizz notices are counted. Other "*" lines are skipped without
                // ending the count.
                if (line.fromMe && line.text != null && line.text.startsWith("⚡ Tu as envoyé un wizz")) unanswered++;
            } else if (!line.fromMe) return unanswered; // a message came from them: reset
        }
        return unanswered;
    }

    /** True if the last real message of the conversation was ours. */
    private static boolean waitingReply(String user) {
        List<ChatConfig.Line> history = FishChat.CONVERSATIONS.historyOf(user);
        for (int i = history.size() - 1; i >= 0; i--) {
            ChatConfig.Line line = history.get(i);
            if ("*".equals(line.from)) continue; // wizz lines are not content
            return line.fromMe;
        }
        // An empty history gives false, so a wizz is refused until we have written first.
        return false;
    }

    /** Returns the reason why the wizz is prohibited, or null if it can be sent. */
    public static String blocked(String user) {
        if (Groups.isGroupKey(user)) return "Le wizz ne marche qu'en conversation à deux.";
        // A wizz is allowed only when our message is the latest real one.
        if (!waitingReply(user)) return "Le wizz sert à relancer : écris-lui d'abord, et attends sa réponse.";
        if (unanswered(user) >= MAX_UNANSWERED)
            return "Déjà " + MAX_UNANSWERED + " wizz sans réponse : laisse-lui un peu de temps.";
        // A correspondent never wizzed defaults to 0, so the cooldown counts as elapsed.
        long until = sent.getOrDefault(key(user), 0L) + COOLDOWN - System.currentTimeMillis();
        // Rounds up. For example, 15,400 ms left shows "16 s", and any remaining time shows at
        // least 1 s.
        if (until > 0) return "Prochain wizz possible dans " + (until / 1000 + 1) + " s.";
        return null;
    }

    /** Sends the wizz (marked /msg + nudge of its own window). Returns an error message or null. */
    public static String send(String user) {
        String problem = blocked(user);
        if (problem != null) return problem;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return "Pas connecté.";

        // The cooldown starts when the wizz is queued, not when the Outbox actually sends it.
        sent.put(key(user), System.currentTimeMillis());
        // Queued through the Outbox, which spaces out sent commands.
        Outbox.add("msg " + user + " Wizz !" + MARK);
        FishChat.CONVERSATIONS.wizz(mc, user, true);
        MpWindows.shake(user);
        return null;
    }

    /** Reception of a wizz: notice in the chat, plus shake and sound unless disabled or DnD. */
    static void onMessage(Minecraft mc, ChatClassifier.PrivateMessage message) {
        if (message.fromMe()) return;
        String player = message.otherPlayer();
        long now = System.currentTimeMillis();
        // A wizz arriving within 20 s of the previous one from the same player is dropped
        // entirely, chat notice included.
        if (now - received.getOrDefault(key(player), 0L) < RECEIVE_GAP) return;
        received.put(key(player), now);

        FishChat.CONVERSATIONS.wizz(mc, player, false);
        if (mc.player != null) {
            // Clic : ouvrir directement la fenêtre de discussion avec l'auteur.
            mc.player.sendSystemMessage(Component.literal("⚡ " + player + " t'a envoyé un wizz !")
                    .withColor(0xFFDD44) // doré : notification QoL
                    .withStyle(s -> s.withClickEvent(new ClickEvent.RunCommand("/frchat mp " + player))
                            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Clic : lui répondre")))));
        }
        // The history entry and chat notice are always produced. Only the shake and the sounds
        // depend on these settings.
        if (FishChat.CONFIG.wizz && !FishChat.CONFIG.dnd) {
            MpWindows.shake(player);
            // Sounds: note block bell + chime.
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BELL, 0.8f));
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_CHIME, 1.2f));
        }
    }
}
