/*
 * Keeps long-term fishing history in the folder given by Fishing.dir(). It covers a session
 * ledger, first-seen dates per species and variant, an appended JSON-lines log of catches and chat
 * events, saved species icons, and species-to-zone hints read from menu tooltips. Each store is
 * read lazily into a static field on first access. A missing file leaves an empty collection and
 * read errors are swallowed. During a run, onCatch and tick build up zones, a per-minute curve and
 * per-zone time, gold and catch totals in static state. endSession copies that state into a
 * Session, saves the ledger and clears it; species(), match() and the rarity counters read the
 * in-memory log.
 */
package fr.pelvarix.fishingroomqol.fishing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.pelvarix.fishingroomqol.core.Stacks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Long-term memory, kept in the fishing folder:
 *  - the sessions ledger (one summary per fishing run)
 *  - the species codex (first seen) + variant codex (first seen)
 *  - carnet.jsonl, the full catch log, one JSON object per line
 */
public final class Journal {

    private Journal() {}

    /**
     * One finished fishing run as stored in sessions.json, built only by endSession from Fishing's
     * counters plus the zones, curve and zone totals gathered here.
     */
    public static final class Session {
        public long start, end;
        public int catches, variants;
        public long gain, unsold, value;
        /**
         * Replaced in endSession by a clone of Fishing.byRarity; the five default slots only
         * matter for a Session read from JSON without this field.
         */
        public int[] rarities = new int[5];
        public String best = "";
        public int bestRank = -1;
        /**
         * Board zones in the order they were first visited during the run, with duplicates dropped
         * by the LinkedHashSet they are copied from.
         */
        public List<String> zones = new ArrayList<>();
        /** Curve samples: { minutes since start, cumulative gain, catches }. */
        public List<long[]> curve = new ArrayList<>();
        /** Where each minute and each fish went: zone -> { ms in it, gain while there, fish }. */
        public java.util.Map<String, long[]> zoneStats = new java.util.LinkedHashMap<>();

        /** Session length in hours (0 if it ended the instant it started). */
        public double hours() { return Math.max(0L, end - start) / 3_600_000.0; }
        /** Real gold per hour. -1 when the session is under 10 minutes: too short to mean anything. */
        public long perHour() {
            // Example: a 30-minute run earning 12000 gives h = 0.5 and 24000 per hour; a 9-minute
            // run, or one with end before start (clamped to 0 hours), returns -1.
            double h = hours();
            return h < 10.0 / 60.0 ? -1L : Math.round(gain / h);
        }
    }

    /** A journal line: either a catch, or a standalone message (level up, achievement...). */
    public static final class Entry {
        public String kind = ""; // "" = catch, "event" = standalone message
        public String text = "";
        public int color;
        public String date = "";
        public String zone = "";
        public String name = "";
        public String rarity = "";
        public String size = "";
        public String variant = "";
        public double length, weight;
        /**
         * Event entries keep -1. Catches take the sold value when positive, otherwise the
         * estimate, which may be 0.
         */
        public long value = -1;
        /**
         * estimated is true only when there was no positive sold value but a positive estimate.
         * first marks the catch that entered a species into the codex.
         */
        public boolean estimated, first;
    }

    /**
     * Maps from a species name, or from "variant · name", to the DATE-formatted time of its first
     * catch; saved whole to premieres.json on each change.
     */
    public static final class Firsts {
        public Map<String, String> species = new LinkedHashMap<>();
        public Map<String, String> variants = new LinkedHashMap<>();
    }

    /**
     * GSON pretty-prints the whole-file stores. LINE is compact so each Entry serialises to a
     * single line, which the readLine-based loader in recent() needs.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Gson LINE = new Gson();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static File dir() { return Fishing.dir(); }

    /**
     * A null field means the file has not been read yet. Code that writes to these collections
     * calls the accessor first so the saved contents are loaded before anything is added.
     */
    private static List<Session> sessions;
    private static Firsts firsts;
    private static Deque<Entry> recent;

