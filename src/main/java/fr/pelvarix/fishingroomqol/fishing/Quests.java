/*
 * Builds the client's picture of zone quests and board missions from what the game shows. observe
 * parses open container menus into Detail records, stored per normalised zone in ACTIVE or in
 * MISSIONS. onChat learns goal-to-difficulty pairs from quest-start messages and drops finished
 * quests, and slots stores the quest-slot capacity. view and match then pair the current zone's
 * quests with BoardData.objectifs by target total and goal text. All state is static, and ACTIVE
 * is always keyed through zoneKey, so observe, here and onChat must agree on that normalisation.
 */
package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Notify;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Quêtes de zone et tableau de missions.
 *
 * Rien n'est configuré à la main : c'est la LECTURE de la GUI — menu
 * « Quêtes de <zone> » et tableau de missions — qui alimente le cache.
 * Couplée au chat (« Nouvelle quête … » au démarrage, « Quête X accomplie » à
 * la fin) et aux jauges des objectifs pour lier quête ↔ objectif.
 */
public final class Quests {
    private Quests() {}

    /** Une quête active d'une zone (issue du menu « Quêtes de <zone> »). */
    public record Detail(String difficulty, String type, String goal,
                         double done, double total, long coins, long xp, long shards) {
        public int rank() { return difficultyRank(difficulty); }
    }

    /** Zone normalisée → quêtes actives, dans l'ordre d'affichage. */
    public static final Map<String, List<Detail>> ACTIVE = new LinkedHashMap<>();
    /** Missions du tableau (menu), même rendu que les quêtes. */
    public static final List<Detail> MISSIONS = new ArrayList<>();
    /** Nombre de quêtes accomplies vues dans le chat. */
    public static long questsDone;

    /**
     * Captures the first "N / M" pair, with optional spaces around the slash and a dot or comma
     * decimal; "1,5 / 3" gives groups "1,5" and "3", converted by BoardData.dec.
     */
    private static final Pattern FRACTION = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*/\\s*(\\d+(?:[.,]\\d+)?)");
    /**
     * Group 1 is the single word after "Quête" or "Quete", which onChat uses as the difficulty.
     */
    private static final Pattern DONE_CHAT = Pattern.compile("Qu[êe]te (\\S+) accomplie");
    /** « Nouvelle quête Facile au Port de Campêche: Capture cinq crevettes meunier. » */
    private static final Pattern NEW_CHAT = Pattern.compile("Nouvelle qu[êe]te (\\S+) (?:au|aux|à la|à l'|à|en) ?(.+?)\\s*:\\s*(.+?)\\.?$");

    /** but normalisé → difficulté, appris dans le chat. */
    private static final Map<String, String> KNOWN = new LinkedHashMap<>();

    /** Une quête affichée : difficulté + but (jauge quand liée) + récompenses. */
    public record View(String difficulty, String goal, double done, double total,
                       String frac, boolean finished, long coins) {
        public int rank() { return difficultyRank(difficulty); }
        /**
         * Clamps done to at least 0 and the ratio to at most 1: done 7 of total 5 gives 1.0, done
         * -1 gives 0, and a total of 0 or -1 gives 0 without dividing.
         */
        public float ratio() {
            return total > 0 ? (float) Math.min(1, Math.max(0, done) / total) : 0f;
        }
    }

    /** Difficulté apprise du chat dont le but contient l'objectif, sinon "". */
    private static String known(String objectif) {
        // Substring match, so a learned goal containing an objective label returns its difficulty;
        // the first key in insertion order wins, and an empty label returns "" because it would
        // otherwise match every key.
        String key = Menus.norm(objectif).trim();
        if (key.isEmpty()) return "";
        for (var e : KNOWN.entrySet()) {
            if (e.getKey().contains(key)) return e.getValue();
        }
        return "";
    }

    /** Quêtes de la zone courante, LIÉES aux jauges : difficulté + objectif avec
     *  progression. Objectifs sans quête liée → ligne de repli (difficulté du chat). */
    public static List<View> view() {
        List<View> out = new ArrayList<>();
        // Objectives already claimed, so two quests never bind to one gauge; each quest takes the
        // first free objective in BoardData.objectifs order.
        Set<BoardData.Objectif> used = new HashSet<>();
        for (Detail q : here()) {
            BoardData.Objectif best = null;
            for (BoardData.Objectif c : BoardData.objectifs) {
                if (used.contains(c)) continue;
                // le but de la quête contient le label de l'objectif ET la cible
                // (si connue) est le total de l'objectif.
                boolean targetOk = !(q.total() >= 0)
                    || !(Math.abs(q.total() - c.total()) > 0.01);
                // A quest with an unknown target (-1) skips the total check and relies on text
                // alone; otherwise totals must agree within 0.01, so 5 against a gauge of 5.0
                // passes and 5 against 10 fails.
                if (targetOk && Menus.norm(q.goal()).contains(Menus.norm(c.label()).trim())) {
                    best = c;
                    break;
                }
            }
            if (best != null) {
                used.add(best);
                out.add(new View(q.difficulty(), q.goal(), best.done(), best.total(),
                    best.frac(), best.finished(), q.coins()));
            } else {
                // Unlinked quest: progress comes from the menu snapshot, the fraction text is
                // built only for a positive total, with done clamped to 0 as in "3/5", and the
                // quest is finished once done reaches total.
                String f = q.total() > 0 ? BoardData.num(Math.max(0, q.done())) + "/" + BoardData.num(q.total()) : "";
                out.add(new View(q.difficulty(), q.goal(), q.done(), q.total(), f,
                    q.total() > 0 && q.done() >= q.total(), q.coins()));
            }
        }
        for (BoardData.Objectif c : BoardData.objectifs) {
            if (!used.contains(c)) {
                out.add(new View(known(c.label()), c.label(), c.done(), c.total(),
                    c.frac(), c.finished(), -1L));
            }
        }
        return out;
    }

