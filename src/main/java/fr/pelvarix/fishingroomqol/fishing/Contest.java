package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Hud;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Streamer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

/**
 * Suivi du concours : détection auto, compte à rebours, palmarès en direct,
 * résultats et barre HUD dédiée (qui masque l'action bar native).
 */
public final class Contest {

    /** Durée d'un créneau de concours (20 min). */
    public static final long LENGTH = 20 * 60 * 1000L;

    private Contest() {
    }

    /**
     * Target family. While it is empty, onCatch keeps no score.
     */
    public static String family = "";

    /** Fin du créneau (epoch ms), 0 = inconnue. */
    public static long endsAt;

    /** Dernière lecture du tableau (epoch ms), 0 = jamais. */
    public static long readAt;

    /** Meilleure pêche dans la famille pendant le créneau (cm), <0 = rien. */
    public static double best = -1;

    public static String bestName = "";

    /** Palmarès du tableau « Concours », par rang. */
    public static final List<String> ranking = new ArrayList<>();

    /** Zone du créneau (« en Océan »). */
    public static String zone = "";

    /** Leader actuel (vide si « Personne »). */
    public static String leader = "";

    /**
     * Récompenses du concours (du message « Concours (place) : … » envoyé aux
     * gagnants).
     */
    public static String reward = "";

    /** Dernier résultat (chat [Résultats]) et son heure ; persiste après lecture. */
    public static String result = "";

    /**
     * Own rank in the contest, -1 while unknown.
     */
    public static int rank = -1;

    /**
     * Number of participants, -1 while unknown.
     */
    public static int participants = -1;

    public static long resultAt;

    /**
     * "[… Concours] Family à Zone · 20 min" captures the family, the zone and the minutes.
     */
    private static final Pattern START = Pattern.compile(
            "(?i)\\[[^\\]]*concours\\]\\s*(.+?)\\s+(?:à|au|aux|en)\\s+(.+?)\\s*·\\s*(\\d+)\\s*min");
    /**
     * "Concours : 42,5 cm — tu es 3e sur 12" gives best 42.5, rank 3 and participants 12.
     */
    private static final Pattern MINE = Pattern.compile(
            "(?i)concours\\s*:\\s*([\\d.,]+)\\s*cm\\s*[—-]+\\s*tu es\\s*(\\d+)\\D+sur\\s*(\\d+)");
    /** Récompense en chat : « Concours (classement) : ton prix ». */
    private static final Pattern REWARD = Pattern.compile("(?i)concours\\s*\\(([^)]*)\\)\\s*:\\s*(.+)$");

    /** Résultat de fin de concours : « [Résultats] vainqueur ⓘ ». */
    private static final Pattern RESULTS = Pattern.compile("(?iu)\\[[^\\]]*r[\u00e9e]sultats\\]\\s*(.+)$");

    /** Action bar : « Poisson-perroquet à Ruines Submergées | 1h44min | 1er : … ». */
    private static final Pattern BAR = Pattern.compile(
            "^\\W*\\s*(.+?)\\s+(?:à|au|aux|en)\\s+(.+?)\\s*\\|\\s*(.+?)\\s*\\|\\s*1er\\s*:\\s*(.+)$");

    /** La barre dédiée masque-t-elle l'action bar native ? */
    public static boolean hideBar() {
        // The native bar is hidden only when the feature, the option and the HUD element are all
        // on, and the streamer mode does not hide it.
        return Qol.on("concours") && Qol.CONFIG.contestHideBar
                && Hud.layout("concours").visible
                && !Streamer.hides("concours");
    }

    public static boolean isBar(String text) {
        return BAR.matcher(text).matches();
    }

    static void onBar(String text) {
        var matcher = BAR.matcher(text);
        if (!matcher.matches()) {
            return;
        }
        family = matcher.group(1).trim();
        zone = matcher.group(2).trim();
        // A time that reads as zero or less keeps the previous end.
        long seconds = Menus.seconds(matcher.group(3));
        if (seconds > 0) {
            endsAt = System.currentTimeMillis() + seconds * 1000;
        }
        String first = matcher.group(4).trim();
        leader = Menus.norm(first).startsWith("personne") ? "" : first;
    }

    /** La zone du créneau (sinon aucune) est-elle celle où l'on est ? */
    public static boolean inZone() {
        // With no known zone, every zone counts.
        return zone.isEmpty() || Quests.zoneKey(BoardData.zone).equals(Quests.zoneKey(Contest.zone));
    }

