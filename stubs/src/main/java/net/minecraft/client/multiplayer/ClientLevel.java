// Stand-in for the game's client world: its scoreboard and clock (no real game here).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel {
    /**
     * Empty and shared by all levels, unlike the game's real registries.
     */
    private static final RegistryAccess REGISTRIES = new RegistryAccess() {};
    private final Scoreboard scoreboard;
    /** Host side: the overworld time in ticks (0 = 06:00). */
    public long clockTime;

    public ClientLevel(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public long getOverworldClockTime() { return clockTime; }
    public RegistryAccess registryAccess() { return REGISTRIES; }
}