    /** Signature de la GUI déjà lue (évite de relire à chaque tick). */
    private static String lastScreen = "";

    /** Difficile > Moyen > Facile (pour retrouver l'objectif d'une quête terminée). */
    public static int difficultyRank(String label) {
        String n = Menus.norm(label);
        if (n.startsWith("difficile")) return 3;
        if (n.startsWith("moyen")) return 2;
        if (n.startsWith("facile")) return 1;
        return 0;
    }

    /** Parse un item du menu de quêtes. Nom « Difficile · Objectif », lore :
     *  but, jauge « N / M », « Récompenses : … », « Clic droit : … ». */
    static Detail parse(Menus.Item item) {
        // Limit 2 splits only at the first ·, • or -, so "Difficile · Pêche au large" gives
        // "Difficile" and "Pêche au large".
        String[] p = item.name().split("\\s*[·•-]\\s*", 2);
        String difficulty = p[0].trim();
        String type = p.length > 1 ? p[1].trim() : "";
        String goal = "";
        double done = -1, total = -1;
        long coins = -1, xp = -1, shards = -1;
        for (String line : item.lore()) {
            if (line.isEmpty()) continue;
            String n = Menus.norm(line);
            // Reward lines fill coins, xp and shards; hint and requirement lines are skipped; the
            // first other line becomes the goal, and later lines are searched only for the first N
            // / M gauge, anything absent staying -1.
            if (n.startsWith("recompense")) {
                coins = Menus.amount(line, "pieces");
                xp = Menus.amount(line, "xp");
                shards = Menus.amount(line, "eclats");
            } else if (n.startsWith("clic") || n.startsWith("abandon") || n.contains("requis")) {
                // indication / condition : pas un objectif
            } else if (goal.isEmpty()) {
                goal = line;
            } else {
                Matcher m = FRACTION.matcher(line);
                if (done < 0 && m.find()) {
                    done = BoardData.dec(m.group(1));
                    total = BoardData.dec(m.group(2));
                }
            }
        }
        return new Detail(difficulty, type, goal, done, total, coins, xp, shards);
    }

    /** Lit le menu « Quêtes de … » (quêtes d'une zone, avec « Abandonner ») ou
     *  le tableau de MISSIONS (items avec une jauge « N / M » dans le lore). */
    public static void observe(Minecraft client) {
        AbstractContainerScreen<?> s = Menus.container(client);
        if (s == null) { lastScreen = ""; return; }
        String title = Menus.title(s);
        String norm = Menus.norm(title);
        List<Menus.Item> items = Menus.items(s);
        // Title plus item count: the menu is parsed again only when one of them changes, and an
        // empty item list leaves the signature untouched so it is retried on the next call.
        String sig = title + items.size();
        if (sig.equals(lastScreen) || items.isEmpty()) return;
        lastScreen = sig;

        // Only items offering "abandonner" count as active quests, and the zone's list is replaced
        // whole; the key drops "quetes " and then the preposition, so "quetes aux havres de glace"
        // becomes "havres de glace".
        if (isZoneList(norm)) {
            List<Detail> list = new ArrayList<>();
            for (Menus.Item item : items) {
                if (item.loreHas("abandonner")) list.add(parse(item));
            }
            ACTIVE.put(zoneKey(norm.substring("quetes ".length())), list);
        } else if (norm.contains("mission")) {
            List<Detail> list = new ArrayList<>();
            for (Menus.Item item : items) {
                // A mission needs an N / M somewhere in its lore; that first fraction overrides
                // the one parse found, and the item name is used as the goal when the lore has
                // none.
                Matcher m = FRACTION.matcher(item.loreText());
                if (!m.find() || item.lore().isEmpty()) continue; // exige un vrai lore
                Detail d = parse(item);
                list.add(new Detail(d.difficulty(), d.type(),
                    d.goal().isEmpty() ? item.name() : d.goal(),
                    BoardData.dec(m.group(1)), BoardData.dec(m.group(2)),
                    d.coins(), d.xp(), d.shards()));
            }
            if (!list.isEmpty()) {
                MISSIONS.clear();
                MISSIONS.addAll(list);
            }
        }
    }

