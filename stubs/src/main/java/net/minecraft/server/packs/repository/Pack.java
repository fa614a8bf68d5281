// Stand-in for Minecraft's resource pack: every pack here is compatible (no real game here).
package net.minecraft.server.packs.repository;

public class Pack {
    Pack() {}

    public PackCompatibility getCompatibility() {
        return PackCompatibility.COMPATIBLE;
    }
}
