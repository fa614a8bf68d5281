// Stand-in for the game's version constants (no real game here).
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() {
        // Always this fixed name here; the game reports the version it is running.
        return () -> "26.1";
    }
}
