/*
 * Reads the sidebar scoreboard each tick and sorts its visible lines into static fields: grade,
 * level, currencies, zone, power, missions, species and objectives. tick gathers and orders the
 * entries and hands their text to parseStrings, which tries a fixed chain of regexes on each
 * cleaned line. The first regex that matches decides what the line is. grade, zoneLine and the
 * three lists are reset on every parse, but numeric fields keep their last values until a matching
 * line appears again. dumpIfChanged writes the raw lines to a file only when their digit-masked
 * form changes.
 */
package fr.pelvarix.fishingroomqol.fishing;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Lecture de l'encart latéral du scoreboard : grade, niveau, monnaies, zone,
 * puissance, missions, espèces et objectifs.
 *
 * <p>Les lignes contiennent des glyphes de police (zone d'usage privé) qui
 * servent d'icônes : ils sont ignorés à la lecture, sauf pour repérer les
 * lignes d'objectifs et d'espèces.</p>
 */
public final class BoardData {
    private BoardData() {
    }

    /** Une ligne d'objectif : libellé, avancement, total et unité. */
    public record Objectif(String label, double done, double total, String unit, Component line) {
        /**
         * A total of 0 counts as finished, since any done of 0 or more is at least 0.
         */
        public boolean finished() {
            return done >= total;
        }

        /** Progression 0..1. */
        public float ratio() {
            // Example: 7/10 gives 0.7 and 12/10 is clamped to 1. A total of 0 or less gives 0
            // instead of dividing.
            return total > 0 ? (float) Math.min(1.0, done / total) : 0f;
        }

        public String frac() {
            // Example: done 3, total 10, unit "kg" gives "3/10 kg". An empty unit adds no trailing
            // space.
            return num(done) + "/" + num(total) + (unit.isEmpty() ? "" : " " + unit);
        }
    }

    /**
     * Set to false at the start of each tick and true only once a sidebar objective has been
     * parsed.
     */
    public static boolean present;
    public static String grade = "";
    /**
     * -1 means the value has not been read yet. Values are not reset between parses.
     */
    public static int level = -1, levelPct = -1;
    public static long coins = -1, shells = -1, shards = -1;
    public static String zone = "";
    public static int zoneLevel = -1;
    public static Component zoneLine;
    public static long power = -1;
    public static int missionsDone = -1, missionsTotal = -1;
    public static int species = -1, speciesTotal = -1;
    /**
     * The three lists are cleared at the start of parseStrings, so they only hold the latest
     * refresh.
     */
    public static final List<Objectif> objectifs = new ArrayList<>();
    public static final List<String> unknown = new ArrayList<>();
    /** Lignes brutes du dernier rafraîchissement. */
    public static final List<String> raw = new ArrayList<>();

    /**
     * Accepts a decimal comma, so "2,5" gives 2.5. Any unparsable text gives 0 rather than
     * throwing.
     */
    static double dec(String s) {
        try {
            return Double.parseDouble(s.replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String num(double d) {
        // Whole values print without decimals (12.0 gives "12"). Others print with one decimal in
        // the French locale (2.5 gives "2,5").
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.FRANCE, "%.1f", d);
    }

    /**
     * Compared with firstGlyph of the raw line to send quest and species lines down their own
     * paths.
     */
    static final int QUEST_GLYPH = 0xEA94;
    static final int SPECIES_GLYPH = 0xEA5D;

    /**
     * Example: "Niveau 12 (45 %)" gives level 12 and percentage 45. The lazy \D*? skips whatever
     * sits between the two numbers.
     */
    private static final Pattern LEVEL = Pattern.compile("Niveau\\s*(\\d+)\\D*?(\\d{1,3})\\s*%");
    private static final Pattern POWER = Pattern.compile("Puissance\\s*([\\d\\s\u00A0\u202F.,]+)");
    private static final Pattern MISSIONS = Pattern.compile("Missions\\s*(\\d+)\\s*/\\s*(\\d+)");
    private static final Pattern SPECIES = Pattern.compile("Esp[eè]ces\\s*(\\d+)\\s*/\\s*(\\d+)");
    /**
     * The lazy name group stops before "Nv", so "Lac Nv. 3" gives zone "Lac" at level 3.
     */
    private static final Pattern ZONE = Pattern.compile("^(.+?)\\s*Nv\\.?\\s*(\\d+)");
    /**
     * Two number runs split by ·, • or |. The parser reads them as coins and shells.
     */
    private static final Pattern TWO_NUMBERS =
            Pattern.compile("^([\\d\u00A0\u202F .,]+?)\\s*[·•|]\\s*([\\d\u00A0\u202F .,]+)$");
    private static final Pattern ONE_NUMBER = Pattern.compile("^[\\d\u00A0\u202F .,]+$");
    /**
     * Label, done, total and an optional unit of up to four letters. Example: "Truites 3/10" gives
     * label "Truites", done 3, total 10 and an empty unit.
     */
    private static final Pattern FRACTION =
            Pattern.compile("^(.+?)\\s*(\\d+(?:[.,]\\d+)?)\\s*/\\s*(\\d+(?:[.,]\\d+)?)\\s*(\\p{L}{0,4})$");

    /** Premier glyphe de la zone d'usage privé (icône de police) de la ligne, ou -1. */
    static int firstGlyph(String raw) {
        // Walks by code point so that surrogate pairs advance by two chars and are tested as one
        // value.
        for (int i = 0; i < raw.length(); ) {
            int c = raw.codePointAt(i);
            i += Character.charCount(c);
            if (c >= 0xE000 && c <= 0xF8FF) return c;
        }
        return -1;
    }

    /** Les chiffres de la chaîne lus comme un nombre, ou -1 s'il n'y en a pas. */
    public static long digits(String s) {
        // Joins every digit in the string, so "1 234 567" gives 1234567. A run too long for a long
        // throws, which gives -1.
        String n = s.replaceAll("[^0-9]", "");
        if (n.isEmpty()) return -1;
        try {
            return Long.parseLong(n);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String clean(String raw) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < raw.length(); ) {
            int c = raw.codePointAt(i);
            i += Character.charCount(c);
            // '§' starts a formatting code. The extra i++ also skips the code character that
            // follows it.
            if (c == '§') i++;
            else if (c < 0xE000 || c > 0xF8FF) {
                // Code points at or above 0xF0000 are dropped as well as the basic private-use
                // range.
                if (c < 0xF0000) b.appendCodePoint(c);
            }
        }
        // Whitespace left where glyphs were removed is collapsed and trimmed.
        return b.toString().replaceAll("\\s+", " ").trim();
    }

    public static void tick(Minecraft mc) {
        // Reset before the early returns, so the board reads as absent when there is no world or
        // no sidebar.
        present = false;
        if (mc.level == null || mc.player == null) return;
        Scoreboard sb = mc.level.getScoreboard();
        Objective obj = sb.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (obj == null) return;

        List<PlayerScoreEntry> entries = new ArrayList<>(sb.listPlayerScores(obj));
        entries.removeIf(PlayerScoreEntry::isHidden);
        // Highest score first, with ties broken by owner name ignoring case. This is the order the
        // sidebar shows the lines.
        entries.sort(Comparator.comparingInt(PlayerScoreEntry::value)
                .reversed().thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER));

        List<Component> lines = new ArrayList<>();
        for (PlayerScoreEntry pse : entries) {
            // The team prefix and suffix are applied because the visible text of a line can sit in
            // them rather than in the owner name.
            lines.add(PlayerTeam.formatNameForTeam(sb.getPlayersTeam(pse.owner()), pse.ownerName()));
        }
        parse(lines);
        present = true;
        dumpIfChanged(obj.getDisplayName().getString());
    }

    private static void parse(List<Component> lines) {
        List<String> raws = new ArrayList<>();
        for (Component l : lines) raws.add(l.getString());
        parseStrings(raws, lines);
    }

    static void parseStrings(List<String> rawLines, List<Component> lines) {
        // Only these fields are reset here. The numeric fields below are overwritten only when
        // their line matches.
        objectifs.clear();
        unknown.clear();
        raw.clear();
        grade = "";
        zoneLine = null;
        boolean hasLevel = false, hasCoins = false;

        for (int li = 0; li < rawLines.size(); li++) {
            String s = rawLines.get(li);
            // lines may be null when only strings are given. Objectives and zoneLine then carry a
            // null Component.
            Component l = lines == null ? null : lines.get(li);
            raw.add(s);
            String c = clean(s);
            if (c.isEmpty()) continue;
            // The glyph is read from the raw string because clean has already removed it.
            int glyph = firstGlyph(s);

            // Quest-glyph lines that hold a fraction become objectives and skip every other
            // pattern.
            if (glyph == QUEST_GLYPH) {
                Matcher f = FRACTION.matcher(c);
                if (f.find()) {
                    objectifs.add(new Objectif(f.group(1).trim(),
                            dec(f.group(2)), dec(f.group(3)), f.group(4), l));
                    continue;
                }
                // sans fraction : la ligne suit la lecture normale
            }

            Matcher m;
            // The first match wins, so order matters. Coins and shards depend on hasLevel, so they
            // are only recognised below the level line in the same pass.
            if ((m = LEVEL.matcher(c)).find()) {
                level = Integer.parseInt(m.group(1));
                levelPct = Integer.parseInt(m.group(2));
                hasLevel = true;
            } else if ((m = POWER.matcher(c)).find()) {
                power = digits(m.group(1));
            } else if ((m = MISSIONS.matcher(c)).find()) {
                missionsDone = Integer.parseInt(m.group(1));
                missionsTotal = Integer.parseInt(m.group(2));
            } else if ((glyph == SPECIES_GLYPH || glyph < 0) && (m = SPECIES.matcher(c)).find()) {
                species = Integer.parseInt(m.group(1));
                speciesTotal = Integer.parseInt(m.group(2));
            } else if ((m = ZONE.matcher(c)).find()) {
                zone = m.group(1).trim();
                zoneLevel = Integer.parseInt(m.group(2));
                zoneLine = l;
            } else if (hasLevel && !hasCoins && (m = TWO_NUMBERS.matcher(c)).find()) {
                coins = digits(m.group(1));
                shells = digits(m.group(2));
                hasCoins = true;
            } else if (hasLevel && hasCoins && ONE_NUMBER.matcher(c).matches()) {
                shards = digits(c);
            } else if ((m = FRACTION.matcher(c)).find()) { // hors séquence quêtes
                objectifs.add(new Objectif(m.group(1).trim(),
                        dec(m.group(2)), dec(m.group(3)), m.group(4), l));
            } else if (!hasLevel && grade.isEmpty()
                    && c.equals(c.toUpperCase()) && c.length() <= 20) {
                grade = c;
            } else {
                unknown.add(c);
            }
        }
    }

    /**
     * Digit-masked text of the last dump written, compared to skip rewrites.
     */
    private static String lastDump = "";

    private static void dumpIfChanged(String title) {
        StringBuilder b = new StringBuilder("Titre : ").append(esc(title)).append('\n');
        for (String r : raw) b.append(esc(r)).append('\n');
        // les chiffres (niveau, score…) changent souvent : sans ça,
        // le fichier se réécrirait à chaque tick du scoreboard
        String key = b.toString().replaceAll("\\d", "#");
        if (key.equals(lastDump)) return;
        // Updated before the write, so a failed write is not retried until the masked text
        // changes.
        lastDump = key;
        try (Writer w = new FileWriter(new File(Fishing.dir(), "scoreboard-brut.txt"),
                 StandardCharsets.UTF_8)) {
            w.write(b.toString());
        } catch (Exception ignored) {
        }
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            i += Character.charCount(c);
            if (c < 32 || (c >= 0xE000 && c <= 0xF8FF) || c >= 0xF0000)
                b.append(String.format("\\u%04X", c));
            else
                b.appendCodePoint(c);
        }
        return b.toString();
    }
}
