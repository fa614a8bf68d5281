/*
 * Keeps a snapshot of the fishing gear: the part for each type, the baits, the rod and its
 * statistics lines. It is read from the container menu whose title matches and persisted to
 * canne.json with Gson. tick loads the file lazily, detects a new menu content by signature and
 * rebuilds the matching data, saving only when something changed. data() also loads lazily, and
 * rod() falls back to the saved rod stack when none is held. onCatch takes one bait from the bait
 * activeBait picks, and checkLow warns once per drop below the configured threshold.
 */
package fr.pelvarix.fishingroomqol.fishing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.pelvarix.fishingroomqol.core.Notify;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Stacks;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Snapshot de l'équipement de pêche (menu « Ma Canne ») et de l'état de la
 * boîte à pêche (menu « Boîte à pêche »). Lus à l'ouverture des menus et
 * conservés dans canne.json, avec leurs stacks.
 */
public final class Canne {
    private Canne() {
    }

    /**
     * The serialized item string is persisted, and the ItemStack is rebuilt from it on first use.
     */
    public static final class Part {
        public String name = "", rarity = "";
        public List<String> stats = new ArrayList<>();
        /** Ligne de calibrage de la pièce (celle qui contient « » »). */
        public String calibration = "";
        /** Puissance requise, -1 si inconnue. */
        public long power = -1;
        public String item = "";
        /**
         * transient keeps the cached stack out of the JSON.
         */
        transient ItemStack stack;

        public ItemStack stack() {
            if (stack == null) stack = Stacks.load(item);
            return stack;
        }
    }

    public static final class Bait {
        public String name = "", rarity = "", stat = "";
        /**
         * Starts as the stack count and is overridden by a quantity line in the lore.
         */
        public int count;
        /** Appât actif dans le menu. */
        public boolean active;
        public String item = "";
        transient ItemStack stack;

        public ItemStack stack() {
            if (stack == null) stack = Stacks.load(item);
            return stack;
        }
    }

    public static final class Data {
        /**
         * Epoch milliseconds. baitsAt stays 0 until the bait menu has been read, and checkLow
         * waits for that.
         */
        public long readAt, baitsAt;
        public String rodName = "", rod = "";
        /** Par type : Moulinet, Scion, Tresse. */
        public Map<String, Part> parts = new LinkedHashMap<>();
        public List<Bait> baits = new ArrayList<>();
        /** « + » du bloc « Statistiques » du menu « Ma Canne ». */
        public List<String> stats = new ArrayList<>();
    }

    public static final String[] TYPES = {"Moulinet", "Scion", "Tresse"};

    /**
     * load replaces this object as a whole, so callers should fetch it through data().
     */
    public static Data DATA = new Data();
    private static boolean loaded;
    /**
     * Cleared when no container is open, so reopening the same menu reads it again.
     */
    private static String lastSig = "";
    private static boolean lowWarned;
    /**
     * Cache for the fallback rod stack, cleared whenever a new rod is read.
     */
    private static transient ItemStack rodStack;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static File file() {
        return new File(Fishing.dir(), "canne.json");
    }

