// Stand-in for the game's scoreboard team: a prefix and a suffix around its members' names (no real game here).
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private final Component prefix;
    private final Component suffix;

    public PlayerTeam(Component prefix, Component suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * Team colors are not applied here, unlike Minecraft.
     */
    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        if (team == null) return name.copy();
        return Component.empty().append(team.prefix).append(name).append(team.suffix);
    }
}
