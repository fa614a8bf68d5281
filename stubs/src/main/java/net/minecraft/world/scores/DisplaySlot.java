// Stand-in for the game's scoreboard display slots (no real game here).
package net.minecraft.world.scores;

/**
 * Only SIDEBAR here; Minecraft also has list, below-name and team-color slots.
 */
public enum DisplaySlot {
    SIDEBAR
}
