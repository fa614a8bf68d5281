package fr.pelvarix.fishingroomqol.fishing;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** A fish (rarity + size + variant + length + weight), read from an item tooltip or a chat message. */
public final class Fish {

    public String name = "?";
    public String rarity = "?";   // "Commun"/"Peu commun"/"Rare"/"Épique"/"Légendaire"
    public int rarityRank = 0;     // 0 commun .. 4 légendaire
    public String size = "";       // "" or "Bébé"/"Juvénile"/"Adulte"/"Grand"/"Gigantesque"
    public String variant = "";    // "" or a variant name ("Fabuleux", "Variante", ...)
    public double length = -1, weight = -1;
    public String nature = "", family = "";
    public long value = -1;
    public String zone = "";
    public String key = "";

    public static final String[] RARITIES = {"Commun", "Peu commun", "Rare", "Épique", "Légendaire"};
    /**
     * These are ARGB colours indexed by rarityRank, in the same order as RARITIES.
     */
    public static final int[] RARITY_COLORS = {
            0xFFFFFFFF, 0xFF55FF55, 0xFF5599FF, 0xFFCC55FF, 0xFFFFAA00};

    private static final Pattern LEN = Pattern.compile("Longueur\\s*:\\s*([\\d.,]+)\\s*cm");
    private static final Pattern WEI = Pattern.compile("Poids\\s*:\\s*([\\d.,]+)\\s*kg");
    private static final Pattern NAT = Pattern.compile("Nature\\s*:\\s*([^(]+)");
    private static final Pattern FAM = Pattern.compile("Famille\\s*:\\s*([^·•]+)");
    private static final Pattern VAL = Pattern.compile("Valeur\\s*:\\s*([\\d\u00a0\u202f .,]+)");
    private static final Pattern BY  = Pattern.compile("P[êe]ch[ée] par (\\S+) [àa] (.+?) le (\\d{2}/\\d{2}/\\d{4})");

    /** A coloured run of a chat/tooltip line (for colour + badges). */
    public record Seg(String text, int color, String font) {}

