// Stand-in for Minecraft's access to a world's registries; nothing is looked up through it here (no real game here).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