    /** Menu nommé « Quêtes <préposition> <zone> » — « quetes de zone… » (le
     *  compteur de places) n'est pas une zone. */
    public static boolean isZoneList(String norm) {
        // "quetes au port de campeche" passes; "quetes de zone (0/10)" is rejected by the second
        // test even though "de" is an allowed preposition.
        return norm.startsWith("quetes ")
            && !norm.startsWith("quetes de zone")
            && norm.matches("quetes (a|au|aux|en|dans|sur|de|du|des) .+");
    }

    /** « aux Havres de Glace » → « havres de glace » (sans préposition ni article). */
    public static String zoneKey(String norm) {
        // Normalises again so raw names from BoardData.zone work too; one preposition and then one
        // article are removed, so "a la criee" becomes "criee".
        return Menus.norm(norm).trim()
            .replaceFirst("^(a|au|aux|en|dans|sur|de|du|des)\\s+", "")
            .replaceFirst("^(le|la|les|l')\\s*", "")
            .trim();
    }

    /** Quêtes actives de la zone courante. */
    public static List<Detail> here() {
        List<Detail> list = ACTIVE.get(zoneKey(BoardData.zone));
        return list == null ? List.of() : list;
    }

    /** Quête liée à un objectif : cible identique + but qui le contient ; à
     *  défaut, première quête de la cible. null si aucune. */
    public static Detail match(BoardData.Objectif c) {
        // There is no used set here, so several objectives may return the same quest, and the
        // first target-compatible quest is kept as fallback even when its goal text differs.
        Detail fallback = null;
        for (Detail q : here()) {
            boolean targetOk = !(q.total() >= 0) || !(Math.abs(q.total() - c.total()) > 0.01);
            if (!targetOk) continue;
            if (Menus.norm(q.goal()).contains(Menus.norm(c.label()))) return q;
            if (fallback == null) fallback = q;
        }
        return fallback;
    }

    /** À exécuter depuis le chat : apprend « nouvelle quête » (but ↔ difficulté),
     *  compte et notifie « accomplie », puis retire la quête de la liste. */
    public static void onChat(String message) {
        Matcher ne = NEW_CHAT.matcher(message);
        if (ne.find()) {
            // Keyed by the normalised goal; the loop below evicts the earliest inserted entries
            // past 60, since LinkedHashMap iterates in insertion order and re-putting a goal keeps
            // its slot.
            KNOWN.put(Menus.norm(ne.group(3)).trim(), ne.group(1));
            while (KNOWN.size() > 60) KNOWN.remove(KNOWN.keySet().iterator().next());
            AutoRead.questsChanged(); // les quêtes viennent d'apparaître
            return;
        }
        Matcher dm = DONE_CHAT.matcher(message);
        if (!dm.find()) return;
        AutoRead.questsChanged(); // quête finie, on relira la zone
        questsDone++;
        // quête finie = données de zone périmées : relire vite
        AutoQuests.soon();
        if (Qol.on("objectifs")) {
            String sub = message.substring(dm.end()).replace("!", "").trim();
            Notify.big(Notify.Kind.OBJECTIF, null, Notify.icon("objectifs"),
                "Quête " + dm.group(1) + " accomplie", 0x55FF55, sub, false);
        }
        List<Detail> list = ACTIVE.get(zoneKey(BoardData.zone));
        if (list != null) {
            // Only quests of the finished difficulty with known progress at most one short of the
            // target are removed: a Facile quest read at 4/5 is dropped, one at 2/5 or with -1
            // stays.
            int rank = difficultyRank(dm.group(1));
            list.removeIf(q -> q.rank() == rank && q.done() >= 0 && q.done() >= q.total() - 1);
        }
    }

    /** Titre « Quêtes de zone (0/10) » = le nombre de PLACES de quêtes. On
     *  apprend le total ; les astuces des menus sont transmises au journal. */
    private static final Pattern SLOTS = Pattern.compile("quetes de zone\\s*\\((\\d+)\\s*/\\s*(\\d+)\\)");
    private static String hintSig = "";

    static void slots(Minecraft client) {
        AbstractContainerScreen<?> s = Menus.container(client);
        if (s == null) { hintSig = ""; return; }
        List<Menus.Item> items = Menus.items(s);
        String sig = Menus.title(s) + items.size();
        if (!sig.equals(hintSig)) {
            hintSig = sig;
            Journal.readHints(items);
        }
        // seul le total (après « / ») compte, pas le nombre de quêtes actives
        var m = SLOTS.matcher(Menus.norm(Menus.title(s)));
        if (!m.find()) return;
        // From "quetes de zone (3/10)" the capacity is 10; the config is saved only when this
        // positive value differs from the stored one.
        int max = Integer.parseInt(m.group(2));
        if (max > 0 && max != Qol.CONFIG.questSlots) {
            Qol.CONFIG.questSlots = max;
            Qol.CONFIG.save();
        }
    }
}