    private static void load() {
        // Set first so that a missing or unreadable file is not retried on every tick.
        loaded = true;
        File f = file();
        if (!f.exists()) return;
        try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
            Data d = GSON.fromJson(r, Data.class);
            // An explicit null in the JSON would leave a collection null, so it is replaced with
            // an empty one that callers can iterate.
            if (d != null) DATA = d;
            if (DATA.parts == null) DATA.parts = new LinkedHashMap<>();
            if (DATA.baits == null) DATA.baits = new ArrayList<>();
            if (DATA.stats == null) DATA.stats = new ArrayList<>();
        } catch (Exception ignored) {
        }
    }

    private static void save() {
        try (Writer w = new FileWriter(file(), StandardCharsets.UTF_8)) {
            GSON.toJson(DATA, w);
        } catch (Exception ignored) {
        }
    }

    public static Data data() {
        if (!loaded) load();
        return DATA;
    }

    /** La canne équipée : celle en main ou dans la barre rapide, sinon le dernier relevé. */
    public static ItemStack rod() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            ItemStack main = mc.player.getMainHandItem();
            // The main hand is checked first, then hotbar slots 0 to 8, then the stack saved from
            // the menu.
            if (main.getItem() instanceof FishingRodItem) return main;
            Inventory inv = mc.player.getInventory();
            for (int i = 0; i < 9; i++) {
                ItemStack s = inv.getItem(i);
                if (s.getItem() instanceof FishingRodItem) return s;
            }
        }
        if (rodStack == null) rodStack = Stacks.load(data().rod);
        return rodStack;
    }

    /** Appât utilisé : l'actif du menu, sinon le premier non vide, sinon le premier. */
    public static Bait activeBait() {
        Bait first = null;
        for (Bait b : data().baits) {
            // Example: baits A (0, active), B (5), C (3, active) give C. B is only kept as the
            // fallback. If every count is 0 the first bait is returned, and an empty list gives
            // null.
            if (b.active && b.count > 0) return b;
            if (first == null && b.count > 0) first = b;
        }
        return first != null ? first : (DATA.baits.isEmpty() ? null : DATA.baits.get(0));
    }

    private static boolean rodDumped;

    /** Diagnostic : dump brut de la canne en main (une seule fois). */
    static void dumpRod(Minecraft mc) {
        if (rodDumped || mc.player == null) return;
        ItemStack s = mc.player.getMainHandItem();
        if (!(s.getItem() instanceof FishingRodItem)) return;
        // Set before writing, so the dump is attempted only once even if writing fails.
        rodDumped = true;
        try (Writer w = new FileWriter(new File(Fishing.dir(), "canne-brut.txt"),
                StandardCharsets.UTF_8)) {
            w.write(s.getHoverName().getString() + '\n'
                    + String.join("\n", Menus.lore(s)) + '\n');
        } catch (Exception ignored) {
        }
    }

    /** Une prise consomme un appât. */
    static void onCatch() {
        Bait b = activeBait();
        if (b != null && b.count > 0) {
            // Saved on every catch so the count survives a restart.
            b.count--;
            save();
        }
    }

    public static int baitCount() {
        int n = 0;
        for (Bait b : data().baits) n += b.count;
        return n;
    }

    /**
     * Type de pièce/appât d'un menu, lu dans la ligne de catégorie :
     * « Commune · Scion », « Rare · Appât »… La rareté est le texte
     * avant « · ».
     */
    static String typeOf(List<String> lore) {
        for (String line : lore) {
            int dot = line.indexOf('·');
            if (dot < 0) continue;
            // The text after · is normalized and compared with the normalized type names. The bait
            // type is matched on the literal "appat".
            String after = Menus.norm(line.substring(dot + 1)).trim();
            for (String t : TYPES) if (after.startsWith(Menus.norm(t))) return t;
            if (after.startsWith("appat")) return "Appât";
        }
        return "";
    }

    static String rarityOf(List<String> lore) {
        for (String line : lore) {
            int dot = line.indexOf('·');
            // dot > 0 skips lines that begin with ·, since they have no rarity text before the
            // dot.
            if (dot > 0) return line.substring(0, dot).trim();
        }
        return "";
    }

    public static void tick(Minecraft mc) {
        if (!loaded) load();
        AbstractContainerScreen<?> s = Menus.container(mc);
        if (s == null) {
            lastSig = "";
            return;
        }
        String title = Menus.norm(Menus.title(s));
        boolean rod = title.startsWith("ma canne");
        boolean bait = title.contains("boite a peche");
        if (!rod && !bait) return;

        List<Menus.Item> items = Menus.items(s);
        // The menu is re-parsed only when its title, item count or list hash changes. Otherwise
        // the same screen would be re-read and saved every tick.
        String sig = title + items.size() + items.hashCode();
        if (sig.equals(lastSig)) return;
        lastSig = sig;

        boolean changed = false;
        List<Bait> fresh = new ArrayList<>();
        for (Menus.Item it : items) {
            String type = typeOf(it.lore());
            if (type.equals("Appât")) {
                Bait b = new Bait();
                b.name = it.name();
                b.rarity = rarityOf(it.lore());
                b.count = it.stack().getCount();
                for (String line : it.lore()) {
                    String t = line.trim();
                    // The first "+" line becomes the bait's stat.
                    if (t.startsWith("+") && b.stat.isEmpty()) b.stat = t;
                    Matcher q = QTY.matcher(Menus.norm(line));
                    // The line must also contain "quantit", so a bare "x 12" is ignored. Example:
                    // "Quantité : 12" sets the count to 12.
                    if (q.find() && Menus.norm(line).contains("quantit"))
                        b.count = (int) BoardData.digits(q.group(1));
                }
                // appât actif : mention dans la description ou brillance d'enchantement
                String nl = Menus.norm(it.loreText());
                // The bait counts as active if a marker word appears that is not used as a label
                // (not followed by ':') or if the stack has the enchantment glint.
                b.active = ACTIVE.matcher(nl).find() || it.stack().hasFoil();
                b.item = Stacks.save(it.stack());
                fresh.add(b);
            } else if (!type.isEmpty()) {
                Part p = new Part();
                p.name = it.name();
                p.rarity = rarityOf(it.lore());
                for (String line : it.lore()) {
                    String t = line.trim();
                    // Stats are "+" lines without ». The last line that contains » is kept as the
                    // calibration.
                    if (t.startsWith("+") && !t.contains("»")) p.stats.add(t);
                    if (t.contains("»")) p.calibration = t;
                    Matcher req = REQ.matcher(t);
                    // Example: "Puissance requise : 1 200" gives power 1200 through digits.
                    if (req.find()) p.power = BoardData.digits(req.group(1));
                }
                p.item = Stacks.save(it.stack());
                DATA.parts.put(type, p);
                changed = true;
            } else if (rod && it.stack().getItem() instanceof FishingRodItem
                    && !Menus.norm(it.name()).contains("statistiques")) {
                DATA.rodName = it.name();
                DATA.rod = Stacks.save(it.stack());
                rodStack = null;
                changed = true;
            }
            // This is a separate if because the statistics item has no type. Its "+" lines replace
            // the stored stats.
            if (rod && type.isEmpty() && Menus.norm(it.name()).contains("statistiques")) {
                DATA.stats.clear();
                for (String line : it.lore()) {
                    String t = line.trim();
                    if (t.startsWith("+")) DATA.stats.add(t);
                }
                changed = true;
            }
        }
        if (bait) {
            // The bait list is replaced as a whole, even when it is empty. A fresh read also
            // re-arms the low-bait alert.
            DATA.baits = fresh;
            DATA.baitsAt = System.currentTimeMillis();
            lowWarned = false;
            changed = true;
        }
        if (changed) {
            // readAt tracks only the rod menu. Bait reads are stamped through baitsAt.
            if (rod) DATA.readAt = System.currentTimeMillis();
            save();
        }
    }

    private static final Pattern REQ =
            Pattern.compile("(?i)puissance requise\\s*:?\\s*([\\d][\\d \u00a0\u202f.]*)");
    private static final Pattern ACTIVE =
            Pattern.compile("\\b(?:actif|active|equipe|utilise|selectionne|en cours)\\b(?!\\s*:)");
    private static final Pattern QTY =
            Pattern.compile("(?i)(?:quantit[ée]|x)\\s*:?\\s*([\\d][\\d \u00a0\u202f.]*)");

    /** Alerte une fois quand l'appât utilisé passe sous le seuil configuré. */
    static void checkLow() {
        // Stays silent until the bait menu has been read and the feature is on.
        if (data().baitsAt == 0 || !Qol.on("equipement")) return;
        Bait b = activeBait();
        int left = b == null ? 0 : b.count;
        // Example with baitLow 10: 11 left re-arms the alert, and 10 left fires it once.
        if (left > Qol.CONFIG.baitLow) {
            lowWarned = false;
            return;
        }
        if (lowWarned) return;
        lowWarned = true;
        // Wheat seeds serve as the icon when there is no bait at all.
        ItemStack icon = b != null ? b.stack() : new ItemStack(Items.WHEAT_SEEDS);
        // 0 left reads as an empty box. Otherwise the count, bait name and "restant" appear, with
        // an "s" added when more than one remains.
        Notify.big(Notify.Kind.AUTRE, () -> icon, null,
                left == 0 ? "Plus d'appâts" : "Appâts presque vides", 0xFFAA3C,
                left == 0 ? "Ta boîte à pêche est vide"
                        : left + " " + (b != null ? b.name : "appâts") + " restant"
                          + (left > 1 ? "s" : ""), false);
    }
}
