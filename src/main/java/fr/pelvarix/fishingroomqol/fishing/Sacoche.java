/*
 * Tracks the fish bag's value between readings. onCatch adds each catch's Values estimate to a
 * running amount, observe replaces those estimates with the real values read from an open bag
 * page, and onSold empties everything after a sale. value() sums the stored page values and the
 * estimates since the last read. sessionGain() subtracts the baseline set by resetSession or by
 * the first read.
 */
package fr.pelvarix.fishingroomqol.fishing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Suivi de la sacoche EN DIRECT depuis les captures.
 *
 * Chaque prise est estimée via les taux appris (Values) et ajoutée à la
 * valeur suivie. À l'ouverture de la sacoche, la valeur réelle de ses
 * poissons remplace l'estimation. Repart de zéro à chaque vente (cf. onSold).
 */
public final class Sacoche {
    private Sacoche() {}

    private static long estSinceRead;
    private static int countSinceRead;
    private static boolean read;             // sacoche déjà lue ou vidée ?
    private static long baseline;            // tare du gain de session
    private static String lastSig = "";

    /** La GUI ouverte est-elle la Sacoche ? */
    static boolean isSacocheTitle(String title) {
        String n = Menus.norm(title);
        return n.contains("sacoche") || n.contains("saccoche");
    }

    /** Valeur estimée totale de la sacoche : pages lues + prises estimées depuis. */
    public static long value() {
        long est = estSinceRead;
        for (long[] p : PAGES.values()) est += p[0]; // somme des pages enregistrées
        return est;
    }

    /** Nombre de poissons suivis. */
    public static int count() {
        int c = countSinceRead;
        for (long[] p : PAGES.values()) c += p[1];
        return c;
    }

    public static boolean known() { return read; }

    /**
     * Gain de la session : valeur estimée totale de la sacoche moins la tare
     * posée en début de session.
     */
    public static long sessionGain() {
        return value() - baseline;
    }

    /** Compte une prise (au moment où le poisson est décroché). */
    static long onCatch(Fish f) {
        // A catch with no learned rate (-1) adds nothing to the value but still counts as a fish;
        // the estimate is returned to the caller.
        long e = Values.estimate(f);
        if (e > 0) estSinceRead += e;
        countSinceRead++;
        return e;
    }

    /** Une vente vient d'être confirmée : sacoche vide → repart de 0. */
    public static void onSold() {
        PAGES.clear();
        estSinceRead = 0;
        countSinceRead = 0;
        // Marking the bag as known makes the next reading take the later-page branch, leaving the
        // baseline where it is.
        read = true;
    }

    /** Réinitialise la tare de session (nouvelle session de pêche). */
    static void resetSession() { baseline = value(); }

    /**
     * Lit la Sacoche OUVERTE : dénombre les poissons de la page et la somme de
     * leurs valeurs, retenues par titre de page ; les estimations accumulées
     * depuis la dernière lecture sont alors remplacées.
     */
    static void observe(Minecraft client) {
        AbstractContainerScreen<?> s = Menus.container(client);
        if (s == null) { lastSig = ""; return; }
        String title = Menus.title(s);
        if (!isSacocheTitle(title)) return;
        long pageValue = 0;
        int count = 0;
        // Signature is the title plus each fish key's hash, so a page is read again when its fish
        // change, not only when its title does.
        StringBuilder sb = new StringBuilder(title);
        for (Menus.Item it : Menus.items(s)) {
            Fish f = Fish.read(it.stack());
            if (f == null) continue;
            count++;
            if (f.value > 0) pageValue += f.value;
            sb.append(f.key.hashCode()).append(',');
        }
        String sig = sb.toString();
        if (sig.equals(lastSig)) return;
        lastSig = sig;
        if (!read) {
            // 1re lecture : la valeur lue devient le socle. La tare conserve le
            // gain estimé des prises déjà faites avant cette lecture.
            long erasedEst = estSinceRead;       // estimé déjà acquis
            // Example: with baseline 0 and catches estimated at 300, the gain is 300; a first read
            // showing 5000 stores 5000, resets the estimates, and sets the baseline to 5000 − 300
            // = 4700, so the gain stays 300.
            PAGES.clear();
            PAGES.put(title, new long[]{pageValue, count});   // impose la vraie valeur
            estSinceRead = 0; countSinceRead = 0;
            baseline = value() - erasedEst;
            read = true;
        } else {
            // pages suivantes : on les retient pour la valeur totale
            PAGES.put(title, new long[]{pageValue, count});
            // Any later page read also drops every estimate accumulated since the previous read,
            // whichever page those catches went to.
            estSinceRead = 0; countSinceRead = 0;
        }
    }

    /** Pages de la sacoche vues (titre → [valeur, nb]). */
    private static final Map<String, long[]> PAGES = new HashMap<>();
}
