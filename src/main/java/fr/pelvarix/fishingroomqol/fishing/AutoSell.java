package fr.pelvarix.fishingroomqol.fishing;

import net.minecraft.client.Minecraft;

/**
 * Background HDV selling, disabled: every member is a no-op kept for its callers.
 */
public final class AutoSell {
    /** Always false (see class note). */
    public static final boolean AVAILABLE = false;
    /**
     * Static holder only.
     */
    private AutoSell() {}

    /**
     * Never updated here, so both stay zero.
     */
    public static long soldTotal; public static int sales;

    /**
     * Always false, so callers never wait on it.
     */
    public static boolean busy() {
        return false;
    }

    public static void register() {}

    public static void tick(Minecraft client) {}
}
