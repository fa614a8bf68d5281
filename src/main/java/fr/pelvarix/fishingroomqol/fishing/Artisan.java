/*
 * Learns artisan recipes (duration, coin and shard cost, required power) from menu tooltips, keeps
 * a list of running crafts, and signals each craft once its end time passes. All state sits in the
 * static DATA, which is loaded from artisan.json on the first tick and written back after each
 * change. Crafts come from two places: onSlotClick adds one when a "lancer la fabrication" item is
 * clicked, and observe replaces the whole list when a workshop view is open. tick runs the ready
 * notices and expiry first, then observes the open screen, and craftable filters the stored
 * recipes against the BoardData balances.
 */
package fr.pelvarix.fishingroomqol.fishing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.pelvarix.fishingroomqol.core.Notify;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Artisan: remembers recipe durations and costs read from the artisan menus, tracks running
 * crafts (started through a click or read from the workshop view) and notifies when they are ready.
 */
public final class Artisan {
    private Artisan() {}

    /** Une recette, telle que montrée dans le menu Artisan (avec mise en fabrication). */
    public static final class Recipe {
        public String name = "";
        /**
         * -1 means not read; recipe() discards any result whose seconds did not end up positive.
         */
        public long seconds = -1;
        public long coins = -1, shards = -1, power = -1;
        public String extra = "";
    }

    /** Un atelier en cours : nom de l'objet, fin (ms), durée totale. */
    public static final class Craft {
        public String name = "";
        /**
         * end is an epoch timestamp in ms, and total is in ms; an end of 0 or less keeps a craft
         * out of both notification and expiry.
         */
        public long end, total;
        public boolean notified;
    }

    public static final class Data {
        public Map<String, Recipe> recipes = new LinkedHashMap<>();
        public List<Craft> crafts = new ArrayList<>();
    }

    /**
     * load() may replace this object wholesale, so callers should read the field each time rather
     * than keep the reference.
     */
    public static Data DATA = new Data();
    private static boolean loaded;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Pattern DURATION = Pattern.compile("(?i)dur[\u00e9e]e\\s*:?\\s*(.+)");
    private static final Pattern LEFT = Pattern.compile("(?i)(?:reste|restant|encore|pr[\u00eae]te? dans|termin[\u00e9e]e? dans|fin dans)\\s*:?\\s*(.+)");
    /**
     * The digit group may contain spaces, non-breaking spaces, narrow no-break spaces or dots as
     * separators, which BoardData.digits then handles.
     */
    private static final Pattern POWER = Pattern.compile("(?i)puissance[^\\d]*([\\d][\\d \u00a0\u202f.]*)");
    /**
     * Signature of the last screen read; it is cleared when no container is open, so reopening the
     * same menu is read again.
     */
    private static String lastScreen = "";

    static boolean artisanTitle(String title) {
        String t = Menus.norm(title);
        return t.contains("artisan") || t.contains("fabrication");
    }

    private static java.io.File file() { return new java.io.File(Fishing.dir(), "artisan.json"); }

