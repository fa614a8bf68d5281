package fr.pelvarix.fishingroomqol.fishing;

import net.minecraft.client.Minecraft;

/**
 * Automatic quest handling, disabled: every member is a no-op kept for its callers.
 */
public final class AutoQuests {
    /** Always false -- see class note. */
    public static final boolean AVAILABLE = false;
    /**
     * Static holder only.
     */
    private AutoQuests() {}

    /** No-op kept for the zone-change event. */
    public static void soon() {}

    /**
     * Always false, so callers never wait on it.
     */
    public static boolean busy() { return false; }

    /**
     * Never assigned here, so it stays empty.
     */
    public static String lastTaken = "";

    public static void register() {}

    public static void tick(Minecraft client) {}
}
