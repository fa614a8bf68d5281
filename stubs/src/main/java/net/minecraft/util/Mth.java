// Stand-in for the game's math helpers (no real game here).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** An angle in degrees brought into (-180, 180]. */
    public static float wrapDegrees(float degrees) {
        float f = degrees % 360f;
        // The game gives -180 for 180, keeping the range [-180, 180).
        if (f > 180f) f -= 360f;
        if (f <= -180f) f += 360f;
        return f;
    }
}
