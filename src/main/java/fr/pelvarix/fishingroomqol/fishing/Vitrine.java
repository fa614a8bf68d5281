/*
 * Keeps a persisted snapshot of the player's display case and judges catches against it. tick()
 * rebuilds the snapshot whenever the « Ma vitrine » menu is open with new contents, and writes
 * vitrine.json. data() loads that file lazily, once. remarkable, score, weakest and worth compare
 * a Fish with the stored trophies through one shared score.
 */
package fr.pelvarix.fishingroomqol.fishing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Gardien de la vitrine.
 *
 * La vitrine a une CAPACITÉ LIMITÉE et se lit via « Ma vitrine » : chaque
 * trophée y porte un lore « Trophée de … ». On mémorise (vitrine.json) les
 * trophées et le nombre de places libres, pour savoir si une prise remarquable
 * mérite d'y entrer, sans rescanner à chaque fois.
 */
public final class Vitrine {
    private Vitrine() {}

    /** Un trophée déjà exposé. */
    public static final class Trophy {
        public String name = "";      // espèce
        public String variant = "";   // variante, "" si aucune
        public String size = "";
        public int rank;              // rareté
        public double weight;         // poids (départage les égalités)
    }

    /** État synchronisé persisté : vitrine.json. */
    public static final class Data {
        public long readAt;           // 0 = JAMAIS lue (→ on ne peut rejeter aucun poisson à bon escient)
        public int free = -1;         // emplacements libres ; -1 = inconnu
        public List<Trophy> trophies = new ArrayList<>();
    }

    private static Data data;
    private static String lastSig = "";

    private static File file() { return new File(Fishing.dir(), "vitrine.json"); }

    public static Data data() {
        // Loaded at most once; a missing or unreadable file leaves the defaults readAt 0 and free
        // -1, which worth() treats as a case never read.
        if (data == null) {
            data = new Data();
            File f = file();
            if (f.exists()) {
                try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
                    Data d = new Gson().fromJson(r, Data.class);
                    if (d != null) data = d;
                } catch (Exception ignored) {}
            }
        }
        return data;
    }

    /** Une prise est « remarquable » si elle a une variante, une taille
     *  gigantesque ou une rareté d'au moins 3. */
    public static boolean remarkable(Fish f) {
        return f != null && (!f.variant.isEmpty()
            || Menus.norm(f.size).startsWith("gigantesque")
            || f.rarityRank >= 3);
    }

    /** Qualité numérique partagée (trophée ou prise) : la variante pèse le plus,
     *  puis la rareté, puis la taille gigantesque, puis le poids. */
    static double score(String variant, String size, int rank, double weight) {
        // Variant 100, rank times 10, gigantic size 5, then weight/1000 capped below 1 so weight
        // only breaks ties: a rank-3 gigantic 12 kg fish scores 35.012, and any variant fish
        // scores at least 100.
        return (variant.isEmpty() ? 0 : 100)
            + rank * 10
            + (Menus.norm(size).startsWith("gigantesque") ? 5 : 0)
            + Math.min(weight, 999) / 1000.0;
    }

    /** Trophée au plus faible score — celui qu'on remplacerait. */
    public static Trophy weakest() {
        Trophy w = null;
        for (Trophy t : data().trophies) {
            // Strict less-than keeps the earlier trophy on equal scores; an empty list returns
            // null.
            if (w == null || score(t.variant, t.size, t.rank, t.weight)
                < score(w.variant, w.size, w.rank, w.weight)) w = t;
        }
        return w;
    }

    /** Vaut-il la place à la vitrine ? (remarquable ET : vitrine jamais lue, ou
     *  une place libre, ou un score supérieur au pire trophée. Égalité de score
     *  → on laisse le trophée.) */
    public static boolean worth(Fish f) {
        if (!remarkable(f)) return false;
        Data d = data();
        // A case never read, or one with free slots, accepts any remarkable catch without
        // comparing; a read case with no trophies returns true through the null check.
        if (d.readAt == 0 || d.free > 0) return true;
        Trophy w = weakest();
        return w == null || score(f.variant, f.size, f.rarityRank, f.weight) > score(w.variant, w.size, w.rank, w.weight);
    }

    /** Synchronise depuis « Ma vitrine » quand elle est ouverte (persiste vitrine.json). */
    static void tick(Minecraft client) {
        AbstractContainerScreen<?> s = Menus.container(client);
        if (s == null) { lastSig = ""; return; }
        if (!Menus.norm(Menus.title(s)).startsWith("ma vitrine")) return;
        List<Menus.Item> items = Menus.items(s);
        // Count plus the list hash: the menu is rebuilt only when this changes, and an empty list
        // is ignored.
        String sig = items.size() + ":" + items.hashCode();
        if (items.isEmpty() || sig.equals(lastSig)) return;
        lastSig = sig;

        Data d = data();
        d.trophies.clear();
        // Reset before counting, so a read case with no empty slot reports 0 rather than unknown;
        // trophies are rebuilt only from items whose lore says "trophee de".
        d.free = 0;
        for (Menus.Item it : items) {
            String nm = Menus.norm(it.name());
            if (nm.startsWith("emplacement libre")) { d.free++; continue; }
            if (!it.loreHas("trophee de")) continue;
            Fish f = Fish.read(it.stack());
            if (f == null) continue;
            Trophy t = new Trophy();
            t.name = f.name; t.variant = f.variant; t.size = f.size; t.rank = f.rarityRank;
            t.weight = f.weight;
            d.trophies.add(t);
        }
        // Stamping readAt makes later worth() calls compare against the stored trophies instead of
        // accepting every remarkable catch.
        d.readAt = System.currentTimeMillis();
        try (Writer w = new FileWriter(file(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(d, w);
        } catch (Exception ignored) {}
    }

}
