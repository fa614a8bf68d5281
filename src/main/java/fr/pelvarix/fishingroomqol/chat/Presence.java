package fr.pelvarix.fishingroomqol.chat;

import fr.pelvarix.fishingroomqol.core.Log;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

/**
 * Detects other players using the mod and provides the mark that identifies them.
 *
 * <p>Outgoing chat messages and private messages get an invisible zero-width mark appended, so
 * other clients can show a badge next to the sender. A player whose messages carry the
 * alternative mark ({@link #altMark}) is recorded as using the personal version and gets a
 * green badge instead of the blue one.
 *
 * <p>No mark is added while a verification captcha is shown on screen.
 */
public final class Presence {
    private Presence() {}

    /** Three invisible ZWNJ characters appended to outgoing messages. */
    public static final String MARK = "\u200C\u200C\u200C";


    /** Mark sent by this client. */
    public static volatile String sendMark = MARK;
    /** Mark of the personal version (null if none). */
    public static volatile String altMark;

    // --- ALT detection ----------------------------------------------------

    private static final Set<String> ALT = ConcurrentHashMap.newKeySet();

    /** True if this player was seen sending the alternative mark. */
    public static boolean alt(String pseudo) {
        if (pseudo == null) return false;
        return ALT.contains(pseudo.toLowerCase(Locale.ROOT));
    }

    public static final String BADGE = "◈ ";

