// Stand-in for the game's scoreboard: the sidebar, each line a team prefix on its own hidden owner (no real game here).
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * setSidebar, addSidebarLine and clearSidebar are additions; Minecraft's scoreboard has none of
 * them.
 */
public class Scoreboard {
    private Objective sidebar;
    private final List<PlayerScoreEntry> scores = new ArrayList<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    /**
     * Every slot but SIDEBAR gives null here, since no other slot can be set.
     */
    public Objective getDisplayObjective(DisplaySlot slot) {
        return slot == DisplaySlot.SIDEBAR ? sidebar : null;
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return objective != null && objective == sidebar ? List.copyOf(scores) : List.of();
    }

    public PlayerTeam getPlayersTeam(String owner) {
        return teams.get(owner);
    }

    /** Host side: shows the sidebar with this title (lines already added are kept). */
    public void setSidebar(Component title) {
        sidebar = new Objective(title);
    }

    /** Host side: adds a line under the others; its owner "line<n>" has an empty display name and a team whose prefix is the text. */
    public void addSidebarLine(Component text) {
        int n = scores.size();
        scores.add(new PlayerScoreEntry("line" + n, -n, Component.empty(), null));
        teams.put("line" + n, new PlayerTeam(text, Component.empty()));
    }

    /** Host side: no sidebar and no lines. */
    public void clearSidebar() {
        sidebar = null;
        scores.clear();
        teams.clear();
    }
}