    public static List<Session> sessions() {
        if (sessions == null) {
            sessions = new ArrayList<>();
            File f = new File(dir(), "sessions.json");
            if (f.exists()) {
                try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
                    // The TypeToken gives Gson the element type, which the erased List class
                    // cannot supply. A null result, as Gson returns for an empty file, keeps the
                    // empty list.
                    List<Session> read = GSON.fromJson(r, new TypeToken<List<Session>>(){}.getType());
                    if (read != null) sessions = read;
                } catch (Exception ignored) {}
            }
        }
        return sessions;
    }

    private static Firsts firsts() {
        if (firsts == null) {
            firsts = new Firsts();
            File f = new File(dir(), "premieres.json");
            if (f.exists()) {
                try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
                    Firsts read = GSON.fromJson(r, Firsts.class);
                    if (read != null) firsts = read;
                } catch (Exception ignored) {}
            }
        }
        return firsts;
    }

    /** The full catch log, newest first, capped at 5000 lines kept in memory. */
    public static Deque<Entry> recent() {
        // Read once per game run. After that, write() pushes new lines onto the front, so the
        // deque stays newest-first.
        if (recent == null) {
            recent = new ArrayDeque<>();
            File f = new File(dir(), "carnet.jsonl");
            if (f.exists()) {
                try (BufferedReader r = new BufferedReader(new FileReader(f, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        // The per-line try skips a malformed line without stopping the read of the
                        // lines after it.
                        try {
                            Entry e = LINE.fromJson(line, Entry.class);
                            if (e == null) continue;
                            recent.addFirst(e); // file is oldest-first, so iteration order ends oldest-last
                            // The tail holds the oldest lines read so far, so dropping from it
                            // keeps the newest 5000 lines of the file.
                            if (recent.size() > 5000) recent.pollLast();
                        } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {}
            }
        }
        return recent;
    }

    /**
     * iconJson maps a species name to its Stacks.save encoding and is mirrored to icones.json.
     * ICON_CACHE holds decoded stacks per name and is kept only in memory.
     */
    private static Map<String, String> iconJson;
    private static final Map<String, ItemStack> ICON_CACHE = new HashMap<>();

    private static Map<String, String> icons() {
        if (iconJson == null) {
            iconJson = new LinkedHashMap<>();
            File f = new File(dir(), "icones.json");
            if (f.exists()) {
                try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
                    Map<String, String> read = GSON.fromJson(r, new TypeToken<Map<String, String>>(){}.getType());
                    if (read != null) iconJson = read;
                } catch (Exception ignored) {}
            }
        }
        return iconJson;
    }

    /**
     * iconsDirty marks additions not yet on disk. iconsSaved is the time of the last write, which
     * tick uses to write icones.json at most once every 10 seconds.
     */
    private static boolean iconsDirty;
    private static long iconsSaved;

    /**
     * Keeps only the first stack seen for a name. Empty or "?" names, empty stacks and empty
     * encodings are ignored.
     */
    static void rememberIcon(String name, ItemStack stack) {
        if (name == null || name.isEmpty() || name.equals("?") || stack == null || stack.isEmpty()) return;
        if (icons().containsKey(name)) return;
        String encoded = Stacks.save(stack);
        if (encoded.isEmpty()) return;
        // icons() on the line above has already loaded iconJson. The cache entry is evicted so a
        // cod fallback cached earlier for this name is rebuilt from the new stack.
        iconJson.put(name, encoded);
        ICON_CACHE.remove(name);
        iconsDirty = true;
    }

    /** Icon to draw for a species name; never fails, falls back to a cod. */
    public static ItemStack icon(String name) {
        // Lookup order is Fish.ICONS, then the saved encoding, then a cod. Whatever comes out,
        // fallback included, is cached until rememberIcon evicts it.
        return ICON_CACHE.computeIfAbsent(name, k -> {
            ItemStack s = Fish.ICONS.getOrDefault(k, ItemStack.EMPTY);
            if (s.isEmpty()) s = Stacks.load(icons().get(k));
            return s.isEmpty() ? new ItemStack(Items.COD) : s;
        });
    }

    /** "yyyy-MM-dd HH:mm" of a species' first catch, or null if never caught. */
    public static String firstDate(String species) { return firsts().species.get(species); }

    /** Catches since the last fish of each rarity, over the recent log. -1 = not seen recently. */
    public static int[] sinceByRarity() {
        // Walks the newest-first log, counting only catches. With newest catches of rarities
        // RARITIES[2], RARITIES[0], RARITIES[2], the result has since[2] = 0 and since[0] = 1. A
        // rarity absent from the in-memory log stays -1.
        int[] since = { -1, -1, -1, -1, -1 };
        int seen = 0;
        for (Entry e : recent()) {
            if ("event".equals(e.kind)) continue;
            for (int i = 0; i < 5; i++)
                if (since[i] < 0 && Fish.RARITIES[i].equals(e.rarity)) since[i] = seen;
            seen++;
        }
        return since;
    }

    /** Catches per rarity over the same recent log. */
    public static int[] countByRarity() {
        // Events and catches whose rarity string matches none of Fish.RARITIES add to no slot, so
        // the counts can total less than the number of catches.
        int[] counts = new int[5];
        for (Entry e : recent()) {
            if ("event".equals(e.kind)) continue;
            for (int i = 0; i < 5; i++) if (Fish.RARITIES[i].equals(e.rarity)) counts[i]++;
        }
        return counts;
    }

    /**
     * Counts the codex, not the 5000-line log, so species caught only in older, trimmed lines
     * still count.
     */
    public static int speciesSeen() { return firsts().species.size(); }

    public static Map<String, String> firstVariants() { return firsts().variants; }

    static void onCatch(Fish f) {
        // Builds the log line, updates the codex, notes the zone, appends the line, counts the
        // catch against the current zone, then rewrites premieres.json only if the codex changed.
        Entry e = new Entry();
        e.date = LocalDateTime.now().format(DATE);
        e.zone = f.zone.isEmpty() ? BoardData.zone : f.zone;
        e.name = f.name;
        e.rarity = f.rarity;
        e.size = f.size;
        e.variant = f.variant;
        e.length = f.length;
        e.weight = f.weight;
        // Example: value 0 with estValue 300 stores 300 and estimated = true; value 0 with
        // estValue 0 stores 0 with estimated = false.
        e.value = f.value > 0 ? f.value : f.estValue;
        e.estimated = f.value <= 0 && f.estValue > 0;

        Firsts fs = firsts();
        boolean changed = false;
        // Unknown "?" names never enter the codex. Only a new species sets e.first; a new variant
        // is recorded without flagging the entry.
        if (!f.name.isEmpty() && !f.name.equals("?") && !fs.species.containsKey(f.name)) {
            fs.species.put(f.name, e.date);
            e.first = true;
            changed = true;
        }
        // The key joins variant and species, so the same variant on two species gives two codex
        // entries.
        if (!f.variant.isEmpty() && !fs.variants.containsKey(f.variant + " · " + f.name)) {
            fs.variants.put(f.variant + " · " + f.name, e.date);
            changed = true;
        }
        // Session zones come from BoardData.zone, which can differ from the fish's own zone stored
        // in the entry.
        if (!BoardData.zone.isEmpty()) zones.add(BoardData.zone);

        write(e);
        // Only the catch count (index 2) is charged here; tick charges time and gold. With no
        // board zone, the catch is charged to "?", which zoneSummary leaves out.
        zoneStat(BoardData.zone.isEmpty() ? "?" : BoardData.zone)[2]++;
        if (changed) {
            try (Writer w = new FileWriter(new File(dir(), "premieres.json"), StandardCharsets.UTF_8)) {
                GSON.toJson(fs, w);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Current run's totals per zone as { ms, gold, catches }. endSession moves them into the
     * Session and clears them.
     */
    private static final java.util.Map<String, long[]> zoneStats = new LinkedHashMap<>();

    private static long[] zoneStat(String zone) {
        return zoneStats.computeIfAbsent(zone, k -> new long[3]); // ms, gain, catches
    }

    /**
     * Run-wide state shared by onCatch, tick and endSession. It is cleared only in endSession.
     */
    private static final LinkedHashSet<String> zones = new LinkedHashSet<>();
    private static final List<long[]> curve = new ArrayList<>();
    /**
     * lastSample = 0 means no earlier sample, so the first tick after a reset records a baseline
     * without charging any zone.
     */
    private static long lastSample, lastGain;
    private static String lastZone = "";

    private static void write(Entry e) {
        // recent() loads the existing log first, so the new entry lands on top of it. The file
        // keeps every line, while memory keeps 5000.
        recent().addFirst(e);
        while (recent.size() > 5000) recent.pollLast();
        // The true flag opens carnet.jsonl in append mode; without it each write would replace the
        // whole log with one line.
        try (Writer w = new FileWriter(new File(dir(), "carnet.jsonl"), StandardCharsets.UTF_8, true)) {
            w.write(LINE.toJson(e) + "\n");
        } catch (Exception ignored) {}
    }

    /** Log a standalone game message (level up, achievement, event...) into the same stream. */
    static void event(String text, int color) {
        // Event entries carry no name or rarity and keep value -1, so species() and the rarity
        // counters skip them.
        Entry e = new Entry();
        e.kind = "event";
        e.text = text;
        e.color = color;
        e.date = LocalDateTime.now().format(DATE);
        e.zone = BoardData.zone;
        write(e);
    }

    /** Periodic update: rolls the session curve and flushes the icon cache. */
    static void tick(Minecraft mc) {
        // The icon flush runs even with no session active. Icons added during the 10-second wait
        // stay dirty and go out on a later tick.
        if (iconsDirty && System.currentTimeMillis() - iconsSaved > 10_000) {
            iconsDirty = false;
            iconsSaved = System.currentTimeMillis();
            try (Writer w = new FileWriter(new File(dir(), "icones.json"), StandardCharsets.UTF_8)) {
                GSON.toJson(iconJson, w);
            } catch (Exception ignored) {}
        }
        // A negative sessionStart means no run is active, so no sampling takes place.
        if (Fishing.sessionStart < 0) return;
        long now = System.currentTimeMillis();
        if (now - lastSample < 1000) return; // one sample a second is plenty
        long gain = Fishing.totalGain();

        // Attribute the elapsed second to wherever we just were, and the gold earned since then too.
        if (lastSample > 0) {
            long[] stat = zoneStat(lastZone.isEmpty() ? "?" : lastZone);
            stat[0] += now - lastSample;
            stat[1] += gain - lastGain;
        }
        lastZone = BoardData.zone;
        lastGain = gain;
        lastSample = now;

        // Adds a point only when the whole-minute count passes the last point's. The curve
        // therefore holds at most one point per minute, taken at the first sample in that minute.
        long minutes = (now - Fishing.sessionStart) / 60_000;
        if (curve.isEmpty() || curve.get(curve.size() - 1)[0] < minutes)
            curve.add(new long[] { minutes, gain, Fishing.catches });
    }

    /**
     * These are matched with find() against the chat text after onChat strips its leading symbols,
     * so each ^ anchors at the first letter, digit or '+'.
     */
    private static final Pattern PET_UP = Pattern.compile("^(.+?)\\s+passe niveau\\s+(\\d+)");
    private static final Pattern LEVEL_UP = Pattern.compile("^Niveau de p[eê]cheur\\s+(\\d+)\\s+atteint");
    private static final Pattern ZONE_UP = Pattern.compile("^(.+?)\\s+niveau\\s+(\\d+)\\s*!");
    private static final Pattern SUCCESS = Pattern.compile("^Succ[eè]s\\s*:\\s*(.+?)\\s*·");
    /**
     * The amount may contain ordinary, non-breaking and narrow non-breaking spaces as digit
     * separators; onChat trims only its ends.
     */
    private static final Pattern POWER = Pattern.compile("^\\+([\\d \u00a0\u202f]+)\\s*Puissance\\s*\\((.+?)\\)");
    private static final Pattern REWARD = Pattern.compile("^R[ée]compense\\s*:\\s*(.+)$");
    private static final Pattern ROD = Pattern.compile("^Nouvelle canne disponible\\s*:\\s*(.+?)\\s*(?:\\(|$)");

    private static final Pattern BONUS = Pattern.compile("^Jet de bonus\\s*:\\s*(.+?)\\s*\\(dans cette zone\\)");
    private static final Pattern WORLD_EVENT = Pattern.compile("^[ÉE]V[ÉE]NEMENT\\]\\s*(.+?)\\s*(?:·|$)");

    /** Game messages worth keeping in the journal. */
    static void onChat(String raw) {
        // Strips leading characters that are neither letters, digits nor '+'. The '+' is kept
        // because POWER starts with it.
        String text = raw.replaceFirst("^[^\\p{L}\\d+]+", "").trim();
        Matcher m;
        // The first matching pattern wins, so order matters. A line such as "X passe niveau 3 !"
        // would also fit ZONE_UP, with "X passe" as the zone, if PET_UP were not tried first.
        if ((m = PET_UP.matcher(text)).find()) {
            event(m.group(1).trim() + " passe niveau " + m.group(2), 0x55FFFF);
            Profile.onPetLevel(m.group(1).trim(), Integer.parseInt(m.group(2)));
        } else if ((m = LEVEL_UP.matcher(text)).find()) event("Niveau de pêcheur " + m.group(1), 0x55FF55);
        else if ((m = ZONE_UP.matcher(text)).find() && raw.contains("≈")) {
            // ZONE_UP lines count only when the raw text contains "≈"; other "name niveau N !"
            // lines fall through to the later patterns.
            event(m.group(1).trim() + " niveau " + m.group(2), 0xFFCC55);
            Profile.onZoneLevel(m.group(1).trim(), Integer.parseInt(m.group(2)));
        }
        else if ((m = SUCCESS.matcher(text)).find()) event("Succès : " + m.group(1), 0xFFAA00);
        else if ((m = POWER.matcher(text)).find())
            event("+" + m.group(1).trim() + " puissance (" + m.group(2) + ")", 0xFF55FF);
        else if ((m = REWARD.matcher(text)).find()) event("Récompense : " + m.group(1), 0xFFFFFF);
        else if ((m = ROD.matcher(text)).find()) event("Nouvelle canne disponible : " + m.group(1), 0x55FFFF);
        else if ((m = WORLD_EVENT.matcher(text)).find()) event("Événement : " + m.group(1), 0x88CCFF);
        else if ((m = BONUS.matcher(text)).find()) event("Jet de bonus : " + m.group(1).replaceAll("[\u00a0\u202f]\\(", " ("), 0xAAAAAA);
    }

    /** Zone totals from every session. Short visits are noise: at least 5 minutes. */
    public static List<String[]> zoneSummary() {
        // Adds up every saved session's zone totals. Sessions with null zoneStats are skipped, and
        // shorter arrays add only the slots they have.
        java.util.Map<String, long[]> total = new LinkedHashMap<>();
        for (Session s : sessions()) {
            if (s.zoneStats == null) continue;
            for (var e : s.zoneStats.entrySet()) {
                long[] a = total.computeIfAbsent(e.getKey(), k -> new long[3]);
                for (int i = 0; i < 3 && i < e.getValue().length; i++) a[i] += e.getValue()[i];
            }
        }
        List<String[]> rows = new ArrayList<>();
        // Drops "?" and zones under 5 minutes, which also keeps the hours divisor nonzero. The
        // rest are sorted by gold per millisecond, highest first.
        total.entrySet().stream()
            .filter(e -> !e.getKey().equals("?") && e.getValue()[0] >= 5 * 60_000L) // ignore < 5 min: noise
            .sorted((a, b) -> Double.compare((double) b.getValue()[1] / b.getValue()[0],
                (double) a.getValue()[1] / a.getValue()[0]))
            .forEach(e -> {
                // Example: 1,800,000 ms with 6000 gold and 20 catches gives 0.5 h, so the row
                // shows 12000 per hour and 40 catches per hour.
                double hours = e.getValue()[0] / 3_600_000.0;
                rows.add(new String[] { e.getKey(),
                    FishPanels.fmt(Math.round(e.getValue()[1] / hours)),
                    String.valueOf(Math.round(e.getValue()[2] / hours)),
                    FishPanels.duration(hours) });
            });
        return rows;
    }

    public static long recordPerHour() {
        // Returns -1 when there are no sessions or every session is under 10 minutes, since
        // perHour returns -1 for those.
        long best = -1;
        for (Session s : sessions()) best = Math.max(best, s.perHour());
        return best;
    }

    static void endSession() {
        // A run with no start or no catches is not saved, but its gathered state is still cleared
        // so it is not carried into the next run.
        if (Fishing.sessionStart < 0 || Fishing.catches == 0) {
            zones.clear();
            curve.clear();
            zoneStats.clear();
            lastSample = 0;
            return;
        }
        Session s = new Session();
        s.start = Fishing.sessionStart;
        s.end = System.currentTimeMillis();
        s.catches = Fishing.catches;
        s.variants = Fishing.variants;
        s.gain = Fishing.totalGain();
        s.unsold = Fishing.unsold();
        s.value = Fishing.catchValue;
        // Cloned so later changes to Fishing.byRarity leave the saved session unchanged.
        s.rarities = Fishing.byRarity.clone();
        if (Fishing.best != null)
            s.best = (Fishing.best.variant.isEmpty() ? "" : Fishing.best.variant + " ") + Fishing.best.name;
        // The best label is "variant name", or the name alone when the best fish has no variant;
        // with no best fish, the label stays "" and the rank -1.
        s.bestRank = Fishing.best != null ? Fishing.best.rarityRank : -1;
        // Each collection is copied before clear(). The copied zoneStats map keeps the same long[]
        // arrays, but the live map drops them and creates fresh ones.
        s.zones = new ArrayList<>(zones);
        zones.clear();
        s.curve = new ArrayList<>(curve);
        s.zoneStats = new LinkedHashMap<>(zoneStats);
        curve.clear();
        zoneStats.clear();
        lastSample = 0;
        lastZone = "";

        List<Session> list = sessions();
        // Newest first, trimmed to 100 sessions, and the whole file is rewritten each time.
        list.add(0, s);
        while (list.size() > 100) list.remove(list.size() - 1);
        try (Writer w = new FileWriter(new File(dir(), "sessions.json"), StandardCharsets.UTF_8)) {
            GSON.toJson(list, w);
        } catch (Exception ignored) {}
    }

    /**
     * Search over the whole catch journal, terms separated by spaces, all must match.
     * Tokens: "prises"/"poissons" (catches only), "moment"/"evenement" (events only), "variante",
     * numeric comparisons, or any text found in the entry.
     */
    public static boolean match(Entry e, String query) {
        // Events search their text and zone; catches search name, zone, rarity, size and variant,
        // plus "premiere" for a species' first catch. Every token must pass, and an empty query
        // passes everything.
        boolean ev = "event".equals(e.kind);
        String hay = Menus.norm(ev ? e.text + " " + e.zone
            : e.name + " " + e.zone + " " + e.rarity + " " + e.size + " " + e.variant
                + (e.first ? " premiere" : ""));
        // Splitting on whitespace leaves an empty first token for a query that begins with a space
        // or is blank, so empty tokens are skipped.
        for (String tok : query.trim().split("\\s+")) {
            if (tok.isEmpty()) continue;
            // Numeric comparisons on a catch: poids>120, cm<90, valeur>5000...
            java.util.regex.Matcher num = java.util.regex.Pattern
                .compile("^(poids|kg|cm|taille|valeur|prix)([<>])(\\d+(?:[.,]\\d+)?)$").matcher(tok);
            // Tokens are the field, then < or >, then a number. Comparisons are strict: poids>120
            // keeps weight 130 and rejects 120. Any token other than poids, kg, cm or taille
            // compares the value, where an event's -1 never reaches.
            if (num.matches()) {
                if (ev) return false; // standalone events have no measurements
                // A comma decimal is accepted, so cm<90,5 compares against 90.5.
                double limit = Double.parseDouble(num.group(3).replace(',', '.'));
                double val = switch (num.group(1)) {
                    case "poids", "kg" -> e.weight;
                    case "cm", "taille" -> e.length;
                    default -> e.value;
                };
                boolean more = num.group(2).equals(">");
                if (more ? val <= limit : val >= limit) return false;
                continue;
            }
            // "variante" or "variantes" keeps only catches that have a variant.
            if (tok.equals("variante") || tok.equals("variantes")) { if (ev || e.variant.isEmpty()) return false; continue; }
            // Category tokens so the filter can separate the journal from the catches.
            if (tok.startsWith("moment") || tok.startsWith("evenement")) {
                // Matched by prefix, so "moments" and "evenements" also work.
                if (!ev) return false;
                continue;
            }
            if (tok.equals("prises") || tok.equals("poissons")) {
                if (ev) return false;
                continue;
            }
            // Any other token is a plain substring test against the normalized text.
            if (!hay.contains(tok)) return false;
        }
        return true;
    }

    /** Snapshot of a catch as a journal entry (same value convention as onCatch). */
    public static Entry entry(Fish f) {
        // Builds a standalone snapshot without touching the log or the codex. Date stays empty and
        // first is false, and estimated is not set.
        Entry e = new Entry();
        e.name = f.name;
        e.rarity = f.rarity == null ? "" : f.rarity;
        e.size = f.size == null ? "" : f.size;
        e.variant = f.variant == null ? "" : f.variant;
        e.length = f.length;
        e.weight = f.weight;
        e.value = f.value > 0 ? f.value : f.estValue;
        e.zone = f.zone == null ? "" : f.zone;
        e.first = false;
        return e;
    }

    /**
     * One species as aggregated by species(). best is the heaviest weight seen, and bestRank is
     * the highest Fish.RARITIES index seen, or -1.
     */
    public static final class Species {
        public String name;
        public int count, bestRank = -1, variants;
        public double best;
        /** First catch date (from the journal). */
        public String first = "";
        public Set<String> zones = new LinkedHashSet<>();
    }

    /**
     * Matched only against Menus.norm output, which is why the literals are written without
     * accents.
     */
    private static final Pattern WHERE = Pattern.compile("se peche\\s+(?:au|aux|a la|a l'|a|en|dans)\\s+(.+)$");
    /**
     * Species name to the zones its tooltip lists. The file is rewritten only when a species' list
     * changes.
     */
    private static Map<String, List<String>> hints;

    /** Where the game says each species lives. Learned from menu item tooltips. */
    public static Map<String, List<String>> hints() {
        if (hints == null) {
            hints = new LinkedHashMap<>();
            File f = new File(dir(), "especes-zones.json");
            if (f.exists()) {
                try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
                    Map<String, List<String>> read = GSON.fromJson(r, new TypeToken<Map<String, List<String>>>(){}.getType());
                    if (read != null) hints = read;
                } catch (Exception ignored) {}
            }
        }
        return hints;
    }

    /** Read the tooltips on fish icons: "Se peche au Pavillon du Dragon, Foret des..." */
    static void readHints(List<Menus.Item> items) {
        // The species name is the item name minus any count prefix such as "3 x " and any leading
        // non-letters. Each tooltip line that matches WHERE replaces that species' zone list.
        boolean changed = false;
        for (Menus.Item it : items) {
            for (String line : it.lore()) {
                Matcher m = WHERE.matcher(Menus.norm(line).trim());
                if (!m.find()) continue;
                String species = it.name().replaceFirst("(?i)^.*?\\d+\\s*[x×]\\s*", "")
                    .replaceFirst("^[^\\p{L}]+", "").trim();
                if (species.isEmpty()) continue;
                // Take the original-case slice after "se peche", normalized replacement kept the offsets aligned.
                int start = Menus.norm(line).indexOf(m.group(1));
                // Falls back to the normalized text when the match is not found in the normalized
                // line or falls outside the original line.
                String zonesPart = start >= 0 && start <= line.length() ? line.substring(start).trim() : m.group(1);
                List<String> where = new ArrayList<>();
                // Example: "Pavillon du Dragon, Forêt des Pins et à la Grotte." loses its final
                // dot, splits on commas and " et ", and the leading "à la " is stripped, giving
                // [Pavillon du Dragon, Forêt des Pins, Grotte].
                for (String z : zonesPart.replace("…", "").replace("...", "").replaceAll("\\.$", "").split(",|\\s+et\\s+")) {
                    String clean = z.trim().replaceFirst("(?i)^(?:au|aux|à la|à l'|à|en|dans)\\s+", "").trim();
                    if (!clean.isEmpty()) where.add(clean);
                }
                // hints() here also guarantees the map is loaded before hints.put on the next
                // line. Unchanged lists are skipped so the file is not rewritten needlessly.
                if (where.isEmpty() || where.equals(hints().get(species))) continue;
                hints.put(species, where);
                changed = true;
            }
        }
        if (changed) {
            try (Writer w = new FileWriter(new File(dir(), "especes-zones.json"), StandardCharsets.UTF_8)) {
                GSON.toJson(hints, w);
            } catch (Exception ignored) {}
        }
    }

    /** Species derived from the log, with counts, best catch and where they were caught. */
    public static List<Species> species() {
        // Built only from the in-memory log, so counts and first dates cover at most its 5000
        // newest lines. The first date here can therefore be later than the codex's.
        Map<String, Species> m = new LinkedHashMap<>();
        for (Entry e : recent()) {
            if ("event".equals(e.kind) || e.name.isEmpty() || e.name.equals("?")) continue;
            Species s = m.computeIfAbsent(e.name, k -> { Species x = new Species(); x.name = k; return x; });
            s.count++;
            if (!e.variant.isEmpty()) s.variants++;
            s.best = Math.max(s.best, e.weight);
            for (int i = 0; i < 5; i++) if (Fish.RARITIES[i].equals(e.rarity)) s.bestRank = Math.max(s.bestRank, i);
            if (!e.zone.isEmpty()) s.zones.add(e.zone);
            s.first = e.date; // the log is newest-first, so the last one visited is the first caught
        }
        // Add the zones the game lists for species already caught.
        for (var h : hints().entrySet()) {
            // Tooltip zones are added only to species already present in the log; hinted but
            // uncaught species get no row.
            Species s = m.get(h.getKey());
            if (s != null) s.zones.addAll(h.getValue());
        }
        List<Species> out = new ArrayList<>(m.values());
        // Sorted by name alphabetically, ignoring case.
        out.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return out;
    }
}