    /** Same visible diamond, but for the personal version: green. */
    public static Component badge(Component of, String pseudo) {
        if (!alt(pseudo)) return badge(of);
        return Component.literal(BADGE)
                .withStyle(s -> s
                        .withColor(ChatFormatting.GREEN)
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Version personnelle de FishingRoom QoL (visible seulement par toi)")
                                        .withStyle(ChatFormatting.GREEN))))
                .append(of);
    }

    /** Prefix marking a player who has the mod. */
    public static Component badge(Component message) {
        return Component.literal(BADGE)
                .withStyle(s -> s
                        .withColor(ChatFormatting.AQUA)
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Ce joueur a FishingRoom QoL")
                                        .withStyle(ChatFormatting.AQUA))))
                .append(message);
    }

    // --- Verification guard ----------------------------------------------

    /** Private message commands that may carry the mark. */
    private static final Set<String> MP_COMMANDS = Set.of("msg", "tell", "w", "whisper", "m", "r", "reply", "mp");
    /**
     * This matches the 256-character chat limit. The mark is skipped rather than cutting the
     * message.
     */
    private static final int MAX = 256;

    /** Verification stays active for 5 s after it was last seen on screen. */
    private static volatile long verifyUntil;

    /** Hud fields read by reflection: title/subtitle carry the captcha request, the overlay
     *  message carries the remaining attempts countdown. */
    private static Field fTitle, fSubtitle, fTitleTime, fOverlay, fOverlayTime;
    private static boolean fieldsSearched;

    private static boolean active() {
        return Qol.on("chat") && FishChat.CONFIG.announcePresence;
    }

    /** True while the player is facing a verification captcha. */
    public static boolean verifying() {
        long now = System.currentTimeMillis();
        if (now < verifyUntil) return true;
        if (screenSaysVerify()) {
            // Once a captcha is seen, the screen is not read again for 5 s.
            verifyUntil = now + 5000;
            return true;
        }
        return false;
    }

    private static boolean screenSaysVerify() {
        try {
            Hud hud = Minecraft.getInstance().gui.hud;
            if (hud == null) return false;
            // The search runs only once. A field that was not found stays null for the session.
            if (!fieldsSearched) {
                fieldsSearched = true;
                for (Field f : hud.getClass().getDeclaredFields()) {
                    boolean isComponent = Component.class.isAssignableFrom(f.getType());
                    switch (f.getName()) {
                        case "title" -> { if (isComponent) fTitle = f; }
                        case "subtitle" -> { if (isComponent) fSubtitle = f; }
                        case "titleTime" -> { if (f.getType() == int.class) fTitleTime = f; }
                        case "overlayMessageString" -> { if (isComponent) fOverlay = f; }
                        case "overlayMessageTime" -> { if (f.getType() == int.class) fOverlayTime = f; }
                        // continue skips setAccessible for unrelated fields.
                        default -> { continue; }
                    }
                    f.setAccessible(true);
                }
            }
            // A displayed title or subtitle asking for an answer in the chat.
            if (titleTime(hud) && (asksChat(fTitle, hud) || asksChat(fSubtitle, hud))) {
                return true;
            }
            // The "X essai(s) restant(s)" countdown in the overlay message.
            if (fOverlay != null && (fOverlayTime == null || fOverlayTime.getInt(hud) > 0)
                    && fOverlay.get(hud) instanceof Component overlay) {
                String flat = ChatClassifier.normalize(overlay.getString());
                if (flat.contains("essai") && flat.contains("restant")) return true;
            }
            return false;
        } catch (Throwable t) {
            Log.warn("Presence.screenSaysVerify", t);
            return false;
        }
    }

    private static boolean titleTime(Hud hud) throws IllegalAccessException {
        return fTitleTime == null || fTitleTime.getInt(hud) > 0;
    }

    private static boolean asksChat(Field field, Hud hud) throws IllegalAccessException {
        if (field == null) return false;
        if (!(field.get(hud) instanceof Component text)) return false;
        String flat = ChatClassifier.normalize(text.getString());
        return flat.contains("dans le chat") || flat.startsWith("calcul") || flat.contains("verification")
                || flat.contains("captcha") || flat.contains("anti-afk") || flat.contains("antiafk");
    }

    /** Chat messages: invisible mark appended. */
    public static String onSendChat(String message) {
        // sendMark is read once, so the check and the append use the same mark even if it changes
        // meanwhile.
        String markFrom = sendMark;
        if (!active() || message == null || message.isEmpty()) return message;
        if (message.endsWith(markFrom)) return message; // already marked: no doubling
        // Only messages containing letters, and never during a verification.
        if (message.codePoints().noneMatch(Character::isLetter) || verifying()) return message;
        // Marks only if the result fits in MAX. For example, a 254-character message with the
        // 3-character mark is left unmarked.
        if (message.length() + markFrom.length() > MAX) return message;
        return message + markFrom;
    }

    /**
     * Private messages sent through commands (/msg, /tell, /w...): same policy as onSendChat,
     * only when the command has a message body and is not a group message.
     */
    public static String onSendCommand(String command) {
        String markFrom = sendMark;
        if (!active() || command == null || command.endsWith(markFrom) || verifying()) return command;
        // The limit of 3 keeps the body whole. "msg Bob hi there" gives ["msg", "Bob", "hi
        // there"].
        String[] split = command.split("\\s+", 3);
        String name = split[0].toLowerCase(Locale.ROOT);
        if (!MP_COMMANDS.contains(name)) return command;
        // /r and /reply have no target, so two parts already contain a body.
        boolean reply = name.equals("r") || name.equals("reply");
        if (split.length < (reply ? 2 : 3)) return command; // no message body: nothing to sign
        if (command.contains("[GR:") || command.contains("[G] ")) return command; // group messages stay unmarked
        // This leaves one character more margin than onSendChat.
        if (command.length() + markFrom.length() + 1 > MAX) return command;
        return command + markFrom; // mark at the very end
    }

    /** Incoming message: detects the mark (or the alternative mark) and records the sender. */
    public static void onIncoming(String text) {
        if (text == null) return;
        // Wizz.MARK contains MARK as a substring, so a wizz also counts as presence.
        boolean mark = text.contains(Presence.MARK);
        String alt = Presence.altMark;
        // The plain mark takes precedence. A message counts as alt only when MARK is absent.
        boolean altMark = !mark && alt != null && text.contains(alt);
        if (!mark && !altMark) return; // common case: not our business
        ChatClassifier.PrivateMessage pm = ChatClassifier.privateMessage(text);
        // Private message: the other player; otherwise the speaker of the chat line.
        String who;
        if (pm != null) {
            // Our own sent private messages are ignored, so we are never recorded as a sender.
            if (pm.fromMe()) return;
            who = pm.otherPlayer();
        } else {
            who = ChatClassifier.speaker(text);
        }
        if (who == null || !Groups.isValidPseudo(who)) return;
        FishChat.GROUPS.seen(who);
        // ALT is never cleared. A player seen with the alt mark keeps the green badge for the
        // session.
        if (altMark) ALT.add(who.toLowerCase(Locale.ROOT));
    }

}
