// Stand-in for Minecraft's registry lookups; nothing is looked up through it here (no real game here).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