    public static List<Seg> segments(Component c) {
        List<Seg> out = new ArrayList<>();
        c.visit((style, s) -> {
            if (!s.isEmpty()) {
                TextColor col = style.getColor();
                // A font that cannot be read leaves the font as "" instead of failing the whole
                // visit.
                String f = ""; try { f = String.valueOf(style.getFont()); } catch (Throwable ignored) {}
                // The colour is masked to 24-bit RGB; -1 marks an uncoloured run, so callers test
                // color() >= 0.
                out.add(new Seg(s, col == null ? -1 : col.getValue() & 0xFFFFFF, f));
            }
            // Returning empty keeps the visitor walking every part of the component.
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** Rarity rank (0 Commun .. 4 Légendaire) from the font glyph, or -1. */
    static int rarityGlyph(int cp) { return (cp >= 0xEA4A && cp <= 0xEA4E) ? cp - 0xEA4A : -1; }
    static final String[] SIZES = {"Bébé", "Juvénile", "Adulte", "Grand", "Gigantesque"};
    /** Size label from the glyph (Bébé.. Gigantesque). */
    static String sizeGlyph(int cp) {
        return (cp >= 0xEA4F && cp <= 0xEA53) ? SIZES[cp - 0xEA4F] : null;
    }
    /** Variant glyph → "Fabuleux", or the generic "Variante" for the other variant glyphs. */
    static String variantGlyph(int cp) {
        switch (cp) {
            case 0xEA57:                                  return "Fabuleux";
            case 0xEA54: case 0xEA55: case 0xEA56: case 0xEA58: case 0xEA59: return "Variante";
            default:                                      return null;
        }
    }

    /** Reads rarity, size and variant from the font glyphs in the given segments. */
    static void readBadges(Fish f, List<Seg> segs) {
        for (Seg s : segs) {
            String t = s.text();
            for (int i = 0; i < t.length(); ) {
                int cp = t.codePointAt(i); i += Character.charCount(cp);
                // When several glyphs of one kind appear, the last one read wins.
                int r = rarityGlyph(cp);  if (r >= 0) f.rarityRank = r;
                String sz = sizeGlyph(cp); if (sz != null) f.size = sz;
                // A specific variant ("Fabuleux") may replace the generic "Variante", but never
                // the reverse.
                String va = variantGlyph(cp); if (va != null && (f.variant.isEmpty() || f.variant.equals("Variante"))) f.variant = va;
            }
        }
    }

    /** Builds the name from the segments. A yellow size word as the first token sets the size, and spaced
     *  single letters (e.g. "F A B U L E U X") become the variant. */
    private static final Pattern SPACED = Pattern.compile("^\\s*((?:\\p{L} ){2,}\\p{L})\\s*$");
    static String nameFrom(Fish f, List<Seg> segs) {
        StringBuilder sb = new StringBuilder(), badges = new StringBuilder();
        boolean first = true;
        for (int ci = 0; ci < segs.size(); ci++) {
            Seg s = segs.get(ci);
            String raw = s.text(), t = BoardData.clean(raw);
            if (t.isEmpty()) continue;
            if (first) {                            // a standalone size word as the FIRST token is the size, not the name
                first = false;
                boolean isSize = false; for (String z : SIZES) if (z.equalsIgnoreCase(t)) isSize = true;
                // Only a yellow size word counts; in any other colour it stays part of the name.
                // It is used only if no earlier glyph set the size.
                if (isSize && s.color() == 0xFFFF55) { if (f.size.isEmpty()) f.size = t; continue; }
            }
            if (t.length() == 1 && Character.isLetter(t.charAt(0))) { badges.append(t); continue; }
            Matcher m = SPACED.matcher(raw);        // didn't get per-letter segments: "F A B U L" same-colour
            // Needs at least three letters separated by single spaces: "F A B" matches, "F A" does
            // not.
            if (m.matches()) { badges.append(m.group(1).replace(" ", "")); continue; }
            sb.append(raw);
        }
        // Example: letters F,A,B,U,L,E,U,X become "Fabuleux". One or two letters are not a variant
        // and are appended to the end of the name.
        if (badges.length() >= 3) {   // spaced letters = variant; fills in when the glyphs gave nothing specific
            String v = badges.toString();
            if (f.variant.isEmpty() || f.variant.equals("Variante"))
                f.variant = v.substring(0, 1).toUpperCase(Locale.ROOT) + v.substring(1).toLowerCase(Locale.ROOT);
        } else if (badges.length() > 0) sb.append(badges);
        String n = BoardData.clean(sb.toString());
        return n.isEmpty() ? "?" : n;
    }

    /** One remembered stack per fish name (newest seen). */
    public static final Map<String, ItemStack> ICONS = new HashMap<>();
    public transient ItemStack stack = ItemStack.EMPTY;
    public long estValue = -1;                 // -1 = unset
    /** The full tooltip, split into lines (one Component per line). */
    public transient List<Component> loreLines;
    /** The item's styled hover name. */
    public transient Component hover;

    /** Read a valid fish from the hovered item's tooltip, else null (no false positives). */
    public static Fish read(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore == null) return null;
        List<Component> srcLines = lore.lines();                    // one Component per lore line
        StringBuilder sb = new StringBuilder();
        for (Component line : srcLines) sb.append(BoardData.clean(line.getString())).append('\n');
        String text = sb.toString();
        // Both a length and a weight line must be present before anything else runs, so an item
        // with lore but no measurements returns null and never reaches ICONS, Journal or Values.
        if (!LEN.matcher(text).find() || !WEI.matcher(text).find()) return null; // anti-false-positive (2 lines)
        Component hover = stack.getHoverName();
        Fish f = parse("?", text);               // pure read: length, weight, nature, family, value, zone
        if (f == null) return null;
        // Rarity, size and variant found by parse from tooltip words are discarded here; -1 marks
        // the rank as unknown so the fallback below can fill it.
        f.rarityRank = -1; f.size = ""; f.variant = "";   // filled below from glyphs or the name segments
        List<Seg> all = new ArrayList<>();
        for (Component line : srcLines) all.addAll(segments(line));
        readBadges(f, all);
        f.name = nameFrom(f, segments(hover));      // glyphs → per-letter/spaced → name; size word by content
        if (f.rarityRank < 0) f.rarityRank = rankFromName(hover);   // indirect: biggest coloured letter run
        // The rank is always 0..4 here, because rankFromName never returns -1.
        f.rarity = RARITIES[f.rarityRank];
        // Two stacks with the same name and the same cleaned lore get the same key.
        f.key = f.name + "|" + text;
        f.loreLines = srcLines;
        f.hover = hover;
        f.stack = stack.copyWithCount(1);
        // Once 600 names are stored, new names are not added and existing entries are no longer
        // refreshed.
        if (ICONS.size() < 600) ICONS.put(f.name, f.stack);      // one icon per fish name
        Journal.rememberIcon(f.name, f.stack);
        Values.learn(f);                            // every inspected fish feeds the value table
        return f;
    }

    /** Builds a fish from a catch chat message, with length and weight already parsed by the caller.
     *  The name lies between the "attrap..." segment and the first segment starting with "(";
     *  badges (glyphs) follow from there. */
    public static Fish fromChat(Component msg, double length, double weight) {
        List<Seg> segs = new ArrayList<>(segments(msg));
        int nameStart = -1, nameEnd = -1;
        for (int i = 0; i < segs.size(); i++) {
            String t = segs.get(i).text();
            // Only the first segment containing "attrap" sets the start; later ones are ignored.
            if (nameStart < 0 && t.contains("attrap")) {
                // only the part after ':' belongs to the name
                int colon = t.indexOf(':');
                // With no ':' the rest is "", so the name starts at the next segment.
                String rest = (colon >= 0) ? t.substring(colon + 1) : "";
                if (!BoardData.clean(rest).isEmpty())            // name in the same segment → keep only the part after ':'
                    { segs.set(i, new Seg(rest, segs.get(i).color(), segs.get(i).font())); nameStart = i; }
                else                                             // name in its own segments → starts at the next one
                    nameStart = i + 1;
            } else if (nameStart >= 0 && nameEnd < 0 && t.trim().startsWith("(")) nameEnd = i;
        }
        // A message lacking the "attrap" segment or a later "(" segment is not a catch and yields
        // null.
        if (nameStart < 0 || nameEnd < 0) return null;
        Fish f = new Fish();
        f.rarityRank = -1;
        f.length = length; f.weight = weight;
        // size/variant glyphs come after the name
        readBadges(f, segs.subList(nameEnd, segs.size()));
        f.name = nameFrom(f, segs.subList(nameStart, nameEnd));
        // rarity: from the last non-yellow name colour
        if (f.rarityRank < 0) {
            // The last coloured, non-yellow name segment decides; with none, the rank is 0
            // (Commun).
            int best=-1; for (Seg s : segs.subList(nameStart, nameEnd)) if (s.color()>=0 && s.color()!=0xFFFF55) best=s.color();
            f.rarityRank = best<0 ? 0 : rankFromRgb(best);
        }
        f.rarity = RARITIES[f.rarityRank];
        // reuse a previously seen icon for the same name, if any
        ItemStack known = ICONS.get(f.name);
        // With no known icon, stack stays ItemStack.EMPTY.
        if (known != null) f.stack = known;
        return f;
    }

    /** Rarity rank from the longest coloured letter run in the name. */
    static int rankFromName(Component hover) {
        int best = -1, bestN = 0;
        for (Seg x : segments(hover)) {
            // Ties keep the earlier segment. Uncoloured segments never win, nor yellow ones (the size
            // word), as in fromChat.
            int n = 0; for (char ch : x.text().toCharArray()) if (Character.isLetter(ch) && ch < 0xE000) n++;   // skip private-use badge glyphs
            if (n > bestN && x.color() >= 0 && x.color() != 0xFFFF55) { bestN = n; best = x.color(); }
        }
        return best < 0 ? 0 : rankFromRgb(best);
    }

    /** Parse a tooltip body. */
    static Fish parse(String name, String text) {
        Matcher lm = LEN.matcher(text), wm = WEI.matcher(text);
        if (!lm.find() || !wm.find()) return null;
        Fish f = new Fish();
        f.name = name;
        f.length = num(lm.group(1));
        f.weight = num(wm.group(1));
        Matcher m;
        if ((m = NAT.matcher(text)).find()) f.nature = m.group(1).trim();
        if ((m = FAM.matcher(text)).find()) f.family = m.group(1).trim();
        if ((m = VAL.matcher(text)).find()) f.value = BoardData.digits(m.group(1));
        if ((m = BY.matcher(text)).find()) f.zone = m.group(2).trim();
        // rarity from the tooltip words
        String up = strip(text).toUpperCase(Locale.ROOT);
        // "PEU COMMUN" must be tested before "COMMUN", which it contains. RARE uses word
        // boundaries so it is not found inside longer words.
        if (up.contains("PEU COMMUN")) f.rarityRank = 1;
        else if (up.contains("LEGENDAIRE")) f.rarityRank = 4;
        else if (up.contains("EPIQUE")) f.rarityRank = 3;
        else if (up.matches("(?s).*\\bRARE\\b.*")) f.rarityRank = 2;
        else if (up.contains("COMMUN")) f.rarityRank = 0;
        else f.rarityRank = -1;     // indeterminate here
        if (f.rarityRank >= 0) f.rarity = RARITIES[f.rarityRank];
        // Sizes are tested in a fixed order, and the first match wins.
        for (String[] s : new String[][]{{"GIGANTESQUE","Gigantesque"},{"GRAND","Grand"},{"ADULTE","Adulte"},
                {"JUVENILE","Juvénile"},{"BEBE","Bébé"}})
            if (up.matches("(?s).*\\b"+s[0]+"\\b.*")) { f.size = s[1]; break; }
        for (String[] v : new String[][]{{"FABULEUX","Fabuleux"},{"TROPHEE","Trophée"},{"MELANIQUE","Mélanique"},{"ALBINOS","Albinos"}})
            if (up.matches("(?s).*\\b"+v[0]+"\\b.*")) { f.variant = v[1]; break; }
        f.key = f.name + "|" + text;
        return f;
    }

    /** Maps a name colour to a rarity rank. */
    static int rankFromRgb(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Order matters; near-white is tested first. Example: 0xFFAA00 (255,170,0) gives 4,
        // 0x55FF55 gives 1, 0xCC55FF (204,85,255) gives 3, and 0x5599FF (85,153,255) gives 2.
        if (r > 200 && g > 200 && b > 200) return 0;       // commun — near-white
        if (r > 200 && g > 120 && b < 90) return 4;        // legendary — gold
        if (g > r + 40 && g > b + 40) return 1;            // uncommon — green
        if (r > 120 && b > 120 && g < r - 40) return 3;    // epic — purple (magenta)
        if (b > r + 40) return 2;                          // rare — blue
        return 0;
    }

    private static double num(String s) {
        // "12,5" becomes 12.5. Input such as "1,234.5" becomes "1.234.5", fails to parse and gives
        // -1.
        try { return Double.parseDouble(s.replace(',', '.')); } catch (NumberFormatException e) { return -1; }
    }

    private static String strip(String s) {
        // NFD splits each accented letter into a base letter and a mark. Removing the marks turns
        // "Épique" into "Epique", so matching ignores accents.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