    // Détection auto depuis le menu /concours.

    private static final Pattern FAMILY =
            Pattern.compile("(?i)famille\\s*(?::|des|du|de la|de l'|de)?\\s*([^·•,!.]+)");

    /** Ligne de classement (# 1, 1., 🥇…). */
    private static final Pattern RANK =
            Pattern.compile("^\\s*(?:#\\s*\\d+|\\d+\\s*[.)°]|[🥇🥈🥉])");

    /** Temps restant du créneau en cours. */
    private static final Pattern LEFT =
            Pattern.compile("(?i)(?:fin|termine|reste|encore)\\D*((?:\\d+\\s*(?:h|min|s)\\s*)+)");

    /** « Prochain concours dans 1j 5h » → date du concours suivant. */
    private static final Pattern NEXT = Pattern.compile("(?i)prochain\\D*((?:\\d+\\s*(?:j|h|min|s)\\s*)+)");

    /** Fenêtre active : fin connue, ou dans [prochain concours, +20 min]. */
    public static boolean active() {
        // True while the known end is in the future. Otherwise true inside the 20-minute window
        // from Profile.nextContestAt, where 0 means unknown.
        long now = System.currentTimeMillis();
        if (endsAt > now) {
            return true;
        }
        return Profile.nextContestAt > 0 && now >= Profile.nextContestAt && now < Profile.nextContestAt + LENGTH;
    }

    /** Fin connue (concours en cours) ou reconstituée à partir du prochain. */
    public static long endsAt() {
        return endsAt > System.currentTimeMillis() ? endsAt : Profile.nextContestAt + LENGTH;
    }

    /**
     * Adds every number-unit pair. "1j 5h" gives 86400 + 18000 = 104400 s.
     */
    static long seconds(String text) {
        long seconds = 0;
        var matcher = Pattern.compile("(\\d+)\\s*(j|h|min|s)").matcher(text);
        while (matcher.find()) {
            long number = Long.parseLong(matcher.group(1));
            seconds += switch (matcher.group(2)) {
                case "j" -> number * 86400;
                case "h" -> number * 3600;
                case "min" -> number * 60;
                default -> number;
            };
        }
        return seconds;
    }

    private static String lastSig = "";

    /**
     * Expiry runs before the menu check, so it also happens with no menu open.
     */
    static void tick(Minecraft client) {
        // Expiration automatique du mode concours : 60s après la fin du créneau
        // connu, tout est purgé.
        if (!active() && endsAt > 0 && System.currentTimeMillis() > endsAt + 60_000L) {
            reset();
        }

        var menu = Menus.container(client);
        if (menu == null) {
            lastSig = "";
            return;
        }
        // Seul le menu « Concours » compte.
        if (!Menus.norm(Menus.title(menu)).trim().equals("concours")) {
            return;
        }

        List<Menus.Item> items = Menus.items(menu);
        // Signature du contenu : on ne relit que si le menu change.
        String sig = items.hashCode() + ":" + items.size();
        if (items.isEmpty() || sig.equals(lastSig)) {
            return;
        }
        lastSig = sig;

        List<String> top = new ArrayList<>();
        boolean noContest = false;
        for (Menus.Item item : items) {
            List<String> texts = new ArrayList<>();
            texts.add(item.name());
            texts.addAll(item.lore());
            for (String line : texts) {
                // Once set, this flag applies to the rest of the menu. An end read before it is
                // cleared after the loop.
                if (Menus.norm(line).contains("aucun concours")) {
                    noContest = true;
                }
                var next = NEXT.matcher(line);
                if (next.find()) {
                    // The next date is read even when no contest is running.
                    Profile.nextContestAt = System.currentTimeMillis() + seconds(next.group(1)) * 1000;
                }
                var count = LEFT.matcher(line);
                if (!noContest && count.find()) {
                    endsAt = System.currentTimeMillis() + seconds(count.group(1)) * 1000;
                }
                var family = FAMILY.matcher(line);
                // A menu read never replaces a family that is already known.
                if (!noContest && family.find() && Contest.family.isEmpty()) {
                    Contest.family = family.group(1).trim();
                }
                // Keeps the first five ranking lines, in menu order.
                if (RANK.matcher(line).find() && top.size() < 5) {
                    top.add(line.trim());
                }
                var participants = Pattern.compile("(?i)participants?\\s*:\\s*(\\d+)").matcher(line);
                if (participants.find()) {
                    // The count only grows while state is kept. reset() and a new start bring it
                    // back to -1.
                    Contest.participants = Math.max(Contest.participants, Integer.parseInt(participants.group(1)));
                }
            }
            // Fallback : famille encore inconnue. Sur l'item du concours en
            // cours, le nom porte « Famille à Zone » et la lore « Fin dans … ».
            if (!noContest && Contest.family.isEmpty() && item.loreHas("fin dans")) {
                var both = Pattern.compile("^(.+?)\\s+(?:à|au|aux|en)\\s+(.+)$").matcher(item.name().trim());
                if (both.find()) {
                    Contest.family = both.group(1).trim();
                    zone = both.group(2).trim();
                }
            }
        }
        // The menu shows no contest: a known slot is over, and its state goes now, as expiry does.
        if (noContest && endsAt > 0) {
            reset();
        }
        // A menu without ranking lines keeps the previous ranking.
        if (!top.isEmpty()) {
            ranking.clear();
            ranking.addAll(top);
        }
        readAt = System.currentTimeMillis();
    }

