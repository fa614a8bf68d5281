// Stand-in for the game's scoreboard objective (no real game here).
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/**
 * Holds only a display name, unlike Minecraft's full objective.
 */
public class Objective {
    private final Component displayName;

    public Objective(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
