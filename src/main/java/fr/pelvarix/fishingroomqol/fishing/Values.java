/*
 * Learns price-per-kilo rates from catches whose value is known and uses them to price catches
 * whose value is not. learn adds each new catch to three running sums in RATES, and estimate and
 * perKg divide those sums. saveSoon writes RATES to valeurs.json at a throttled pace. Each reader
 * loads the file lazily on first use.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Prix au kilo APPRIS des prises dont la valeur est connue.
 *
 * Chaque prise identifiée ajoute sa valeur et son poids à des TAUX (prix/kg)
 * par espèce et taille, par espèce et par rareté. Ensuite chaque prise reçoit
 * une estimation de valeur = son poids × le taux appris.
 *
 * Hiérarchie du taux au moment de l'estimation :
 *   1. espèce + taille (le plus précis, ex: Crevette Moyen)
 *   2. espèce seule
 *   3. rareté de l'espèce
 *   4. rareté sans variante
 * Tant qu'aucun taux n'est appris, l'estimation est inconnue (-1).
 */
public final class Values {
    private Values() {}

    /** clé → [sommeValeur, sommeKilos, nbPrises] */
    private static Map<String, double[]> RATES = new HashMap<>();
    private static final Set<String> LEARNED = new HashSet<>(); // mémoire roulante
    private static boolean loaded, dirty;
    private static long lastSave;
    private static final Gson GSON = new Gson();

    private static File file() { return new File(Fishing.dir(), "valeurs.json"); }

    private static void load() {
        // Set before reading, so a missing or unreadable file is not retried and learning starts
        // from an empty map.
        loaded = true;
        File f = file();
        if (!f.exists()) return;
        try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
            Map<String, double[]> m = GSON.fromJson(r,
                new TypeToken<Map<String, double[]>>() {}.getType());
            if (m != null) RATES = m;
        } catch (Exception ignored) {}
    }

    /** Sauvegarde regroupée (toutes les 30 s max). */
    static void saveSoon() {
        // Writes only when something changed and 30 s have passed since the last write; changes
        // made in between stay pending until a later call.
        if (!dirty || System.currentTimeMillis() - lastSave < 30_000) return;
        dirty = false; lastSave = System.currentTimeMillis();
        try (Writer w = new FileWriter(file(), StandardCharsets.UTF_8)) { GSON.toJson(RATES, w); }
        catch (Exception ignored) {}
    }

    /** Les variantes ont leurs propres clés de taux. */
    private static String variantKey(Fish f) {
        return f.variant.isEmpty() ? "" : "|" + f.variant;
    }

    /** Apprend d'une prise identifiée dont on connaît la valeur. */
    static void learn(Fish f) {
        // Catches without a positive value and weight or without a key never feed the rates.
        if (f == null || f.value <= 0 || f.weight <= 0 || f.key == null) return;
        if (!loaded) load();
        // ANTI-DOUBLON : une prise ne nourrit les taux qu'UNE fois ; mémoire
        // roulante vidée au-delà de 5000 clés.
        if (!LEARNED.add(f.key)) return;
        if (LEARNED.size() > 5000) LEARNED.clear();
        String v = variantKey(f);
        // Three keys per catch, each suffixed with the variant when present, so the variant-free
        // rarity key that estimate tries last is filled only by catches without a variant.
        add(f.name + "|" + f.size + v, f);
        add(f.name + v, f);
        add("rarete" + f.rarityRank + v, f);
        dirty = true;
    }

    private static void add(String key, Fish f) {
        double[] a = RATES.computeIfAbsent(key, k -> new double[3]);
        a[0] += f.value;
        a[1] += f.weight;
        a[2] += 1;
    }

    /** Prix au kilo appris pour une clé (ex. nom d'espèce), ou -1 si inconnu. */
    public static double perKg(String name) {
        if (!loaded) load();
        double[] a = RATES.get(name);
        // The key is looked up exactly as given, so a plain species name reaches only the rate of
        // catches without a variant.
        return (a != null && a[1] > 0) ? (a[0] / a[1]) : -1;
    }

    /** Estimation de valeur d'une prise, ou -1 si aucun taux appris.
     *  Essaie l'ESPÈCE + TAILLE + VARIANTE, puis espèce + variante, puis la
     *  RARETÉ + variante, enfin la rareté seule. */
    public static long estimate(Fish f) {
        if (!loaded) load();
        if (f.weight <= 0) return -1;
        String v = variantKey(f);
        String[] keys = {
            f.name + "|" + f.size + v,
            f.name + v,
            "rarete" + f.rarityRank + v,
            "rarete" + f.rarityRank, // dernier recours : rareté sans variante
        };
        for (String key : keys) {
            double[] a = RATES.get(key);
            // Ratio of sums rather than a mean of ratios: 1200 coins over 4 kg give 300 per kg, so
            // a 2.5 kg catch is estimated at 750.
            if (a != null && a[1] > 0) return Math.round(f.weight * a[0] / a[1]);
        }
        return -1;
    }
}
