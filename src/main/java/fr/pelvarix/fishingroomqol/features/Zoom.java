package fr.pelvarix.fishingroomqol.features;

import fr.pelvarix.fishingroomqol.core.Qol;

/** Zoom maintenu par touche, avec niveau réglable à la molette. */
public final class Zoom {
    private Zoom() {}

    private static boolean held;
    private static float current = 1f;

    public static void setHeld(boolean v) {
        // Stays false while the "zoom" option is off, even with the key down.
        held = v && Qol.on("zoom");
    }

    public static boolean active() {
        return held;
    }

    /** Molette : ajuste le niveau de zoom, borné entre 2 et 10. */
    public static void scroll(double dy) {
        // Each scroll step changes the level by exactly one whatever dy's size; dy == 0 counts as
        // a step down.
        Qol.CONFIG.zoomLevel = Math.clamp(Qol.CONFIG.zoomLevel + (dy > 0 ? 1 : -1), 2, 10);
    }

    /** Facteur de zoom courant : lissé (interpolation exponentielle) quand « Zoom fluide » est actif,
     *  sinon saut immédiat au niveau maintenu. */
    public static float factor() {
        float target = held ? Qol.CONFIG.zoomLevel : 1f;
        if (Qol.CONFIG.zoomSmooth) {
            // Each call closes 35% of the remaining gap. From 1 toward 4: 2.05, then 2.73.
            current += (target - current) * 0.35f;
        } else {
            current = target;
        }
        // Snaps to the target within 0.01 so the value settles exactly instead of approaching
        // forever.
        if (Math.abs(current - target) < 0.01f) current = target;
        return current;
    }
}
