package fr.pelvarix.fishingroomqol.fishing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.pelvarix.fishingroomqol.core.Log;
import fr.pelvarix.fishingroomqol.core.SafeFile;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Bestiaire : lit le menu <em>/codex</em> (menu page). Deux vues, reconnues a
 * leur titre : le manuel par ZONE (« Codex (a / b) », un item = une zone,
 * progression des especes/variantes) et la liste des ESPECES de la zone
 * (« Zone (a / b) », un item = une espece, avec moment, maitrise,
 * poids/taille, records et sous-especes). On ne lit que ce qui s'affiche : ce
 * qui manque (une variante secrete, par exemple) reste simplement absent.
 */
public final class Codex {

    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private Codex() {
    }

    /**
     * Progress of one zone, read from the manual page. A value of -1 means the line was never
     * read. An existing entry is updated in place, so a value missing from a later read keeps its
     * old value.
     */
    public static final class Zone {
        /** Type d'eau (premiere ligne de la description). */
        public String water = "";
        /** Niveau de zone. */
        public int level = -1;
        public int levelMax = -1;
        /** Especes decouvertes / total. */
        public int done = -1;
        public int total = -1;
        /** Variantes decouvertes / total. */
        public int varDone = -1;
        public int varTotal = -1;
    }

    /**
     * Sheet for one species, rebuilt from scratch on every read of the species page. Any line that
     * is not displayed goes back to -1, "" or an empty list.
     */
    public static final class Species {
        /** Zone d'appartenance (la page /codex). */
        public String zone = "";
        /** Rarete / famille / habitat, issus de la legende de l'item. */
        public String rarity = "";
        public String family = "";
        public String habitat = "";
        /** Moment d'apparition : Toute la journée / Jour / Nuit… */
        public String moment = "";
        public double maxCm = -1;
        public double minKg = -1;
        public double maxKg = -1;
        public double recKg = -1;
        public double recCm = -1;
        /** Nombre de prises connu. */
        public int caught = -1;
        /** Etoiles de maitrise obtenues / total affiche. */
        public int mastery = -1;
        public int masteryMax = -1;
        /** Variantes decouvertes / total de l'espece. */
        public int varDone = -1;
        public int varTotal = -1;
        /** Sous-especes revelees (nom affiche). */
        public List<String> variants = new ArrayList<>();
    }

    /** Contenu de codex.json. */
    public static final class Data {
        /** Zone -> progression du manuel. */
        public Map<String, Zone> zones = new LinkedHashMap<>();
        /** Espece (nom) -> fiche. */
        public Map<String, Species> species = new LinkedHashMap<>();
        public long readAt;
    }

    /**
     * Cache loaded lazily by data(). It stays null until the first call.
     */
    private static Data data;

    private static File file() {
        return new File(Fishing.dir(), "codex.json");
    }

    /**
     * Loads the file only once. A missing file, a read error or a JSON "null" leaves an empty
     * Data. A file that cannot be read is reported and kept aside (".illisible") before the next
     * save() writes that empty state.
     */
    public static Data data() {
        if (data == null) {
            data = new Data();
            File file = file();
            if (file.exists()) {
                try (var reader = new FileReader(file, StandardCharsets.UTF_8)) {
                    Data loaded = GSON.fromJson(reader, Data.class);
                    if (loaded != null) {
                        data = loaded;
                    }
                } catch (Exception e) {
                    Log.warn("Codex illisible, gardé en " + SafeFile.keep(file.toPath()), e);
                }
            }
        }
        return data;
    }