    // Cycle de vie.

    static void onChat(String text) {
        // Results are checked before the "concours" filter, since that line does not have to
        // contain the word. They end the slot at once.
        String plain = Menus.norm(text);
        var result = RESULTS.matcher(text);
        if (result.find() && plain.contains("resultats")) {
            Contest.result = result.group(1).replaceAll("\\s*ⓘ\\s*$", "").trim();
            Contest.resultAt = System.currentTimeMillis();
            endsAt = System.currentTimeMillis();
            Journal.event("Concours " + Contest.result + (reward.isEmpty() ? "" : " · " + reward), 0xFFCC55);
            return;
        }
        if (!plain.contains("concours")) {
            return;
        }
        // A new start clears all state of the previous contest, including its result and reward.
        var start = START.matcher(text);
        if (start.find()) {
            family = start.group(1).trim();
            zone = start.group(2).trim();
            endsAt = System.currentTimeMillis() + Long.parseLong(start.group(3)) * 60_000L;
            best = -1;
            bestName = "";
            rank = -1;
            participants = -1;
            leader = "";
            reward = "";
            Contest.result = "";
            ranking.clear();
            return;
        }
        // Classement personnel.
        var mine = MINE.matcher(text);
        if (mine.find()) {
            best = BoardData.dec(mine.group(1));
            rank = Integer.parseInt(mine.group(2));
            participants = Integer.parseInt(mine.group(3));
            return;
        }
        // Récompense : « Concours (2e) : ton prix ».
        var prize = REWARD.matcher(text);
        if (prize.find()) {
            reward = prize.group(1).trim() + " : " + prize.group(2).trim();
            return;
        }
        // Signaux de début/fin un peu plus libres, on capte des fragments.
        var found = FAMILY.matcher(text);
        // Free-form fragments. Any mention of a family overwrites the current one.
        if (found.find()) {
            family = found.group(1).trim();
        }
        if (plain.contains("commence") || plain.contains("debut") || plain.contains("lance")) {
            endsAt = System.currentTimeMillis() + LENGTH;
            best = -1;
            bestName = "";
            ranking.clear();
        }
        // Tested after the start words, so a line with both ends the slot.
        if (plain.contains("termine") || plain.contains("fin du concours") || plain.contains("gagnant")) {
            endsAt = System.currentTimeMillis();
        }
    }

    /** Pêche pendant le créneau : garde le meilleur score de la famille visée. */
    static void onCatch(Fish fish) {
        if (!active() || fish == null || fish.length <= 0) {
            return;
        }
        if (family.isEmpty() || !inZone()) {
            return;
        }
        // Drops a trailing "s" from each word and accepts containment either way, so "Carpes"
        // matches "carpe".
        String caught = Menus.norm(fish.family).replaceAll("s\\b", "");
        String cible = Menus.norm(family).replaceAll("s\\b", "");
        if (!caught.isEmpty() && (caught.contains(cible) || cible.contains(caught))) {
            if (fish.length > best) {
                best = fish.length;
                bestName = fish.name;
            }
        }
    }

    /**
     * Keeps result, resultAt, reward and readAt, so the last result stays available after expiry.
     */
    private static void reset() {
        endsAt = 0;
        family = "";
        zone = "";
        leader = "";
        rank = -1;
        participants = -1;
        best = -1;
        bestName = "";
        ranking.clear();
    }
}