    private static void load() {
        // Set before reading, so a missing or unreadable file is not retried on every tick; after
        // a failure DATA keeps its current value.
        loaded = true;
        java.io.File f = file();
        if (!f.exists()) return;
        try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
            Data d = GSON.fromJson(r, Data.class);
            if (d != null) DATA = d;
            // A file holding null lists would otherwise leave these null for every later loop.
            if (DATA.recipes == null) DATA.recipes = new LinkedHashMap<>();
            if (DATA.crafts == null) DATA.crafts = new ArrayList<>();
        } catch (Exception ignored) {}
    }

    private static void save() {
        try (Writer w = new FileWriter(file(), StandardCharsets.UTF_8)) {
            GSON.toJson(DATA, w);
        } catch (Exception ignored) {}
    }

    /** Extrait une recette de la tooltip d'un objet ; null si aucune durée n'y figure. */
    static Recipe recipe(Menus.Item item) {
        Recipe r = new Recipe();
        r.name = item.name();
        boolean inCost = false;
        for (String line : item.lore()) {
            String low = Menus.norm(line);
            Matcher m = DURATION.matcher(line);
            if (m.find()) r.seconds = Menus.seconds(m.group(1));
            // Cost block.
            if (low.startsWith("cout") || low.contains("cout :") || (inCost && (low.startsWith("-") || low.startsWith("•") || low.startsWith("+")))) {
                inCost = true;
                long c = Menus.amount(line, "pieces"), s = Menus.amount(line, "eclats");
                if (c >= 0) r.coins = c;
                if (s >= 0) r.shards = s;
            } else if (!low.isEmpty() && !low.startsWith("-") && !low.startsWith("•")) inCost = false;
            // Power is read only beside words such as requise, min or necess, so a line that
            // merely shows a power value is skipped.
            if (low.contains("puissance") && (low.contains("requise") || low.contains("min") || low.contains("necess"))) {
                Matcher pw = POWER.matcher(line);
                if (pw.find()) r.power = BoardData.digits(pw.group(1));
            }
        }
        return r.seconds > 0 ? r : null;
    }

    /** Tick : notify ready crafts, clean stale notifications, then observe the open menu. */
    public static void tick(Minecraft client) {
        // Lazy load on the first tick.
        if (!loaded) load();
        long now = System.currentTimeMillis();
        boolean changed = false;

        for (Craft existing : DATA.crafts) {
            // notified is saved with the craft, so the big notice fires once per craft, even
            // across restarts.
            if (!existing.notified && existing.end > 0 && now >= existing.end) {
                existing.notified = true;
                changed = true;
                if (Qol.on("artisan") && Qol.CONFIG.artisanNotify)
                    Notify.big(Notify.Kind.AUTRE, null, Notify.icon("artisan"),
                        "Fabrication pr\u00eate", 16763955,
                        existing.name + " \u00b7 va la r\u00e9cup\u00e9rer \u00e0 l'Artisan", true);
            }
        }
        // Drops crafts that ended more than an hour (3,600,000 ms) ago; a craft that ended at
        // 10:00 is removed after 11:00.
        changed |= DATA.crafts.removeIf(c -> c.end > 0 && now - c.end > 3_600_000L);

        // keep collects the keys of ready crafts. unstickAll removes every other "artisan:"
        // sticky, so with the option off, keep stays empty and all of them are cleared.
        Set<String> keep = new HashSet<>();
        if (Qol.on("artisan") && Qol.CONFIG.artisanNotify) {
            for (Craft existing : DATA.crafts) {
                if (existing.end > 0 && now >= existing.end) {
                    // The key uses the name, so two ready crafts with the same name share one
                    // sticky.
                    String key = "artisan:" + existing.name;
                    keep.add(key);
                    Notify.stick(key, () -> new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CRAFTING_TABLE),
                        null, "Fabrication pr\u00eate", 5635925, existing.name);
                }
            }
        }
        Notify.unstickAll("artisan:", keep);
        if (changed) save();
        // Runs after expiry, so a workshop view read here is not pruned until a later tick.
        observe(client);
    }

    /** Observe les menus d'artisan : mémorise les recettes et la vue des ateliers. */
    private static void observe(Minecraft client) {
        AbstractContainerScreen<?> screen = Menus.container(client);
        if (screen == null) { lastScreen = ""; return; }
        String title = Menus.title(screen);
        if (!artisanTitle(title)) return;
        List<Menus.Item> items = Menus.items(screen);
        // The signature is the title plus each item name and its lore line count; only a change in
        // these triggers a new read.
        StringBuilder sig = new StringBuilder(title);
        for (Menus.Item it : items) sig.append(it.name()).append(it.lore().size());
        // An empty item list is not recorded, so the screen is read once its items arrive.
        if (sig.toString().equals(lastScreen) || items.isEmpty()) return;
        lastScreen = sig.toString();
        boolean touched = false;
        for (Menus.Item it : items) {
            Recipe r = recipe(it);
            // Only items whose lore mentions "lancer" or "cout" are stored, keyed by name; a later
            // read overwrites the earlier one.
            if (r != null && (it.loreHas("lancer") || it.loreHas("cout"))) {
                DATA.recipes.put(r.name, r);
                touched = true;
            }
        }
        // A workshop view replaces the whole list, including crafts added by clicks.
        if (Menus.norm(title).contains("fabrications") || Menus.norm(title).contains("en cours")) {
            DATA.crafts.clear();
            DATA.crafts.addAll(workshops(items));
            touched = true;
        }
        if (touched) save();
    }

    /** Lit les ateliers occupés : temps restant affiché, ou fabrication déjà prête. */
    private static List<Craft> workshops(List<Menus.Item> items) {
        List<Craft> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Menus.Item it : items) {
            // Skips free workshops, slots asking to pick an item, and items with no lore.
            if (Menus.norm(it.name()).startsWith("atelier libre") || it.loreHas("choisir une piece") || it.lore().isEmpty()) continue;
            for (String line : it.lore()) {
                String low = Menus.norm(line);
                Matcher m = LEFT.matcher(line);
                // Lines are checked in order and the first match wins, whether it shows a
                // remaining time or a ready state.
                if (m.find() && Menus.seconds(m.group(1)) >= 0) {
                    long left = Menus.seconds(m.group(1));
                    Craft c = new Craft();
                    c.name = cleanName(it.name());
                    c.end = now + left * 1000L;
                    Recipe r = DATA.recipes.get(c.name);
                    // total prefers the recipe's full duration: 300 s left on a 3600 s recipe
                    // gives end = now + 300,000 and total 3,600,000, while an unknown recipe gives
                    // total 300,000.
                    c.total = r != null && r.seconds > 0 ? r.seconds * 1000L : left * 1000L;
                    out.add(c);
                    break;
                }
                if (low.contains("recuperer") || low.startsWith("prete") || low.contains("terminee")) {
                    Craft c = new Craft();
                    c.name = cleanName(it.name());
                    // A ready craft ends one second in the past with notified already true, so it
                    // gets a sticky but no big notice.
                    c.end = now - 1000L;
                    c.total = 1;
                    c.notified = true;
                    out.add(c);
                    break;
                }
            }
        }
        return out;
    }

    private static String cleanName(String raw) {
        // "Atelier 2 : Canne" becomes "Canne", so the name matches the recipe keys.
        return raw.replaceFirst("(?i)^(atelier\\s*\\d*\\s*[:·-]\\s*)", "").trim();
    }

    /** Called when a menu slot is clicked: a "lancer la fabrication" click starts tracking a craft. */
    public static void onSlotClick(AbstractContainerScreen<?> screen, ItemStack stack) {
        if (stack == null || stack.isEmpty() || !artisanTitle(Menus.title(screen))) return;
        List<String> lore = Menus.lore(stack);
        boolean launch = false;
        for (String line : lore) if (Menus.norm(line).contains("lancer la fabrication")) launch = true;
        if (!launch) return;
        String name = BoardData.clean(stack.getHoverName().getString());
        Recipe r = recipe(new Menus.Item(-1, stack, name, lore));
        // When the clicked tooltip has no duration, falls back to the recipe stored under that
        // name.
        if (r == null) r = DATA.recipes.get(name);
        if (r == null || r.seconds <= 0) return;
        DATA.recipes.put(r.name, r);
        Craft c = new Craft();
        c.name = r.name;
        c.total = r.seconds * 1000L;
        // A 90 s recipe gives total 90,000 and an end 90,000 ms after the click.
        c.end = System.currentTimeMillis() + c.total;
        DATA.crafts.add(c);
        while (DATA.crafts.size() > 4) DATA.crafts.remove(0); // keep the 4 most recent
        save();
    }

    /** Mes recettes craftables (ressources connues suffisantes). */
    public static List<Recipe> craftable() {
        List<Recipe> out = new ArrayList<>();
        for (Recipe r : DATA.recipes.values()) {
            // A requirement of 0 or less is ignored, but a known requirement with an unread
            // balance (-1) excludes the recipe; a cost of 500 coins against a balance of 400 is
            // skipped.
            if (r.coins > 0 && (BoardData.coins < 0 || BoardData.coins < r.coins)) continue;
            if (r.shards > 0 && (BoardData.shards < 0 || BoardData.shards < r.shards)) continue;
            if (r.power > 0 && (BoardData.power < 0 || BoardData.power < r.power)) continue;
            out.add(r);
        }
        return out;
    }
}
