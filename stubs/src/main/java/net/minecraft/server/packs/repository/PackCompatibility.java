// Stand-in for Minecraft's resource pack compatibility (no real game here).
package net.minecraft.server.packs.repository;

public enum PackCompatibility {
    COMPATIBLE, INCOMPATIBLE;

    public boolean isCompatible() {
        return this == COMPATIBLE;
    }
}