    /**
     * Rewrites the whole file. On failure the in-memory data is kept and nothing is reported.
     */
    private static void save() {
        try (var writer = new FileWriter(file(), StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        } catch (Exception ignored) {
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Parsing.

    private static final Pattern PAGE = Pattern.compile("^(.+?)\\s*\\((\\d+)\\s*/\\s*(\\d+)\\)\\s*$");
    /**
     * Digit groups may contain spaces. For example "1 250 / 3 000" is captured as two groups,
     * which BoardData.digits then reads.
     */
    private static final Pattern FRAC = Pattern.compile("(\\d[\\d \u00a0\u202f]*)\\s*/\\s*(\\d[\\d \u00a0\u202f]*)");
    /**
     * An integer with an optional decimal part after a point or a comma.
     */
    private static final Pattern NUM = Pattern.compile("(\\d+(?:[.,]\\d+)?)");

    /** Premier nombre de la ligne (virgule ou point decimal), -1 sinon. */
    private static double num(String s) {
        // "42,9 cm" gives 42.9. A line without digits gives -1.
        var matcher = NUM.matcher(s);
        return matcher.find() ? Double.parseDouble(matcher.group(1).replace(',', '.')) : -1;
    }

    /**
     * First "a / b" on the line, as [a, b] truncated to int. Returns null if there is none.
     */
    private static int[] frac(String s) {
        var matcher = FRAC.matcher(s);
        return matcher.find()
                ? new int[] {(int) BoardData.digits(matcher.group(1)), (int) BoardData.digits(matcher.group(2))}
                : null;
    }

    /**
     * Text after the first colon. A line with no colon gives "", and num("") then gives -1.
     */
    private static String after(String s) {
        int colon = s.indexOf(':');
        return colon < 0 ? "" : s.substring(colon + 1).trim();
    }

    /**
     * Signature of the last page parsed. It is cleared when the menu closes, so reopening the same
     * page parses it again.
     */
    private static String lastSig = "";

    /**
     * Only titles of the form "Name (a / b)" are read. The zone view is the one whose name
     * normalizes to "codex". Every other title is the species list of the zone it names.
     */
    static void tick(Minecraft client) {
        AbstractContainerScreen<?> menu = Menus.container(client);
        if (menu == null) {
            lastSig = "";
            return;
        }
        String title = Menus.title(menu).trim();
        Matcher page = PAGE.matcher(title);
        if (!page.matches()) {
            return;
        }

        List<Menus.Item> items = Menus.items(menu);
        // The title is part of the signature, so two pages whose items compare equal still count
        // as different.
        String sig = title + items.size() + items.hashCode();
        // An empty menu is not recorded as read, so it is tried again on each tick until its items
        // appear.
        if (items.isEmpty() || sig.equals(lastSig)) {
            return;
        }
        lastSig = sig;

        boolean zonePage = Menus.norm(page.group(1)).equals("codex");
        Data data = data();
        boolean any = false;

        for (Menus.Item item : items) {
            List<String> lore = item.lore();
            if (zonePage) {
                // Un item de zone se repere a sa ligne d'especes.
                if (lore.stream().noneMatch(l -> Menus.norm(l).startsWith("especes"))) {
                    continue;
                }
                // Keyed by the trimmed display name of the item.
                var zone = data.zones.computeIfAbsent(item.name().trim(), key -> new Zone());
                if (!lore.isEmpty()) {
                    zone.water = lore.get(0).trim();
                }
                for (String line : lore) {
                    String low = Menus.norm(line).trim();
                    var progress = frac(line);
                    // A line whose label matches but has no fraction changes nothing.
                    if (progress == null) {
                        continue;
                    }
                    if (low.startsWith("niveau de zone")) {
                        zone.level = progress[0];
                        zone.levelMax = progress[1];
                    } else if (low.startsWith("especes")) {
                        zone.done = progress[0];
                        zone.total = progress[1];
                    } else if (low.startsWith("variantes")) {
                        zone.varDone = progress[0];
                        zone.varTotal = progress[1];
                    }
                }
                any = true;
            } else {
                // Un item d'espece : « Moment : … » dans la description.
                if (lore.stream().noneMatch(l -> Menus.norm(l).startsWith("moment"))) {
                    continue;
                }
                // The new sheet replaces the old one at put(). Sub-species seen earlier but not
                // shown now are lost.
                var fish = new Species();
                // The zone comes from the page title, without its "(a / b)".
                fish.zone = page.group(1).trim();
                if (!lore.isEmpty()) {
                    // Légende « Rare · Carnassier · Eau douce ».
                    var leg = lore.get(0).split("·");
                    // With fewer than three parts, the fields after the last part stay "".
                    if (leg.length > 0) {
                        fish.rarity = leg[0].trim();
                    }
                    if (leg.length > 1) {
                        fish.family = leg[1].trim();
                    }
                    if (leg.length > 2) {
                        fish.habitat = leg[2].trim();
                    }
                }
                for (String line : lore) {
                    String low = Menus.norm(line).trim();
                    if (low.startsWith("moment")) {
                        fish.moment = after(line);
                    } else if (low.startsWith("taille max")) {
                        // « Taille max 42.9 cm · 10.0 kg – 52.0 kg ».
                        String[] segments = line.split("·");
                        fish.maxCm = num(after(segments[0]));
                        if (segments.length > 1) {
                            // Needs "kg" after the first number, then a dash or en dash. "10.0 kg
                            // – 52.0 kg" gives minKg 10.0 and maxKg 52.0.
                            var range = Pattern
                                    .compile("(\\d+(?:[.,]\\d+)?)\\s*kg\\s*[–-]\\s*(\\d+(?:[.,]\\d+)?)")
                                    .matcher(segments[1]);
                            if (range.find()) {
                                fish.minKg = Double.parseDouble(range.group(1).replace(',', '.'));
                                fish.maxKg = Double.parseDouble(range.group(2).replace(',', '.'));
                            }
                        }
                    } else if (low.startsWith("peches")) {
                        // Read as Profile reads its counts, digit groups joined ("1 234" gives 1234). It
                        // becomes -1 when the line has no number after its colon.
                        fish.caught = (int) Profile.num(after(line));
                    } else if (low.startsWith("tes records")) {
                        // Takes the first kg value and the first cm value anywhere on the line, in
                        // either order.
                        var kg = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*kg").matcher(line);
                        var cm = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*cm").matcher(line);
                        if (kg.find()) {
                            fish.recKg = Double.parseDouble(kg.group(1).replace(',', '.'));
                        }
                        if (cm.find()) {
                            fish.recCm = Double.parseDouble(cm.group(1).replace(',', '.'));
                        }
                    } else if (low.startsWith("maitrise")) {
                        String rest = after(line);
                        // Filled stars count as earned. Filled plus empty stars give the total.
                        // "★★☆" gives 2 of 3.
                        fish.mastery = (int) rest.chars().filter(c -> c == '★').count();
                        fish.masteryMax = (int) rest.chars().filter(c -> c == '★' || c == '☆').count();
                    } else if (low.startsWith("variantes")) {
                        var progress = frac(line);
                        if (progress != null) {
                            fish.varDone = progress[0];
                            fish.varTotal = progress[1];
                        }
                    } else if (line.trim().startsWith("◇") || line.trim().startsWith("◆")) {
                        // The leading diamond is dropped. Names still containing "???" are hidden
                        // variants and are not stored.
                        String variant = line.trim().substring(1).trim();
                        if (!variant.contains("???")) {
                            fish.variants.add(variant);
                        }
                    }
                }
                // Keyed by name only. The same name read on another zone page replaces this sheet.
                data.species.put(item.name().trim(), fish);
                any = true;
            }
        }
        // The file is written only when at least one item was recognised.
        if (any) {
            data.readAt = System.currentTimeMillis();
            save();
        }
    }

    // Lecture.

    /** Le moment est-il en cours a l'heure du jeu ? « Toute la journée » : toujours. */
    public static boolean now(String moment) {
        // An empty or "toute" moment is always current. Text that matches no known word also
        // returns true.
        String m = Menus.norm(moment);
        if (m.isEmpty() || m.contains("toute")) {
            return true;
        }
        int t = FishPanels.gameHour();
        // Order matters: a moment containing several words uses the first test that matches. Night
        // wraps past midnight, from 19h to 6h.
        if (m.contains("nuit")) {
            return t >= 19 || t < 6;
        }
        if (m.contains("aube") || m.contains("matin")) {
            return t >= 5 && t < 10;
        }
        if (m.contains("crepuscule") || m.contains("soir")) {
            return t >= 17 && t < 21;
        }
        if (m.contains("jour")) {
            return t >= 6 && t < 19;
        }
        return true;
    }

    /** Especes connues de la zone. */
    public static List<Map.Entry<String, Species>> here(String zone) {
        // Compares normalized zone names. The result keeps the order in which species were first
        // read.
        List<Map.Entry<String, Species>> result = new ArrayList<>();
        for (var entry : data().species.entrySet()) {
            if (Menus.norm(entry.getValue().zone).equals(Menus.norm(zone))) {
                result.add(entry);
            }
        }
        return result;
    }

    public static Zone zone(String zone) {
        // First zone whose normalized name matches, or null.
        for (var entry : data().zones.entrySet()) {
            if (Menus.norm(entry.getKey()).equals(Menus.norm(zone))) {
                return entry.getValue();
            }
        }
        return null;
    }
}
