// Stand-in for the game's version description (no real game here).
package net.minecraft;

public interface WorldVersion {
    String name();
}
