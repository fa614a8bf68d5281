/*
 * Records auction-house listing prices and answers lowest-price and listing-count queries per
 * item. Each call to tick first writes the shared price map to disk when it has changed, then, if
 * the open or hidden container's title starts with "hotel des ventes", reads every listing's price
 * and seller from its lore. The map is loaded lazily from JSON on the first data() call and is
 * shared by the scan and the lookups, keyed by the normalized name from key().
 */
package fr.pelvarix.fishingroomqol.fishing;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/** Scan de l'hôtel des ventes : relève le prix unitaire de chaque annonce, regroupé par
 * poisson. Les relevés s'accumulent (dédupliqués par vendeur et prix, gardés une semaine)
 * et persistent localement (hdv-prix.json). */
public final class Prices {
    private Prices() {}

    /**
     * One observed listing: the price per single item, the capture time in epoch milliseconds, and
     * the seller text after the colon on the lore line.
     */
    public static final class Seen {
        public long unit;
        public long at;
        public String seller = "";
    }

    private static Map<String, List<Seen>> data; // name -> observed listings
    /**
     * Signature of the last scanned page; reset to empty when no container is open, so reopening
     * the same page scans it again.
     */
    private static String lastSig = "";
    private static boolean dirty;
    private static long savedAt;

    private static final Gson GSON = new Gson();
    private static final Pattern PRICE = Pattern.compile("(?i)prix\\s*:\\s*([\\d][\\d \u00a0\u202f.]*)");
    /**
     * One week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 3600 * 1000;

    private static File file() { return new File(Fishing.dir(), "hdv-prix.json"); }

    /**
     * A missing file, a read or parse exception, or a null parse result all leave an empty map.
     */
    private static Map<String, List<Seen>> data() {
        if (data == null) {
            data = new LinkedHashMap<>();
            File f = file();
            if (f.exists()) {
                try (Reader reader = new FileReader(f, StandardCharsets.UTF_8)) {
                    Map<String, List<Seen>> loaded =
                            GSON.fromJson(reader, new TypeToken<Map<String, List<Seen>>>() {}.getType());
                    if (loaded != null) data = loaded;
                } catch (Exception ignored) {}
            }
        }

        return data;
    }

    /** Clé de regroupement : le nom du poisson décodé, sinon le nom affiché de la pile. */
    static String key(ItemStack stack) {
        Fish fish = Marks.fish(stack);
        return Menus.norm(fish != null ? fish.name : stack.getHoverName().getString()).trim();
    }

    static void tick(Minecraft mc) {
        // Sauvegarde disque des relevés, au plus toutes les ~10 s.
        if (dirty && System.currentTimeMillis() - savedAt > 10_000) {
            // The flag is cleared before writing, so a failed write is not retried until a new
            // listing marks the map dirty again.
            dirty = false;
            savedAt = System.currentTimeMillis();

            try (Writer w = new FileWriter(file(), StandardCharsets.UTF_8)) {
                GSON.toJson(data, w);
            } catch (Exception ignored) {}
        }

        AbstractContainerScreen<?> screen = Menus.container(mc);
        if (screen == null) { lastSig = ""; return; }

        if (!Menus.norm(Menus.title(screen)).startsWith("hotel des ventes")) return;

        List<Menus.Item> items = Menus.items(screen);
        String sig = Menus.title(screen) + items.hashCode();
        if (items.isEmpty() || sig.equals(lastSig)) return; // pas encore rempli, ou déjà capté

        lastSig = sig;
        long now = System.currentTimeMillis();

        for (Menus.Item e : items) {
            if (!e.loreHas("vendeur")) continue; // vraie annonce

            long total = -1; String seller = "";
            for (String line : e.lore()) {
                Matcher m = PRICE.matcher(line);
                if (m.find()) total = BoardData.digits(m.group(1));
                if (Menus.norm(line).trim().startsWith("vendeur"))
                    seller = line.substring(line.indexOf(':') + 1).trim();
            }

            // Lore without a parsable "prix :" line leaves total at -1, and a zero total is
            // skipped too.
            if (total <= 0) continue;

            Seen s = new Seen();
            // Example: a price of 1000 for a stack of 4 gives 250; a price of 3 for 4 gives 0,
            // raised to 1.
            s.unit = Math.max(1, total / Math.max(1, e.stack().getCount()));
            s.at = now;
            s.seller = seller;

            List<Seen> bucket = data().computeIfAbsent(key(e.stack()), k -> new ArrayList<>());
            // A repeat of the same seller and price is replaced by the fresh entry. Entries older
            // than a week are dropped only when a new listing arrives for the same key.
            bucket.removeIf(x -> (x.seller.equals(s.seller) && x.unit == s.unit)
                    || now - x.at > WEEK); // même vendeur/même prix, ou périmé

            bucket.add(s);
            while (bucket.size() > 30) bucket.remove(0); // garde les plus récentes
            dirty = true; // sauvegarde différée au tic
        }
    }

    /** Prix unitaire le plus bas vu (annonces récentes, vendeurs autres que le joueur) ou null. */
    public static Seen lowest(ItemStack stack) {
        // On equal prices the earlier entry wins. With no player, self is empty, which excludes
        // entries whose seller is empty.
        List<Seen> list = data().get(key(stack));
        if (list == null) return null;

        long now = System.currentTimeMillis();
        Seen best = null;
        LocalPlayer me = Minecraft.getInstance().player;
        String self = me == null ? "" : me.getPlainTextName();

        for (Seen s : list)
            if (now - s.at <= WEEK && !s.seller.equalsIgnoreCase(self)
                    && (best == null || s.unit < best.unit)) best = s;

        return best;
    }

    public static int count(ItemStack stack) {
        // The count includes week-old entries that have not been purged yet.
        List<Seen> list = data().get(key(stack));
        return list == null ? 0 : list.size();
    }

    static boolean inHdv() {
        AbstractContainerScreen<?> s = Menus.container(Minecraft.getInstance());
        return s != null && Menus.norm(Menus.title(s)).startsWith("hotel des ventes");
    }
}
